/*
 * Shows browse items grouped into sections in a vertical list, with a header row above each
 * section. The sections arrive through the argument bundle from newInstance and are read into the
 * inherited list in onCreate. getAdapter flattens them into one item list for BrowseSearchAdapter
 * and wraps that adapter in a SectionedRecyclerViewAdapter, which places headers from the same
 * sections. updateAdapterData refreshes both adapters from the current list. The host activity
 * must implement the item click listener; it is captured on attach and removed from the item
 * adapter on detach.
 */
package com.mitefen.android.search.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.search.BrowseListItem;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

public class BrowseSearchViewFragment extends RecyclerViewFragment<Section<BrowseListItem>> {

    /**
     * Taken from the host activity in onAttach and set to null in onDetach; it is handed to the
     * item adapter when that adapter is built or the view is recreated.
     */
    public BrowseSearchAdapter.OnBrowseListItemClickListener listener;
    /**
     * Inner adapter over the flattened items, wrapped by the sectioned adapter. Both must be fed
     * from the same list so that header positions line up with the items.
     */
    public BrowseSearchAdapter itemAdapter;


    public static BrowseSearchViewFragment newInstance(ArrayList<Section<BrowseListItem>> sectionList) {
        BrowseSearchViewFragment fragment = new BrowseSearchViewFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelableArrayList("List", sectionList);
        fragment.setArguments(args);

        return fragment;
    }

    public BrowseSearchViewFragment() {
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try {
            // Fails at attach time if the host activity lacks the interface, and rethrows with a
            // message naming the interface.
            listener = (BrowseSearchAdapter.OnBrowseListItemClickListener) activity;
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnBrowseListItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTimeSearch = true;
        // Arguments are read only when no list is held yet, so a list that is already set is not
        // replaced by the original arguments.
        if (list == null && getArguments() != null) {
            list = getArguments().getParcelableArrayList("List");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setClipToPadding(false);

        // An adapter kept from an earlier view lost its listener in onDetach, so the current
        // listener is attached to it again here.
        if (itemAdapter != null) {
            itemAdapter.setOnClickListener(listener);
        }

        return rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The item adapter gets the sections flattened in order, so its positions follow the same
        // order the sectioned adapter uses for its headers.
        itemAdapter = new BrowseSearchAdapter(getActivity(), getItemsFromSectionList(), listener);

        SectionedRecyclerViewAdapter sectionedItemAdapter = new SectionedRecyclerViewAdapter(getActivity(),
                new SectionedAdapterParameters(
                    R.layout.section_header,
                    R.id.section_header_view,
                    R.id.section_header_title,
                    itemAdapter
                )
        );

        sectionedItemAdapter.setSections(list);
        return sectionedItemAdapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateAdapterData() {
        SectionedRecyclerViewAdapter sectionedItemAdapter = (SectionedRecyclerViewAdapter) adapter;

        // When this field was not set by getAdapter, the item adapter is recovered as the base
        // adapter of the sectioned one.
        if (itemAdapter == null) {
            itemAdapter = ((BrowseSearchAdapter) sectionedItemAdapter.getBaseAdapter());
        }

        // Items are replaced before the sections, so the base adapter already holds the new items
        // when the sections are applied.
        itemAdapter.setItems(getItemsFromSectionList());
        sectionedItemAdapter.setSections(this.list);
    }

    /**
     * Concatenates every section's items in section order. For example, sections of 2 and 3 items
     * give a 5-item list with the second section at indices 2 to 4. A null list gives an empty
     * list.
     */
    public final ArrayList<BrowseListItem> getItemsFromSectionList(){
        ArrayList<BrowseListItem> browseListItems = new ArrayList<>();
        if (this.list == null) {
            return browseListItems;
        }

        for (int i=0; i< this.list.size(); i++) {
            Section<BrowseListItem> section = this.list.get(i);
            browseListItems.addAll(section.getItems());
        }

        return browseListItems;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (itemAdapter != null) {
            // Drops the listener from the adapter so it no longer refers to the detached activity.
            itemAdapter.setOnClickListener(null);
        }
        listener = null;
    }
}
