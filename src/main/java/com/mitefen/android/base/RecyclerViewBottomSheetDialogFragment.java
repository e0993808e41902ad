/*
 * Base bottom-sheet dialog that shows a list in a RecyclerView, with a progress bar until a list
 * is set. The host activity must implement RecyclerViewFragmentListener, which is asked for the
 * list on first creation, and may implement OnEndReachedListener to get endless-scroll callbacks.
 * Lists arrive through onListChanged, either as a full replacement via updateAdapter or with an
 * AdapterNotifier for single-item notifications. Both paths store the state-saved list and install
 * the adapter on first use; before notifying an existing adapter, they call the subclass's
 * updateAdapterData. AdapterNotifier is also used by the loader fragment.
 */
package com.mitefen.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.ui.Utils;

import icepick.State;

import java.util.ArrayList;

public abstract class RecyclerViewBottomSheetDialogFragment<T extends Parcelable> extends BaseBottomSheetDialogFragment
		implements EndlessScrollListener.CanScrollListener {

	@BindView( R.id.recycler_view ) public RecyclerView recyclerView;
	@BindView( R.id.loading_view ) public ProgressBar loadingView;
	public Unbinder unbinder;
	/**
	 * Set on first install by updateAdapter or onListChanged; the single-item helpers and
	 * canScrollVertically read it.
	 */
	public RecyclerView.Adapter adapter;
	/**
	 * Null keeps the progress bar shown and the adapter uninstalled.
	 */
	@State public ArrayList<T> list;
	/** custom OnEndReachedListener that supports EndlessScrollListener */
	public EndlessScrollListener.OnEndReachedListener onEndReachedListener;
	/** parent listener */
	public RecyclerViewFragmentListener listener;
	/**
	 * Created only when onAttach found an end-reached listener.
	 */
	public EndlessScrollListener endlessScrolLListener;

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		
		// Optional: a host that does not implement it gets no end-of-list callbacks.
		try {
			onEndReachedListener = (EndlessScrollListener.OnEndReachedListener) activity;
		}
		catch ( ClassCastException e ) {
			// do nothing
		}
		
		try {
			listener = (RecyclerViewFragmentListener) activity;
		}
		catch ( ClassCastException e ) {
			// Required: attaching to any other activity fails here with this message.
			throw new ClassCastException( activity.toString() + " must implement RecyclerViewFragmentListener." );
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only this reference is cleared; listener still points at the detached activity.
		onEndReachedListener = null;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// request the list only on first creation; afterwards it is restored from the saved state
		if ( savedInstanceState == null ) {
			// Identifies this sheet to the host by tag and id.
			listener.onListRequested( getTag(), getId() );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_bottomsheet_recyclerview, container, false );
		unbinder = ButterKnife.bind( this, view );
		bindViewsIfButterKnifeFailed( view );
		// A click on the root view dismisses the sheet.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dismiss();
			}
		});
		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		recyclerView.setLayoutManager( layoutManager );
		// Endless scrolling is wired only when onAttach found a listener, so this depends on
		// onAttach having run first.
		if ( onEndReachedListener != null ) {
			endlessScrolLListener = new EndlessScrollListener( onEndReachedListener,
					null, getTag(), this );
			recyclerView.addOnScrollListener( endlessScrolLListener );
		}

		updateAdapter();

		return view;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		Utils.setWidthForBottomSheet( recyclerView, 2L );
	}

	/**
	 * Looks up {@code loadingView} and {@code recyclerView} directly when ButterKnife did not bind them.
	 */
	public final void bindViewsIfButterKnifeFailed( View view ) {
		if ( loadingView == null ) {
			loadingView = (ProgressBar)view.findViewById( R.id.loading_view );
		}
		if ( recyclerView == null ) {
			recyclerView = (RecyclerView)view.findViewById( R.id.recycler_view );
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	public void onRecyclerViewStateChanged() {
	}

	public final void updateAdapter() {
		if ( recyclerView != null && getActivity() != null ) {
			// Until a list exists, only the progress bar shows and no adapter is created.
			if ( list == null ) {
				loadingView.setVisibility( View.VISIBLE );
				recyclerView.setVisibility( View.GONE );
				return;
			}
			
			loadingView.setVisibility( View.GONE );
			recyclerView.setVisibility( View.VISIBLE );
			
			// Here the hook runs before the adapter is installed or refreshed.
			onRecyclerViewStateChanged();
			
			// The adapter is read from the RecyclerView, so a rebuilt view gets a newly created
			// adapter.
			adapter = recyclerView.getAdapter();
			if ( adapter == null ) {
				adapter = getAdapter();
				recyclerView.setAdapter( adapter );
			}
			else {
				updateAdapterData();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onListChanged( ArrayList<T> list ) {
		this.list = list;
		updateAdapter();
	}

	public interface AdapterNotifier {
		void notifyAdapterOfChange();
	}

	public void onListItemAdded( final ArrayList<T> list, final int index ) {
		onListChanged( list, new AdapterNotifier() {
			@Override
			public void notifyAdapterOfChange() {
				updateAdapterDataAfterInsertion( list, index );
			}
		} );
	}

	public void onListItemRemoved( final ArrayList<T> list, final int index ) {
		onListChanged( list, new AdapterNotifier() {
			@Override
			public void notifyAdapterOfChange() {
				updateAdapterDataAfterRemoval( list, index );
			}
		} );
	}

	public void onListItemChanged( final ArrayList<T> list, final int index ) {
		onListChanged( list, new AdapterNotifier() {
			@Override
			public void notifyAdapterOfChange() {
				updateAdapterDataAfterChange( list, index );
			}
		} );
	}

	/**
	 * Unlike updateAdapter, this does not check the activity or toggle the progress bar, and it
	 * tests the cached adapter field.
	 */
	public final void onListChanged( ArrayList<T> list, @NonNull AdapterNotifier adapterNotifier ) {
		this.list = list;

		// Without a view, the list is only stored; the next updateAdapter applies it.
		if ( recyclerView == null ) {
			return;
		}
		
		if ( adapter == null ) {
			adapter = getAdapter();
			recyclerView.setAdapter( adapter );
		}
		else {
			adapterNotifier.notifyAdapterOfChange();
		}

		onRecyclerViewStateChanged();
	}
	
	@Override
	public boolean canScrollVertically( int direction ) {
		// An empty adapter counts as scrollable; otherwise the RecyclerView's answer is used.
		if ( adapter.getItemCount() == 0 ) {
			return true;
		}
		else {
			return recyclerView.canScrollVertically( direction );
		}
	}

	/**
	 * Each helper refreshes the adapter's data first, then sends the single-position notification;
	 * the list argument is not read.
	 */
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

	public abstract RecyclerView.Adapter getAdapter();
	
	public abstract RecyclerView.LayoutManager getLayoutManager();
	
	/**
	 * Must copy this.list into the adapter; it is called before every notification.
	 */
	public abstract void updateAdapterData();


}
