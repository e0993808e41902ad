/*
 * Wraps another RecyclerView adapter and places a section header row in front of each placed
 * section's items. unpositionedSections holds the sections in display order. setSectionPositions
 * turns that order into the sections map, keyed by each header's position in the sectioned list,
 * and every position conversion and the item count read that map. Changes reported by the wrapped
 * adapter become notifications at sectioned positions. Header rows from the base class shift
 * everything by getHeaderCount, and the flag valid hides all list items while section positions
 * are rebuilt.
 */
package com.mitefen.android.util.list;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;

import java.util.ArrayList;

public class SectionedRecyclerViewAdapter<T extends Parcelable> extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Placed sections, keyed by the sectioned position of their header row. SparseArray keeps keys
     * ascending, and the conversion loops rely on that order to stop early.
     */
    public final SparseArray<Section<T>> sections = new SparseArray<>();
    /**
     * Sections in display order, including ones not yet placed. Stays null until the first
     * non-empty addSections call.
     */
    public ArrayList<Section<T>> unpositionedSections;

    public final int sectionResourceId;
    public final int textResourceId;
    public final int dividerResourceId;
    public final RecyclerView.Adapter baseAdapter;

    /**
     * While false, getListItemCount reports zero list items. Section updates clear it, and
     * setSectionPositions sets it again, as does the observer when the wrapped adapter has items.
     */
    public boolean valid = true;

    public SectionedRecyclerViewAdapter(final Context context, final SectionedAdapterParameters parameters) {
        super(context, parameters.headerViewType, parameters.footerViewType);
        this.sectionResourceId = parameters.sectionResourceId;
        // The title and divider ids are fixed here rather than taken from the parameters, so every
        // section layout must contain these ids.
        this.textResourceId = R.id.textTitle;
        this.dividerResourceId = R.id.viewDivider;
        this.baseAdapter = parameters.baseAdapter;

        inflater = LayoutInflater.from(context);

        // Keeps this adapter's notifications in step with the wrapped adapter. Start positions are
        // shifted past the section headers before them, and item counts are passed on unchanged.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // An empty wrapped adapter makes the whole list report no items, section headers
                // included.
                valid = baseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                valid = baseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(convertUnderlyingListDataPositionToAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                valid = baseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(convertUnderlyingListDataPositionToAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
                valid = baseAdapter.getItemCount() > 0;
                // A move can shift rows across section headers, so refresh everything.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                valid = baseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(convertUnderlyingListDataPositionToAdapterPosition(positionStart), itemCount);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forwarded so the wrapped adapter sees the same attach and detach events it would get if
        // used directly.
        baseAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        baseAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateListItemViewHolder(final ViewGroup parent, final int typeView) {
        // Base adapter view types must not equal the section header type, or their rows would be
        // built as section headers.
        if (typeView == getSectionListItemViewType()) {
            return onCreateSectionViewHolder(parent, typeView);
        } else {
            return baseAdapter.onCreateViewHolder(parent, typeView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindListItemViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (isSectionHeaderPosition(position)) {
            onBindSectionViewHolder(viewHolder, position);
        } else {
            // Item rows are bound with the wrapped adapter's own position. For example, with
            // headers at 0 and 4, sectioned position 5 binds base item 3.
            baseAdapter.onBindViewHolder(viewHolder, convertSectionedPositionToUnderlyingDataPosition(position));
        }
    }

    /**
     * Inflated without attaching to the parent, as RecyclerView attaches item views itself.
     */
    public RecyclerView.ViewHolder onCreateSectionViewHolder(final ViewGroup parent, final int typeView) {
        final View view = inflater.inflate(sectionResourceId, parent, false);
        return new SectionViewHolder(view, textResourceId, dividerResourceId);
    }

    public void onBindSectionViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final SectionViewHolder holder = (SectionViewHolder) viewHolder;
        // sections.get(position) expects position to be a header key, which
        // onBindListItemViewHolder checks before calling.
        Utils.setTextAndVisibility(holder.title, sections.get(position).getTitle(), View.GONE);
        // Only the row at position 0 drops its divider, so the top header has no line above it.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // A header at or before the first position after the header rows gets a zero top margin.
        // Any other header gets back the top margin its holder read from the layout, since
        // recycled holders move between both cases.
        if (position - getHeaderCount() <= 0) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
            holder.title.setLayoutParams(layoutParams);
        } else if (holder.title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, holder.titleTopMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            holder.title.setLayoutParams(layoutParams);
        }
    }

    public int getSectionListItemViewType() {
        // View type reserved for section header rows
        return R.id.section_header_list_item;
    }

    @Override
    public int getListItemViewType(final int position) {
        if (isSectionHeaderPosition(position)) {
            return getSectionListItemViewType();
        } else {
            return baseAdapter.getItemViewType(convertSectionedPositionToUnderlyingDataPosition(position));
        }
    }

    /**
     * Holds a section header's title and divider, plus the title's top margin as inflated, which
     * the binding code restores after zeroing it.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final View divider;
        public final int titleTopMargin;

        public SectionViewHolder(@NonNull final View itemView, final int textId, final int dividerId) {
            super(itemView);
            title = (TextView) itemView.findViewById(textId);
            divider = itemView.findViewById(dividerId);
            // Zero when the title is missing or its layout params carry no margins.
            titleTopMargin = title != null && title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    ? ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin : 0;
        }
    }

    /**
     * Replaces all sections without notifying, so the caller must notify afterwards. A null or
     * empty list leaves valid false, so the list then reports no items.
     */
    public void setSections(final ArrayList<? extends Section<T>> sections) {
        valid = false;
        if (this.unpositionedSections != null) {
            this.unpositionedSections.clear();
        }

        addSections(sections, 0, false);
    }

    /**
     * Inserts sections at index position of unpositionedSections, appending when position is past
     * the end, then re-places every section. With notify set, one insertion is reported. It starts
     * at the adapter position of the first added section that was placed and counts each placed
     * section's items plus its header. The identity check against the map skips added sections
     * that were dropped as empty.
     */
    public final void addSections(final ArrayList<? extends Section<T>> sections, final int position, final boolean notify) {
        // Nothing to add, but a full refresh is still sent when notification was asked for.
        if (sections == null || sections.isEmpty()) {
            if (notify) {
                notifyDataSetChanged();
            }
            return;
        }

        valid = false;

        if (this.unpositionedSections == null) {
            this.unpositionedSections = new ArrayList<>();
        }
        if (position > this.unpositionedSections.size()) {
            this.unpositionedSections.addAll(sections);
        } else {
            this.unpositionedSections.addAll(position, sections);
        }

        setSectionPositions();
        if (notify) {
            int positionStart = -1;
            int itemCount = 0;
            for (final Section section : sections) {
                if (this.sections.get(section.sectionedPosition) == section) {
                    if (positionStart < 0) {
                        positionStart = convertSectionedDataPositionToAdapterPosition(section.sectionedPosition);
                    }
                    itemCount += section.getSize() + 1;
                }
            }
            if (itemCount > 0) {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }
    }

    public void addSections(final ArrayList<? extends Section<T>> sections, final int position) {
        addSections(sections, position, true);
    }

    /**
     * Rebuilds the sections map from unpositionedSections, which must already exist. Example:
     * sizes 3, 0 and 2, where the empty section requires content, give firstPosition 0 and 3 and
     * header keys 0 and 4. The empty section is removed from the list itself. The rows are then 0
     * header, 1 to 3 items, 4 header, 5 to 6 items.
     */
    public final void setSectionPositions() {
        this.sections.clear();
        int nextPosition = 0;
        int numSections = 0;
        for (int i = 0; i < this.unpositionedSections.size(); i++) {
            final Section currentSection = this.unpositionedSections.get(i);
            // A section is placed if it has items or may be shown without content; otherwise it is
            // removed for good. Stepping i back keeps the element that shifted into slot i from
            // being skipped.
            if (currentSection.getSize() != 0 || !currentSection.contentRequiredForDisplay()) {
                currentSection.firstPosition = nextPosition;
                // Each section placed earlier adds one header row before this one.
                currentSection.sectionedPosition = nextPosition + numSections;
                this.sections.append(currentSection.sectionedPosition, currentSection);
                nextPosition += currentSection.getSize();

                numSections++;
            } else {
                this.unpositionedSections.remove(i);
                i--;
            }
        }

        valid = true;
    }

    public int convertSectionedDataPositionToAdapterPosition(final int sectionedListPosition) {
        return sectionedListPosition + getHeaderCount();
    }

    /**
     * Maps a wrapped-adapter position to a full adapter position, first past the section headers,
     * then past the header rows.
     */
    public int convertUnderlyingListDataPositionToAdapterPosition(final int underlyingListDataPosition) {
        final int sectionedListPosition = convertUnderlyingListDataPositionToSectionedPosition(underlyingListDataPosition);
        return convertSectionedDataPositionToAdapterPosition(sectionedListPosition);
    }

    /**
     * Adds one for each section that starts at or before the given item. Example: with
     * firstPosition 0 and 3, base item 3 maps to 3 + 2 = 5.
     */
    public final int convertUnderlyingListDataPositionToSectionedPosition(final int underlyingListDataPosition) {
        int numSections = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).firstPosition <= underlyingListDataPosition) {
                numSections++;
            } else {
                break;
            }
        }
        return underlyingListDataPosition + numSections;
    }

    /**
     * Subtracts one for each header at or before the position, so with headers at 0 and 4,
     * position 5 gives 5 - 2 = 3.
     */
    public int convertSectionedPositionToUnderlyingDataPosition(final int sectionedListPosition) {
        int numSections = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition <= sectionedListPosition) {
                numSections++;
            } else {
                break;
            }
        }
        return sectionedListPosition - numSections;
    }

    public boolean isSectionHeaderPosition(final int position) {
        return sections.get(position) != null;
    }

    /**
     * For an item row, returns the last section whose header comes before it. For example,
     * position 2 with headers at 0 and 4 gives the section at 0. Returns null when no header
     * precedes the position.
     */
    public Section<T> getSectionForPosition(final int adapterPosition) {
        if (isSectionHeaderPosition(adapterPosition)) {
            return sections.get(adapterPosition);
        } else {
            Section result = null;
            for (int i = 0; i < sections.size(); i++) {
                final int position = sections.keyAt(i);
                final Section currentSection = sections.get(position);
                if (currentSection != null) {
                    if (currentSection.sectionedPosition < adapterPosition) {
                        result = currentSection;
                    } else if (currentSection.sectionedPosition > adapterPosition) {
                        break;
                    }
                }

            }
            return result;
        }
    }

    @Override
    public long getListItemId(final int position) {
        if (isSectionHeaderPosition(position)) {
            // Header rows take their id from the section, and item rows take theirs from the
            // wrapped adapter.
            return getSectionForPosition(position).getId();
        }
        return baseAdapter.getItemId(convertSectionedPositionToUnderlyingDataPosition(position));
    }

    @Override
    public int getListItemCount() {
        // One row per wrapped item plus one per placed section, or none while valid is false.
        return valid ? baseAdapter.getItemCount() + sections.size() : 0;
    }

    @Override
    public void addHeaderView(final View headerView) {
        super.addHeaderView(headerView);
        updateAfterHeaderFooterChange();
    }

    /**
     * Re-places all sections and refreshes the whole list after the header rows change.
     */
    public final void updateAfterHeaderFooterChange() {
        // So that section positions can be re-calculated
        if (unpositionedSections != null) {
            // A copy is passed because setSections clears unpositionedSections before adding.
            // Passing the field itself would empty the list being added from.
            setSections(new ArrayList<>(unpositionedSections));
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Returns the header position of the section at that index in display order. Returns -1 when
     * there are no sections or the index is past the end.
     */
    public int getPositionOfSection(final int indexOfSection) {
        if (unpositionedSections == null) {
            return -1;
        }
        if (indexOfSection < unpositionedSections.size()) {
            return unpositionedSections.get(indexOfSection).sectionedPosition;
        } else {
            return -1;
        }
    }

    public Context getContext() {
        return context;
    }

}
