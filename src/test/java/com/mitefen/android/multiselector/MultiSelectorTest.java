/*
 * Tests MultiSelector and ModalMultiSelectorCallback with minimal fakes: Holder records the flags
 * the selector pushes and reports a fixed adapter position, and Rows is a five-item adapter with
 * empty bindings. The tests tap holders, then check the selected positions and the selectable
 * flag. They also send the saved Bundle through a real Parcel and check that ending the action
 * mode clears both the mode and the selection.
 */
package com.mitefen.android.multiselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Selections made in selection mode survive a saved instance state; taps outside selection mode select nothing. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectorTest {

    /**
     * The position is fixed at construction, so a holder stands for one adapter row; the two flags
     * record the last values the selector pushed.
     */
    static class Holder implements SelectableHolder {
        final int position;
        boolean activated;
        boolean selectable;

        Holder(int position) {
            this.position = position;
        }

        @Override public void setActivated(boolean isActivated) { activated = isActivated; }
        @Override public void setSelectable(boolean isSelected) { selectable = isSelected; }
        @Override public int getAdapterPosition() { return position; }
    }

    /**
     * Each holder is a plain View, because the selector only needs the adapter to exist and report
     * five items.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) {}; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
        @Override public int getItemCount() { return 5; }
    }

    @Test
    public void selectionSurvivesSaveAndRestore() {
        Rows rows = new Rows();
        MultiSelector selector = new MultiSelector(rows);
        // Outside selection mode a tap returns false and selects nothing.
        assertFalse(selector.tapSelection(new Holder(0)));
        assertFalse(selector.isSelected(0));

        selector.setSelectable(true);
        assertTrue(selector.tapSelection(new Holder(3)));
        assertTrue(selector.tapSelection(new Holder(1)));
        assertTrue(selector.tapSelection(new Holder(4)));
        // The second tap on row 4 deselects it, leaving rows 3 and 1 selected in tap order, as the
        // assertion after the restore shows.
        assertTrue(selector.tapSelection(new Holder(4)));

        // Writing into a Parcel and reading back forces real parcelling of the saved state instead
        // of sharing the same Bundle object.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(selector.saveSelectionStates());
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        MultiSelector restored = new MultiSelector(rows);
        restored.restoreSelectionStates(saved);
        assertTrue(restored.isSelectable());
        assertEquals(Arrays.asList(3, 1), restored.getSelectedPositions());
        Holder row = new Holder(1);
        // Binding a selected position while selectable sets both of the holder's flags.
        restored.bindHolder(row, 1);
        assertTrue(row.selectable);
        assertTrue(row.activated);
    }

    @Test
    public void endingTheActionModeLeavesSelectionMode() {
        MultiSelector selector = new MultiSelector(new Rows());
        ModalMultiSelectorCallback callback = new ModalMultiSelectorCallback(selector) {
            @Override
            public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }
        };
        // The callback's create and destroy are called with null for the mode and the menu; no
        // real action mode is started.
        callback.onCreateActionMode(null, null);
        selector.tapSelection(new Holder(2));
        callback.onDestroyActionMode(null);

        assertFalse(selector.isSelectable());
        assertTrue(selector.getSelectedPositions().isEmpty());
    }

    @Test
    public void aTapOnARowBeingRemovedSelectsNothing() {
        MultiSelector selector = new MultiSelector(new Rows());
        selector.setSelectable(true);
        // A holder at NO_POSITION, such as a row whose removal is animating, selects nothing, and
        // the later tap on row 2 is unaffected.
        selector.tapSelection(new Holder(RecyclerView.NO_POSITION)); // its removal is still animating
        selector.tapSelection(new Holder(2));
        assertEquals(Arrays.asList(2), selector.getSelectedPositions());
    }
}
