package com.mitefen.android.multiselector;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection state of a list: whether its rows can be selected now, and which adapter
 * positions are. Holders get that state in {@link #bindHolder}; a change asks the adapter to
 * rebind the rows it touches.
 */
public class MultiSelector {

    private static final String SELECTED_POSITIONS = "multiselector_selected_positions";
    private static final String SELECTABLE = "multiselector_selectable";

    private final RecyclerView.Adapter adapter;
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    private boolean selectable;

    public MultiSelector(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Turns selection mode on or off; every row is rebound to show it.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyAllChanged();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void setSelected(int position, boolean isSelected) {
        if (isSelected == isSelected(position) || (isSelected && position < 0)) {
            return;
        }
        if (isSelected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(Integer.valueOf(position));
        }
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The selected adapter positions, in the order they were selected.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public void clearSelections() {
        selectedPositions.clear();
        notifyAllChanged();
    }

    /**
     * Gives {@code holder}, bound at {@code position}, the current selectable and selected state.
     */
    public void bindHolder(SelectableHolder holder, int position) {
        holder.setSelectable(selectable);
        holder.setActivated(isSelected(position));
    }

    /**
     * In selection mode, a tap toggles the holder's row and returns true; otherwise it returns
     * false and the tap is the caller's to handle.
     */
    public boolean tapSelection(SelectableHolder holder) {
        return tapSelection(holder.getAdapterPosition());
    }

    public boolean tapSelection(int position) {
        if (!selectable) {
            return false;
        }
        setSelected(position, !isSelected(position));
        return true;
    }

    public Bundle saveSelectionStates() {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(SELECTED_POSITIONS, new ArrayList<>(selectedPositions));
        bundle.putBoolean(SELECTABLE, selectable);
        return bundle;
    }

    public void restoreSelectionStates(Bundle savedStates) {
        if (savedStates == null) {
            return;
        }
        ArrayList<Integer> positions = savedStates.getIntegerArrayList(SELECTED_POSITIONS);
        selectedPositions.clear();
        if (positions != null) {
            selectedPositions.addAll(positions);
        }
        selectable = savedStates.getBoolean(SELECTABLE, selectable);
        notifyAllChanged();
    }

    private void notifyAllChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
