/*
 * Shows a list of recipes in a swipe-to-refresh RecyclerView whose items can be selected several
 * at a time. onAttach takes the refresh and empty-state listener, the recipe click listener and an
 * optional selection listener from the host activity, and getAdapter hands them to a
 * SelectableRecipeSearchResultsAdapter. One MultiSelector, cached in multiSelector, is shared by
 * the fragment and the adapter. Its selectable flag follows isInSelectionMode, and both the flag
 * and the selection states go through the instance Bundle. A shared-preference listener, active
 * from onCreate to onDestroy, swaps between list and staggered-grid layout managers when the
 * view-mode preference changes.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.view.RecipeSearchResultsAdapter;
import com.mitefen.android.util.list.EmptyState;
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager;
import com.mitefen.android.util.list.NoPredictiveAnimationsStaggeredGridLayoutManager;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectableMyRecipesViewFragment extends EmptyStateRecyclerViewFragment<RecipeInfo> implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until the first getMultiSelector call. After that the same selector is returned on
     * every call, so its selection state carries over when getAdapter builds a new adapter.
     */
    public MultiSelector multiSelector;
    /**
     * Stays null when the host activity does not implement the interface, and then selection
     * changes are reported to no one.
     */
    public SelectableRecipeSearchResultsAdapter.SelectionStateListener<RecipeInfo> selectionStateListener;
    /**
     * Saved and restored under the key "IsInSelectionMode", and applied to the selector when
     * getMultiSelector creates it.
     */
    public boolean isInSelectionMode;

    /**
     * The host handles pull-to-refresh and also decides which empty state appears when the list
     * has no items.
     */
    public interface SelectableSearchResultsViewListener extends SwipeRefreshLayout.OnRefreshListener {
        EmptyState getEmptyState();
    }

    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Required: onAttach throws when the activity does not implement the interface. It is cleared
     * again in onDetach.
     */
    public SelectableSearchResultsViewListener listener;
    public RecipeSearchResultsAdapter.OnRecipeClickedListener recipeClickListener;
    /**
     * Glide's ALL strategy, given to every adapter this fragment builds.
     */
    public final DiskCacheStrategy imageCachingStrategy;

    public SelectableMyRecipesViewFragment() {
        imageCachingStrategy = DiskCacheStrategy.ALL;
    }

    @Override
    public void onListItemAdded(ArrayList<RecipeInfo> fullList, int listItemAdded) {
        recyclerView.smoothScrollToPosition(0);
        super.onListItemAdded(fullList, listItemAdded);
    }

    @Override
    public void onEndReached(String endTag) {
        // Only the small loading indicator is hidden. The null check covers calls that arrive
        // before the view is bound.
        if (loadingViewSmall != null) {
            loadingViewSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the view-mode key matters here. The listener stays registered from onCreate to
        // onDestroy, which outlasts the view, so recyclerView can be null when a change arrives.
        if (Preferences.PreferenceKeys.RECIPES_VIEW_MODE.equals(key) && recyclerView != null) {
            recyclerView.setLayoutManager(getLayoutManager(sharedPreferences.getString(key, "")));
            // updateAdapterData also clears the recycled view pool. This is needed because the
            // adapter picks the card or list layout when it creates a holder, and holders kept in
            // the pool would otherwise keep the old layout.
            updateAdapterData();
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        String recipesViewMode = Preferences.INSTANCE.getRecipesViewMode();
        return getLayoutManager(recipesViewMode);
    }

    /**
     * Every value other than "GRID_VIEW" gives a vertical list, including the empty string that
     * onSharedPreferenceChanged passes when the key has no value.
     */
    public final RecyclerView.LayoutManager getLayoutManager(String recipesViewMode) {
        RecyclerView.LayoutManager layoutManager;
        //If we're in grid view set up our staggered grid layout manager

        if ("GRID_VIEW".equals(recipesViewMode)) {
            Timber.d("Setting grid view for search results.");

            // The column count comes from an integer resource, so it can differ between resource
            // configurations.
            int columnCount = Utils.getInteger(this.getContext(), R.integer.search_result_column_count);

            NoPredictiveAnimationsStaggeredGridLayoutManager staggeredGridLayoutManager = new NoPredictiveAnimationsStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);

            // Lets the staggered grid move items between spans so that gaps left by items of
            // uneven height are filled.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

            layoutManager = staggeredGridLayoutManager;
        } else {
            Timber.d("Setting list view for search results.");
            layoutManager = new NoPredictiveAnimationsLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is unchecked for the generic type argument, so it fails only when the
            // activity does not implement the interface at all.
            selectionStateListener = (SelectableRecipeSearchResultsAdapter.SelectionStateListener<RecipeInfo>) activity;
        } catch (ClassCastException ex) {
            Timber.i("It is recommended that your activity " + activity.toString() + " implement SelectionStateListener");
        }

        if (adapter != null) {
            ((SelectableRecipeSearchResultsAdapter) adapter).setSelectionStateListener(selectionStateListener);
        }

        try {
            listener = (SelectableSearchResultsViewListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity " + activity.toString() + " must implement SelectableSearchResultsViewListener");
        }

        try {
            recipeClickListener = (RecipeSearchResultsAdapter.OnRecipeClickedListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnResultClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (adapter != null) {
            ((SelectableRecipeSearchResultsAdapter) adapter).setOnClickListener(null);
            ((SelectableRecipeSearchResultsAdapter) adapter).setSelectionStateListener(null);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }

        if (adapter != null) {
            ((RecipeSearchResultsAdapter) adapter).setOnClickListener(null);
        }
        recipeClickListener = null;
        selectionStateListener = null;
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the view is built, so a selector created by getMultiSelector starts in
        // the saved mode.
        if (savedInstanceState != null)
            isInSelectionMode = savedInstanceState.getBoolean("IsInSelectionMode");

        // Paired with the unregister call in onDestroy.
        Preferences.INSTANCE.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Preferences.INSTANCE.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.offwhite));

        // listener is already set here because onAttach runs before onCreateView.
        swipeRefreshLayout.setOnRefreshListener(listener);

        if (savedInstanceState != null) {
            isInSelectionMode = savedInstanceState.getBoolean("IsInSelectionMode");
            // getMultiSelector returns the cached selector or builds one for adapter.
            // restoreSelectionStates then reads the states that onSaveInstanceState merged into
            // the Bundle.
            MultiSelector selector = getMultiSelector(adapter);
            selector.restoreSelectionStates(savedInstanceState);
        }

        return view;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Creates an empty list first, so the adapter never receives null.
        if (list == null) {
            list = new ArrayList<>();
        }

        SelectableRecipeSearchResultsAdapter selectableRecipeSearchResultsAdapter = new SelectableRecipeSearchResultsAdapter(getContext(), list, recipeClickListener, selectionStateListener, imageCachingStrategy);
        selectableRecipeSearchResultsAdapter.setHasStableIds(true);
        // On the first call the new adapter has no selector yet, so getMultiSelector builds one
        // around it. Later calls reuse the cached selector.
        MultiSelector multiSelector = getMultiSelector(selectableRecipeSearchResultsAdapter);
        selectableRecipeSearchResultsAdapter.setSelector(multiSelector);

        return selectableRecipeSearchResultsAdapter;
    }

    /**
     * The selector is only touched when its state differs from the requested mode. For example,
     * calling with false while selectable turns selection off and clears the selections; calling
     * with false again does nothing.
     */
    public void setIsInSelectionMode(boolean isInSelectionMode) {
        this.isInSelectionMode = isInSelectionMode;

        if (multiSelector != null && multiSelector.isSelectable() != this.isInSelectionMode) {
            multiSelector.setSelectable(isInSelectionMode);
            // Leaving selection mode ends the selection, as ModalMultiSelectorCallback does.
            if (!isInSelectionMode) multiSelector.clearSelections();
        }
    }

    @Override
    public void onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged();
        // The swipe container is shown and hidden together with the recycler, for example when the
        // empty state replaces the list.
        swipeRefreshLayout.setVisibility(recyclerView.getVisibility());
    }

    @Override
    public void bindViewsIfButterKnifeFailed(View view) {
        super.bindViewsIfButterKnifeFailed(view);
        // Fallback lookup for the swipe container when annotation binding did not run.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    }

    @Override
    public void updateAdapterData() {
        ((RecipeSearchResultsAdapter) adapter).setList(list);
        // Clears the pool so that holders inflated for the previous view mode are not reused. The
        // refresh spinner then stops because fresh data is in place.
        recyclerView.getRecycledViewPool().clear();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recyclerview_swipe_to_refresh;
    }

    @Override
    public EmptyState getEmptyState() {
        // Used when no host listener is attached, for example before onAttach or after onDetach.
        if(listener != null) {
            return listener.getEmptyState();
        } else {
            return new EmptyState.Builder(getString(R.string.no_results),
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_search_white_48dp))
                    .build();
        }
    }

    @Override
    public void updateAdapterDataAfterRemoval(ArrayList<RecipeInfo> fullList, int position) {
        super.updateAdapterDataAfterRemoval(fullList, position);

        // Removing the last item shows the empty view and makes the recycler INVISIBLE rather than
        // GONE, so it keeps its layout space.
        getEmptyView().setVisibility(fullList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(fullList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void updateAdapterDataAfterRemovals(ArrayList<RecipeInfo> fullList, int positionStart, int numberOfItemsRemoved) {
        super.updateAdapterDataAfterRemovals(fullList, positionStart, numberOfItemsRemoved);

        getEmptyView().setVisibility(fullList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(fullList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //An empty list is stored in place of the real list.
        List<RecipeInfo> fakeList = new ArrayList<>();
        // The key "List" always holds an empty parcelable list.
        outState.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) fakeList);

        outState.putBoolean("IsInSelectionMode", isInSelectionMode);

        MultiSelector selector = getMultiSelector(adapter);
        Bundle selectionStates = selector.saveSelectionStates();
        // putAll merges the selector's keys into the top level of outState, so they must not
        // collide with "List" or "IsInSelectionMode".
        outState.putAll(selectionStates);
    }

    public ArrayList<RecipeInfo> getSelectedItems() {
        // With no adapter the result is an empty list, never null.
        if (adapter != null) {
            return ((SelectableRecipeSearchResultsAdapter) adapter).getSelectedItems();
        }
        return new ArrayList<>();
    }

    public void cancelRefresh() {
        // Works even when the view is not bound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Prefers a selector that is already set on the adapter and otherwise creates one. The mode
     * from isInSelectionMode is applied only at creation. Once cached, the selector is returned
     * whatever adapter is passed. The cast requires a SelectableRecipeSearchResultsAdapter.
     */
    public final MultiSelector getMultiSelector(RecyclerView.Adapter adapter) {
        if (multiSelector == null) {
            multiSelector = ((SelectableRecipeSearchResultsAdapter) adapter).getSelector();

            if (multiSelector == null) {
                multiSelector = new MultiSelector(adapter);
            }

            multiSelector.setSelectable(isInSelectionMode);
        }

        return multiSelector;
    }
}
