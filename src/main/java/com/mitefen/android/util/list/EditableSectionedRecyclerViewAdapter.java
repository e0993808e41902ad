/*
 * Extends the sectioned adapter so that, while isEditable is set, section rows use their own view
 * type backed by a layout with an action button. getSectionListItemViewType switches to
 * R.id.editable_section_item_type when editable, and onCreateSectionViewHolder inflates the
 * editable layout for that type. onBindSectionViewHolder attaches click handlers: a row tap goes
 * to onSectionEditClicked or onSectionClicked depending on the flag, and an action-button tap goes
 * to onSectionActionViewClicked. The layout and view ids are copied from
 * EditableListSectionedAdapterParameters in the constructor.
 */
package com.mitefen.android.util.list;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;

/**
 * A more specialized version of {@link SectionedRecyclerViewAdapter}, which adds functionality
 * to allow editing of sectioned data.
 *
 * While editable, sections are displayed through {@link EditableSectionViewHolder}, which adds an
 * action button to the simple section header.
 */
public class EditableSectionedRecyclerViewAdapter<T extends Parcelable> extends SectionedRecyclerViewAdapter<T> {

    /**
     * Used only for rows of the editable view type. Section rows of other types are created by the
     * superclass.
     */
    public final int editableSectionResourceId;
    public final int editableTextResourceId;
    public final int editableDividerResourceId;
    public final int editableActionViewResourceId;

    /**
     * May be null, in which case every tap on a section row or action button is ignored.
     */
    public OnSectionClickedListener<T> listener;
    public boolean isEditable;

    /**
     *
     * @param context any context to get an inflater for inflating any views in this class.
     * @param basicAdapterParams potential display parameters for a sectioned list
     * @param editableListSectionedAdapterParameters potential display parameters for EDITABLE sections in the list
     */
    public EditableSectionedRecyclerViewAdapter(final Context context, 
                                                final SectionedAdapterParameters basicAdapterParams,
                                                final EditableListSectionedAdapterParameters<T> editableListSectionedAdapterParameters) {
        super(context, basicAdapterParams);
        listener = editableListSectionedAdapterParameters.listener;
        editableSectionResourceId = editableListSectionedAdapterParameters.sectionResourceId;
        editableTextResourceId = editableListSectionedAdapterParameters.textResourceId;
        editableDividerResourceId = editableListSectionedAdapterParameters.dividerResourceId;
        editableActionViewResourceId = editableListSectionedAdapterParameters.actionViewResourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
        // A view id resource is used as the view type value, and any other type falls through to
        // the superclass.
        switch (viewType) {
            case R.id.editable_section_item_type:
                final View editableView = inflater.inflate(editableSectionResourceId, parent, false);
                return new EditableSectionViewHolder(editableView, editableTextResourceId, editableDividerResourceId, editableActionViewResourceId);
            default:
                return super.onCreateSectionViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindSectionViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The superclass binds the header text and divider first. The lines below then only add
        // click handling and button state.
        super.onBindSectionViewHolder(holder, position);
        // Bind listener on entire view
        final Section<T> section = sections.get(position);
        // The handler is replaced on every bind because holders are recycled across sections, and
        // each handler captures the section bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the listener and isEditable are read when the row is tapped, not when it is
                // bound, so row taps follow setEditable right away.
                if (listener != null) {
                    if (isEditable) {
                        listener.onSectionEditClicked(section);
                    } else {
                        listener.onSectionClicked(section);
                    }
                }
            }
        });
        // Only holders created for the editable view type have an action button.
        if (holder instanceof EditableSectionViewHolder) {
            final EditableSectionViewHolder editableHolder = (EditableSectionViewHolder) holder;
            // Button visibility changes only when the row is rebound.
            editableHolder.actionButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            editableHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSectionActionViewClicked(section, v);
                    }
                }
            });
        }
    }

    public void setOnSectionClickedListener(final OnSectionClickedListener<T> listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        // Only sets the flag. View types and button visibility change when rows are rebound, and
        // this method does not trigger that.
        isEditable = editable;
    }

    @Override
    public int getSectionListItemViewType() {
        // A change in this value makes rebound rows use a different holder type.
        return isEditable ? R.id.editable_section_item_type : super.getSectionListItemViewType();
    }

    public interface OnSectionClickedListener<T extends Parcelable> {
        void onSectionClicked(Section<T> section);
        void onSectionEditClicked(Section<T> section);
        void onSectionActionViewClicked(Section<T> section, View v);
    }

    public static class EditableSectionViewHolder extends SectionedRecyclerViewAdapter.SectionViewHolder {
        public final ImageView actionButton;

        public EditableSectionViewHolder(View view, int textViewId, int dividerId, int actionButtonResourceId) {
            super(view, textViewId, dividerId);
            actionButton = (ImageView) view.findViewById(actionButtonResourceId);
            // Tints the button's existing drawable with R.color.ingredient_gray once, when the
            // holder is created.
            actionButton.setImageDrawable(
                    Utils.getTintedDrawable(
                            actionButton.getDrawable(),
                            ContextCompat.getColor(actionButton.getContext(), R.color.ingredient_gray)));
        }
    }
}
