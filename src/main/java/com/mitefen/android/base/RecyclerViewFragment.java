/*
 * Base fragment that shows a list of Parcelable items in a RecyclerView, with a full-screen
 * loading spinner, a smaller spinner for paging, and endless scrolling. The hosting activity must
 * implement RecyclerViewFragmentListener and is asked for data once the view exists. Data comes in
 * through onListChanged, onLoadingNewData or the per-item methods, which set the shared list field
 * and go through updateAdapter. updateAdapter creates the adapter on first use and otherwise runs
 * a notifier that calls the subclass's updateAdapterData before the matching RecyclerView
 * notification. A change map is grouped into runs of neighbouring positions so that each run
 * becomes one range notification.
 */
package com.mitefen.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.util.list.EndlessScrollListener;

import icepick.State;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * A fragment containing a RecyclerView.
 */
public abstract class RecyclerViewFragment<T extends Parcelable> extends BaseFragment
        implements EndlessScrollListener.OnEndReachedListener, EndlessScrollListener.CanScrollListener {

    /**
     * Receives a finished run of contiguous positions, either when parseChange meets a position
     * that does not continue the run or when onListChanged flushes the runs at the end.
     */
    public interface ExtensibleRangeListener {
        void onDividedValueFound(ExtensibleRange range);
    }

    /**
     * Inclusive run of positions from startIndex to endIndex that grows one slot at a time; for
     * example 3..5 accepts 2 or 6 as contiguous, extend(6) then makes it 3..6, and 7 is not
     * contiguous.
     */
    public static class ExtensibleRange {

        public int startIndex;
        public int endIndex;

        private ExtensibleRange(int start, int end) {
            startIndex = start;
            endIndex = end;
        }

        /**
         * Only the slot just before startIndex or just after endIndex counts; a value already
         * inside the range, such as 4 in 3..5, returns false.
         */
        public final boolean isContiguous(int value) {
            return startIndex - 1 == value || endIndex + 1 == value;
        }

        /**
         * Moves whichever end the value lies beyond; a value inside the range leaves both ends
         * unchanged.
         */
        public final void extend(int value) {
            if (value > endIndex) endIndex = value;
            if (value < startIndex) startIndex = value;
        }
    }

    /**
     * When true, onEndReached does not show the small paging spinner.
     */
    public boolean isMealPlannerOrGroceryList = false;

    // View binding
    public Unbinder unbinder;

    /**
     * Full-screen spinner, shown while list is null; it stays null if the layout has no such view.
     */
    @BindView(R.id.empty_textview) public ProgressBar loadingView;
    /**
     * Small spinner for further pages; onEndReached may show it and updateAdapter hides it once a
     * list is present.
     */
    @BindView(R.id.recyclerview_displayed_more) public ProgressBar loadingViewSmall;
    @BindView(R.id.recyclerview_results) public RecyclerView recyclerView;

    /**
     * Activity's end-of-list callback, set only when the activity implements it and cleared on
     * detach; while it is null, onEndReached does nothing.
     */
    public EndlessScrollListener.OnEndReachedListener onEndReachedListener;
    public EndlessScrollListener endlessScrollListener;

    /**
     * Adapter attached to recyclerView, read back from it on every updateAdapter pass.
     */
    public RecyclerView.Adapter adapter;

    /**
     * Current items, kept across state saves by Icepick; null means data is still loading, which
     * shows loadingView and hides the list.
     */
    @State
    public ArrayList<T> list;

    /**
     * When true, onEndReached hides the small spinner again right after showing it.
     */
    public boolean firstTimeSearch = false;
    public RecyclerViewFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The end-of-list callback is optional, so a failed cast just leaves the field null.
        try {
            // If the parent of this fragment implements endless scrolling behavior, set it up.
            this.onEndReachedListener = (EndlessScrollListener.OnEndReachedListener) activity;
        } catch (ClassCastException e) {
            // If it doesn't, no big deal.
        }
        try {
            // The list callback is required; a host without it fails at attach with a
            // ClassCastException that names the activity.
            this.listener = (RecyclerViewFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RecyclerViewFragmentListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onEndReachedListener = null;
    }

    /**
     * Sets the small spinner and passes the tag on to the activity; the two visibility checks run
     * in order, so firstTimeSearch overrides the show.
     */
    @Override
    public void onEndReached(String tag) {
        if ((this.onEndReachedListener != null)) {

        	// Check to see if loadingViewSmall has been set
        	if ((this.loadingViewSmall != null ) && !this.isMealPlannerOrGroceryList) {
        		this.loadingViewSmall.setVisibility(View.VISIBLE);
        	}

        	if ((this.loadingViewSmall != null) && this.firstTimeSearch) {
        		this.loadingViewSmall.setVisibility(View.GONE);
        	}

            this.onEndReachedListener.onEndReached(tag);
        }
    }

    /**
     * Reports an empty adapter as scrollable in either direction; otherwise the RecyclerView's own
     * answer is used.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (this.adapter.getItemCount() == 0) {
            return true;
        } else {
            return this.recyclerView.canScrollVertically(direction);
        }
    }

    /**
     * getAdapter is called only when recyclerView has no adapter attached yet.
     */
    public abstract RecyclerView.LayoutManager getLayoutManager();
    public abstract RecyclerView.Adapter getAdapter();

    // Called before each notification of the adapter.
    public abstract void updateAdapterData();
    /**
     * Hook run at the end of every updateAdapter pass that had both a view and an activity.
     */
    public void onRecyclerViewStateChanged() {
        // Because not every subclass needs to track changes to the state of recyclerview.
    }


    /**
     * Inflates, binds views with a manual fallback, adds the endless-scroll listener and sets the
     * layout manager, then attaches or refreshes the adapter, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        this.unbinder = ButterKnife.bind(this, v);
        bindViewsIfButterKnifeFailed(v);

        RecyclerView.LayoutManager layoutManager = getLayoutManager();

        // Endless scrolling
        this.endlessScrollListener = new EndlessScrollListener(this, null, getTag(), this);
        // The listener gets this fragment, which implements both of its listener interfaces,
        // together with the fragment tag.
        this.recyclerView.addOnScrollListener(this.endlessScrollListener);

        // Recyclerview
        this.recyclerView.setLayoutManager(layoutManager);
        // If list is still null, this shows the loading spinner and hides the RecyclerView until
        // data arrives.
        updateAdapter();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Asks the host for data only once the view exists, naming the list by fragment tag and
        // id.
        super.onViewCreated(view, savedInstanceState);
        // Now that the view is created, we can request a list.
        this.listener.onListRequested(getTag(), getId());
    }

    // Checks every ButterKnifed member and looks it up manually if the binding left it null.
    public void bindViewsIfButterKnifeFailed(View v) {
        // Each field is looked up only while it is still null, so views that are already bound are
        // kept; a view missing from the layout stays null.
        if (this.loadingView == null) {
            this.loadingView = v.findViewById(R.id.empty_textview);
        }
        if (this.recyclerView == null) {
            this.recyclerView = v.findViewById(R.id.recyclerview_results);
        }
        if (this.loadingViewSmall == null) {
            this.loadingViewSmall = v.findViewById(R.id.recyclerview_displayed_more);
        }
    }

    /**
     * This should be overriden with the layout the fragment should inflate.
     *
     * @return the resID of the layout the fragment should inflate in onCreateView.
     */
    public int getLayoutResId() {
        // An override must still contain recyclerview_results, because the binding requires that
        // view and throws without it.
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null; updateAdapter checks recyclerView for null, so
        // later list updates skip the view work.
        this.unbinder.unbind();
    }

    /**
     * Full refresh: rebuild the subclass's data and tell the adapter that everything changed.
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
     * Does nothing without a view or an attached activity. The first pass creates and attaches the
     * adapter and skips the notifier, while later passes run it; afterwards the spinner or the
     * list is shown depending on whether list is null.
     */
    private void updateAdapter(AdapterNotifier adapterNotifier) {
        if ((this.recyclerView != null) && (getActivity() != null)) {
            // Try to update the adapter data or create the adapter if it hasn't been created yet.
            this.adapter = this.recyclerView.getAdapter();
            if (this.adapter == null) {
                // Create a new one.
                this.adapter = getAdapter();
                this.recyclerView.setAdapter(this.adapter);
            } else {
                adapterNotifier.notifyAdapterOfChange();
            }

            // Visibility is toggled only when the layout has a loading spinner; otherwise the
            // RecyclerView keeps its current visibility.
            if (this.loadingView != null) {
                if (this.list == null) {
                    // We're in a loading state.
                    this.loadingView.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                } else {
                    // New data has been entered.
                    this.loadingView.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);

                    if (this.loadingViewSmall != null) this.loadingViewSmall.setVisibility(View.GONE);
                }
            }
            onRecyclerViewStateChanged();
        }
    }

    /**
     * Turns a change map into range notifications, but only when list is non-null and is the very
     * same object as originalList, and changedList and a non-empty map are given; otherwise it
     * falls back to replacing the whole list.
     */
    public void onListChanged(final ArrayList<T> originalList, final ArrayList<T> changedList, SparseIntArray changes) {
        Timber.tag(getTag()).i("List changed; parsing updates now. List size %1$d", (this.list != null) ? this.list.size() : 0);

        if ((this.list != null) && (this.list == originalList) &&
            (changes != null) && (changes.size() != 0) && (changedList != null)) {

            // Removal runs are reported as they are, so run 3..5 becomes start 3 with count 3.
            final ExtensibleRangeListener removalRangeListener = new ExtensibleRangeListener() {
                @Override
                public void onDividedValueFound(ExtensibleRange range) {
                    Timber.tag(getTag()).i("Removing items from range %1$d, %2$d", range.startIndex, range.endIndex);
                    int oldStartIndex = range.startIndex;
                    int oldEndIndex = range.endIndex;
                    RecyclerViewFragment.this.onListItemsRemoved(list, oldStartIndex, oldEndIndex - oldStartIndex + 1);
                }
            };

            // Insertion run ends index into changedList; each end's item is looked up in list with
            // indexOf, and the count spans those two positions, so items found at 7 and 9 give
            // start 7 with count 3.
            final ExtensibleRangeListener insertionRangeListener = new ExtensibleRangeListener() {
                @Override
                public void onDividedValueFound(ExtensibleRange range) {
                    Timber.tag(getTag()).i("Inserting items from range %1$d, %2$d", range.startIndex, range.endIndex);
                    int newStartIndex = list.indexOf(changedList.get(range.startIndex));
                    int newEndIndex = list.indexOf(changedList.get(range.endIndex));
                    RecyclerViewFragment.this.onListItemsAdded(list, newStartIndex, newEndIndex - newStartIndex + 1);
                }
            };

            // Change runs are mapped through changedList and indexOf in the same way as
            // insertions.
            final ExtensibleRangeListener changeRangeListener = new ExtensibleRangeListener() {
                @Override
                public void onDividedValueFound(ExtensibleRange range) {
                    Timber.tag(getTag()).i("Changing items from range %1$d, %2$d", range.startIndex, range.endIndex);
                    int newStartIndex = list.indexOf(changedList.get(range.startIndex));
                    int newEndIndex = list.indexOf(changedList.get(range.endIndex));
                    RecyclerViewFragment.this.onListItemsChanged(list, newStartIndex, newEndIndex - newStartIndex + 1);
                }
            };

            // One open run per kind, so removal, insertion and change runs can grow side by side
            // while the keys are read.
            ExtensibleRange currentRemovalRange = null;
            ExtensibleRange currentInsertionRange = null;
            ExtensibleRange currentChangeRange = null;

            // SparseIntArray keys come out in ascending order, so neighbouring positions arrive
            // together; removals at 3, 4, 5 and 8 emit 3..5 when 8 arrives and leave 8..8 open.
            // Values other than 1, 2 and 3 are skipped.
            for (int i = 0; i < changes.size(); i++) {
                int key = changes.keyAt(i);
                int changeValue = changes.get(key);
                // 1 = insertion, 2 = removal, 3 = change
                switch (changeValue) {
                    case 1: {
                        currentInsertionRange = parseChange(key, currentInsertionRange, insertionRangeListener);
                        break;
                    }
                    case 2: {
                        currentRemovalRange = parseChange(key, currentRemovalRange, removalRangeListener);
                        break;
                    }
                    case 3: {
                        currentChangeRange = parseChange(key, currentChangeRange, changeRangeListener);
                        break;
                    }
                }
            }

            // Let's make sure we cover all our bases before we call it quits.
            if (currentRemovalRange != null) removalRangeListener.onDividedValueFound(currentRemovalRange);
            // Runs still open after the loop are flushed in a fixed order, removals first, then
            // insertions, then changes, and each flush is a separate adapter update.
            if (currentInsertionRange != null) insertionRangeListener.onDividedValueFound(currentInsertionRange);
            if (currentChangeRange != null) changeRangeListener.onDividedValueFound(currentChangeRange);

            Timber.tag(getTag()).i("Changes parsed. List size is now %1$d", this.list.size());
        } else {
            // The fallback replaces the list outright and does a full refresh.
            onListChanged(originalList);
            Timber.tag(getTag()).i("No changes noted; updating full list; size is now %1$d.",
                    (this.list != null) ? this.list.size() : 0);
        }
    }


    /**
     * Calculate the status of the position currently being parsed by the onListChanged listener above.
     *
     * @param startIndex If the ranges are contiguous and the range should be extended, this is the start index.
     *                   If the ranges are divided, this is the value that divides them.
     * @param currentRange Pass in the currently tracking range. Pass in null if there is no range currently being tracked.
     * @param listener If the range values are divided, this will be called with the currentRange values.
     * @return a range object with the extended indices if contiguous, or a new range starting at the dividing
     *         value if the range was divided.
     */
    public final ExtensibleRange parseChange(int startIndex, ExtensibleRange currentRange,
                                        ExtensibleRangeListener listener) {
        // With no run open, a single-position run starts; a contiguous position extends the run;
        // any other position closes the run through the listener and starts a new one there, so
        // the caller must keep the returned range.
        if (currentRange == null) {
            // We're starting fresh.
            currentRange = new ExtensibleRange(startIndex, startIndex);
        } else if (currentRange.isContiguous(startIndex)) {
            // This value is contiguous with the last value added to the range.
            currentRange.extend(startIndex);
        } else {
            // This point is not contiguous with the range we were tracking.
            listener.onDividedValueFound(currentRange);
            currentRange = new ExtensibleRange(startIndex, startIndex);
        }
        return currentRange;
    }

    /**
     * Replaces the whole list and refreshes the adapter fully; passing null returns the view to
     * the loading state.
     */
    public void onListChanged(ArrayList<T> newList) {
        this.list = newList;
        updateAdapter();
    }

    /**
     * Clearing the list makes updateAdapter show the full-screen spinner, and the endless-scroll
     * listener is reset for the new data set.
     */
    public void onLoadingNewData() {
        this.list = null;

        if (this.endlessScrollListener != null) {
            this.endlessScrollListener.reset();
        }

        updateAdapter();
    }

    /**
     * Each per-item method passes the new full list with a notifier for the matching adapter call;
     * when no list was loaded before, a full refresh is done instead.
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

    public void onListItemsAdded(final ArrayList<T> fullList, final int startIndex, final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertions(fullList, startIndex, itemCount);
            }
        });
    }

    public void onListItemsRemoved(final ArrayList<T> fullList, final int startIndex, final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemovals(fullList, startIndex, itemCount);
            }
        });
    }

    private void onListItemsChanged(final ArrayList<T> fullList, final int startIndex, final int itemCount) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChanges(fullList, startIndex, itemCount);
            }
        });
    }

    /**
     * Reports one item moving from fromPosition to toPosition.
     */
    public void onListItemMoved(final ArrayList<T> fullList, final int fromPosition, final int toPosition) {
        onListChanged(fullList, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterMove(fullList, fromPosition, toPosition);
            }
        });
    }

    /**
     * If list was null there were no item positions to update, so the given notifier is swapped
     * for a full refresh. list is assigned before updateAdapter so that its visibility check sees
     * the new list.
     */
    private void onListChanged(ArrayList<T> fullList, AdapterNotifier adapterNotifier) {
        AdapterNotifier nextAdapterNotifier;
        if (this.list == null) {
            nextAdapterNotifier = new AdapterNotifier() {
                @Override
                public void notifyAdapterOfChange() {
                    updateAdapterData();
                    adapter.notifyDataSetChanged();
                }
            };
        } else {
            nextAdapterNotifier = adapterNotifier;
        }

        this.list = fullList;
        updateAdapter(nextAdapterNotifier);
    }

    /**
     * Start and count go straight to the adapter; a run 3..5 from onListChanged arrives as start 3
     * with count 3.
     */
    public void updateAdapterDataAfterInsertions(ArrayList<T> fullList, final int startIndex, final int itemCount) {
        updateAdapterData();
        this.adapter.notifyItemRangeInserted(startIndex, itemCount);
    }

    public void updateAdapterDataAfterRemovals(ArrayList<T> fullList, final int startIndex, final int itemCount) {
        updateAdapterData();
        this.adapter.notifyItemRangeRemoved(startIndex, itemCount);
    }

    private void updateAdapterDataAfterChanges(ArrayList<T> fullList, final int startIndex, final int itemCount) {
        updateAdapterData();
        this.adapter.notifyItemRangeChanged(startIndex, itemCount);
    }

    public void updateAdapterDataAfterInsertion(ArrayList<T> fullList, final int position) {
        updateAdapterData();
        this.adapter.notifyItemInserted(position);
    }

    public void updateAdapterDataAfterChange(ArrayList<T> fullList, final int position) {
        updateAdapterData();
        this.adapter.notifyItemChanged(position);
    }

    public void updateAdapterDataAfterRemoval(ArrayList<T> fullList, final int position) {
        updateAdapterData();
        this.adapter.notifyItemRemoved(position);
    }

    public void updateAdapterDataAfterMove(ArrayList<T> fullList, final int fromPosition, final int toPosition) {
        updateAdapterData();
        this.adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Asks the host for the list again; before attach, listener is still null and nothing happens.
     */
    public void requestList() {
        if (this.listener != null) {
            this.listener.onListRequested(getTag(), getId());
        }
    }
}
