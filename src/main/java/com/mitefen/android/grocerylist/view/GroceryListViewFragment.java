/*
 * Shows a grocery list as a sectioned, swipe-to-refresh list whose first row is a sort spinner,
 * and hands every user action to the host activity. The activity is cast to three listener
 * interfaces on attach, and the shared fields are set through onListChanged and the onListItem*
 * methods. Those methods store the latest SortedGroceryList and pass its sections to the base
 * fragment. getAdapter builds the item adapter, the spinner header and the editable sectioned
 * adapter, and updateAdapterData later refills them. An action mode toggles edit mode on both
 * adapters, and the icepick @State fields carry the spinner, sort and edit state across
 * recreation.
 */
package com.mitefen.android.grocerylist.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.sort.SortedGroceryList;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.util.list.EditableListSectionedAdapterParameters;
import com.mitefen.android.util.list.EditableSectionedRecyclerViewAdapter;
import com.mitefen.android.util.list.EmptyState;
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager;
import com.mitefen.android.util.list.OnRefreshListener;
import com.mitefen.android.util.list.RecyclerViewUtils;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.widgets.HintSpinnerAdapter;

import icepick.State;

import java.util.ArrayList;

public class GroceryListViewFragment extends EmptyStateRecyclerViewFragment<Section<GroceryListItem>>
        implements SwipeRefreshLayout.OnRefreshListener, EditableSectionedRecyclerViewAdapter.OnSectionClickedListener<GroceryListItem> {
    /**
     * Host activity, cast in setListeners; onRefresh calls it with this fragment's tag.
     */
    public OnRefreshListener onRefreshListener;
    /**
     * Gate for onSortOrderChanged, which moves the spinner only after this becomes true, either
     * from a real selection or from a non-negative initial sort order.
     */
    @State
    private boolean hasUserInteractedWithSpinner = false;
    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Last spinner position picked, restored into the spinner in onViewCreated when there is saved
     * state.
     */
    @State
    private int spinnerSelectedIndex = 0;

    public View sortHeader;
    public AppCompatSpinner spinner;
    public GroceryListViewListener listener;
    /**
     * Host activity as item click listener, passed to the item adapter in getAdapter and cleared
     * in onDetach.
     */
    @Nullable
    public GroceryListItemAdapter.OnGroceryListItemClickedListener clickListener;
    public EditableSectionedRecyclerViewAdapter<GroceryListItem> sectionAdapter;
    public LinearLayoutManager layoutManager;
    public GroceryListItemAdapter itemAdapter;

    /**
     * Passed unchanged to the item adapter's constructor in getAdapter.
     */
    @State
    private int viewMode;

    /**
     * Latest sorted list; its flat items feed the item adapter and its sections feed the sectioned
     * adapter.
     */
    @State
    private SortedGroceryList groceryList;

    /**
     * Saved edit-mode flag, so onCreateView restarts the action mode after the fragment is
     * recreated.
     */
    @State
    private boolean inEditMode;

    /**
     * Stores the sort order under "InitSortOrder"; onCreate applies it only when it is 0 or more.
     */
    public static GroceryListViewFragment newInstance(int initSortOrder) {
        GroceryListViewFragment fragment = new GroceryListViewFragment();
        Bundle args = new Bundle();
        args.putInt("InitSortOrder", initSortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    public interface GroceryListViewListener {
        void onDepartmentClicked(@NonNull Section<GroceryListItem> departmentSection);
        void onRecipeClicked(@NonNull RecipeDetail recipeDetail);
        void onClearAllClicked();
        void onClearMarkedClicked();
        void onShareClicked();
        void onSortOrderChanged(int sortOrder);
        void onSectionEditClicked(@NonNull Section<GroceryListItem> sectionData);
        void onSectionRemovedFromGroceryList(@NonNull Section<GroceryListItem> sectionData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without a host activity the listener casts cannot run, so attachment fails here with a
        // ClassCastException.
        if (getActivity() == null) {
            throw new ClassCastException("No host activity to implement GroceryListListener");
        }
        setListeners();
    }

    /**
     * All three listeners are taken from the host activity, and each failed cast is rethrown
     * naming the interface it lacks, so the activity must implement all three.
     */
    public final void setListeners(){
        try {
            listener = (GroceryListViewListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement GroceryListListener");
        }
        try {
            clickListener = (GroceryListItemAdapter.OnGroceryListItemClickedListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnGroceryListItemClickListener");
        }
        try {
            onRefreshListener = (OnRefreshListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnRefreshListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setListeners();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recyclerview_swipe_to_refresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flag inherited from the base fragment and set here for this list.
        isMealPlannerOrGroceryList = true;
        if (getArguments() != null) {
            int viewPagerIndex = getArguments().getInt("InitSortOrder", -1);
            // The -1 default means no initial order was given. The interaction flag is set first
            // because onSortOrderChanged returns at once while it is false, and the flag then
            // stays saved for later calls.
            if (viewPagerIndex >= 0) {
                hasUserInteractedWithSpinner = true;
                onSortOrderChanged(viewPagerIndex);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The binding must already have set swipeRefreshLayout during the base view creation, or
        // this line has nothing to register on.
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setClipToPadding(false);
        // Rebuilds the edit action mode when the saved state says it was open.
        if (inEditMode) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(getActionModeCallback());
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner exists only once getAdapter has built the header, so the saved index is
        // reapplied only when both it and saved state are present.
        if(spinner != null && savedInstanceState != null) {
            spinner.setSelection(spinnerSelectedIndex);
        }
    }

    @Override
    public void onSectionEditClicked(@NonNull Section<GroceryListItem> sectionData) {
        // The marked section is never handed to the listener for editing.
        if (getString(R.string.marked_section_title).equals(sectionData.getTitle())) {
            return;
        }
        if (listener != null) {
            listener.onSectionEditClicked(sectionData);
        }
    }

    @Override
    public void onSectionClicked(@NonNull Section<GroceryListItem> sectionData) {
        if (getString(R.string.marked_section_title).equals(sectionData.getTitle())) {
            return;
        }
        if (listener != null) {
            // The section click meaning depends on the spinner's current text. Under recipe sort,
            // the recipe is looked up from the app database by the first item's recipeId, and an
            // empty section is ignored. Any other sort reports the department section.
            CharSequence sortOption = (CharSequence) spinner.getSelectedItem();
            if (!TextUtils.isEmpty(sortOption) && getString(R.string.sort_by_recipe).equalsIgnoreCase(sortOption.toString())) {
                if (sectionData.getSize() == 0) {
                    return;
                }
                listener.onRecipeClicked(MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById(sectionData.getItems().get(0).recipeId));

            } else {
                listener.onDepartmentClicked(sectionData);
            }
        }
    }

    /**
     * The section header's action view removes the whole section from the grocery list through the
     * host.
     */
    @Override
    public void onSectionActionViewClicked(@NonNull Section<GroceryListItem> sectionData, View view) {
        if (listener != null) {
            listener.onSectionRemovedFromGroceryList(sectionData);
        }
    }

    @Override
    public void onRefresh() {
        onRefreshListener.onRefresh(getTag());
    }

    /**
     * Builds the header row holding the sort spinner, inflated against the recycler view without
     * attaching it. The options array is wrapped in a HintSpinnerAdapter with a hint layout, and
     * the listener turns the chosen text into a sort order: recipe gives 1 and department gives 0.
     */
    public final void setSortHeader() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        sortHeader = layoutInflater.inflate(R.layout.grocery_list_header_view, recyclerView, false);
        spinner = sortHeader.findViewById(R.id.sort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.grocery_list_sort_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.grocery_list_sort_options_hint, getActivity()));
        spinner.setPrompt(getString(R.string.sort_by_title));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is saved before the empty-text check, so even an empty entry is
                // restored on recreation.
                spinnerSelectedIndex = position;
                CharSequence selectedOption = (CharSequence)parent.getItemAtPosition(position);
                // An item with empty text neither counts as user interaction nor changes the sort.
                if (TextUtils.isEmpty(selectedOption)) {
                    return;
                }
                hasUserInteractedWithSpinner = true;

                if (listener == null) {
                    return;
                }

                if (getString(R.string.sort_by_recipe).equalsIgnoreCase(selectedOption.toString())) {
                    listener.onSortOrderChanged(1);
                } else if (getString(R.string.sort_by_department).equalsIgnoreCase(selectedOption.toString())){
                    listener.onSortOrderChanged(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Spinner positions run one ahead of sort orders, so order 0 selects position 1 and order 1
     * selects position 2. Nothing happens before the interaction flag is set or before the spinner
     * exists.
     */
    public void onSortOrderChanged(int newSortOrder){
        if(!hasUserInteractedWithSpinner) {
            return;
        }

        if (spinner != null) {
            spinner.setSelection(newSortOrder + 1);
        }
    }

    @Override
    public void updateAdapterData() {
        // New data ends any running pull-to-refresh animation.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Makes sure itemAdapter points at the sectioned adapter's base adapter before its list is
        // replaced.
        getItemAdapter();
        // Missing data on either side clears both the flat item list and the sections, which
        // empties the list.
        if (list == null || groceryList == null) {
            itemAdapter.list = null;
            ((EditableSectionedRecyclerViewAdapter)adapter).setSections(new ArrayList<Section<GroceryListItem>>());
            return;
        }

        itemAdapter.list = new ArrayList<>();
        if (groceryList != null) {
            if (this.groceryList.items != null) {
                itemAdapter.list.addAll(groceryList.items);
            }
        }

        ((EditableSectionedRecyclerViewAdapter)adapter).setOnSectionClickedListener(this);
        ((EditableSectionedRecyclerViewAdapter)adapter).setSections(list);
        // Dropping the recycled view pool makes the list create fresh view holders for the new
        // sections instead of reusing cached ones.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        ArrayList<GroceryListItem> list = new ArrayList<>();
        if (groceryList != null) {
            if (groceryList.items != null) {
                list.addAll(groceryList.items);
            }
        }
        itemAdapter = new GroceryListItemAdapter(getContext(), list, clickListener, viewMode);
        setSortHeader();
        sectionAdapter = new EditableSectionedRecyclerViewAdapter<>(getContext(),
                new SectionedAdapterParameters(R.layout.section_header, R.id.section_header_text, R.id.section_header_divider, itemAdapter),
                new EditableListSectionedAdapterParameters<>(R.layout.removable_section_header, R.id.remove_items_from_grocery_list_action, this)
        );
        sectionAdapter.addHeaderView(sortHeader);
        sectionAdapter.setSections(this.list);
        return sectionAdapter;
    }

    /**
     * A null list passes null sections to the base fragment while groceryList is also set to null.
     */
    public void onListChanged(SortedGroceryList sortedGroceryList) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = null;
        if (sortedGroceryList != null) {
            sections = sortedGroceryList.sections;
        }
        super.onListChanged(sections);
    }

    @Override
    public void bindViewsIfButterKnifeFailed(View v) {
        super.bindViewsIfButterKnifeFailed(v);

        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new NoPredictiveAnimationsLinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    @Override
    public void onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged();
        // A list holding only an empty marked section is shown as the empty state
        if (list != null &&
                list.size() == 1 &&
                list.get(0).getTitle().toString().equals(getString(R.string.marked_section_title)) &&
                list.get(0).getSize() == 0) {
            getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public EmptyState getEmptyState() {
        return new EmptyState.Builder(getString(R.string.empty_grocery_list),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_local_grocery_store_white_48dp))
                .build();
    }

    /**
     * Each incremental update stores the new list and gives the base fragment a copy of its
     * sections. The position is converted from sectioned-data indexing to an adapter position,
     * which also counts the sort header and section headers.
     */
    public void onListItemRemoved(SortedGroceryList sortedGroceryList, int removedItemPosition) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemRemoved(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(removedItemPosition));
    }

    public void onListItemChanged(SortedGroceryList sortedGroceryList, int changedItemPosition) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemChanged(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(changedItemPosition));
    }

    public void onListItemsRemoved(SortedGroceryList sortedGroceryList, int startRemovedItemPosition, int itemCount) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemsRemoved(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(startRemovedItemPosition), itemCount);
    }

    public void onListItemMoved(SortedGroceryList sortedGroceryList, int fromPosition, int toPosition) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemMoved(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(fromPosition), ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(toPosition));
    }

    /**
     * When asked, scrolls to the added item's converted adapter position.
     */
    public void onListItemAdded(SortedGroceryList sortedGroceryList, int addedItemPosition, boolean moveToPosition) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemAdded(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(addedItemPosition));
        if (moveToPosition) {
            recyclerView.smoothScrollToPosition(((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(addedItemPosition));
        }
    }

    public void onListItemsAdded(SortedGroceryList sortedGroceryList, int startAddedItemPosition, int itemCount, boolean moveToPosition) {
        groceryList = sortedGroceryList;
        ArrayList<Section<GroceryListItem>> sections = new ArrayList<>(sortedGroceryList.sections);
        super.onListItemsAdded(sections, ((EditableSectionedRecyclerViewAdapter)adapter).convertSectionedDataPositionToAdapterPosition(startAddedItemPosition), itemCount);
        if (moveToPosition) {
            // Scrolling here goes to the section position the adapter reports for the start index,
            // and is skipped when it reports a negative value.
            int position = ((EditableSectionedRecyclerViewAdapter)adapter).getPositionOfSection(startAddedItemPosition);
            if (position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Lazily takes the base adapter out of the sectioned adapter. Stable ids are switched on only
     * at this first lookup, since later calls find itemAdapter already set.
     */
    public final void getItemAdapter() {
        if (itemAdapter == null) {
            itemAdapter = (GroceryListItemAdapter)((EditableSectionedRecyclerViewAdapter)adapter).getBaseAdapter();
            itemAdapter.setHasStableIds(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (itemAdapter != null) {
            itemAdapter.setOnClickListener(null);
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((EditableSectionedRecyclerViewAdapter)recyclerView.getAdapter()).setOnSectionClickedListener(null);
        }
        clickListener = null;
        listener = null;
    }

    /**
     * Share is consumed only when a listener is present, and otherwise falls through to the
     * superclass. Edit always opens the action mode.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_grocery_list_share:
                if (listener != null) {
                    listener.onShareClicked();
                    return true;
                }
                break;
            case R.id.action_grocery_list_edit:
                ((AppCompatActivity)getActivity()).startSupportActionMode(getActionModeCallback());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new callback is built on each call. Creating the action mode switches the item adapter to
     * mode 1 and makes sections editable, and destroying it reverses both. Visible rows are
     * rebound each time so the change shows at once.
     */
    public final ActionMode.Callback getActionModeCallback() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                inEditMode = true;
                mode.getMenuInflater().inflate(R.menu.grocery_list_edit, menu);
                if (itemAdapter != null) {
                    itemAdapter.changeMode(1);
                }
                if (sectionAdapter != null) {
                    sectionAdapter.setEditable(true);
                }
                RecyclerViewUtils.notifyVisibleItemsChanged(layoutManager, adapter);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the action mode that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(@Nullable ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Clear all also closes edit mode, while clear marked leaves it open.
                    case R.id.menu_grocery_list_edit_clear_all:
                        if (listener != null) {
                            listener.onClearAllClicked();
                        }
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        break;
                    case R.id.menu_grocery_list_edit_clear_marked:
                        if (listener != null) {
                            listener.onClearMarkedClicked();
                        }
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets the saved flag so a recreated fragment does not restart edit mode.
                inEditMode = false;
                if (itemAdapter != null) {
                    itemAdapter.changeMode(0);
                }
                if (sectionAdapter != null) {
                    sectionAdapter.setEditable(false);
                }
                RecyclerViewUtils.notifyVisibleItemsChanged(layoutManager, adapter);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.grocery_list, menu);
    }
}
