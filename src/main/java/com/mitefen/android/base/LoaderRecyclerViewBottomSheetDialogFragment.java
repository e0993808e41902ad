/*
 * Hosts a list inside a bottom sheet and keeps it in step with a loader whose results carry the
 * full list plus a SparseIntArray of per-position changes. onActivityCreated starts the loader,
 * and onLoadFinished hands each result to onListChanged. That method either swaps in the whole
 * list, or groups runs of equal change types into ranges and sends fine-grained adapter
 * notifications through updateAdapter. The shared list field decides whether the progress bar or
 * the RecyclerView is shown. Subclasses supply the adapter, loader id, layout manager and
 * updateAdapterData, which must copy list into the adapter.
 */
package com.mitefen.android.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.Pageable;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import icepick.State;

import java.util.ArrayList;

/**
 * Generic class provides a {@link RecyclerView}
 * with {@link androidx.loader.app.LoaderManager} support.
 *
 * @param <T> - class type of the {@link java.util.ArrayList} that {@link androidx.loader.app.LoaderManager.LoaderCallbacks}
 *            provides as their results.
 */
public abstract class LoaderRecyclerViewBottomSheetDialogFragment<T extends Parcelable> extends
        BaseBottomSheetDialogFragment implements EndlessScrollListener.OnEndReachedListener,
        LoaderManager.LoaderCallbacks<ChangeableCatchable<ArrayList<T>, LoaderError>>,
        EndlessScrollListener.CanScrollListener {

    /**
     * Saved and restored by icepick. Null means no result has arrived yet, which keeps the
     * progress bar visible; an empty list means loaded but empty.
     */
    @State
    public ArrayList<T> list;
    /**
     * Optional in the layout (the binding looks it up as optional), so every use checks for null.
     */
    @BindView(R.id.loading_view)
    public ProgressBar loadingView;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    /**
     * Recycler view adapter which provides view holder for
     * specified recycler view instance
     */
    public RecyclerView.Adapter adapter;

    /**
     * Set in onCreateView and released in onDestroyView, which nulls both view fields.
     */
    public Unbinder unbinder;

    /**
     * @return the adapter class used by this fragment
     */
    public abstract RecyclerView.Adapter getAdapter();

    /**
     * @return the id of the loader used by this fragment, this value should be unique, because of
     * it should not conflict with any other loaderIDs in the {@link LoaderManager}.
     */
    public abstract int getLoaderId();

    /**
     * Updates the data set which is used by {@link #adapter}.
     */
    public abstract void updateAdapterData();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only loaders implementing Pageable can fetch more items; for any other loader the
     * ClassCastException is swallowed and reaching the end does nothing.
     */
    @Override
    public void onEndReached(String instanceName) {
        try {
            ((Pageable) getLoaderManager().getLoader(getLoaderId())).loadMore();
        } catch (ClassCastException e) {
            // Do nothing
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses this fragment as the callback; initLoader reuses an existing loader with the same
        // id and redelivers its last result to onLoadFinished.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Fills in any view field that binding left null by looking it up directly.
        bindViewsIfButterKnifeFailed(rootView);
        RecyclerView.LayoutManager manager = getLayoutManager();
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(this, null, getTag(), this);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setLayoutManager(manager);
        // Runs before any result arrives, so list is usually null here and the progress bar is
        // shown instead of the list.
        updateAdapter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Utils.setWidthForBottomSheet(recyclerView, 2L);
    }

    private void bindViewsIfButterKnifeFailed(View rootView) {
        if (loadingView == null) {
            loadingView = rootView.findViewById(R.id.loading_view);
        }
        if (recyclerView == null) {
            recyclerView = rootView.findViewById(R.id.recycler_view);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, recyclerView is null, so later loader results still update list but
        // updateAdapter returns early.
        unbinder.unbind();
    }

    /**
     * Full refresh: recopies the data and redraws every row.
     */
    private void updateAdapter() {
        updateAdapter(new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * When no adapter is attached yet, a new one is created and the notifier is skipped, because a
     * fresh adapter reads current data itself. Returns without effect when the view or activity is
     * gone.
     */
    @SuppressWarnings("unchecked")
    private void updateAdapter(AdapterNotifier adapterNotifier) {
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = getAdapter();
            recyclerView.setAdapter(adapter);

        } else {
            // Update existing adapter
            adapterNotifier.notifyAdapterOfChange();
        }

        // Update view state
        if (loadingView != null) {
            if (list == null) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        onRecyclerViewStateChanged();
    }

    /**
     * Called after the adapter and the view state have been updated, to show/hide error views if required.
     */
    public void onRecyclerViewStateChanged() {

    }

    private int getLayoutResId() {
        return R.layout.fragment_bottomsheet_recyclerview;
    }

    /**
     * Generic method for updating the list's data
     */
    private void onListChanged(ArrayList<T> fullList, SparseIntArray changes) {
        if (changes == null || changes.size() == 0) {
            list = fullList;
            updateAdapter();
        } else {
            int previousType = changes.valueAt(0);
            int firstChangedItemPos = changes.keyAt(0);
            if (changes.size() == 1) {
                notifyOfChange(fullList, previousType, firstChangedItemPos, firstChangedItemPos);
                return;
            }
            int previousIndex = 0;
            for (int i = 1; i < changes.size(); i++) {
                if (previousType != changes.valueAt(i)) {
                    notifyOfChange(fullList, previousType, firstChangedItemPos,
                            changes.keyAt(previousIndex));
                    previousType = changes.valueAt(i);
                    // On the last entry there is no later run to start, so the loop ends without
                    // moving the range start.
                    if (i >= changes.size() - 1) {
                        continue;
                    }
                    firstChangedItemPos = changes.keyAt(i);
                }
                previousIndex++;
            }
            // Ensures the list and every row match the final result after the range notifications.
            list = fullList;
            updateAdapter();
        }

    }

    /**
     * Item count is end minus start plus one, so the range 4..6 yields 3. Types other than 1, 2
     * and 3 send nothing.
     */
    private void notifyOfChange(ArrayList<T> fullList, int modificationType, int startIndex,
                                int endIndex) {
        switch (modificationType) {
            // Addition
            case 1:
                if (startIndex == endIndex) {
                    onListItemAdded(fullList, startIndex);
                } else {
                    onListItemsAdded(fullList, startIndex, endIndex - startIndex + 1);
                }
                break;

            // Removal
            case 2:
                if (startIndex == endIndex) {
                    onListItemRemoved(fullList, startIndex);
                } else {
                    onListItemsRemoved(fullList, startIndex, endIndex - startIndex + 1);
                }
                break;
            // Change
            case 3:
                if (startIndex == endIndex) {
                    onListItemChanged(fullList, startIndex);
                } else {
                    onListItemsChanged(fullList, startIndex, endIndex - startIndex + 1);
                }
                break;

        }

    }

    /**
     * Each single-item and range hook stores fullList and passes updateAdapter a notifier that
     * sends only the matching adapter notification.
     */
    public void onListItemAdded(final ArrayList<T> fullList, final int index) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertion(fullList, index);
            }
        });
    }

    public void onListItemRemoved(final ArrayList<T> fullList, final int index) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemoval(fullList, index);
            }
        });
    }

    public void onListItemChanged(final ArrayList<T> fullList, final int index) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChange(fullList, index);
            }
        });
    }

    private void onListItemsAdded(final ArrayList<T> fullList, final int startIndex,
                                  final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertions(fullList, startIndex, itemCount);
            }
        });
    }

    private void onListItemsRemoved(final ArrayList<T> fullList, final int startIndex,
                                    final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemovals(fullList, startIndex, itemCount);
            }
        });
    }

    private void onListItemsChanged(final ArrayList<T> fullList, final int startIndex,
                                    final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChanges(fullList, startIndex, itemCount);
            }
        });
    }

    /**
     * If nothing was shown before (list null), position-based notifications are meaningless, so a
     * full refresh is used instead. list is assigned before updateAdapter so the visibility check
     * sees the new value.
     */
    private void onListChanged(ArrayList<T> fullList, AdapterNotifier adapterNotifier) {
        if (list == null) {
            adapterNotifier = new AdapterNotifier() {
                @Override
                public void notifyAdapterOfChange() {
                    updateAdapterData();
                    adapter.notifyDataSetChanged();
                }
            };
        }
        list = fullList;
        updateAdapter(adapterNotifier);
    }

    /**
     * updateAdapterData runs before the notify so the adapter's data already matches the positions
     * reported. Header rows of a BaseRecyclerViewAdapter shift positions: with one header, start 4
     * becomes adapter position 5. SectionedRecyclerViewAdapter instances get no shift.
     */
    private void updateAdapterDataAfterInsertions(ArrayList<T> fullList, int startIndex,
                                                  final int itemCount) {
        updateAdapterData();
        int adapterStartIndex = startIndex;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterStartIndex += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeInserted(adapterStartIndex, itemCount);
    }

    /**
     * Same offset rule as insertions; the adapter's data is refreshed before reporting the removed
     * range.
     */
    private void updateAdapterDataAfterRemovals(ArrayList<T> fullList, int startIndex,
                                                final int itemCount) {
        updateAdapterData();
        int adapterStartIndex = startIndex;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterStartIndex += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeRemoved(adapterStartIndex, itemCount);
    }

    /**
     * Same offset rule; the reported range is redrawn in place without changing the item count.
     */
    private void updateAdapterDataAfterChanges(ArrayList<T> fullList, int startIndex,
                                               final int itemCount) {
        updateAdapterData();
        int adapterStartIndex = startIndex;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterStartIndex += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeChanged(adapterStartIndex, itemCount);
    }

    /**
     * Single-item form of the insertion path, with the header shift applied to one position.
     */
    private void updateAdapterDataAfterInsertion(ArrayList<T> fullList, int position) {
        updateAdapterData();
        int adapterPos = position;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPos += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemInserted(adapterPos);
    }

    /**
     * Single-item change, with the same header shift.
     */
    private void updateAdapterDataAfterChange(ArrayList<T> fullList, int position) {
        updateAdapterData();
        int adapterPos = position;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPos += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemChanged(adapterPos);
    }

    /**
     * Single-item removal, with the same header shift.
     */
    private void updateAdapterDataAfterRemoval(ArrayList<T> fullList, int position) {
        updateAdapterData();
        int adapterPos = position;
        if (adapter instanceof BaseRecyclerViewAdapter &&
                !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPos += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRemoved(adapterPos);
    }

    @Override
    public void onLoadFinished(Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader,
                               ChangeableCatchable<ArrayList<T>, LoaderError> data) {
        try {
            // getValue throws LoaderError when the load failed, so getChanges is only read on
            // success.
            onListChanged(data.getValue(), data.getChanges());
        } catch (LoaderError fetchError) {
            // A snackbar needs an attached view; without one, a toast on the application context
            // still reports the error.
            if (getView() != null) {
                Utils.showSnackbar(getView(), fetchError.getMessage(), BaseTransientBottomBar.LENGTH_SHORT, null, null, null);
            } else {
                Toast.makeText(MiteFenApplication.getINSTANCE(), fetchError.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // An empty, non-null list hides the progress bar and shows an empty list rather than
            // loading forever.
            onListChanged(new ArrayList<T>(), (SparseIntArray) null);

        }
    }

    @Override
    public void onLoaderReset(Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader) {
        // Resetting to null brings the progress bar back until the next result.
        onListChanged(null, (SparseIntArray) null);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Requires adapter to be set already. An empty adapter always reports true; otherwise the
        // answer comes from the RecyclerView itself.
        if (adapter.getItemCount() == 0) {
            return true;
        } else {
            return recyclerView.canScrollVertically(direction);
        }
    }
}
