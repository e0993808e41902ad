/*
 * Shows recipe search results in a grid. The search parameters arrive as Gson JSON in the
 * launching intent. On resume, a background SearchingForResults task runs the API search while the
 * loading footer is still visible, and its results feed a SearchListAdapter wrapped in an
 * EndlessSearchResultAdapter. Tapping a grid item fetches the full recipe with GetRecipe, and
 * updateReceivedRecipe opens a fetched recipe's detail screen. For users who are neither pro nor
 * ad-free, a banner ad is rebuilt on every resume and reloaded every 15 seconds by a timer that
 * onPause cancels.
 */
package com.mitefen.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.adapters.EndlessSearchResultAdapter;
import com.mitefen.android.adapters.SearchListAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.ResultFactory;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ResultListActivity extends BOActionBarActivity {

	/**
	 * Intent extra key for the Gson-serialized search parameters; onCreate reads it and a
	 * submitted action-bar query writes it.
	 */
	public static final String EXTRA_PARAMETERS_JSON = "parameters_json";

	/**
	 * Null until the first search returns at least one recipe, which is also when the grid gets
	 * its adapter.
	 */
	private ArrayList<Recipe> mListOfRecipes;
	private SearchListAdapter mSearchListAdapter;
	private RecipeSearchParameters mSearchParameters;
	/**
	 * True for large and xlarge screens; phones get a single grid column, and the flag is passed
	 * on to the list adapter.
	 */
	private boolean mIsTablet;


	/**
	 * Total count the API reports in ResultCount, stored when a non-empty result arrives.
	 */
	private int mSearchCount;
	private SharedPreferences mPreferences;
	private GridView mSearchGridView;
	private int mPageCounter;

	/**
	 * Written by the search task on its worker thread in doInBackground and read back in
	 * onPostExecute on the main thread.
	 */
	private SearchResult mSearchResult;
	/**
	 * While this footer is visible, onResume treats the search as not yet done and starts a task;
	 * onPostExecute hides it, so later resumes don't search again.
	 */
	private View mLoadingFooter;
	private int mOrientation;

	private Menu mMenuHandler;

	private LinearLayout DFPAdHolder;

	private PublisherAdView DFPAdView;
	private Timer DFPAdTimer;

	/**
	 * Kept so that onResume doesn't start a second search while one is RUNNING, and so that
	 * onDestroy can cancel it.
	 */
	private SearchingForResults mSearchResultsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_recipes_list);

		setupActionBar();

		mPreferences = getApplicationContext().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);

		int layoutSize = getResources().getConfiguration().screenLayout;
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bucket; for example,
		// a device in the LARGE bucket counts as a tablet, while NORMAL and SMALL count as phones.
		mIsTablet = (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
		|| (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		mOrientation = getResources().getConfiguration().orientation;

		Intent caller = getIntent();

		// Without extras mSearchParameters stays null; the search task then replaces it with empty
		// parameters and cancels itself, so no search runs.
		if(caller != null && caller.getExtras() != null )
		{
			Gson gson = new Gson();
			String paramsJson = caller.getStringExtra(EXTRA_PARAMETERS_JSON);

			// A missing extra gives a null string, and Gson returns null for null input, so the
			// parameters stay null in that case too.
			mSearchParameters = gson.fromJson(paramsJson, RecipeSearchParameters.class);

		}

		mSearchGridView = (GridView) findViewById(R.id.recipe_grid);
		findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);

		// Phones show one recipe per row; tablets keep the column count from the layout.
		if(!mIsTablet) {

			mSearchGridView.setNumColumns(1);
		}

		mLoadingFooter = (View) findViewById(R.id.loading_layout);

		TextView loadingText = (TextView) mLoadingFooter.findViewById(R.id.footer_1);
		loadingText.setText(getResources().getString(R.string.loading_results_title));

		mSearchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Only positions inside mListOfRecipes start a fetch; any other position the grid
				// reports is ignored.
				if(position >= 0 && position < mListOfRecipes.size()) {

					// Each click gets a new task, which fetches the full recipe by the clicked
					// item's RecipeID.
					GetRecipe getRecipe = new GetRecipe(ResultListActivity.this);

					getRecipe.execute(mListOfRecipes.get(position).RecipeID);
				}
			}
		});

		DFPAdHolder = (LinearLayout) findViewById(R.id.dfp_adholder);
	}

	/**
	 * Opens the detail screen only when the fetch succeeded and the recipe has a nonzero ID;
	 * otherwise nothing happens. The recipe travels as Gson JSON, together with the current search
	 * keywords.
	 */
	public void updateReceivedRecipe(boolean resultSuccess, RecipeExtended recipe, boolean isRandom) {

		if(resultSuccess && recipe != null && recipe.RecipeID != 0) {

			Gson gson = new Gson();

			String recipeJSON = gson.toJson(recipe);

			Intent recipeIntent = new Intent(this, RecipeDetailActivity.class);
			recipeIntent.putExtra("recipe_json", recipeJSON);

			recipeIntent.putStringArrayListExtra("search_keywords", mSearchParameters.keywords);
			
			startActivity(recipeIntent);
		}
	}

	/**
	 * Runs from onCreate and again on every resume, so the bar colour follows test mode if it
	 * changed in the meantime; test mode gets a solid colour instead of the header drawable.
	 */
	private void setupActionBar() {


		ActionBar bar = getSupportActionBar();

		if(Utils.isTestModeEnabled(this)) {

			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000A0")));

		} else {

			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bar));
		}

		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}
	}

	public RecipeSearchParameters getSearchParameters() {

		return mSearchParameters;
	}

	/**
	 * A stored username turns the login item into a logout label and hides register. Refine search
	 * is offered only for SEARCH and LEFTOVER searches, and the test items only in test mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem logInOutItem = menu.findItem(R.id.menu_login);
		MenuItem registerItem = menu.findItem(R.id.menu_register);

		MiteFenPreferences prefs = updatePreferences();

		if(prefs.username != null) {

			logInOutItem.setTitle(getString(R.string.logout_confirm_positive));
			registerItem.setVisible(false);

		} else {

			logInOutItem.setTitle(getString(R.string.login_title));
			registerItem.setVisible(true);
		}

		if(mSearchParameters != null && (mSearchParameters.getType() == SearchGroup.SEARCH || mSearchParameters.getType() == SearchGroup.LEFTOVER)) {

			menu.findItem(R.id.menu_refine_search).setVisible(true);

		} else {

			menu.findItem(R.id.menu_refine_search).setVisible(false);
		}


		menu.findItem(R.id.menu_test_links).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
		menu.findItem(R.id.menu_test_device_token).setVisible(Utils.isTestModeEnabled(getApplicationContext()));

		return true;
	}

	/**
	 * Up closes this screen; refine search opens the advanced search dialog in refine mode; every
	 * other item goes to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		if(item.getItemId() == android.R.id.home) {

			finish();

		} else if(item.getItemId() == R.id.menu_refine_search) {

			AdvancedSearch refineFragment = new AdvancedSearch();
			refineFragment.refineSearchMode = true;
			refineFragment.show(getSupportFragmentManager(), "advanced_search");

		} else {

			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_menu_list, menu);
		mMenuHandler = menu;

		final SearchView actionBarSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		actionBarSearchView.setFocusable(false);
		actionBarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				actionBarSearchView.clearFocus();

				// A submitted query builds new parameters holding only that title keyword and
				// launches a new ResultListActivity with them, leaving this screen underneath in
				// the back stack.
				mSearchParameters = new RecipeSearchParameters();
				mSearchParameters.addTitleKeyword(query);

				Gson gson = new Gson();
				String paramsJson = gson.toJson(mSearchParameters, RecipeSearchParameters.class);

				Intent intent = new Intent(ResultListActivity.this, ResultListActivity.class);
				intent.putExtra(EXTRA_PARAMETERS_JSON, paramsJson);

				startActivity(intent);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Returning false leaves the SearchView's default handling in place, so typing
				// alone never starts a search.
				return false;
			}
		});

		actionBarSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {

				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		super.onResume();

		setupActionBar();

		// A search starts only while the footer is still visible and no task is RUNNING; a PENDING
		// or FINISHED task is replaced. For example, the first resume has no task and a visible
		// footer, so the search runs; after onPostExecute hides the footer, later resumes skip
		// this.
		if(mLoadingFooter != null && mLoadingFooter.getVisibility() == View.VISIBLE
				&& (mSearchResultsTask == null || mSearchResultsTask.getStatus() == AsyncTask.Status.FINISHED
				|| mSearchResultsTask.getStatus() == AsyncTask.Status.PENDING)) {

			mSearchResultsTask = new SearchingForResults();
			mSearchResultsTask.execute();
		}

		// The ad is rebuilt on each resume, after onPause cancelled the rotation timer.
		initializeAdView();
	}

	public ImageLoader getImageLoader() {

		MiteFenApplication application = (MiteFenApplication) getApplication();

		return application.getImageLoader();
	}

	private AlertDialog mAlertDialog;

	/**
	 * Dismisses any error dialog still showing before showing the new one, so mAlertDialog tracks
	 * at most one. The dialog can only be closed through its cancel button.
	 */
	private void showError(String title, String msg, final boolean close) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);

		builder.setNegativeButton(getResources().getString(R.string.alert_negative_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();

		if(mAlertDialog != null && mAlertDialog.isShowing()) {

			mAlertDialog.dismiss();
		}

		dialog.show();

		mAlertDialog = dialog;

		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Reads fresh preferences through updatePreferences on every call, as isAdFreeEnabled does.
	 */
	public boolean isPro() {

		MiteFenPreferences prefs = updatePreferences();
		return prefs.isPro;
	}

	public boolean isAdFreeEnabled() {

		MiteFenPreferences prefs = updatePreferences();

		return prefs.adFreeEnabled;
	}


	//************************** GMA METHODS AND LISTENERS **************************

	/*
	 * Manage DFP
	 */

	private void updateAdVisibility(boolean visibility) {

		if(DFPAdView != null) {

			DFPAdHolder.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * Pro and ad-free users get no ad view. For everyone else, a fresh banner replaces any earlier
	 * one, takes its unit and sizes from DFPHelper, and loads with targeting built from the
	 * current search. The 15-second rotation then starts.
	 */
	private void initializeAdView() {

		boolean isPro = this.isPro();
		boolean isAdFreeEnabled = this.isAdFreeEnabled();

		if(!isPro && !isAdFreeEnabled) {

			updateAdVisibility(true);

			// The view of an earlier resume is taken out and destroyed, so the new one is shown.
			if(DFPAdView != null) {

				DFPAdHolder.removeView(DFPAdView);
				DFPAdView.destroy();
			}

			DFPAdView = new PublisherAdView(this);

			if(!mIsTablet) {

				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/search_banner"));

			} else {

				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/search_banner"));
			}

			DFPAdView.setAdSizes(DFPHelper.getAdSize(this, this));

			// The earlier view was removed above, so the holder is normally empty at this point
			// and receives the new view.
			if(DFPAdHolder.getChildCount() < 1) {

				DFPAdHolder.addView(DFPAdView);
			}

			// Targeting is built from the current search parameters, the preferences and the
			// collection token of the search.
			Bundle bundle = DFPHelper.getTargetingParameters(this, null, mSearchParameters, updatePreferences(),
					mSearchParameters.getCollectionToken());

			DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());

			scheduleDFPTimer();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stops the ad rotation while paused; initializeAdView schedules a new timer on resume.
		if(DFPAdTimer != null) {

			DFPAdTimer.cancel();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Releases the banner's resources along with the screen.
		if(DFPAdView != null) {

			DFPAdView.destroy();
		}

		// A search still running is not answered on this screen, whose window is gone.
		if(mSearchResultsTask != null) {

			mSearchResultsTask.cancel(false);
		}
	}

	View header;

	/**
	 * Hides the sponsor header, then shows it again only for non-pro users when the search's
	 * collection is flagged IsSponsored. It runs in the search task's onPreExecute, before each
	 * search.
	 */
	private void setSponsorHeader() {

		// A layout without the sponsor header include gives null here, and the resulting
		// NullPointerException ends the method early.
		try {

			((View) findViewById(R.id.sponsor_header_include)).setVisibility(View.GONE);

		} catch(NullPointerException ex) {

			return;
		}

		if(mSearchParameters != null) {

			final RecipeCollection collection = mSearchParameters.collection;

			// IsSponsored is a Boolean object, so it is checked for null before it is unboxed.
			if(!isPro() && collection != null && collection.IsSponsored != null && collection.IsSponsored) {

				setSponsorHeaderGrid(collection);

			} else {

				((View) findViewById(R.id.sponsor_header_include)).setVisibility(View.GONE);

				if(header != null) {

					header.findViewById(R.id.layout_sponsor_header_content).setVisibility(View.GONE);
				}
			}
		}
	}

	private void setSponsorHeaderGrid(final RecipeCollection collection) {

		// The header content is looked up inside the include, and the include is made visible
		// before it is filled.
		View sponsorHeader = ((View) findViewById(R.id.sponsor_header_include)).findViewById(R.id.layout_sponsor_header);
		
		(findViewById(R.id.sponsor_header_include)).setVisibility(View.VISIBLE);

		setSponsorHeaderView(collection, sponsorHeader);
	}

	/**
	 * Loads the sponsor icon through the application's shared Volley ImageLoader, sets the sponsor
	 * text, and makes the whole header open the collection's TargetURL with ACTION_VIEW.
	 */
	public void setSponsorHeaderView(final RecipeCollection collection, View sponsorHeader) {

		NetworkImageView sponsorImage = (NetworkImageView) sponsorHeader.findViewById(R.id.sponsor_image);
		sponsorImage.setImageUrl(collection.SponsorIconURL, getImageLoader());

		TextView sponsorText = (TextView) sponsorHeader.findViewById(R.id.sponsor_text);
		sponsorText.setText(collection.SponsorText);

		sponsorHeader.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent showSite = new Intent();
				showSite.setAction(Intent.ACTION_VIEW);
				showSite.setData(Uri.parse(collection.TargetURL));

				try {

					startActivity(showSite);

				} catch(ActivityNotFoundException e) {

					// No browser available
					return;
				}
			}
		});
	}

	/**
	 * Runs one search off the main thread. onPreExecute resets the temporary list and the sponsor
	 * header, doInBackground fetches the results and copies them, and onPostExecute, on the main
	 * thread, installs the adapters or shows an error, then hides the footer in every case.
	 */
	private class SearchingForResults extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled on the worker thread and handed to mListOfRecipes only when it is non-empty, so
		 * an empty or failed search leaves the shown list unchanged.
		 */
		private ArrayList<Recipe> mTempListOfRecipes;

		@Override
		protected void onPreExecute() {

			mTempListOfRecipes = new ArrayList<Recipe>();

			setSponsorHeader();
			
			if(mSearchParameters == null) {

				mSearchParameters = new RecipeSearchParameters();

				// Cancelling here makes doInBackground return at once, and AsyncTask then calls
				// onCancelled instead of onPostExecute, so the footer stays visible.
				cancel(true);

			} else {

				super.onPreExecute();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if(isCancelled()) {

				// This null never reaches onPostExecute, which AsyncTask skips for cancelled
				// tasks.
				return null;
			}

			ResultFactory resultConverter = getSearchResults(mSearchParameters);

			mSearchResult = resultConverter.getResultFactory();

			if (mSearchResult == null || mSearchResult.Results == null) {

				return false;
			}

			for(int i = 0; i < mSearchResult.Results.size(); i++) {

				mTempListOfRecipes.add(mSearchResult.Results.get(i));
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A false result means no usable response; being offline selects the connection
			// message, and otherwise the API failure message below is shown.
			if(!result && Utils.isOffline(getApplicationContext())) {

				// Show 'You seem to be offline' message box
				showError(getResources().getString(R.string.error_connection_failure),
						getResources().getString(R.string.error_connection_more_search_result), true);

			} else if (result){

				if(mTempListOfRecipes.size() == 0) {

					// FAVS, MADE, POSTED and TRY_SOON pass close as false, while every other type
					// passes true. Those four types each get their own message, and the rest share
					// the generic one.
					boolean close = true;
					RecipeSearchParameters.SearchGroup type = mSearchParameters.getType();
					
					if (type == SearchGroup.FAVS || type == SearchGroup.MADE
							|| type == SearchGroup.POSTED || type == SearchGroup.TRY_SOON) {
						close = false;
					}
						
					if (type == SearchGroup.FAVS)
						showError(getResources().getString(R.string.error_no_results),
								getResources().getString(R.string.error_no_results_msg_fav), close);
					else if (type == SearchGroup.TRY_SOON)
						showError(getResources().getString(R.string.error_no_results),
								getResources().getString(R.string.error_no_results_msg_trysoons), close);
					else if (type == SearchGroup.MADE)
						showError(getResources().getString(R.string.error_no_results),
								getResources().getString(R.string.error_no_results_msg_made), close);
					else if (type == SearchGroup.POSTED)
						showError(getResources().getString(R.string.error_no_results),
								getResources().getString(R.string.error_no_results_msg_posted), close);
					else
						showError(getResources().getString(R.string.error_no_results),
								getResources().getString(R.string.error_no_results_msg), close);

				} else {

					// The grid gets the recipes through a SearchListAdapter wrapped in an
					// EndlessSearchResultAdapter, which also receives the search parameters.
					mSearchCount = mSearchResult.ResultCount;

					mListOfRecipes = mTempListOfRecipes;

					mSearchListAdapter = new SearchListAdapter(ResultListActivity.this,
							R.layout.recipe_grid_item, R.layout.search_recipe_item,
							mListOfRecipes, false, mIsTablet);

					EndlessSearchResultAdapter endlessAdapter = new EndlessSearchResultAdapter(getApplicationContext(), mSearchListAdapter,
							R.layout.recipe_grid_loading, R.layout.loading_recipe, mSearchParameters);

					mSearchGridView.setAdapter(endlessAdapter);
				}

			} else {

				// API Call failed
				showError(getResources().getString(R.string.error_api_call_failed_title), getResources().getString(R.string.error_api_call_failed), true);
			}

			mLoadingFooter.setVisibility(View.GONE);

			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on the worker thread from doInBackground; it calls API.GetRecipeSearch with the field
	 * mSearchParameters and wraps the response in a ResultFactory.
	 */
	public ResultFactory getSearchResults(RecipeSearchParameters searchParameters) {

		return new ResultFactory(API.GetRecipeSearch(getApplicationContext(), mSearchParameters));
	}

	/**
	 * Cancels any earlier timer so that only one rotation runs, then reloads the banner every
	 * 15000 ms, starting 15 s from now. The Timer thread only posts the reload, and the ad view is
	 * touched on the UI thread.
	 */
	private void scheduleDFPTimer() {

		if(DFPAdTimer != null) {

			DFPAdTimer.cancel();
		}

		DFPAdTimer = new Timer();

		DFPAdTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				try {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// A resume can replace the ad view between ticks, so each tick reads
							// the current field.
							if(DFPAdView != null) {

								Bundle bundle = DFPHelper.getTargetingParameters(ResultListActivity.this, null, mSearchParameters, updatePreferences(),
										mSearchParameters.getCollectionToken());
								DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());
							}
						}

					});

				} catch(Exception ex) {

					DebugLog.LOGE("Error in DFP rotation", ex);
				}
			}

		}, 15000L, 15000L);
	}
}
