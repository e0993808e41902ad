package com.mitefen.android.util.list;

import android.os.Parcelable;

import androidx.annotation.IdRes;

import com.mitefen.android.R;

/**
 * The section layout must contain views with ids list_header_text and list_divider, since those
 * ids are fixed here.
 */
public class EditableListSectionedAdapterParameters<T extends Parcelable> {

    public final int sectionResourceId;
    /**
     * Must name an ImageView inside that layout; EditableSectionViewHolder casts it and sets its
     * drawable.
     */
    public final int actionViewResourceId;
    @IdRes public final int textResourceId = R.id.list_header_text;
    @IdRes public final int dividerResourceId = R.id.list_divider;
    public final EditableSectionedRecyclerViewAdapter.OnSectionClickedListener<T> listener;

    /**
     * This class is intended for easy passing of necessary configuration parameters to the {@link EditableSectionedRecyclerViewAdapter}
     * @param sectionResourceId should point to a layout intended to display a section
     * @param listener to handle selections within sections
     * @param actionViewResourceId should point to a sub-view within sectionResourceId layout intended to handle some action for editing sections
     */
    public EditableListSectionedAdapterParameters(final int sectionResourceId,
                                                  final int actionViewResourceId,
                                                  final EditableSectionedRecyclerViewAdapter.OnSectionClickedListener<T> listener) {
        this.sectionResourceId = sectionResourceId;
        this.actionViewResourceId = actionViewResourceId;
        this.listener = listener;
    }
}
