/*
 * Shows recipe collections through RecipeCollectionsAdapter, using a layout chosen from the
 * collection column count resource. The host activity must implement the collection click
 * listener. The listener is captured in onAttach, passed into a newly built adapter or set on an
 * existing one, and removed in onDetach. updateAdapterData replaces the adapter's list with the
 * fragment's current list.
 */
package com.mitefen.android.search.view;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener;
import com.mitefen.android.util.ui.Utils;

public class RecipeCollectionsViewFragment extends RecyclerViewFragment<RecipeCollection> {

    public OnRecipeCollectionClickedListener onRecipeCollectionClickedListener;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            onRecipeCollectionClickedListener = (OnRecipeCollectionClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnRecipeCollectionClickListener");
        }

        // An adapter kept across a detach gets the listener of the newly attached activity.
        if (adapter != null) {
            ((RecipeCollectionsAdapter) adapter).setOnClickListener(onRecipeCollectionClickedListener);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // This is the same resource the adapter divides the screen width by, so the grid's column
        // count and the card width agree.
        int columnCount=Utils.getInteger(getContext(), R.integer.collection_column_count);

        RecyclerView.LayoutManager layoutManager;

        // One column gives a plain vertical list. Any other count gives a staggered grid with that
        // many vertical spans; for example, 3 gives three columns.
        if (columnCount == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
            // Lets the grid move items between spans to close gaps left by cards of different
            // heights.
            staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

            layoutManager = staggeredLayoutManager;
        }

        return layoutManager;
    }

    /**
     * Only swaps the list reference on the adapter built by getAdapter; nothing here triggers a
     * redraw.
     */
    @Override
    public void updateAdapterData() {
        ((RecipeCollectionsAdapter) adapter).setList(list);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new RecipeCollectionsAdapter(getContext(), list, onRecipeCollectionClickedListener);
    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Removes the activity listener from the adapter before the field is cleared, so neither
        // still refers to the detached activity.
        if (adapter != null) {
            ((RecipeCollectionsAdapter) adapter).setOnClickListener(null);
        }
        onRecipeCollectionClickedListener = null;
    }
}
