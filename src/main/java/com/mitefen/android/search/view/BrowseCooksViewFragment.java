/*
 * Shows cooks grouped into titled sections. It takes its section list from the arguments given to
 * newInstance while list is still null, and otherwise calls requestList. A
 * SectionedRecyclerViewAdapter draws the section headers around a CookSearchResultsAdapter that
 * holds every cook, flattened in section order. Each change callback first refreshes both adapters
 * from list, then converts the underlying data position to an adapter position before notifying,
 * so the headers are accounted for. The host Activity supplies the click callback in onAttach, and
 * onDetach removes it from the adapter again.
 */
package com.mitefen.android.search.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Fragment that lists cooks grouped into sections using a {@link SectionedRecyclerViewAdapter}.
 */

public class BrowseCooksViewFragment extends RecyclerViewFragment<Section<UserSnapshot>> {
    // Click callback handed to the CookSearchResultsAdapter, provided by the host Activity.
    private CookSearchResultsAdapter.OnUserSnapshotClickListener onUserSnapshotClickListener;

    // The CookSearchResultsAdapter used to display cook items.
    private CookSearchResultsAdapter itemAdapter;

    /**
     * @return A new instance of BrowseCooksViewFragment
     */
    public static BrowseCooksViewFragment newInstance(ArrayList<Section<UserSnapshot>> cookSuggestions) {
        BrowseCooksViewFragment fragment = new BrowseCooksViewFragment();

        Bundle args = new Bundle();
        // The key "List" must match the one read back in onCreate.
        args.putParcelableArrayList("List", cookSuggestions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Ensure the Activity correctly implements the interfaces that this Fragment depends on.
        try {
            this.onUserSnapshotClickListener = (CookSearchResultsAdapter.OnUserSnapshotClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUserClickListener");
        }

        // If the adapter already exists, update its click callback.
        if (itemAdapter != null) {
            itemAdapter.setOnClickListener(onUserSnapshotClickListener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTimeSearch = true;
        // Arguments fill list only while it is null. If list already holds data, or there are no
        // arguments, requestList runs instead.
        if(list==null && getArguments()!=null)
            list = getArguments().getParcelableArrayList("List");
        else {
            requestList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View listView = super.onCreateView(inflater, container, savedInstanceState);

        // With clipping off, rows scroll through the list's padding area instead of being cut off
        // at its edge.
        recyclerView.setClipToPadding(false);
        return listView;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void updateAdapterData() {
        // This cast relies on adapter being the sectioned adapter built by getAdapter.
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) this.adapter;

        if (itemAdapter == null) {
            // When itemAdapter is null, it is recovered from the sectioned adapter that wraps it.
            itemAdapter = (CookSearchResultsAdapter) adapter.getBaseAdapter();
        }

        // Items and sections are refreshed from the same list so item positions and section
        // boundaries stay in step.
        itemAdapter.setItems(getItemsFromSectionList());
        adapter.setSections(list);
    }

    @Override
    public void updateAdapterDataAfterInsertions(final ArrayList<Section<UserSnapshot>> fullList,
                                                 final int startIndex,
                                                 final int itemCount) {
        updateAdapterData();

        // Only the start index is converted; the count of inserted rows is passed unchanged.
        adapter.notifyItemRangeInserted(
                ((SectionedRecyclerViewAdapter)adapter).convertUnderlyingListDataPositionToAdapterPosition(startIndex),
                itemCount);
    }

    @Override
    public void updateAdapterDataAfterRemovals(final ArrayList<Section<UserSnapshot>> fullList,
                                               final int startIndex,
                                               final int itemCount) {
        updateAdapterData();

        // Removal uses the same conversion, and it runs after the data refresh above.
        adapter.notifyItemRangeRemoved(
                ((SectionedRecyclerViewAdapter)adapter).convertUnderlyingListDataPositionToAdapterPosition(startIndex),
                itemCount);
    }

    @Override
    public void updateAdapterDataAfterInsertion(final ArrayList<Section<UserSnapshot>> fullList,
                                                final int position) {
        updateAdapterData();

        adapter.notifyItemInserted(((SectionedRecyclerViewAdapter)adapter)
                .convertUnderlyingListDataPositionToAdapterPosition(position));
    }

    @Override
    public void updateAdapterDataAfterChange(final ArrayList<Section<UserSnapshot>> fullList,
                                             final int position) {
        updateAdapterData();

        adapter.notifyItemChanged(((SectionedRecyclerViewAdapter)adapter)
                .convertUnderlyingListDataPositionToAdapterPosition(position));
    }

    @Override
    public void updateAdapterDataAfterRemoval(final ArrayList<Section<UserSnapshot>> fullList,
                                              final int position) {
        updateAdapterData();

        adapter.notifyItemRemoved(((SectionedRecyclerViewAdapter)adapter)
                .convertUnderlyingListDataPositionToAdapterPosition(position));
    }

    @Override
    public void updateAdapterDataAfterMove(final ArrayList<Section<UserSnapshot>> fullList,
                                           final int fromPosition,
                                           final int toPosition) {
        updateAdapterData();

        // Both ends of the move are converted separately, because each position may fall after a
        // different number of headers.
        adapter.notifyItemMoved(((SectionedRecyclerViewAdapter)adapter)
                        .convertUnderlyingListDataPositionToAdapterPosition(fromPosition),
                ((SectionedRecyclerViewAdapter)adapter)
                        .convertUnderlyingListDataPositionToAdapterPosition(toPosition));
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Each call builds a fresh item adapter with the current click callback and replaces
        // itemAdapter.
        itemAdapter = new CookSearchResultsAdapter(getContext(), getItemsFromSectionList(), onUserSnapshotClickListener);
        // The parameters name the header layout, its title text view, its card view, and the
        // adapter that supplies the cook rows.
        SectionedRecyclerViewAdapter sectionedAdapter = new SectionedRecyclerViewAdapter<>(getContext(),
                new SectionedAdapterParameters(
                        R.layout.section_header,
                        R.id.section_header_title_text_view,
                        R.id.section_header_card_view,
                        itemAdapter));
        sectionedAdapter.setSections(list);
        return sectionedAdapter;
    }

    /**
     * Flattens the sections in order; for example, sections with 2 and 3 cooks give a 5-item list
     * with the first section's cooks first. A null list gives an empty list.
     */
    public final ArrayList<UserSnapshot> getItemsFromSectionList() {
        ArrayList<UserSnapshot> listItems = new ArrayList<>();
        if(list==null)
            return listItems;

        for (int i = 0; i < list.size(); i++) {
            listItems.addAll(list.get(i).getItems());
        }

        return listItems;
    }

    /**
     * Called by Android when Fragment detaches from Activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (itemAdapter != null) {
            // Removing the callback from the adapter means row clicks no longer reach the detached
            // Activity.
            itemAdapter.setOnClickListener(null);
        }
        onUserSnapshotClickListener = null;
    }
}
