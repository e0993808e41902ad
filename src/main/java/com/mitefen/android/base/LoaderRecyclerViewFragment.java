/*
 * Base fragment that shows a loader's list in a RecyclerView, with an optional progress bar shown
 * until the first list arrives. The loader is started in onActivityCreated with this fragment as
 * its callbacks. Each finished load passes onListChanged the new list plus a sparse map of
 * positions to change kinds, which becomes ranged insert, remove or change notifications or a full
 * refresh. Every path stores the state-saved list and goes through updateAdapter, which installs
 * the adapter on first use and otherwise runs an AdapterNotifier. Subclasses supply the layout,
 * loader id, layout manager, adapter and updateAdapterData; reaching the end of the list asks the
 * loader for more.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.RecyclerViewBottomSheetDialogFragment.AdapterNotifier;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.Pageable;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.snackbar.Snackbar;

import icepick.State;

import java.util.ArrayList;

public abstract class LoaderRecyclerViewFragment<T extends Parcelable> extends BaseFragment
    implements EndlessScrollListener.OnEndReachedListener,
        LoaderManager.LoaderCallbacks<ChangeableCatchable<ArrayList<T>, LoaderError>>,
        EndlessScrollListener.CanScrollListener {

    /**
     * Created anew in each onCreateView, with this fragment as both the end-reached callback and
     * the scroll check.
     */
    public EndlessScrollListener endlessScrollListener;
    /**
     * Used in onDestroyView to null the bound views; afterwards recyclerView is null, so
     * updateAdapter does nothing until a new view is bound.
     */
    public Unbinder unbinder;
    /**
     * Cached from the RecyclerView in updateAdapter; the updateAdapterDataAfter* helpers and
     * canScrollVertically read it, so they rely on updateAdapter having run with a view present.
     */
    public RecyclerView.Adapter adapter;
    /**
     * Last delivered list, restored by Icepick. Null means nothing loaded yet: the progress bar
     * stays visible, and the next onListChanged does a full refresh instead of a ranged
     * notification.
     */
    @State public ArrayList<T> list;

    /**
     * Optional binding: with a layout that lacks this view, all loading/list visibility toggling
     * is skipped.
     */
    @BindView( R.id.loading_view )
    @Nullable
    public ProgressBar loadingView;
    @BindView( R.id.recycler_view )
    public RecyclerView recyclerView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    /**
     * For use with {@link EndlessScrollListener}
     */
    @Override
    public void onEndReached( String tag ) {
        // Only loaders implementing Pageable can page; for any other loader the cast fails and
        // reaching the end does nothing.
        try {
            ((Pageable) getLoaderManager().getLoader( getLoaderId() )).loadMore();
        }
        catch ( ClassCastException e ) {
            // do nothing
        }
    }

    @Override
    public boolean canScrollVertically( int direction ) {
        // An empty adapter is reported as scrollable in either direction; otherwise the
        // RecyclerView's own answer is used.
        if ( adapter.getItemCount() == 0 ) {
            return true;
        }
        else {
            return recyclerView.canScrollVertically( direction );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // If a loader is already registered under this id, it is reused, so a recreated fragment
        // reconnects to it instead of starting a new one.
        getLoaderManager().initLoader( getLoaderId(), null, this );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( getLayoutResId(), container, false );
        unbinder = ButterKnife.bind( this, view );
        bindViewsIfButterKnifeFailed( view );
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // The fragment tag passed here is what onEndReached later receives.
        endlessScrollListener = new EndlessScrollListener( this, null, getTag(), this );
        recyclerView.addOnScrollListener( endlessScrollListener );
        recyclerView.setLayoutManager( layoutManager );
        // Runs after the layout manager is set; while list is still null it only installs the
        // adapter and shows the progress bar.
        updateAdapter();
        return view;
    }

    /**
     * Looks up {@code loadingView} and {@code recyclerView} directly when ButterKnife did not bind them.
     */
    public void bindViewsIfButterKnifeFailed( View view ) {
        if ( loadingView == null ) {
            loadingView = (ProgressBar) view.findViewById( R.id.loading_view );
        }
        if ( recyclerView == null ) {
            recyclerView = (RecyclerView) view.findViewById( R.id.recycler_view );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public final void updateAdapter() {
        updateAdapter( new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterData();
                adapter.notifyDataSetChanged();
            }
        } );
    }

    public final void updateAdapter( @NonNull AdapterNotifier adapterNotifier ) {
        // Without a view or an activity the call is a no-op; the list field still holds the data
        // for when the view is rebuilt.
        if ( recyclerView != null && getActivity() != null ) {
            adapter = recyclerView.getAdapter();
            // The notifier runs only when an adapter was already attached; on first install the
            // new adapter is set directly.
            if ( adapter == null ) {
                adapter = getAdapter();
                recyclerView.setAdapter( adapter );
            }
            else {
                adapterNotifier.notifyAdapterOfChange();
            }

            if ( loadingView != null ) {
                if ( list == null ) {
                    loadingView.setVisibility( View.VISIBLE );
                    recyclerView.setVisibility( View.GONE );
                }
                else {
                    loadingView.setVisibility( View.GONE );
                    recyclerView.setVisibility( View.VISIBLE );
                }
            }
            // Subclass hook, run after every update that had a view, including the first adapter
            // install.
            onRecyclerViewStateChanged();
        }
    }

    /**
     * types maps list positions to change kinds (1 insert, 2 remove, 3 change) in key order, and
     * runs are consecutive keys of the same kind. Example {4:1, 5:1, 6:1, 9:2}: startIndex 4, type
     * 1; at key 9 the kind changes, so positions 4..6 go out as onListItemsAdded(list, 4, 3). The
     * type becomes 2 and the loop ends, leaving the full refresh below.
     */
    public final void onListChanged( ArrayList<T> list, SparseIntArray types ) {
        if ( types != null && types.size() > 0 ) {
            int startIndex = types.keyAt( 0 );
            int endIndex = startIndex;
            int type = types.valueAt( 0 );
            // A single entry gets only its ranged notification, with no full refresh afterwards.
            if ( types.size() == 1 ) {
                notifyOfChange( list, type, startIndex, endIndex );
            }
            else {
                for ( int i = 1, noOfAdditions = 0; i < types.size(); i++ ) {
                    if ( type == types.valueAt( i ) ) {
                        noOfAdditions++;
                    }
                    else {
                        // When the kind switches, the run that just ended, from startIndex up to
                        // the previous key, is notified.
                        notifyOfChange( list, type, startIndex, types.keyAt( i - 1 ) );
                        // startIndex moves only when the new run does not begin at the last key.
                        if ( i < types.size() - 1 ) {
                            startIndex = types.keyAt( i );
                        }
                        type = types.valueAt( i );
                        noOfAdditions++;
                    }
                }
                // The final run gets no ranged call of its own; this full refresh covers it.
                this.list = list;
                updateAdapter();
            }
        }
        else {
            // With no change map, the whole list is replaced and the adapter fully refreshed.
            this.list = list;
            updateAdapter();
        }
    }

    /**
     * The count is endIndex - startIndex + 1, so 4..6 gives 3 items; kinds other than 1, 2 and 3
     * fall through and nothing is notified.
     */
    public final void notifyOfChange( ArrayList<T> list, int type, int startIndex, int endIndex ) {
        switch ( type ) {
            // insertion
            case 1:
                if ( startIndex == endIndex ) {
                    onListItemAdded( list, startIndex );
                }
                else {
                    onListItemsAdded( list, startIndex, (endIndex - startIndex + 1) );
                }
                break;
            // change
            case 3:
                if ( startIndex == endIndex ) {
                    onListItemChanged( list, startIndex );
                }
                else {
                    onListItemsChanged( list, startIndex, (endIndex - startIndex + 1) );
                }
                break;
            // removal
            case 2:
                if ( startIndex == endIndex ) {
                    onListItemRemoved( list, startIndex );
                }
                else {
                    onListItemsRemoved( list, startIndex, (endIndex - startIndex + 1) );
                }
                break;
        }
    }

    /**
     * Each single and ranged helper wraps its matching updateAdapterDataAfter* call in an
     * AdapterNotifier. That notifier runs only if an adapter is already attached.
     */
    public final void onListItemAdded( final ArrayList<T> list, final int index ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertion( list, index );
            }
        } );
    }

    public final void onListItemRemoved( final ArrayList<T> list, final int index ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemoval( list, index );
            }
        } );
    }

    public final void onListItemChanged( final ArrayList<T> list, final int index ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChange( list, index );
            }
        } );
    }

    public final void onListItemsAdded( final ArrayList<T> list, final int start, final int count ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterInsertions( list, start, count );
            }
        } );
    }

    public final void onListItemsRemoved( final ArrayList<T> list, final int start, final int count ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterRemovals( list, start, count );
            }
        } );
    }

    public void onListItemsChanged( final ArrayList<T> list, final int start, final int count ) {
        onListChanged( list, new AdapterNotifier() {
            @Override
            public void notifyAdapterOfChange() {
                updateAdapterDataAfterChanges( list, start, count );
            }
        } );
    }

    public final void onListChanged( ArrayList<T> list, @NonNull AdapterNotifier adapterNotifier ) {
        // For the first list after none, the requested ranged notifier is replaced by a full
        // refresh.
        if ( this.list == null ) {
            adapterNotifier = new AdapterNotifier() {
                @Override
                public void notifyAdapterOfChange() {
                    updateAdapterData();
                    adapter.notifyDataSetChanged();
                }
            };
        }

        this.list = list;

        updateAdapter( adapterNotifier );
    }

    /**
     * Each of these helpers lets the subclass copy the list into the adapter first, then sends the
     * matching RecyclerView notification; the list argument itself is not read.
     */
    public final void updateAdapterDataAfterInsertions( final ArrayList<T> list, final int start, final int count ) {
        updateAdapterData();
        adapter.notifyItemRangeInserted( start, count );
    }

    public final void updateAdapterDataAfterRemovals( final ArrayList<T> list, final int start, final int count ) {
        updateAdapterData();
        adapter.notifyItemRangeRemoved( start, count );
    }

    public final void updateAdapterDataAfterChanges( final ArrayList<T> list, final int start, final int count ) {
        updateAdapterData();
        adapter.notifyItemRangeChanged( start, count );
    }

    public final void updateAdapterDataAfterInsertion( final ArrayList<T> list, final int position ) {
        updateAdapterData();
        adapter.notifyItemInserted( position );
    }

    public final void updateAdapterDataAfterRemoval( final ArrayList<T> list, final int position ) {
        updateAdapterData();
        adapter.notifyItemRemoved( position );
    }

    public final void updateAdapterDataAfterChange( final ArrayList<T> list, final int position ) {
        updateAdapterData();
        adapter.notifyItemChanged( position );
    }

    @Override
    public Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> onCreateLoader( int id, Bundle args ) {
        return null;
    }

    @Override
    public void onLoadFinished( Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader,
            ChangeableCatchable<ArrayList<T>, LoaderError> data ) {
        try {
            // getValue or getChanges can throw LoaderError, which is handled below.
            onListChanged( data.getValue(), data.getChanges() );
        }
        catch ( LoaderError loaderError ) {
            // A snackbar needs a view; without one, the message is shown as a toast on the
            // application instance.
            if ( getView() != null ) {
                Utils.showSnackbar( getView(), loaderError.getMessage(), Snackbar.LENGTH_SHORT, null, null, null );
            }
            else {
                Toast.makeText( MiteFenApplication.getINSTANCE(), loaderError.getMessage(), Toast.LENGTH_SHORT )
                        .show();
            }
            // An empty list replaces the failed result, so the progress bar gives way to an empty
            // list.
            onListChanged( new ArrayList<T>(), (SparseIntArray) null );
        }
    }

    @Override
    public void onLoaderReset( Loader<ChangeableCatchable<ArrayList<T>, LoaderError>> loader ) {
        // Resetting drops the list; with a view present, the progress bar is shown again.
        onListChanged( null, (SparseIntArray) null );
    }

    public abstract RecyclerView.Adapter getAdapter();

    public abstract int getLayoutResId();

    public abstract int getLoaderId();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * Must make the adapter reflect this.list; it is called right before every notify call.
     */
    public abstract void updateAdapterData();

    /**
     * Empty by default; called after each adapter update made while a view is present.
     */
    public void onRecyclerViewStateChanged() {
    }
}
