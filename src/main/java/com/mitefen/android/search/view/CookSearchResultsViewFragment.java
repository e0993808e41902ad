/*
 * Shows user search results in a vertical list, with an empty state made of a no-results message
 * and a search icon. The host activity supplies the click listener on attach. The listener is
 * passed into a newly built CookSearchResultsAdapter or pushed into an existing one, and it is
 * removed again on detach. updateAdapterData hands the current list to the adapter, clears the
 * first-search flag and hides the small loading view.
 */
package com.mitefen.android.search.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.list.EmptyState;

public class CookSearchResultsViewFragment extends EmptyStateRecyclerViewFragment<UserSnapshot> {

    public CookSearchResultsAdapter.OnUserSnapshotClickListener listener;



    public static CookSearchResultsViewFragment newInstance() {
        CookSearchResultsViewFragment fragment = new CookSearchResultsViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CookSearchResultsViewFragment() {
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try {
            listener = (CookSearchResultsAdapter.OnUserSnapshotClickListener) activity;
            // The flag is set only after the cast succeeds; updateAdapterData clears it again once
            // results are delivered.
            firstTimeSearch = true;
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnUserInfoClickListener");
        }

        // An adapter that survives a detach has no listener, so it receives the new activity's
        // listener here.
        if (adapter != null) {
            ((CookSearchResultsAdapter) adapter).setOnClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public CookSearchResultsAdapter getAdapter() {
        return new CookSearchResultsAdapter(getContext(), this.list, listener);
    }

    @Override
    public EmptyState getEmptyState(){
        return new EmptyState.Builder(
                getString(R.string.no_results),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_search_white_48dp)).build();
    }

    @Override
    public void updateAdapterData() {
        // The flag goes back to false on every data update. Only onAttach sets it to true.
        this.firstTimeSearch = false;
        ((CookSearchResultsAdapter) adapter).setItems(this.list);

        // The small loading view can be absent, so it is hidden only when it exists.
        if (this.loadingViewSmall != null) {
            this.loadingViewSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the adapter's reference to the departing activity before the field itself is set
        // to null.
        if (adapter != null) {
            ((CookSearchResultsAdapter) adapter).setOnClickListener(null);
        }
        listener = null;
    }
}
