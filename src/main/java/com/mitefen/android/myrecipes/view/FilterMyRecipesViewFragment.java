/*
 * Shows the recipe filters as a sectioned list with check marks and tells the host activity which
 * filters are selected. Sections in `list` are flattened into one filter list for
 * `MyRecipesFilterListAdapter`, which is wrapped by a `SectionedRecyclerViewAdapter` that adds the
 * section headers. A tap toggles a filter in the item adapter, which calls back into
 * `onFilterClicked`. That call updates `selectedFilters` and passes it to the activity. The
 * toolbar's clear action unchecks every selected filter and reports an empty selection. The host
 * activity must implement `FilterMyRecipesViewListener`, or `onAttach` throws.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.myrecipes.model.filter.Filter;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

public class FilterMyRecipesViewFragment extends RecyclerViewFragment<Section<Filter>> implements
        MyRecipesFilterListAdapter.OnMyRecipesFilterClickedListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    public FilterMyRecipesViewListener listener;
    /**
     * Holds the checked filters in tap order. The same list instance is handed to the listener on
     * every change, so the receiver sees later changes unless it copies it.
     */
    public final ArrayList<Filter> selectedFilters = new ArrayList<>();
    /**
     * The inner adapter wrapped by the section adapter. It is set in `getAdapter`, or taken back
     * out of the section adapter in `updateAdapterData`.
     */
    public MyRecipesFilterListAdapter itemAdapter;

    public interface FilterMyRecipesViewListener {
        void onSelectedFiltersChanged(ArrayList<Filter> selectedFilters);
    }

    public static FilterMyRecipesViewFragment newInstance() {
        return new FilterMyRecipesViewFragment();
    }

    @Override
    public void onEndReached(String endpointTag) {
        // The small loading view may not exist yet, so it is only hidden when present.
        if (loadingViewSmall != null) {
            loadingViewSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // A failed cast is rethrown with a message, so a host activity that lacks the interface
        // fails at attach time rather than on the first tap.
        try {
            listener = (FilterMyRecipesViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FilterMyRecipesListViewListener");
        }
        super.onAttach(activity);
        // `onDetach` clears the adapter's click listener, so it is set again when an existing
        // adapter survives a detach and re-attach.
        if (itemAdapter != null) {
            itemAdapter.setOnClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Lets rows scroll under the list's padding instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);
        toolbar.inflateMenu(R.menu.recipes_filter);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.clear:
                    // Flags are reset before the list is cleared because the item adapter draws
                    // the check icon from each filter's `isChecked`. The listener then gets the
                    // now empty list, and the adapter redraws all rows.
                    for (Filter f : selectedFilters) {
                        f.isChecked = false;
                    }
                    selectedFilters.clear();
                    listener.onSelectedFiltersChanged(selectedFilters);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                // Any other menu item is left unhandled so the event can be processed elsewhere.
                default:
                    return false;
                }
            }
        });
        return view;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void bindViewsIfButterKnifeFailed(View view) {
        super.bindViewsIfButterKnifeFailed(view);
        // Fallback lookup for the toolbar when binding did not set it.
        if (toolbar == null) toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    public void updateAdapterData() {
        // If the adapter was built without passing through `getAdapter`, the item adapter is read
        // back from the section adapter. The item list is then updated before the sections are
        // reset.
        if (itemAdapter == null) {
            itemAdapter = (MyRecipesFilterListAdapter) ((SectionedRecyclerViewAdapter) adapter).
                    getBaseAdapter();
        }
        itemAdapter.setList(getItemsFromSectionList());
        ((SectionedRecyclerViewAdapter) adapter).setSections(list);
    }

    /**
     * Concatenates the items of each section in order. For example, sections with 2 and 3 filters
     * give a 5-element list whose positions are the ones the item adapter binds. A null `list`
     * yields an empty list.
     */
    public final ArrayList<Filter> getItemsFromSectionList() {
        if (list == null) return new ArrayList<>();
        ArrayList<Filter> itemsList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                itemsList.addAll(list.get(i).getItems());
            } catch (ClassCastException cce) {
                // skip sections whose items cannot be added as filters
            }
        }
        return itemsList;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // A new item adapter replaces the field on each call, so `itemAdapter` always refers to
        // the adapter inside the returned section adapter.
        itemAdapter = new MyRecipesFilterListAdapter(getContext(), getItemsFromSectionList(), this);
        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter<>(getActivity(),
                new SectionedAdapterParameters(R.layout.section_header, R.id.section_title_textview,
                        R.id.section_action_textview, itemAdapter));
        sectionAdapter.setSections(list);
        return sectionAdapter;
    }

    @Override
    public void onDetach() {
        // Undoes the links made in `onAttach`: taps no longer reach this fragment and the activity
        // reference is dropped.
        super.onDetach();
        if (itemAdapter != null) {
            itemAdapter.setOnClickListener(null);
        }
        listener = null;
    }

    /**
     * The adapter flips `isChecked` before calling, so the flag is already the new state. An
     * unchecked filter is removed by `equals`. A checked filter is added unless an equal one is
     * already present, in which case the method returns without notifying the listener.
     */
    @Override
    public void onFilterClicked(Filter filter) {
        if (!filter.isChecked) {
            selectedFilters.remove(filter);
        } else {
            for (Filter selectedFilter : selectedFilters) {
                if (selectedFilter.equals(filter)) {
                    return;
                }
            }
            selectedFilters.add(filter);
        }
        listener.onSelectedFiltersChanged(selectedFilters);
    }

    @Override
    public int getLayoutResId() {
        // The layout must hold a view with id `toolbar`, which is bound by id.
        return R.layout.fragment_toolbar_recyclerview;
    }
}
