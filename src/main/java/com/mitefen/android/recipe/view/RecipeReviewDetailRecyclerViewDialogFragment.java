/*
 * Shows one recipe review as a header above a list of its replies and lets the user post a new
 * reply. The review comes either as parcelable arguments or as a review id and recipe id. onCreate
 * resolves both ids and dismisses the fragment when either is unusable. The base class loads the
 * replies under one loader id, and onActivityCreated starts a second loader that fetches the
 * review itself and rebinds the header. A second watcher on the reply field checks feature access
 * while the user types, may start an upsell activity, and onActivityResult restores or resets the
 * field. The host activity must implement RecipeReviewDetailDialogListener.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.base.LoaderRecyclerViewDialogFragment;
import com.mitefen.android.recipe.model.RecipeReviewDetailLoader;
import com.mitefen.android.recipe.model.ReviewRepliesLoader;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.recipe.model.api.Reply;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.ClearableEditText;
import com.mitefen.android.widgets.KeyboardUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class RecipeReviewDetailRecyclerViewDialogFragment extends LoaderRecyclerViewDialogFragment<Reply> implements RecipeReviewAdapter.OnReplyClickedListener
{
	/**
	 * onAttach casts the host activity to this type, so every host must implement it; poster
	 * clicks in the header are forwarded through it.
	 */
	public interface RecipeReviewDetailDialogListener extends RecipeReviewAdapter.OnPosterClickedListener
	{
		/*
		 Notifies the parent activity when a new reply has been added.
		 */
		void onRepliedToReview( Reply reply );
	}

	/**
	 * Bound optionally by the view binding, so it can be null and is null-checked before most
	 * uses.
	 */
	@BindView(R.id.toolbar)
	public Toolbar toolbar;

	@BindView(R.id.reply_text)
	public ClearableEditText replyText;

	@BindView(R.id.background_image)
	public ImageView backgroundImage;

	@BindView(R.id.background_image_scrim)
	public View backgroundImageScrim;

	/**
	 * Set from arguments in onCreate and replaced by onRecipeChanged; the background photo is
	 * taken from it.
	 */
	public RecipeSnapshot recipe;
	/**
	 * Null when created from ids until the detail loader returns; addReply does nothing while it
	 * is null.
	 */
	public RecipeReview recipeReview;

	public RecipeReviewDetailDialogListener listener;
	/**
	 * Resolved in onCreate and read by both loaders, so both loaders depend on onCreate having run
	 * first.
	 */
	public String reviewId;
	public int recipeId;

	/**
	 * Created in onCreateView and released in onDestroyView; getAdapter dereferences it, so it
	 * must exist whenever the adapter is built.
	 */
	public ReviewViewHolder headerView;
	/**
	 * Only created when the window has a translucent status bar; disabled and cleared in
	 * onDestroyView.
	 */
	public KeyboardUtil util;

	//region Static Methods

	/**
	 Shows the given review and loads its replies, using the recipe's photo as the background.
	 {@link RecipeReviewDetailRecyclerViewDialogFragment#newInstance(String, int, boolean)}
	 */
	public static RecipeReviewDetailRecyclerViewDialogFragment newInstance( RecipeReview recipeReview, RecipeSnapshot recipe, boolean openKeyboard )
	{
		RecipeReviewDetailRecyclerViewDialogFragment fragment = new RecipeReviewDetailRecyclerViewDialogFragment();

		Bundle args = new Bundle();
		// onCreate reads these parcelables first and falls back to the id keys when they are
		// absent.
		args.putParcelable( "Review", recipeReview );
		args.putParcelable( "Recipe", recipe );
		// Read by onCreateDialog and onCreateView to decide whether the reply field takes focus
		// and the keyboard opens.
		args.putBoolean( "FocusReply", openKeyboard );

		fragment.setArguments( args );

		return fragment;
	}

	/**
	 With only a recipe id and review id, the review detail is loaded and shown, including its replies.
	 See {@link #newInstance(RecipeReview, RecipeSnapshot, boolean)} for an alternative method of instantiation.
	 @param openKeyboard whether or not to focus the reply field and open the keyboard. */
	public static RecipeReviewDetailRecyclerViewDialogFragment newInstance( String reviewId, int recipeId, boolean openKeyboard )
	{
		RecipeReviewDetailRecyclerViewDialogFragment fragment = new RecipeReviewDetailRecyclerViewDialogFragment();

		Bundle args = new Bundle();
		// Used only when no parcelable review or recipe was stored; a missing int key reads back
		// as 0, which onCreate rejects.
		args.putString( "ReviewIdKey", reviewId );
		args.putInt( "RecipeIdKey", recipeId );
		args.putBoolean( "FocusReply", openKeyboard );

		fragment.setArguments( args );

		return fragment;
	}
	//endregion

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		try
		{
			this.listener = (RecipeReviewDetailDialogListener) activity;
		}
		catch ( ClassCastException e )
		{
			// Rethrown with the activity's name so a host that lacks the interface fails at attach
			// time.
			throw new ClassCastException( activity.toString() + " must implement RecipeReviewDetailDialogListener" );
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that addReply and onPosterClicked, which both null-check it, stop calling
		// into a detached activity.
		this.listener = null;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.fragment_recipe_review_detail;
	}

	@Override
	public int getLoaderId()
	{
		// Replies loader id; it must differ from the 522 used for the review loader so both can
		// live in the same LoaderManager.
		return 521;
	}

	@Override
	public Loader<ChangeableCatchable<ArrayList<Reply>, LoaderError>> onCreateLoader( int id, Bundle args )
	{
		// Loads replies for the review id resolved in onCreate.
		return new ReviewRepliesLoader( getContext(), reviewId );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// initLoader reuses an existing loader with this id after recreation, so the review is not
		// fetched again unnecessarily.
		getLoaderManager().initLoader( 522, null, new LoaderManager.LoaderCallbacks<Catchable<RecipeReview, LoaderError>>()
		{
			@Override
			public Loader<Catchable<RecipeReview, LoaderError>> onCreateLoader( int id, Bundle args )
			{
				return new RecipeReviewDetailLoader( getContext(), recipeId, reviewId );
			}

			@Override
			public void onLoadFinished( Loader<Catchable<RecipeReview, LoaderError>> loader, Catchable<RecipeReview, LoaderError> data )
			{
				try
				{
					// getValue throws the LoaderError when the load failed; on success the review
					// goes to onReviewChanged.
					onReviewChanged( data.getValue() );
				}
				catch ( LoaderError e )
				{
					// A snackbar needs a view to attach to, so a toast is used when the view is
					// gone.
					if ( getView() != null )
					{
						Utils.showSnackbar( getView(), e.getMessage(), Snackbar.LENGTH_LONG, null, null, null );
					}
					else
					{
						Utils.showToast( getContext(), e.getMessage(), Toast.LENGTH_SHORT );
					}

					// For an error marked not recoverable, the reply field is emptied, disabled
					// and faded out so no reply can be typed.
					if ( !e.isRecoverable() && replyText != null )
					{
						replyText.setText( null );
						replyText.setEnabled( false );
						Utils.fadeOut( replyText );
					}
				}
			}

			@Override
			public void onLoaderReset( Loader<Catchable<RecipeReview, LoaderError>> loader )
			{
				// no-op
			}
		} );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		recipeReview = getArguments().getParcelable( "Review" );
		recipe = getArguments().getParcelable( "Recipe" );

		// Example: created through the id overload, "Review" is absent, so reviewId comes from
		// "ReviewIdKey".
		reviewId = recipeReview != null ? recipeReview.id : getArguments().getString( "ReviewIdKey" );
		recipeId = recipe != null ? recipe.id : getArguments().getInt( "RecipeIdKey" );

		// An empty review id or a recipe id of 0 or less means nothing can be loaded, so the
		// fragment closes right away.
		if ( TextUtils.isEmpty( reviewId ) || recipeId <= 0 )
		{
			dismiss();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The header holder is built before the base view so that getAdapter can add its itemView.
		View header = inflater.inflate( R.layout.review_list_item, container, false );
		headerView = new ReviewViewHolder( header );

		// With only ids the header stays unbound until onReviewChanged gets the loaded review.
		if ( recipeReview != null )
		{
			headerView.bindViews( recipeReview, this );
		}

		// Bound views such as toolbar and replyText are read only after this call.
		View view = super.onCreateView( inflater, container, savedInstanceState );

		if ( toolbar != null )
		{
			toolbar.setNavigationOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					dismiss();
				}
			} );

			toolbar.inflateMenu( R.menu.review_reply );
			// The send action starts visible only if the field already holds text.
			toolbar.getMenu().findItem( R.id.action_get ).setVisible( replyText.length() > 0 );

			toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick( MenuItem item )
				{
					if ( item.getItemId() != R.id.action_get )
					{
						return false;
					}

					addReply();
					return true;
				}
			} );

			// When the window draws the system bar backgrounds, the toolbar is padded by the
			// status bar height so its content sits below the status bar.
			if ( ( getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS ) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS )
			{
				toolbar.setPadding( toolbar.getPaddingLeft(), toolbar.getPaddingTop() + Utils.getStatusBarHeight( getContext() ), toolbar.getPaddingRight(), toolbar.getPaddingBottom() );
			}
		}
		if ( replyText != null )
		{
			replyText.setClearIcon( ContextCompat.getDrawable( getContext(), R.drawable.ic_close_white_24dp ) );

			// Keeps the send action's visibility matched to whether the field is empty.
			replyText.addTextChangedListener( new TextWatcher()
			{
				@Override
				public void onTextChanged( CharSequence s, int start, int before, int count )
				{
					if ( toolbar != null && toolbar.getMenu() != null )
					{
						toolbar.getMenu().findItem( R.id.action_get ).setVisible( s.length() > 0 );
					}
				}

				@Override
				public void afterTextChanged( Editable s )
				{
				}

				@Override
				public void beforeTextChanged( CharSequence s, int start, int count, int after )
				{
				}
			} );

			// Runs the access check on each edit; the watcher removes itself once access is
			// granted or an upsell is started.
			replyText.addTextChangedListener( authorizationTextWatcher );

			replyText.setHint( R.string.review_reply_hint );
			replyText.setOnEditorActionListener( new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
				{
					// GO, NEXT and DONE all send non-empty text; returning false leaves the
					// default editor handling in place.
					if ( actionId == EditorInfo.IME_ACTION_GO ||
							actionId == EditorInfo.IME_ACTION_NEXT ||
							actionId == EditorInfo.IME_ACTION_DONE )
					{
						if ( v.length() > 0 )
						{
							addReply();
						}
					}

					return false;
				}
			} );
		}

		// When the toolbar's height changes, the background is reloaded, posted to the image view
		// so it runs after the current pass.
		toolbar.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
			{
				if ( v.getHeight() != oldBottom - oldTop )
				{
					backgroundImage.post( new Runnable()
					{
						@Override
						public void run()
						{
							setRecipeBackground( recipe );
						}
					} );
				}
			}
		} );

		// onCreate already stored an argument recipe, so this call only reassigns it; the
		// background is loaded by the layout listener above.
		if ( recipe != null )
		{
			onRecipeChanged( recipe );
		}

		// The flag is reset after use so a recreated view does not refocus and reopen the
		// keyboard.
		if ( getArguments() != null && getArguments().getBoolean( "FocusReply", false ) )
		{
			focusOnReplyField();
			getArguments().putBoolean( "FocusReply", false );

			if ( getDialog() != null && getDialog().getWindow() != null )
			{
				getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
			}
		}

		return view;
	}

	public final void addReply()
	{
		// Needs an attached listener and a known review; otherwise the typed text is left
		// untouched.
		if ( listener != null && recipeReview != null )
		{
			Reply reply = new Reply( recipeReview.id, replyText.getText().toString() );
			// The new reply is appended to a copy, so onListItemAdded can still compare it against
			// the current list for duplicates.
			ArrayList<Reply> substitution = new ArrayList<>( list );
			substitution.add( reply );

			onListItemAdded( substitution, substitution.size() - 1 );

			if ( recyclerView != null )
			{
				// Scrolls toward the end of the adapter so the new reply comes into view.
				recyclerView.smoothScrollToPosition( adapter.getItemCount() );
			}

			listener.onRepliedToReview( reply );
			if ( replyText != null )
			{
				// Clearing the field also hides the send action through the first text watcher.
				replyText.getText().clear();
				Utils.hideKeyboard( replyText );
			}
		}
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// KeyboardUtil is only needed when the status bar is translucent, and is undone in
		// onDestroyView.
		if ( ( getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS ) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS )
		{
			util = new KeyboardUtil( getActivity(), view );
			util.enable();
		}

		if ( getShowsDialog() )
		{
			// As a dialog the view is kept at least 300dp wide.
			view.setMinimumWidth( Utils.convertDpToPixel( getContext(), 300.0F ) );
		}
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Dialog dialog = super.onCreateDialog( savedInstanceState );

		if ( dialog.getWindow() != null )
		{
			// Both branches resize the window for the keyboard; only a FocusReply request also
			// shows it and focuses the field.
			if ( getArguments() != null && getArguments().getBoolean( "FocusReply", false ) )
			{
				dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
				focusOnReplyField();
			}
			else
			{
				dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
			}
		}

		dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface dialog )
			{
				// Makes sure the keyboard does not stay open after the dialog window closes.
				Utils.forceKeyboardHidden( getContext() );
			}
		} );

		return dialog;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		super.onDismiss( dialog );
		// Hides the keyboard again in the fragment's own dismiss callback.
		Utils.forceKeyboardHidden( getContext() );
	}

	@Override
	public void onRecyclerViewStateChanged()
	{
		super.onRecyclerViewStateChanged();

		// Once a review is known the list is shown, even if it has no replies, so the header is
		// visible.
		if ( recipeReview != null )
		{
			recyclerView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * The cast holds because getAdapter always returns a ReplyAdapter; this pushes the base
	 * class's list into it.
	 */
	@Override
	public void updateAdapterData()
	{
		( (ReplyAdapter) adapter ).setReplies( list );
	}

	/**
	 * Stores {@code recipe} and, if no recipe was set before, loads its photo as the background.
	 */
	public void onRecipeChanged( RecipeSnapshot recipe )
	{
		// Only the first recipe loads a background; later calls just replace the stored recipe.
		if ( this.recipe == null )
		{
			setRecipeBackground( recipe );
		}

		this.recipe = recipe;
	}

	public final void setRecipeBackground( RecipeSnapshot recipe )
	{
		// A no-op until the views are bound and a recipe exists.
		if ( backgroundImage != null && backgroundImageScrim != null && recipe != null )
		{
			// Asks for a square photo the width of the screen, for example 1080 by 1080 pixels on
			// a 1080-pixel-wide screen.
			final Photo recipePhoto = recipe.getPhoto( Utils.getScreenWidthInPixels(), Utils.getScreenWidthInPixels() );

			recipePhoto.setOverrideSize( false );
			backgroundImageScrim.setVisibility( View.VISIBLE );

			// The load is posted to the image view's queue, so it runs after the current work on
			// the UI thread.
			backgroundImage.post( new Runnable()
			{
				@Override
				public void run()
				{
					Utils.load( backgroundImage, recipePhoto, null );
				}
			} );
		}
	}

	/** Rebinds the header when a different review has been loaded. */
	public void onReviewChanged( RecipeReview review )
	{
		// A null review or one equal to the current one leaves the header as it is.
		if ( review != null && !review.equals( recipeReview ) )
		{
			recipeReview = review;
			if ( headerView != null )
			{
				headerView.bindViews( review, this );
			}
		}
	}

	@Override
	public ReplyAdapter getAdapter()
	{
		// The adapter shares the base list and reports reply taps back to this fragment.
		final ReplyAdapter adapter = new ReplyAdapter( getContext(), list, this );
		adapter.addHeaderView( headerView.itemView );

		return adapter;
	}

	@Override
	public void onPosterClicked( UserSnapshot poster )
	{
		if ( listener != null )
		{
			listener.onPosterClicked( poster );
		}
	}

	@Override
	public void onReplyClicked( Reply reply )
	{
		if ( replyText != null && reply != null && reply.poster != null )
		{
			// Example: tapping a reply by "sam" appends "@sam " to whatever is already typed.
			replyText.append( "@" + reply.poster.getUserName() + " " );
			focusOnReplyField();
		}
	}

	public final void focusOnReplyField()
	{
		if ( replyText != null )
		{
			replyText.requestFocus();
			Utils.forceKeyboardOpen( getActivity() );
			// Moves the cursor to the end so typing continues after the inserted mention.
			replyText.setSelection( replyText.length() );
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if ( util != null )
		{
			util.disable();
			util = null;
		}

		if ( headerView != null )
		{
			// Releases the header's view bindings; the holder is then dropped and rebuilt in the
			// next onCreateView.
			headerView.unbinder.unbind();
			headerView = null;
		}
	}

	@Override
	public void onListItemAdded( ArrayList<Reply> fullList, int position )
	{
		// The new reply is the item at the given position; it is compared with each reply already
		// in the list.
		Reply newItem = fullList.get( position );
		for ( int i = 0; i < list.size(); ++i )
		{
			Reply r = list.get( i );
			// A match needs the same user id, the identical comment and an existing reply created
			// less than ten minutes before the new one: created at minute 0 and posted at minute 9
			// matches, posted at minute 10 does not.
			if ( r.poster.getUserId() == newItem.poster.getUserId() && r.comment.equals( newItem.comment ) && r.creationDate.plusMinutes( 10 ).isAfter( newItem.creationDate ) )
			{
				// same poster and comment within ten minutes: replace the existing post
				list.set( i, newItem );
				// The list is changed in place and only that row is refreshed; fullList is not
				// used in this case.
				onListItemChanged( list, i );
				return;
			}
		}

		// No match, so the base class adds the new reply normally.
		super.onListItemAdded( fullList, position );
	}

	@Override
	public void dismiss()
	{
		// The keyboard is hidden before the dialog closes.
		Utils.hideKeyboard( replyText );
		super.dismiss();
	}

	@Override
	public RecyclerView.LayoutManager getLayoutManager()
	{
		return new LinearLayoutManager( getContext() );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only the upsell request code is handled here; any other result goes to the base class.
		if ( requestCode == getResources().getInteger( R.integer.reply_to_review_upgrade_required ) )
		{
			if ( replyText != null )
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					// On success the text carried in "ReplyKey" is restored and the watcher stays
					// removed, so access is not checked again.
					replyText.setText( data.getCharSequenceExtra( "ReplyKey" ) );
				}
				else
				{
					// When the upsell is cancelled the field is emptied and the watcher is
					// attached again, so the next typing repeats the check.
					replyText.setText( null );
					replyText.addTextChangedListener( authorizationTextWatcher );
				}
			}

			return;
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Each non-empty edit asks the remote config repository for access to
	 * "add_review_to_recipe_requirement". When access is granted the watcher stops tracking. When
	 * an account or Pro is needed, the typed text goes into the upsell intent, the upsell is
	 * started for a result, and the watcher detaches and empties the field.
	 */
	public final TextWatcher authorizationTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged( final CharSequence s, int start, int before,int count )
		{
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{
		}

		@Override
		public void afterTextChanged( final Editable s )
		{
			replyTextChanged( s );
		}

		private void replyTextChanged( final CharSequence s )
		{
			if ( s.length() > 0 )
			{
				Injection.provideRemoteConfigRepository().authorizeFeatureAccess( "add_review_to_recipe_requirement", new MiteFenAccountUtils.AuthorizationListener()
				{
					@Override
					public void onAuthorized( String upsellToken )
					{
						stopTrackingChanges();
					}

					@Override
					public void onAccountRequired( String upsellToken )
					{
						Intent intent = new Intent();
						// The typed text travels as the "ReplyKey" extra, the same key
						// onActivityResult reads.
						intent.putExtra( "ReplyKey", s );
						Intent accountUpsell = IntentUtils.getAccountUpsellIntent( getContext(), intent );
						startActivityForResult( accountUpsell, Utils.getInteger( getContext(), R.integer.reply_to_review_upgrade_required ) );

						stopTrackingChanges();
						// The watcher is removed first, so emptying the field does not run this
						// check again.
						replyText.setText( null );
					}

					@Override
					public void onProRequired( String upsellToken )
					{
						Intent intent = new Intent();
						intent.putExtra( "ReplyKey", s );
						Intent proUpsell = IntentUtils.getProUpsellIntent( getContext(), "ReviewRecipe", intent );
						startActivityForResult(proUpsell, Utils.getInteger( getContext(), R.integer.reply_to_review_upgrade_required ) );

						stopTrackingChanges();
						replyText.setText( null );
					}
				} );
			}
		}

		public final void stopTrackingChanges()
		{
			// Detaches from the reply field; onActivityResult re-adds it only after a cancelled
			// upsell.
			replyText.removeTextChangedListener( this );
		}
	};



}
