package com.mitefen.android.multiselector;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

/**
 * An action mode that is the selection mode of a {@link MultiSelector}: starting it makes the
 * rows selectable (clearing earlier selections unless {@link #setClearOnPrepare} says not to),
 * ending it clears the selection and leaves selection mode. Subclasses give the menu and actions.
 */
public abstract class ModalMultiSelectorCallback implements ActionMode.Callback {

    private final MultiSelector multiSelector;
    private boolean clearOnPrepare = true;

    public ModalMultiSelectorCallback(MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    public void setClearOnPrepare(boolean clearOnPrepare) {
        this.clearOnPrepare = clearOnPrepare;
    }

    public boolean shouldClearOnPrepare() {
        return clearOnPrepare;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        if (clearOnPrepare) {
            multiSelector.clearSelections();
        }
        multiSelector.setSelectable(true);
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        multiSelector.clearSelections();
        multiSelector.setSelectable(false);
    }
}
