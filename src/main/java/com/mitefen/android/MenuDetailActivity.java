/*
 * Shows one saved menu as a list of days, with a header for title, author, description and rating
 * and a footer of category buttons. The menu arrives either as JSON restored from saved state or
 * from a GetMenu task started with the id in the launching intent; both paths end in setMenu,
 * which copies the menu's recipes and lines, groups them into DayItem rows and builds the adapter.
 * The options menu adds the menu to the planner, to My Menus or to the grocery list, and each of
 * these first checks for a stored email and otherwise opens a pre-login dialog that calls the
 * action again on close. A DoubleClick banner is created on resume, reloaded every 15 seconds by a
 * Timer while the activity is resumed, and hidden for Pro users.
 */
package com.mitefen.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.mitefen.android.adapters.MenuDetailListAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.dialogs.GroceryListAddRecipeIngredients;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.tasks.GetMenu;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.FlowLayout;
import com.mitefen.android.widgets.StarRatingView;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Contains details on a Menu
 */
public class MenuDetailActivity extends BOActionBarActivity {

    /**
     * One list row: the day number plus two parallel lists of equal length, where each index holds
     * either a recipe (with a null note) or a note (with a null recipe), keeping the menu's line
     * order within the day.
     */
    public class DayItem {
        public int day;
        public ArrayList<SavedMenuLine> notes;
        public ArrayList<Recipe> recipes;

        public ArrayList<SavedMenuLine> getNotes() {
            return notes;
        }

        public void setNotes(ArrayList<SavedMenuLine> notes) {
            this.notes = notes;
        }

        public ArrayList<Recipe> getRecipes() {
            return recipes;
        }

        public void setRecipes(ArrayList<Recipe> recipes) {
            this.recipes = recipes;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

    }

    /**
     * Intent extra holding the menu id; onCreate reads it with a default of 0 when absent.
     */
    public static final String EXTRA_MENU_ID = "menu_id";
    private int mMenuId;

    // Display and Headers
    private ArrayList<SavedMenuLine> mMenuLineList;
    /**
     * Built from the menu's RecipeObjects; createListOfDays searches it by RecipeID and writes
     * each line's Meal onto the matched recipe.
     */
    private ArrayList<Recipe> mRecipeList;
    private ViewGroup mFooter;
    private View mLoadingFooter;
    private ViewGroup mHeader;
    private SavedMenu mMenu;
    private TextView mMenuTitle;
    private TextView mMenuAuthorText;
    private TextView mMenuDescription;
    private MenuDetailListAdapter mMenuDetailListAdapter;
    private ListView mMenuView;
    /**
     * Row i of the ListView body is mListOfDays.get(i - 1), because the header view occupies
     * position 0.
     */
    private ArrayList<DayItem> mListOfDays;
    public boolean isTablet;

    // Tasks
    private GetMenu mGetMenuTask;
    /**
     * Holds the last add or remove My Menus task started by addToMyMenus.
     */
    private AsyncTask<String, String, Boolean> mMenuTask;
    private SharedPreferences mPreferences;

    // Star Rating
    private StarRatingView mStarRating;

    // For Facebook sharing
    @SuppressWarnings("deprecation")
    private UiLifecycleHelper mFacebookUiHelper;
    public DialogFragment currentDialogFragment;

    // Menu handler
    private Menu mMenuHandler;
    /**
     * 3 in landscape, 2 in portrait, left at 0 for any other orientation; only the tablet adapter
     * uses it.
     */
    private int numColumns;
    private int mOrientation;

    // DoubleClick Ad Units
    private PublisherAdView DFPAdView;
    private Timer DFPAdTimer;
    private final int AD_REFRESH_INTERVAL = 30000;
    private LinearLayout DFPAdHolder;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.startActivity(MenuDetailActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.stopActivity(MenuDetailActivity.this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar();

        // Facebook ui lifecycle helper
        mFacebookUiHelper.onResume();

        // Targeting extras are rebuilt on every resume from fresh preferences, so a login or Pro
        // change since the last resume reaches the ad request.
        Bundle extras = DFPHelper.getTargetingParameters(this, null, null,
                updatePreferences());

        // Create the adView
        if (DFPAdView == null) {
            // The ad view is created only once per activity instance and reused on later resumes;
            // DFPAdHolder is already set because onCreate always runs before the first onResume.
            DFPAdView = new PublisherAdView(this);

            if (isTablet) {
                // Tablets request the leaderboard unit and phones the banner unit.
                DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this,
                        "/display_leaderboard"));
            } else {
                DFPAdView
                        .setAdUnitId(DFPHelper.getAdUnitId(this, this, "/display_banner"));
            }

            // Add DFP to the layout
            if (DFPAdHolder.getChildCount() < 1)
                DFPAdHolder.addView(DFPAdView);

            DFPAdView.setAdSizes(DFPHelper.getAdSize(this, MenuDetailActivity.this));
        }

        // Initiate a generic request to load it with an ad
        DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(
                new AdMobExtras(extras)).build());
        // Restarts the 15 second refresh that onPause cancelled.
        scheduleDFPTimer();
        updateAdVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Facebook ui lifecycle helper
        mFacebookUiHelper.onPause();

        if (DFPAdTimer != null) {
            // Stops background ad reloads while the activity is not in the foreground; onResume
            // schedules a new timer.
            DFPAdTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Facebook ui lifecyclehelper
        mFacebookUiHelper.onDestroy();

        if (DFPAdView != null) {
            // Releases the ad view's resources; it is not reused after this.
            DFPAdView.destroy();
        }
    }

    /**
     * Ad visibility follows the isPro flag read fresh from preferences, so it is called again
     * after each pre-login dialog closes.
     */
    private void updateAdVisibility() {
        MiteFenPreferences bop = updatePreferences();
        if (bop.isPro) {
            DFPAdHolder.setVisibility(View.GONE);
        } else {
            DFPAdHolder.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sets up the list, then either restores the menu from the "menu" JSON written by
     * onSaveInstanceState, which skips a network fetch, or starts GetMenu for the intent's id. The
     * column count is worked out before setMenu because displayMenu passes it to the tablet
     * adapter.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook sharing manager
        mFacebookUiHelper = new UiLifecycleHelper(this, null);
        mFacebookUiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.menu_main);

        // If we are loading
        mLoadingFooter = findViewById(R.id.loading_layout);
        mMenuView = (ListView) findViewById(R.id.menu_single_list);
        isTablet = Utils.isTablet(getApplicationContext());
        mPreferences = getApplicationContext().getSharedPreferences(
                "bigovenpreferences", MODE_PRIVATE);

        // Only a bundle that actually contains the saved menu takes the restore path; a bundle
        // without it falls through to fetching by id.
        if (savedInstanceState != null && savedInstanceState.getString("menu") != null) {
            mOrientation = getOrientation();
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Get number of columns for grid
                numColumns = 3;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Get number of columns for grid
                numColumns = 2;
            }
            Gson gson = new Gson();
            mMenu = gson.fromJson(savedInstanceState.getString("menu"),
                    SavedMenu.class);
            // true makes setMenu treat the restored menu like a fresh API result so the list is
            // rebuilt.
            setMenu(true, mMenu);
        } else if (getIntent() != null) {

            mOrientation = getOrientation();
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Get number of columns for grid
                numColumns = 3;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Get number of columns for grid
                numColumns = 2;
            }

            mMenuId = getIntent().getIntExtra(EXTRA_MENU_ID, 0);

            mGetMenuTask = new GetMenu(false, this);
            mGetMenuTask.execute(mMenuId);
        }

        mMenuView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {
                        // Header has a position of 0; each row after it is a day.
                        if ((position - 1) >= 0 && (position - 1) < mListOfDays.size()) {
                            // Grab details of the day's recipe; a day of several recipes opens
                            // each from its own tile instead.
                            Recipe r = null;
                            // Counts non-null recipe slots; note slots are null here. For a day
                            // with one recipe and two notes, dayRecipes ends at 1 and r is that
                            // recipe.
                            int dayRecipes = 0;
                            for (Recipe dayRecipe : mListOfDays.get(position - 1).recipes) {
                                if (dayRecipe != null) {
                                    r = dayRecipe;
                                    dayRecipes++;
                                }
                            }
                            // A click fetches a recipe only when the day holds exactly one recipe
                            // and it is not private; days with zero or several recipes are left to
                            // the adapter's own views.
                            if (dayRecipes == 1 && r.IsPrivate == false) {
                                GetRecipe mGetRecipeTask = new GetRecipe(
                                        MenuDetailActivity.this);
                                mGetRecipeTask
                                        .execute(r.RecipeID);
                            }
                        }
                    }
                });

        DFPAdHolder = (LinearLayout) findViewById(R.id.dfp_adholder);
    }

    // Gotta route all facebook sharing intents through their FaceBookHelper
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Every result goes through the Facebook helper first so a pending share dialog can report
        // completion or error.
        mFacebookUiHelper.onActivityResult(requestCode, responseCode, intent,
                new FacebookDialog.Callback() {

                    @Override
                    public void onError(
                            FacebookDialog.PendingCall pendingCall,
                            Exception error, Bundle data) {
                        DebugLog.LOGE("There was an error posting to Facebook: "
                                + error.toString());
                    }

                    @Override
                    public void onComplete(
                            FacebookDialog.PendingCall pendingCall, Bundle data) {

                        Toast.makeText(getApplicationContext(),
                                "Menu successfully shared!", Toast.LENGTH_SHORT)
                                .show();

                    }
                });

        // When the Registration dialog's error resolution returns, it is told to fill its fields
        // and reconnect its Plus client.
        if (requestCode == Registration.REQUEST_CODE_RESOLVE_ERR
                && currentDialogFragment instanceof Registration) {
            ((Registration) currentDialogFragment).populateFields = true;
            ((Registration) currentDialogFragment).connectPlusClient();
        }

    }

    @SuppressWarnings("deprecation")
    public void showFacebookShareDialog(FacebookDialog dialog) {
        // The pending call is tracked so onActivityResult can match the share result to it.
        mFacebookUiHelper.trackPendingDialogCall(dialog.present());
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookUiHelper.onSaveInstanceState(outState);

        // The whole menu is stored as JSON under "menu"; if no menu has loaded yet nothing is
        // saved, and onCreate fetches again by intent id.
        Gson gson = new Gson();
        if (mMenu != null)
        {
            String me = gson.toJson(mMenu);
            outState.putString("menu", me);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_detail, menu);
        // Kept so addToMyMenus can call onPrepareOptionsMenu with this menu.
        mMenuHandler = menu;

        final SearchView actionBarSearchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.menu_search));

        actionBarSearchView.setFocusable(false);
        actionBarSearchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        actionBarSearchView.clearFocus();
                        new RecipeSearchParameters();
                        // A submitted query becomes a title keyword, is serialized to JSON and
                        // passed to ResultListActivity as "parameters_json", for example "soup"
                        // produces a parameter set with the single title keyword "soup".
                        RecipeSearchParameters searchParameters = new RecipeSearchParameters();
                        searchParameters.addTitleKeyword(query);

                        Gson gson = new Gson();
                        String paramsJson = gson.toJson(searchParameters,
                                RecipeSearchParameters.class);

                        Intent intent = new Intent(MenuDetailActivity.this,
                                ResultListActivity.class);
                        intent.putExtra("parameters_json",
                                paramsJson);
                        startActivity(intent);
                        // Returning true stops the SearchView from launching its own search.
                        return true; // bypass widget's default behaviour
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logInOutItem = (MenuItem) menu.findItem(R.id.menu_login);
        MenuItem registerItem = (MenuItem) menu.findItem(R.id.menu_register);
        MiteFenPreferences bop = updatePreferences();
        // A non-null username means a user is logged in: the item reads as logout and the register
        // item is hidden.
        if (bop.username != null) {
            logInOutItem.setTitle(getString(R.string.logout_confirm_positive));
            registerItem.setVisible(false);
        } else {
            logInOutItem.setTitle(getString(R.string.login_title));
            registerItem.setVisible(true);
        }

        // The My Menus item's label follows isMyMenu, which the add and remove tasks flip only
        // after a successful call.
        if (mMenu != null) {
            boolean isMyMenu = mMenu.isMyMenu;
            String s;
            if (isMyMenu)
            {
                s = getString(R.string.menu_remove_from_my_menus);
            } else
            {
                s = getString(R.string.menu_add_my_menus);
            }
            MenuItem addToMyMenus = (MenuItem) menu.findItem(R.id.menu_add_to_my_menus);
            addToMyMenus.setTitle(s);
        }

        // Both test items show only in test mode.
        menu.findItem(R.id.menu_test_links).setVisible(
                Utils.isTestModeEnabled(getApplicationContext()));
        menu.findItem(R.id.menu_test_device_token).setVisible(
                Utils.isTestModeEnabled(getApplicationContext()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass and its result is
        // returned.
        boolean rv = true;

        if (item.getItemId() == R.id.menu_add_to_plan)
            addToMenuPlan();
        else if (item.getItemId() == R.id.menu_add_to_my_menus)
            addToMyMenus();
        else if (item.getItemId() == R.id.menu_share_menu)
            Dialogs.showShareMenuDialog(this, mMenu, mRecipeList,
                    mPreferences);
        else if (item.getItemId() == R.id.menu_add_menu_grocery_list)
            addMenuToGroceryList();
        else if (item.getItemId() == android.R.id.home) {
            finish();
        } else
            rv = super.onOptionsItemSelected(item);

        return rv;
    }

    /**
     * A stored email counts as logged in; the menu is sent as JSON to SearchResults with the
     * MENU_PLANNER_ADD_MENU action and a flag naming this screen as the source.
     */
    private void addToMenuPlan() {
        MiteFenPreferences bop = updatePreferences();
        if (bop.email != null) {
            // Adds the menu to the menu planner
            Intent menuPlanIntent = new Intent(MenuDetailActivity.this, SearchResults.class);
            Gson gson = new Gson();
            String menuJson = gson.toJson(mMenu);
            menuPlanIntent.putExtra("menu_plan_add_menu", menuJson);
            menuPlanIntent.putExtra("from_menu_detail", true);
            menuPlanIntent.setAction("com.mitefen.android.intent.MENU_PLANNER_ADD_MENU");
            startActivity(menuPlanIntent);
        } else {
            // On close the method runs again and re-checks the email, so a login made in the
            // dialog continues straight into the planner.
            OnDialogCloseListener closeListener = new OnDialogCloseListener() {
                @Override
                public void dialogClosed(Object returnVal) {
                    // We might not be logged in anymore, reroute again
                    addToMenuPlan();
                    updateAdVisibility();
                }
            };
            Dialogs.showPreLogin(MenuDetailActivity.this, closeListener);
        }
    }

    /**
     * Builds a new preferences object from the shared preferences file on every call instead of
     * caching one, so each check sees the current login and Pro state.
     */
    @Override
    public MiteFenPreferences updatePreferences() {
        PreferencesManager pfm = new PreferencesManager();
        return pfm.getPreferences(mPreferences);
    }

    private void addToMyMenus() {
        MiteFenPreferences bop = updatePreferences();
        if (bop.email != null) {
            AsyncTask<String, String, Boolean> mMyMenusTask;
            // isMyMenu picks the direction: a menu already in My Menus is removed, otherwise
            // added.
            if (mMenu.isMyMenu) {
                mMyMenusTask = new RemoveFromMyMenusTask();
                mMyMenusTask.execute();
                mMenuTask = mMyMenusTask;
            } else {
                mMyMenusTask = new AddToMyMenusTask();
                mMyMenusTask.execute();
                mMenuTask = mMyMenusTask;
            }
            onPrepareOptionsMenu(mMenuHandler);
        } else {
            OnDialogCloseListener closeListener = new OnDialogCloseListener() {
                @Override
                public void dialogClosed(Object returnVal) {
                    // We might not be logged in anymore, reroute again
                    addToMyMenus();
                    updateAdVisibility();
                }
            };
            Dialogs.showPreLogin(MenuDetailActivity.this, closeListener);
        }
    }

    /**
     * Opens one ingredient dialog per recipe in mRecipeList, in list order; an empty list opens
     * none.
     */
    private void addMenuToGroceryList()
    {
        MiteFenPreferences bop = updatePreferences();
        if (bop.email != null) {
            for (Recipe r : mRecipeList)
            {
                this.showAddToGroceryList(r.RecipeID);
            }
        } else {
            OnDialogCloseListener closeListener = new OnDialogCloseListener() {
                @Override
                public void dialogClosed(Object returnVal) {
                    // We might not be logged in anymore, reroute again
                    addMenuToGroceryList();
                    updateAdVisibility();
                }
            };
            Dialogs.showPreLogin(MenuDetailActivity.this, closeListener);
        }
    }

    private void showAddToGroceryList(final int recipeId) {
        DialogFragment newFragment = GroceryListAddRecipeIngredients.newInstance(
                recipeId, new OnDialogCloseListener() {
                    @Override
                    public void dialogClosed(Object returnVal) {
                        // The dialog returns the number of ingredients added, which picks the
                        // plural form and fills it, for example 3 gives the plural message with 3
                        // in it.
                        int numAdded = (Integer) returnVal;

                        // Construct toast text based on return values
                        Toast toast = Toast
                                .makeText(
                                        getApplicationContext(),
                                        MenuDetailActivity.this.getResources()
                                                .getQuantityString(
                                                        R.plurals.grocery_list_added_ingredients,
                                                        numAdded, numAdded),
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // The tag is built from the transaction's hash code so that the several dialogs opened by
        // addMenuToGroceryList get their own tags.
        newFragment.show(ft, "dialog" + ft.hashCode());
    }

    @SuppressLint("NewApi")
    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();

        // Test mode swaps the header drawable for a fixed colour so the mode is visible at a
        // glance.
        if (Utils.isTestModeEnabled(MenuDetailActivity.this)) {
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000A0")));
        } else {
            bar.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.header_bar));
        }
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);

        // The home icon and hidden title are set only on Honeycomb and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    // Opens the detail screen for a fetched recipe
    public void updateReceivedRecipe(boolean recFromApi, RecipeExtended recType,
            boolean isCardsView) {
        // Opens RecipeDetailActivity only for a non-null recipe from the API with a nonzero
        // RecipeID, passing it as "recipe_json".
        if (recFromApi && recType != null && recType.RecipeID != 0) {
            Gson gson = new Gson();
            String recipeJSON = gson.toJson(recType);

            Intent recipeIntent = new Intent(MenuDetailActivity.this,
                    RecipeDetailActivity.class);
            recipeIntent.putExtra("recipe_json",
                    recipeJSON);

            startActivity(recipeIntent);
        }
    }

    /**
     * Same per-transaction tag scheme as showAddToGroceryList.
     */
    public void showDialogFragment(DialogFragment newFragment) {

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        newFragment.show(ft, "dialog" + ft.hashCode());

    }

    // Called once the menu has been loaded
    public void setMenu(boolean recFromApi, SavedMenu menu) {
        // Calls with recFromApi false change nothing, leaving the loading view in place.
        if (recFromApi) {
            // Replace the loading screen with the listview
            mLoadingFooter.setVisibility(View.GONE);

            // Dismiss the progress dialog
            Dialogs.hideProgressDialog(this);

            if (recFromApi) {
                mMenu = menu;
                mRecipeList = new ArrayList<Recipe>();
                mMenuLineList = new ArrayList<SavedMenuLine>();
                displayMenu();
            }
        }
    }
    
    /**
     * Walks menu lines in order and starts a new DayItem whenever a line's Day differs from the
     * current one, so a day that appears twice, not side by side, gives two rows. Example: lines
     * (Day 1, recipe 10), (Day 1, note), (Day 2, recipe 20) with recipes [10, 20] give day 1 =
     * recipes [R10, null], notes [null, note] and day 2 = recipes [R20], notes [null].
     */
    private void createListOfDays() {
        mListOfDays = new ArrayList<DayItem>();
        
    	DayItem newDay = new DayItem();
    	newDay.recipes = new ArrayList<Recipe>();
    	newDay.notes = new ArrayList<SavedMenuLine>();
    	
    	// The first row is numbered 1, so menus whose first line has a later day start with an
    	// empty day 1 row.
    	int daycount = 1;
    	// The recipe search starts here and this index moves up by one for each matched recipe
    	// line, so matching expects recipe lines in the same order as RecipeObjects; a recipe
    	// sitting before this index is not found.
    	int runningIndexStart = 0;
    	newDay.setDay(daycount);

    	//Parse our recipes and notes given the day
    	for (int i = 0; i < mMenuLineList.size(); i++)
    	{
    		if (mMenuLineList.get(i).Day == daycount)
    		{
    			//Make a recipe and stick it on the list
    			//Find the integer of the associated recipe
    			if (mMenuLineList.get(i).IsRecipe) {

    			    int meal = mMenuLineList.get(i).Meal;
        			int recipeId = mMenuLineList.get(i).RecipeID;
        			
        			boolean found = false;
        			int j;
        			for (j = runningIndexStart; j < mRecipeList.size(); j++)
        			{
        				if (mRecipeList.get(j).RecipeID == recipeId) {
        					found = true;
        					break;
        				}
        			}
        			
        			// An unmatched recipe line adds nothing to either list, keeping the two lists
        			// the same length.
        			if (found) {
                        mRecipeList.get(j).Meal = meal;	
    
                        newDay.notes.add(null);
                        newDay.recipes.add(mRecipeList.get(j));
                        runningIndexStart++;
    			
        			}
    			} else {
    				newDay.recipes.add(null);
    				newDay.notes.add(mMenuLineList.get(i));
    			}
    		} else {
    			//Change the days
    			//add old day to list
                mListOfDays.add(newDay);
                
    			newDay = new DayItem();
    			newDay.recipes = new ArrayList<Recipe>();
    			newDay.notes = new ArrayList<SavedMenuLine>();

    			daycount = mMenuLineList.get(i).Day;
    			newDay.setDay(daycount);
    			
    	        if (mMenuLineList.get(i).IsRecipe) {
    	            int meal = mMenuLineList.get(i).Meal;
        			int recipeId = mMenuLineList.get(i).RecipeID;
        			
                    boolean found = false;
                    int j;
                    for (j = runningIndexStart; j < mRecipeList.size(); j++)
                    {
                        if (mRecipeList.get(j).RecipeID == recipeId) {
                            found = true;
                            break;
                        }
                    }
                    
                    if (found) {
                        mRecipeList.get(j).Meal = meal;    
                        newDay.recipes.add(mRecipeList.get(j));
                        newDay.notes.add(null);
                        runningIndexStart++;
                    }
    			} else {
    				newDay.recipes.add(null);
    				newDay.notes.add(mMenuLineList.get(i));
    			}
    		}
    	}
    	
        // Add the last day
        mListOfDays.add(newDay);
    }

    private void displayMenu() {
        // Rebuilt from mMenu on every call, so rows always match the current menu.
        mRecipeList = new ArrayList<Recipe>();
        mMenuLineList = new ArrayList<SavedMenuLine>();
        
        if (mMenu != null) {
            for (int i = 0; i < mMenu.RecipeObjects.size(); i++) {
                Recipe test = mMenu.RecipeObjects.get(i);
                mRecipeList.add(test);
            }
            
            for (int i = 0; i < mMenu.MenuLines.size(); i++) {
    			SavedMenuLine menuLine = mMenu.MenuLines.get(i);
    			mMenuLineList.add(menuLine);
    		}
           
        }

        createListOfDays();

        // Tablets use the dual-list layout with the grid column count; phones use the single item
        // layout and 0 columns.
        if (isTablet) {
            mMenuDetailListAdapter = new MenuDetailListAdapter(this,
                    R.layout.menu_main_duallist_item, mListOfDays, true, numColumns);
        } else {
            mMenuDetailListAdapter = new MenuDetailListAdapter(this,
                    R.layout.item_menu_detail, mListOfDays, false, 0);
        }


        // Header and footer are inflated and filled before being attached, and both are attached
        // before setAdapter.
        doHeaders(mMenuView);
        doFooters(mMenuView);

        mMenuTitle.setText(mMenu.Title);
        mMenuAuthorText.setText(mMenu.Poster.UserName);
        mMenuDescription.setText(mMenu.Description);
        mStarRating.setRating(mMenu.TasteRating);

        // Populate the lists and notify them
        mMenuView.addHeaderView(mHeader);
        mMenuView.addFooterView(mFooter);
        mMenuView.setAdapter(mMenuDetailListAdapter);

        // Make the view visible again to the public
        mMenuView.setVisibility(View.VISIBLE);
        // The loading view is hidden here too, covering callers other than setMenu.
        mLoadingFooter.setVisibility(View.GONE);

        mMenuDetailListAdapter.notifyDataSetChanged();
    }

    private void doFooters(ListView whatView) {
        
        LayoutInflater inflater = getLayoutInflater();
        // Get the text and split it by commas, making buttons with each one
        final String[] categoriesList = mMenu.AllCategoriesText.split("(, )");
        mFooter = (ViewGroup) inflater.inflate(R.layout.footer_menu_category,
                whatView, false);

        FlowLayout buttonCategories = new FlowLayout(this);

        for (int i = 0; i < categoriesList.length; i++)
        {
            // A final copy of i so each click listener opens its own category.
            final int index = i;
            // Create a new button
            Button categoryButton = new Button(this); 
            categoryButton.setText(categoriesList[i]);
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch the menu section with the top menus at this category
                    startMenuActivity(categoriesList[index]);
                }
            });
            
            // Add to the layout
            buttonCategories.addView(categoryButton);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The FlowLayout holds all category buttons and is added to the footer at full width and
        // wrapped height.
        mFooter.addView(buttonCategories, params);
    }

    // Opens the menu list for the given category
    public void startMenuActivity(String value) {
        Intent menuIntent = new Intent(this,
                MenuListActivity.class);
        try {
            // The category is URL-encoded before it goes in the extra, for example "Main Dish"
            // becomes "Main+Dish". On an encoding error only the stack trace is printed and no
            // activity starts.
            String encodedValue = URLEncoder.encode(value, "UTF-8");
            menuIntent.putExtra("menu_value", encodedValue);
            startActivity(menuIntent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void doHeaders(ListView whatView)
    {
        // Inflated against the list for layout parameters but not attached; displayMenu adds it
        // with addHeaderView.
        mHeader = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header_menu_main_list, whatView, false);
        mMenuTitle = (TextView) mHeader.findViewById(R.id.menu_title);
        mStarRating = (StarRatingView) mHeader.findViewById(R.id.star_rating);
        mMenuAuthorText = (TextView) mHeader.findViewById(R.id.menu_by_title);
        mMenuDescription = (TextView) mHeader.findViewById(R.id.menu_description);
    }

    // Gets you an image loader that caches and retrieves images magically with
    // this.imageloader.get(url, listener)
    public ImageLoader getImageLoader() {
        // The loader comes from the application, so all screens share one image cache.
        MiteFenApplication application = (MiteFenApplication) getApplication();
        return application.getImageLoader();
    }

    private void scheduleDFPTimer() {
        // Cancelling first keeps a single refresh timer even when onResume runs several times.
        if (DFPAdTimer != null)
            DFPAdTimer.cancel();
        DFPAdTimer = new Timer();

        // Timer tasks run on a background thread, so the reload is posted to the UI thread where
        // the ad view may be touched. The first reload comes 15 seconds after scheduling, then
        // every 15 seconds, each with fresh targeting extras.
        DFPAdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Make sure that we run on the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (DFPAdView != null) {
                                Bundle extras = DFPHelper.getTargetingParameters(
                                        MenuDetailActivity.this, null, null,
                                        updatePreferences());
                                DFPAdView.loadAd(new PublisherAdRequest.Builder()
                                        .addNetworkExtras(new AdMobExtras(extras)).build());
                            }
                        }
                    });
                } catch (Exception e) {
                    DebugLog.LOGE("Error in DFP rotation", e);
                }
            }
        }, 15000, 15000);
    }

    // To add a daily menu to my menu...
    private class AddToMyMenusTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Success is judged by the API's response text containing "Successfully added.".
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return API.addToMyMenus(getApplicationContext(), mMenu.ID).contains(
                    "Successfully added.");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(getApplicationContext(),
                        "Menu has been successfully added to My Menus!",
                        Toast.LENGTH_LONG).show();
                // Runs on the UI thread after the call, so the next onPrepareOptionsMenu shows the
                // remove label.
                mMenu.isMyMenu = true;
            } else {
                Toast.makeText(getApplicationContext(),
                        "An error occurred while adding to My Menus.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // To remove a daily menu from my menu...
    private class RemoveFromMyMenusTask extends
            AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Success is judged by the response text containing "Successfully deleted".
            return API.removeFromMyMenus(getApplicationContext(), mMenu.ID).contains(
                    "Successfully deleted");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(getApplicationContext(),
                        "Menu has been successfully removed from My Menus!",
                        Toast.LENGTH_LONG).show();
                // Flipped only on success, so a failed removal leaves the menu marked as in My
                // Menus.
                mMenu.isMyMenu = false;
            } else {
                Toast.makeText(getApplicationContext(),
                        "An error occurred while removing from My Menus.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
