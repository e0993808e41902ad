/*
 * Base dialog fragment that shows a loader-fed list in a RecyclerView, with a progress bar in its
 * place until a list exists. Loader results arrive in onLoadFinished and go to onListChanged with
 * the new list and a SparseIntArray of index-to-change-type entries. With no changes, the whole
 * list is swapped in and refreshed. Otherwise consecutive indices with the same change type are
 * merged into ranges, and each range gets a precise adapter notification offset by any header
 * rows. Subclasses supply the loader id, layout manager, adapter and data copy; the list survives
 * recreation through Bridge, and reaching the end asks a Pageable loader for more.
 */
package com.mitefen.android.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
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
import com.google.android.material.snackbar.Snackbar;
import com.livefront.bridge.Bridge;

import icepick.State;

import java.util.ArrayList;

public abstract class LoaderRecyclerViewDialogFragment<T extends Parcelable> extends AppCompatDialogFragment
        implements EndlessScrollListener.OnEndReachedListener,
        LoaderManager.LoaderCallbacks<ChangeableCatchable<ArrayList<T>, LoaderError>>,
        EndlessScrollListener.CanScrollListener {

    @BindView(R.id.loading_view)
    public ProgressBar loadingView;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Null means nothing has loaded yet, which shows the progress bar; saved and restored through
     * Bridge.
     */
    @State
    public ArrayList<T> list;

    /**
     * Cached from the RecyclerView on each updateAdapter call; the notifiers and
     * canScrollVertically read it.
     */
    public RecyclerView.Adapter adapter;

    public Unbinder unbinder;

    public EndlessScrollListener endlessScrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved list before onCreateView runs, so a recreated dialog shows its old
        // items at once instead of the spinner.
        Bridge.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onEndReached(@Nullable String tag) {
        try {
            // A loader that is not Pageable makes this cast throw, and the catch below turns that
            // into a no-op.
            Pageable loader = (Pageable) getLoaderManager().getLoader(getLoaderId());
            loader.loadMore();
        } catch (ClassCastException e) {
            // The loader doesn't support paging
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a live loader with this id, so results survive recreation; it runs
        // after onCreateView, so the views exist when onLoadFinished fires.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        unbinder = ButterKnife.bind(this, rootView);
        // Fills any field still null after binding by looking the view up directly.
        bindViewsIfButterKnifeFailed(rootView);

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // This fragment serves as both the end-reached and can-scroll callback; the fragment tag
        // is handed back to onEndReached.
        endlessScrollListener = new EndlessScrollListener(this, null, getTag(), this);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setLayoutManager(layoutManager);
        // Shows either a restored list or the spinner, and installs the adapter the first time.
        updateAdapter();

        return rootView;
    }

    private void bindViewsIfButterKnifeFailed(View rootView) {
        if (loadingView == null) {
            loadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
        }

        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bridge.clear(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so later updateAdapter calls skip all work until a new view
        // is created.
        unbinder.unbind();
    }

    /**
     * Full refresh: recopy the data, then redraw every row.
     */
    public final void updateAdapter() {
        updateAdapter(new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing without a view and an activity. When the RecyclerView has no adapter yet, a
     * fresh one from getAdapter() is installed and the notifier is skipped, since a new adapter
     * reads its data itself. Otherwise the notifier decides between a full or partial update.
     */
    public final void updateAdapter(@NonNull AdapterNotifier adapterNotifier) {
        if (recyclerView != null && getActivity() != null) {
            if (loadingView != null) {
                if (list == null) {
                    loadingView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            adapter = recyclerView.getAdapter();
            if (adapter == null) {
                adapter = getAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                adapterNotifier.notifyAdapterOfChange();
            }

            onRecyclerViewStateChanged();
        }
    }

    public abstract int getLoaderId();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * Called only when the RecyclerView has no adapter, normally once per view.
     */
    public abstract RecyclerView.Adapter getAdapter();

    /**
     * Runs before every notification, so the adapter must hold the current list before rows are
     * told to change.
     */
    public abstract void updateAdapterData();

    /**
     * Hook run after every visible update, whichever notifier ran.
     */
    public void onRecyclerViewStateChanged() {}

    public final void onListChanged(@Nullable ArrayList<T> fullList, @Nullable SparseIntArray listChanges) {
        // Null or empty changes mean a whole replacement; load errors and loader resets both use
        // this path.
        if (listChanges == null || listChanges.size() == 0) {
            list = fullList;
            updateAdapter();
            return;
        }

        // Keys are list indices in ascending order and values are change types (1 added, 2
        // removed, 3 modified).
        int currentChange = listChanges.valueAt(0);
        int currentRangeStart = listChanges.keyAt(0);
        if (listChanges.size() == 1) {
            notifyOfChange(fullList, currentChange, currentRangeStart, currentRangeStart);
            return;
        }
        // Extends the current run while the type matches and the index is one past the previous
        // one. Example: keys 3,4,5,9 with types 1,1,1,2 give "added 3..5" at i=3, then "removed
        // 9..9" on the last pass.
        for (int i = 1; i < listChanges.size(); i++) {
            if (currentChange != listChanges.valueAt(i)
                    || listChanges.keyAt(i) != listChanges.keyAt(i - 1) + 1) {
                notifyOfChange(fullList, currentChange, currentRangeStart, listChanges.keyAt(i - 1));
                currentChange = listChanges.valueAt(i);
                currentRangeStart = listChanges.keyAt(i);
            }
            // The last entry always closes the open run, so no range is left unreported.
            if (i >= (listChanges.size() - 1)) {
                notifyOfChange(fullList, currentChange, currentRangeStart, listChanges.keyAt(i));
                return;
            }
        }
    }

    /**
     * The end index is inclusive, so 3..5 gives a count of 3; any type other than 1, 2 or 3 is
     * ignored.
     */
    public final void notifyOfChange(@NonNull ArrayList<T> fullList, int changeType, int itemsStartIndex, int itemsEndIndex) {
        switch (changeType) {
            case 1: // added
                if (itemsStartIndex == itemsEndIndex) {
                    onListItemAdded(fullList, itemsStartIndex);
                } else {
                    onListItemsAdded(fullList, itemsStartIndex, itemsEndIndex - itemsStartIndex + 1);
                }
                break;
            case 2: // removed
                if (itemsStartIndex == itemsEndIndex) {
                    onListItemRemoved(fullList, itemsStartIndex);
                } else {
                    onListItemsRemoved(fullList, itemsStartIndex, itemsEndIndex - itemsStartIndex + 1);
                }
                break;
            case 3: // modified
                if (itemsStartIndex == itemsEndIndex) {
                    onListItemChanged(fullList, itemsStartIndex);
                } else {
                    onListItemsChanged(fullList, itemsStartIndex, itemsEndIndex - itemsStartIndex + 1);
                }
                break;
        }
    }

    public void onListItemAdded(final ArrayList<T> fullList, final int index) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertion(fullList, index);
            }
        });
    }

    private void onListItemRemoved(final ArrayList<T> fullList, final int index) {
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

    private void onListItemsAdded(final ArrayList<T> fullList, final int index, final int count) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertions(fullList, index, count);
            }
        });
    }

    private void onListItemsRemoved(final ArrayList<T> fullList, final int index, final int count) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemovals(fullList, index, count);
            }
        });
    }

    private void onListItemsChanged(final ArrayList<T> fullList, final int index, final int count) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChanges(fullList, index, count);
            }
        });
    }

    public final void onListChanged(@NonNull final ArrayList<T> fullList, @NonNull AdapterNotifier adapterNotifier) {
        AdapterNotifier notifier;
        // If nothing was shown before, positional notices would refer to rows the adapter never
        // had, so it falls back to a full refresh.
        if (this.list == null) {
            notifier = new AdapterNotifier() {
                @Override
                public void notifyAdapterOfChange() {
                    updateAdapterData();
                    adapter.notifyDataSetChanged();
                }
            };
        } else {
            notifier = adapterNotifier;
        }
        // Set before updateAdapter, so the visibility toggle and updateAdapterData both see the
        // new list.
        this.list = fullList;
        updateAdapter(notifier);
    }

    /**
     * Every helper below syncs the adapter data first, then maps the list index to an adapter
     * position. Header rows are added only for a plain BaseRecyclerViewAdapter, not a sectioned
     * one. Example: one header and index 3 give position 4.
     */
    private void updateAdapterDataAfterInsertions(ArrayList<T> fullList, int itemsStartIndex, int count) {
        updateAdapterData();
        int adapterPosition = itemsStartIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeInserted(adapterPosition, count);
    }

    private void updateAdapterDataAfterRemovals(ArrayList<T> fullList, int itemsStartIndex, int count) {
        updateAdapterData();
        int adapterPosition = itemsStartIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeRemoved(adapterPosition, count);
    }

    public final void updateAdapterDataAfterChanges(ArrayList<T> fullList, int itemsStartIndex, int count) {
        updateAdapterData();
        int adapterPosition = itemsStartIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRangeChanged(adapterPosition, count);
    }

    private void updateAdapterDataAfterInsertion(ArrayList<T> fullList, int itemIndex) {
        updateAdapterData();
        int adapterPosition = itemIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemInserted(adapterPosition);
    }

    private void updateAdapterDataAfterChange(ArrayList<T> fullList, int itemIndex) {
        updateAdapterData();
        int adapterPosition = itemIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemChanged(adapterPosition);
    }

    private void updateAdapterDataAfterRemoval(ArrayList<T> fullList, int itemIndex) {
        updateAdapterData();
        int adapterPosition = itemIndex;
        if (adapter instanceof BaseRecyclerViewAdapter && !(adapter instanceof SectionedRecyclerViewAdapter)) {
            adapterPosition += ((BaseRecyclerViewAdapter) adapter).getHeaderCount();
        }
        adapter.notifyItemRemoved(adapterPosition);
    }

    @Override
    public void onLoadFinished(Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader, @NonNull ChangeableCatchable<ArrayList<T>, LoaderError> loaderCatcher) {
        try {
            // getValue throws the loader's error instead of returning a value.
            onListChanged(loaderCatcher.getValue(), loaderCatcher.getChanges());
        } catch (LoaderError e) {
            if (getView() != null) {
                // A Snackbar needs the view; without one, a Toast on the application context still
                // shows the message.
                Utils.showSnackbar(getView(), e.getMessage(), Snackbar.LENGTH_SHORT, null, null, null);
            } else {
                Toast.makeText(MiteFenApplication.getINSTANCE(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // An empty list hides the spinner so the dialog does not stay stuck loading.
            onListChanged(new ArrayList<T>(), (SparseIntArray) null);
        }
    }

    @Override
    public void onLoaderReset(Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader) {
        // A null list brings the spinner back and refreshes the adapter.
        onListChanged(null, (SparseIntArray) null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen before the dialog's content is set, which is still ahead at this point.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Any override must still contain a recycler_view; loading_view may be left out.
     */
    public int getLayoutResId() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // An empty adapter reports true in either direction; otherwise the RecyclerView decides.
        if (adapter.getItemCount() == 0) {
            return true;
        } else {
            return recyclerView.canScrollVertically(direction);
        }
    }
}
