package com.mitefen.android.multiselector;

/**
 * Interface used to reflect changes in item selection.
 */
public interface SelectableHolder {

    /**
     * Change UI state of item to reflect whether it is active.
     */
    void setActivated(boolean isActivated);

    /**
     * Change UI state of item to reflect whether it is selectable.
     */
    void setSelectable(boolean isSelectable);

    /**
     * The index of the item within a list.
     */
     int getAdapterPosition();
}
