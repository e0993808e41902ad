/*
 * Shows a grid of menus fetched from the API according to search parameters, with a banner ad
 * above it that reloads on a timer. onCreate either restores the menu list and parameters from
 * saved JSON or builds parameters from the launching intent and starts GetMenuResults. That task
 * fetches in the background through getSearchResults, then wraps the list in a
 * MenuSearchListAdapter inside an EndlessMenuResultAdapter and sets the column count. The ad view
 * is created and loaded in onResume, its refresh timer is cancelled in onPause, and the view is
 * destroyed in onDestroy, while users whose preferences mark them as pro get the ad holder hidden.
 */
package com.mitefen.android;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.mitefen.android.adapters.EndlessMenuResultAdapter;
import com.mitefen.android.adapters.MenuSearchListAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.MenuResultFactory;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MenuListActivity extends BOActionBarActivity {
	/**
	 * Intent extra keys read in onCreate: a menu category value, a JSON-encoded
	 * RecipeSearchParameters, and a group position.
	 */
	public static final String EXTRA_MENU_VALUE = "menu_value";
	public static final String EXTRA_MENU_PARAMETERS = "menu_parameters";
	public static final String EXTRA_MENU_GROUP_POSITION = "group_position";

	private GridView mMenuGridView;
	private String mValue;
	private String mParams;
	private int mGroupPosition;

	/**
	 * Public so dialogs can be tracked here; onActivityResult only acts on it when it is a
	 * Registration.
	 */
	public DialogFragment currentDialogFragment;
	/**
	 * Replaced with a new list at the start of each fetch and serialized to JSON in
	 * onSaveInstanceState when not empty.
	 */
	private ArrayList<com.mitefen.android.api.models.Menu> mMenuList;
	private RecipeSearchParameters mRecipeParams;
	private boolean mIsTablet;
	private int mDensityDpi;
	private SharedPreferences mPreferences;
	private Menu mMenuHandler;

	private int mOrientation;

	private PublisherAdView DFPAdView;
	
	private LinearLayout DFPAdHolder;
	
	/**
	 * Non-null only between scheduleDFPTimer and onPause, which cancels it and clears it.
	 */
	private Timer DFPAdTimer;
	private boolean shortAd = false;
	private final int AD_REFRESH_INTERVAL = shortAd ? (1000 * 5) : (1000 * 30);	
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with Registration's request code while a Registration dialog is current is
		// passed on; it is told to populate its fields and reconnect.
		if (requestCode == Registration.REQUEST_CODE_RESOLVE_ERR && currentDialogFragment instanceof Registration) {
			((Registration) currentDialogFragment).populateFields = true;
			((Registration) currentDialogFragment).connectPlusClient();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.startActivity(this);
	}

	@Override 
	protected void onStop()	{
	    super.onStop();
		AnalyticsManager.stopActivity(this);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The targeting bundle is rebuilt on every resume from the current preferences, so each
		// new ad request reflects settings changed while paused.
		Bundle bundle = DFPHelper.getTargetingParameters(this, null, null, updatePreferences());
		
		// The ad view is created once per activity instance and reused across later resumes.
		if (DFPAdView == null) {
			DFPAdView = new PublisherAdView(this);
			// Tablets request the leaderboard ad unit, everything else the banner unit.
			if (mIsTablet) {
				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/display_leaderboard"));	
			} else {
				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/display_banner"));
			}
			DFPAdView.setAdSizes(DFPHelper.getAdSize(this, this));
		}
		// The child-count check keeps the same view from being added a second time on later
		// resumes, since a view can only have one parent.
		if (DFPAdHolder.getChildCount() < 1) {
			DFPAdHolder.addView(DFPAdView);	
		}
		DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());
	
		// Restarted on every resume because onPause cancels the timer.
		scheduleDFPTimer();
		
		updateAdVisibility();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onResume never ran, for example if the activity was destroyed during creation.
		if (DFPAdView != null) {
			DFPAdView.destroy();
        }
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		// Cancelled and cleared so no reloads run while the activity is not in the foreground.
		if (DFPAdTimer != null) {
			DFPAdTimer.cancel();
			DFPAdTimer = null;
		}
	}	
	
	private void updateAdVisibility() {
		// Preferences are read again on each call, so a change in pro status takes effect on the
		// next resume.
		MiteFenPreferences prefs = updatePreferences();
		if (prefs.isPro) {
			DFPAdHolder.setVisibility(View.GONE);
		} else {
			DFPAdHolder.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_list);
		
		setupActionBar();

		mMenuGridView = (GridView) findViewById(R.id.gv_menu_list);
		mIsTablet = Utils.isTablet(getApplicationContext());
		mDensityDpi = Utils.calculateDPI(getApplicationContext());
		mPreferences = getApplicationContext().getSharedPreferences("bigovenpreferences", MODE_PRIVATE);

		Intent caller = getIntent();
		// Saved state wins over the intent, so after recreation the restored list is shown without
		// a new fetch. The list key is only written for a non-empty list; when it is absent, Gson
		// yields null and no adapter is set.
		if (savedInstanceState != null) {
			Gson gson = new Gson();
			Type listOfMenus = new TypeToken<ArrayList<com.mitefen.android.api.models.Menu>>(){}.getType();
			
			String menuJson = savedInstanceState.getString("menu_list");
			String recipeParams = savedInstanceState.getString("recipe_parameters");
			mMenuList = (ArrayList<com.mitefen.android.api.models.Menu>) gson.fromJson(menuJson, listOfMenus);
			mRecipeParams =  gson.fromJson(recipeParams, RecipeSearchParameters.class);
			if (mMenuList != null) {
				MenuSearchListAdapter listAdapter = new MenuSearchListAdapter(this, R.layout.item_menu_list, mMenuList);
				EndlessMenuResultAdapter endlessAdapter;
				endlessAdapter = new EndlessMenuResultAdapter(getApplicationContext(), listAdapter, R.layout.loading_recipe, mRecipeParams);
				mMenuGridView.setAdapter(endlessAdapter);
				mOrientation = getOrientation();
				changeGridViewColumns();
			}
		} else if (caller != null) {
			// A category value takes priority over JSON parameters; with neither extra no fetch is
			// started.
			mValue = caller.getStringExtra(EXTRA_MENU_VALUE);
			mParams = caller.getStringExtra(EXTRA_MENU_PARAMETERS);
			if (mValue != null) {
				mRecipeParams = new RecipeSearchParameters();
				// Only a value equal to the MY_MENUS enum name selects the user's own menus; any
				// other string, such as "Dinner", gives type MENU with "Dinner" as the menu
				// category.
				if (mValue.equals(RecipeSearchParameters.SearchGroup.MY_MENUS.name())) {
					mRecipeParams.setType(RecipeSearchParameters.SearchGroup.MY_MENUS);
				} else {
					mRecipeParams.setType(RecipeSearchParameters.SearchGroup.MENU);
				}
				mRecipeParams.setMenuCategory(mValue);
				GetMenuResults results = (GetMenuResults) new GetMenuResults().execute();
			} else if (mParams != null) {
				Gson gson = new Gson();
				mRecipeParams = new RecipeSearchParameters();
				mRecipeParams = gson.fromJson(mParams, RecipeSearchParameters.class);
				GetMenuResults results = (GetMenuResults) new GetMenuResults().execute();
			}
			mGroupPosition = caller.getIntExtra(EXTRA_MENU_GROUP_POSITION, 0);
		}
		
		// Get the DFP holder for ads
		DFPAdHolder = (LinearLayout)findViewById(R.id.dfp_adholder);
		// Hides the holder for pro users before the first resume adds the ad view.
		updateAdVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		
		// Written as JSON so onCreate can rebuild the list with the same TypeToken type.
		if (mMenuList != null && mMenuList.size() > 0) {
			Type listOfMenus = new TypeToken<ArrayList<com.mitefen.android.api.models.Menu>>(){}.getType();
			String menuListJson = gson.toJson(mMenuList, listOfMenus);
			outState.putString("menu_list", menuListJson);
		}

		if (mRecipeParams != null) {
			String recipeParamsJson  = gson.toJson(mRecipeParams);
			outState.putString("recipe_parameters", recipeParamsJson);	
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_menu_list, menu);	
		
		mMenuHandler = menu;
		
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		
		final SearchView actionBarSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		
		actionBarSearchView.setFocusable(false);
		// A submitted query opens ResultListActivity with fresh parameters holding only the title
		// keyword, passed as JSON under "parameters_json"; the current menu parameters are not
		// carried over.
		actionBarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			  @Override
				public boolean onQueryTextSubmit(String query) {
						actionBarSearchView.clearFocus();
						new RecipeSearchParameters();
						RecipeSearchParameters searchParams = new RecipeSearchParameters();
						searchParams.addTitleKeyword(query);
						Gson gson = new Gson();
						String parms = gson.toJson(searchParams, RecipeSearchParameters.class);
						Intent startSearch = new Intent(MenuListActivity.this, ResultListActivity.class);
						startSearch.putExtra("parameters_json", parms);
						startActivity(startSearch);
						return true;
								}
			  @Override
				public boolean onQueryTextChange(String newText) {
					// Returning false leaves the default SearchView behaviour for typing in place.
					return false;
				}
		});

		actionBarSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning false lets the SearchView clear and collapse as usual.
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the login item and register item track whether a
		// username is currently stored.
		MenuItem logInOutItem = menu.findItem(R.id.menu_login);
		MenuItem registerItem = menu.findItem(R.id.menu_register);
		MiteFenPreferences prefs = updatePreferences();
		if (prefs.username != null){
			logInOutItem.setTitle(getString(R.string.logout_confirm_positive));
			registerItem.setVisible(false);
		} else {
			logInOutItem.setTitle(getString(R.string.login_title));
			registerItem.setVisible(true);
		}
		// Refine search is always hidden here; both test items appear only in test mode.
		menu.findItem(R.id.menu_refine_search).setVisible(false);
		menu.findItem(R.id.menu_test_links).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
		menu.findItem(R.id.menu_test_device_token).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// The up button finishes this activity, returning to whichever screen launched it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public MiteFenPreferences updatePreferences() {
		// A new manager reads current values from the shared preferences file opened in onCreate.
		PreferencesManager prefManager = new PreferencesManager();
		return prefManager.getPreferences(mPreferences);
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		// Test mode gives the action bar a fixed solid colour in place of the normal header
		// drawable.
		if (Utils.isTestModeEnabled(this)) {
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
	
	public void showDialogFragment(DialogFragment newFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag includes the transaction's hash code so successive dialogs get different tags.
		newFragment.show(ft, "dialog" + ft.hashCode());
	}
	
	public boolean getIsTablet() {
		return mIsTablet;
	}

	public int getDensityDpi() {
		return mDensityDpi;
	}

	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Landscape gives 3 columns on a tablet and 2 otherwise; portrait gives 2 on extra-large
	 * screens or tablets and 1 on other devices. Any other orientation value leaves the column
	 * count unchanged.
	 */
	private void changeGridViewColumns() {
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mIsTablet) {
				mMenuGridView.setNumColumns(3);
			} else {
				mMenuGridView.setNumColumns(2);
			}
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				mMenuGridView.setNumColumns(2);
			} else {
				if (mIsTablet) {
					mMenuGridView.setNumColumns(2);
				} else {
					mMenuGridView.setNumColumns(1);
				}
			}
		}
	}

	/**
	 * onPreExecute runs on the UI thread, doInBackground performs the network request, and
	 * onPostExecute updates the grid on the UI thread.
	 */
	private class GetMenuResults extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The list is replaced on the UI thread before the background work fills it, so
			// results from an earlier fetch are not kept.
			mMenuList = new ArrayList<com.mitefen.android.api.models.Menu>();

			if (mRecipeParams == null) {
				mRecipeParams = new RecipeSearchParameters();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread, so the blocking API call in getSearchResults does not freeze
			// the screen.
			MenuResultFactory factoryResults = getSearchResults(mRecipeParams);
			
			MenusResult results = factoryResults.getResultFactory();

			// Results are appended into a copy and then the field is reassigned, so the list
			// object already held elsewhere is not modified. Since onPreExecute starts an empty
			// list, 20 results give a list of 20; a null response returns false and leaves the
			// grid untouched.
			if (results != null && results.Results != null) {
				ArrayList<com.mitefen.android.api.models.Menu> fetched = new ArrayList<com.mitefen.android.api.models.Menu>(mMenuList);
				for (int i = 0; i < results.Results.size(); i++) {
					fetched.add(results.Results.get(i));
				}
				mMenuList = fetched;

				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result shows nothing. An empty list shows a dialog only for MY_MENUS, and
			// its OK button closes the activity; for other types the grid simply stays empty.
			if (result) {
				if (mMenuList.size() > 0) {
					MenuSearchListAdapter listAdapter = new MenuSearchListAdapter(MenuListActivity.this,
							R.layout.item_menu_list, mMenuList);
					EndlessMenuResultAdapter endlessAdapter = new EndlessMenuResultAdapter(getApplicationContext(),
							listAdapter, R.layout.loading_recipe, mRecipeParams);
					mMenuGridView.setAdapter(endlessAdapter);
					mOrientation = getOrientation();
					changeGridViewColumns();
				} else {
					if (mRecipeParams.getType() == RecipeSearchParameters.SearchGroup.MY_MENUS) {
						try {
							Dialogs.showDialog(MenuListActivity.this, getResources().getString(R.string.error_no_results),
									getResources().getString(R.string.error_no_results_msg_my_menu),
									"OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											finish();
										}
									});
						} catch (IllegalStateException e) {
							// the activity may no longer be able to show a dialog
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the menu detail screen, passing the id under the "menu_id" extra.
	 */
	public void startMenuActivity(int menuId) {
		Intent startMenuDetail = new Intent(MenuListActivity.this, MenuDetailActivity.class);
		startMenuDetail.putExtra("menu_id", menuId);
		startActivity(startMenuDetail);
	}

	/**
	 * Each branch calls resetPage before its request. MENU uses GetMenus, MY_MENUS uses
	 * GetMyMenus, and any other type, including null, uses GetMenusBySubmitter.
	 */
	private MenuResultFactory getSearchResults(RecipeSearchParameters params) {
		MenusResult result;
		if (params.getType() == RecipeSearchParameters.SearchGroup.MENU) {
			params.resetPage();
			result = API.GetMenus(getApplicationContext(), params);
		} else if (params.getType() == RecipeSearchParameters.SearchGroup.MY_MENUS) {
			params.resetPage();
			result = API.GetMyMenus(getApplicationContext(), params);
		} else {
			params.resetPage();
			result = API.GetMenusBySubmitter(getApplicationContext(), params);
		}

		return new MenuResultFactory(result);
	}
	
	public ImageLoader getImageLoader() {
	    // The image loader is held by the application object, so every caller shares one instance.
	    MiteFenApplication application = (MiteFenApplication)getApplication();
	    return application.getImageLoader();
	}

	private void scheduleDFPTimer() {
		// Cancelling any earlier timer keeps two timers from reloading the same ad view.
		if (DFPAdTimer != null) {
			DFPAdTimer.cancel();
		}
		DFPAdTimer = new Timer();
		DFPAdTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// TimerTask runs on the Timer's own thread, so the ad reload is posted to the
					// UI thread; the first reload comes 15 seconds after scheduling, then every 15
					// seconds.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
										if (DFPAdView != null) {
											Bundle bundle = DFPHelper.getTargetingParameters(MenuListActivity.this, null, null, updatePreferences());
											DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());
											}
										}
									});
							} catch (Exception e) {
								DebugLog.LOGE("Error in DFP rotation", e);
							}
			            }
			        }, 15000L, 15000L);
				}

	}
