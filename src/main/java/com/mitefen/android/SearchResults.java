package com.mitefen.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.ImageLoader;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.APIResponseListener;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.Menu;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.dialogs.AddReview;
import com.mitefen.android.dialogs.GroceryListAddRecipeIngredients;
import com.mitefen.android.dialogs.LeftoverSearch;
import com.mitefen.android.dialogs.PlannerAddRecipe;
import com.mitefen.android.dialogs.ShowFoldersDialogFragment;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.fragments.GroceryListFragment;
import com.mitefen.android.fragments.HomeSidebar;
import com.mitefen.android.fragments.MenuPlannerAddMenuFragment;
import com.mitefen.android.fragments.MenuPlannerFragment;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;
import com.mitefen.android.fragments.MenuPlannerLinearFragment;
import com.mitefen.android.fragments.RecipeFragment;
import com.mitefen.android.fragments.RecipePhotosFragment;
import com.mitefen.android.fragments.RecipeReviewsFragment;
import com.mitefen.android.fragments.ResultListFragment;
import com.mitefen.android.listeners.LoginDialogClosedListener;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.listeners.ShakeListener;
import com.mitefen.android.placecard.GetPlacecardTask;
import com.mitefen.android.placecard.WallpaperController;
import com.mitefen.android.tasks.AdjustServingsTask;
import com.mitefen.android.tasks.GetFavoritesTask;
import com.mitefen.android.tasks.GetLogInInfo;
import com.mitefen.android.tasks.GetRandomRecipe;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.tasks.GetTrySoonsTask;
import com.mitefen.android.tasks.HomeScreenAnimationHelper;
import com.mitefen.android.utilities.ActivityResultCodes;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.IntentHandler;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.CollectionSelectionDialog;
import com.mitefen.android.widgets.MenuCategoryDialog;
import com.mitefen.android.widgets.SplashScreenHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the older screens: a splash with the side menu, and one content area where searches,
 * menu lists, the grocery list, the menu planner and the recipe tabs are shown. Started by intent
 * (search, deep links, SEARCH_PARAMETERS/CATEGORY_NAME/from_collections extras; see IntentHandler).
 */
public class SearchResults extends BOActionBarActivity {

	public enum CurrentDisplayType { HOME, CONTENT }

	private static final String CONTENT_TAG = "search_results_content";

	public boolean isTablet;
	public RecipeSearchParameters searchParameters;
	public RecipeSearchParameters cachedSearchParameters;
	public ArrayList<Recipe> cachedSearchResults;
	public ArrayList<Menu> cachedMenuResults;
	public RecipeExtended currentRecipe;
	public int currentRecipeId;
	private SavedMenu currentMenu;

	public SplashScreenHelper splashHelper;
	public HomeScreenAnimationHelper homeAnimator;
	public GetPlacecardTask placecardTask;
	public boolean placecardFetched;
	private WallpaperController wallpaperController;

	public GetLogInInfo getLogInInfo;
	public boolean hasRetriedLogin;

	private boolean menuOpen;
	private boolean fromCollections;
	private int pendingActionId;
	private ShakeListener shakeListener;
	/** The preferences file, read by the helpers of other packages (same as BOActionBarActivity's). */
	public SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);

		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTablet = size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		MiteFenPreferences prefs = updatePreferences();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.navigation, new HomeSidebar()).commitNow();
		}
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				supportInvalidateOptionsMenu();
				if (getSupportFragmentManager().findFragmentById(R.id.search_results_content) == null) {
					showHome();
				}
			}
		});

		wallpaperController = new WallpaperController(this);
		splashHelper = new SplashScreenHelper(this);
		homeAnimator = new HomeScreenAnimationHelper(this);
		splashHelper.setSplashLayout(false);
		homeAnimator.startAnimation(false);
		updateAdVisibility();

		// A stored sign-in is refreshed (user info, Pro flag) in the background.
		if (prefs.email != null && prefs.password_secure != null) {
			getLogInInfo = new GetLogInInfo(this);
			getLogInInfo.execute(prefs.email, prefs.password_secure);
		}

		fromCollections = getIntent().getBooleanExtra("from_collections", false);
		if (savedInstanceState == null) {
			IntentHandler.handleIntent(this, getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		fromCollections = intent.getBooleanExtra("from_collections", false);
		IntentHandler.handleIntent(this, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			shakeListener = new ShakeListener(this);
			sensors.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shakeListener != null) {
			((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
			shakeListener = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (placecardTask != null) {
			placecardTask.cancel(true);
		}
		if (homeAnimator != null) {
			homeAnimator.stopAnimation();
		}
		wallpaperController.onStop();
		splashHelper.onStop();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		wallpaperController.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1 && fromCollections) {
			// Opened from the collections screen: going back returns there.
			finish();
			return;
		}
		super.onBackPressed();
	}

	// ---------------------------------------------------------------- state

	@Override
	public MiteFenPreferences updatePreferences() {
		MiteFenPreferences prefs = super.updatePreferences();
		mPreferences = super.mPreferences;
		return prefs;
	}

	public boolean isPro() {
		return updatePreferences().isPro;
	}

	public boolean isAdFreeEnabled() {
		return updatePreferences().adFreeEnabled;
	}

	private boolean isLoggedIn() {
		return updatePreferences().email != null;
	}

	public CurrentDisplayType getCurrentDisplayContent() {
		return getSupportFragmentManager().findFragmentById(R.id.search_results_content) == null
				? CurrentDisplayType.HOME : CurrentDisplayType.CONTENT;
	}

	public WallpaperController getWallpaperController() {
		return wallpaperController;
	}

	public boolean isAMenuOpen() {
		return menuOpen;
	}

	public void menuOpenToggle(boolean open) {
		menuOpen = open;
	}

	public ImageLoader getImageLoader() {
		return ((MiteFenApplication) getApplication()).getImageLoader();
	}

	public RecipeExtended getCurrentRecipe() {
		return currentRecipe;
	}

	public SavedMenu getCurrentMenu() {
		return currentMenu;
	}

	public void setSplashLayout(boolean skipPlacecard) {
		splashHelper.setSplashLayout(skipPlacecard);
	}

	public void updateAdVisibility() {
		View adHolder = findViewById(R.id.dfp_adholder);
		adHolder.setVisibility(isPro() || isAdFreeEnabled() ? View.GONE : View.VISIBLE);
	}

	public void refreshMenu() {
		supportInvalidateOptionsMenu();
	}

	public void trackAnalytics(String pageName) {
		AnalyticsManager.trackScreen(this, pageName);
	}

	public void trackEventAnalytics(String category, String action) {
		AnalyticsManager.trackScreen(this, category + "/" + action);
	}

	public static List<Ingredient> getScaledIngredients(List<Ingredient> ingredients, float yieldRatio) {
		return AdjustServingsTask.getScaledIngredients(ingredients, yieldRatio);
	}

	public void showError(String title, String message, boolean close) {
		Dialogs.showDialog(this, title, message);
		if (close) {
			popBackToMenu();
		}
	}

	// ---------------------------------------------------------------- content area

	/** Shows a fragment in the content area and hides the splash. */
	private void showContent(Fragment fragment, boolean addToBackStack) {
		View parent = findViewById(R.id.layout_splash_parent);
		parent.setVisibility(View.GONE);
		homeAnimator.stopAnimation();
		findViewById(R.id.search_results_content).setVisibility(View.VISIBLE);
		androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
				.replace(R.id.search_results_content, fragment, CONTENT_TAG);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
		supportInvalidateOptionsMenu();
	}

	private void showHome() {
		findViewById(R.id.search_results_content).setVisibility(View.GONE);
		homeAnimator.startAnimation(true);
		splashHelper.setSplashLayout(true);
		supportInvalidateOptionsMenu();
	}

	// ---------------------------------------------------------------- options menu: the shown grocery list's and planner's actions

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.search_results, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		menu.setGroupVisible(R.id.menu_group_grocery_list, content() instanceof GroceryListFragment);
		boolean selecting = content() instanceof MenuPlannerFragment && ((MenuPlannerFragment) content()).isInSelectionMode;
		menu.setGroupVisible(R.id.menu_group_planner, !selecting && (content() instanceof MenuPlannerLinearFragment || content() instanceof MenuPlannerFragmentBiweekly));
		menu.setGroupVisible(R.id.menu_group_planner_selection, selecting);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (content() instanceof GroceryListFragment) {
			GroceryListFragment list = (GroceryListFragment) content();
			if (id == R.id.action_grocery_add) list.showAddItemDialog();
			else if (id == R.id.action_grocery_remove) list.removeItems();
			else if (id == R.id.action_grocery_clear_checked) list.createClearCheckedConfirmDialog();
			else if (id == R.id.action_grocery_clear_list) list.createClearListConfirmDialog();
			else if (id == R.id.action_grocery_email) list.sendEmail();
			else if (id == R.id.action_grocery_refresh) list.reload();
			else return super.onOptionsItemSelected(item);
			return true;
		}
		if (content() instanceof MenuPlannerFragment) {
			// the planner's day selection: share, grocery list or saved menu, ended by Done or Cancel
			MenuPlannerFragment planner = (MenuPlannerFragment) content();
			if (id == R.id.action_planner_share) planner.startSelectionMode(getString(R.string.hostmenu_planner_share_hint), planner.menuPlannerShareCompletedListner);
			else if (id == R.id.action_planner_grocery_list) planner.startSelectionMode(getString(R.string.hostmenu_planner_grocery_list_hint), planner.menuPlannerAddToGroceryListCompletedListner);
			else if (id == R.id.action_planner_save_menu) planner.startSelectionMode(getString(R.string.hostmenu_planner_save_menu_hint), planner.menuPlannerAddToPublicMenusCompletedListner);
			else if (id == R.id.action_planner_done || id == R.id.action_planner_cancel) planner.selectionCompletedListener.onSelectionCompleted(id == R.id.action_planner_done);
			else return super.onOptionsItemSelected(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private Fragment content() {
		return getSupportFragmentManager().findFragmentById(R.id.search_results_content);
	}

	/** Pops every shown screen and returns to the splash. */
	public void popBackToMenu() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		Fragment content = fm.findFragmentById(R.id.search_results_content);
		if (content != null) {
			fm.beginTransaction().remove(content).commitAllowingStateLoss();
		}
		showHome();
	}

	private void showDialogFragment(DialogFragment dialog) {
		Dialogs.showDialogFragmentAllowingStateLoss(this, dialog);
	}

	// ---------------------------------------------------------------- recipe searches

	public void startSearchFromFragment(RecipeSearchParameters parameters, boolean addToBackStack) {
		searchParameters = parameters;
		showContent(new ResultListFragment(parameters), addToBackStack);
	}

	public void startByType(SearchGroup type) {
		startByType(type, true);
	}

	public void startByType(SearchGroup type, boolean addToBackStack) {
		RecipeSearchParameters parameters = new RecipeSearchParameters();
		parameters.setType(type);
		startSearchFromFragment(parameters, addToBackStack);
	}

	public void startByType(SearchGroup type, String category) {
		startByType(type, category, false);
	}

	/** A category search; from the sidebar the search replaces what is shown rather than stacking. */
	public void startByType(SearchGroup type, String category, boolean fromSidebar) {
		RecipeSearchParameters parameters = new RecipeSearchParameters();
		parameters.setType(type);
		parameters.addCategory(category);
		startSearchFromFragment(parameters, !fromSidebar);
	}

	/** Narrows given parameters (a collection's, a user's) to one category. */
	public void startByType(RecipeSearchParameters parameters, String category) {
		if (category != null) {
			parameters.addCategory(category);
		}
		startSearchFromFragment(parameters, true);
	}

	public void startKeywordSearch(String query) {
		RecipeSearchParameters parameters = new RecipeSearchParameters();
		parameters.setType(SearchGroup.SEARCH);
		parameters.addKeyword(query);
		startSearchFromFragment(parameters, true);
	}

	/** A search typed in a view: its keyboard is put away first. */
	public void startKeywordSearch(String query, View typedIn) {
		if (typedIn != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(typedIn.getWindowToken(), 0);
		}
		startKeywordSearch(query);
	}

	public void startTitleKeywordSearch(String query) {
		RecipeSearchParameters parameters = new RecipeSearchParameters();
		parameters.setType(SearchGroup.SEARCH);
		parameters.addTitleKeyword(query);
		startSearchFromFragment(parameters, true);
	}

	/** ingredients: up to three, comma separated, as the leftover dialog gathers them. */
	public void startLeftoverSearchFromFragment(LeftoverSearch dialog, String ingredients) {
		RecipeSearchParameters parameters = new RecipeSearchParameters();
		parameters.setType(SearchGroup.LEFTOVER);
		for (String ingredient : ingredients.split(",")) {
			parameters.addIngredient(ingredient.trim());
		}
		startSearchFromFragment(parameters, true);
	}

	public void leftoverSearchClicked() {
		showDialogFragment(new LeftoverSearch());
	}

	public void nearMeClicked() {
		startByType(SearchGroup.NEAR_ME, true);
	}

	public void favesClicked() {
		favesClicked(true);
	}

	public void favesClicked(boolean addToBackStack) {
		startPersonalList(SearchGroup.FAVS, ActivityResultCodes.DISPLAY_FAVES, addToBackStack);
	}

	public void trySoonClicked() {
		trySoonClicked(true);
	}

	public void trySoonClicked(boolean addToBackStack) {
		startPersonalList(SearchGroup.TRY_SOON, ActivityResultCodes.DISPLAY_TRY_SOON, addToBackStack);
	}

	public void iveMadeClicked(boolean addToBackStack) {
		startPersonalList(SearchGroup.MADE, ActivityResultCodes.DISPLAY_IVE_MADE, addToBackStack);
	}

	public void ivePostedClicked(boolean addToBackStack) {
		startPersonalList(SearchGroup.POSTED, ActivityResultCodes.DISPLAY_IVE_POSTED, addToBackStack);
	}

	/** The user's own lists need a sign-in; after it, the list asked for is shown. */
	private void startPersonalList(SearchGroup type, int resultCode, boolean addToBackStack) {
		if (isLoggedIn()) {
			startByType(type, addToBackStack);
		} else {
			showLogin(resultCode);
		}
	}

	// ---------------------------------------------------------------- menus

	/** A menu search (a category's or a user's menus) opens the menu list on its parameters. */
	public void startMenuSearchFromFragment(RecipeSearchParameters parameters, boolean addToBackStack) {
		Intent intent = new Intent(this, MenuListActivity.class);
		intent.putExtra(MenuListActivity.EXTRA_MENU_PARAMETERS, new Gson().toJson(parameters));
		startActivity(intent);
	}

	public void menusClicked() {
		MenuCategoryDialog dialog = new MenuCategoryDialog(this);
		dialog.setActivity(this);
		dialog.show();
	}

	public void myMenusClicked() {
		if (isLoggedIn()) {
			startMenuActivity(SearchGroup.MY_MENUS.name(), 0);
		} else {
			showLogin(ActivityResultCodes.DISPLAY_MY_MENUS);
		}
	}

	public void startMenuActivity(String value, int groupPosition) {
		Intent intent = new Intent(this, MenuListActivity.class);
		intent.putExtra(MenuListActivity.EXTRA_MENU_VALUE, value);
		intent.putExtra(MenuListActivity.EXTRA_MENU_GROUP_POSITION, groupPosition);
		startActivity(intent);
	}

	public void startGetMenu(int menuId, int position, boolean isMyMenu) {
		Intent intent = new Intent(this, MenuDetailActivity.class);
		intent.putExtra(MenuDetailActivity.EXTRA_MENU_ID, menuId);
		startActivity(intent);
	}

	public void collectionsClicked() {
		if (isTablet) {
			CollectionSelectionDialog dialog = new CollectionSelectionDialog(this);
			dialog.setActivity(this);
			dialog.show();
		} else {
			startActivity(new Intent(this, RecipeCollectionsActivity.class));
		}
	}

	// ---------------------------------------------------------------- recipes

	public void startGetRecipe(int recipeId, int position) {
		startGetRecipe(recipeId, position, false, false);
	}

	/** fromHome: the recipe shown on the splash; fromLink: a web link to it. Both open it alike. */
	public void startGetRecipe(int recipeId, int position, boolean fromHome, boolean fromLink) {
		currentRecipeId = recipeId;
		new GetRecipe(this).execute(recipeId);
	}

	public void randomRecipeClicked() {
		new GetRandomRecipe(this).execute();
	}

	public void shakeDetected() {
		if (!updatePreferences().disableShake) {
			randomRecipeClicked();
		}
	}

	/** A fetched recipe opens on its own screen, with the search words that found it. */
	public void updateReceivedRecipe(Boolean success, RecipeExtended recipe, boolean isRandom) {
		Dialogs.hideProgressDialog(this);
		if (success != null && success && recipe != null && recipe.RecipeID != 0) {
			currentRecipe = recipe;
			currentRecipeId = recipe.RecipeID;
			Intent intent = new Intent(this, RecipeDetailActivity.class);
			intent.putExtra(RecipeDetailActivity.EXTRA_RECIPE_JSON, new Gson().toJson(recipe));
			intent.putExtra(RecipeDetailActivity.EXTRA_IS_RANDOM_RECIPE, isRandom);
			if (searchParameters != null) {
				intent.putStringArrayListExtra("search_keywords", searchParameters.keywords);
			}
			startActivity(intent);
		} else {
			Dialogs.showDialog(this, getString(R.string.error_api_call_failed_title), getString(R.string.error_api_call_failed));
		}
	}

	/** The recipe tabs: 0 recipe, 1 reviews, 2 photos. */
	public void tabClicked(int tab) {
		Fragment fragment = tab == 1 ? new RecipeReviewsFragment() : tab == 2 ? new RecipePhotosFragment() : new RecipeFragment();
		showContent(fragment, false);
	}

	public void addReviewClicked() {
		if (isLoggedIn()) {
			showDialogFragment(AddReview.newInstance(currentRecipe, obj -> currentRecipe.ReviewCount++));
		} else {
			showLogin(ActivityResultCodes.ADD_REVIEW);
		}
	}

	/** Adds the current recipe to one of the user's folders. */
	public void startAddTo() {
		if (isLoggedIn()) {
			showDialogFragment(new ShowFoldersDialogFragment(currentRecipe.RecipeID));
		} else {
			showLogin(ActivityResultCodes.ADD_TO_LIST);
		}
	}

	public void startAddToGroceryList() {
		showAddToGroceryList(currentRecipe.RecipeID, currentRecipe.YieldNumber);
	}

	public void showAddToGroceryList(int recipeId, double servings) {
		showDialogFragment(GroceryListAddRecipeIngredients.newInstance(recipeId, new OnDialogCloseListener() {
			@Override
			public void dialogClosed(Object added) {
				Toast.makeText(SearchResults.this, R.string.alert_msg_added_to_grocery_list, Toast.LENGTH_SHORT).show();
			}
		}, servings));
	}

	// ---------------------------------------------------------------- my kitchen

	public void groceryListClicked() {
		if (isLoggedIn()) {
			showGroceryList();
		} else {
			showLogin(ActivityResultCodes.DISPLAY_GROCERY_LIST);
		}
	}

	public void showGroceryList() {
		showContent(new GroceryListFragment(), true);
	}

	public void menuPlannerClicked() {
		if (isLoggedIn()) {
			showContent(isTablet ? new MenuPlannerFragmentBiweekly() : new MenuPlannerLinearFragment(), true);
		} else {
			showLogin(ActivityResultCodes.DISPLAY_MENU_PLANNER);
		}
	}

	/** The planner, with the add-recipe dialog open on this recipe. */
	public void showMenuPlanner(RecipeExtended recipe) {
		menuPlannerClicked();
		if (isLoggedIn() && recipe != null) {
			showAddRecipe(recipe);
		}
	}

	/** The planner in its place-a-menu form, holding this saved menu. */
	public void showMenuPlanner(SavedMenu menu) {
		currentMenu = menu;
		MenuPlannerAddMenuFragment fragment = new MenuPlannerAddMenuFragment();
		fragment.addMenu(menu);
		fragment.setUpdateMenu(true);
		showContent(fragment, true);
	}

	public void showAddRecipe(Recipe recipe) {
		showDialogFragment(PlannerAddRecipe.newInstance(recipe));
	}

	public void saveToMenus(SavedMenu menu) {
		Intent intent = new Intent(this, PlannerSaveMenuActivity.class);
		intent.putExtra(PlannerSaveMenuActivity.EXTRA_MENU, menu);
		startActivity(intent);
	}

	public void showTour() {
		Utils.openInInternalWebview(this, getString(R.string.url_menu_planner_tour));
	}

	public void foldersClicked() {
		if (isLoggedIn()) {
			startActivity(new Intent(this, FoldersActivity.class));
		} else {
			showLogin(ActivityResultCodes.DISPLAY_FOLDERS);
		}
	}

	public void recipescanClicked() {
		if (isLoggedIn()) {
			startActivity(new Intent(this, RecipeScan.class));
		} else {
			showLogin(ActivityResultCodes.DISPLAY_RECIPE_SCAN);
		}
	}

	public void importRecipeClicked() {
		if (isLoggedIn()) {
			Utils.openInInternalWebview(this, getString(R.string.url_import_recipe));
		} else {
			showLogin(ActivityResultCodes.DISPLAY_IMPORT_RECIPE);
		}
	}

	/** A deep-linked action runs on the web page of the signed-in user. */
	public void loginOrPerformAction(int actionId) {
		pendingActionId = actionId;
		if (isLoggedIn()) {
			Utils.openInInternalWebview(this, APIConstants.PERFORM_ACTION_URL + "/" + actionId);
		} else {
			showLogin(ActivityResultCodes.PERFORM_ACTION);
		}
	}

	// ---------------------------------------------------------------- friends

	public void startShowFriends() {
		if (isLoggedIn()) {
			showFriendsClicked();
		} else {
			showLogin(ActivityResultCodes.DISPLAY_FRIEND_PICKER);
		}
	}

	public void showFriendsClicked() {
		BOFacebookHelper.startFriendPicker(this);
	}

	// ---------------------------------------------------------------- sign-in, upsell

	public void showUpsell() {
		startActivityForResult(new Intent(this, Upsell.class), ActivityResultCodes.DISPLAY_BILLING);
	}

	public void showLogin() {
		showLogin(0);
	}

	/** After the sign-in dialog closes, the screen named by resultCode is shown. */
	public void showLogin(int resultCode) {
		Dialogs.showPreLogin(this, new LoginDialogClosedListener(this, resultCode));
	}

	/** Shows what was asked for before a sign-in, once signed in. */
	public void showActivityFromResultCode(int resultCode) {
		if (!isLoggedIn()) {
			return;
		}
		switch (resultCode) {
			case ActivityResultCodes.DISPLAY_FAVES: favesClicked(true); break;
			case ActivityResultCodes.DISPLAY_TRY_SOON: trySoonClicked(true); break;
			case ActivityResultCodes.DISPLAY_IVE_MADE: iveMadeClicked(true); break;
			case ActivityResultCodes.DISPLAY_IVE_POSTED: ivePostedClicked(true); break;
			case ActivityResultCodes.DISPLAY_GROCERY_LIST: showGroceryList(); break;
			case ActivityResultCodes.DISPLAY_MENU_PLANNER: menuPlannerClicked(); break;
			case ActivityResultCodes.DISPLAY_MY_MENUS: myMenusClicked(); break;
			case ActivityResultCodes.DISPLAY_FOLDERS: foldersClicked(); break;
			case ActivityResultCodes.DISPLAY_RECIPE_SCAN: recipescanClicked(); break;
			case ActivityResultCodes.DISPLAY_IMPORT_RECIPE: importRecipeClicked(); break;
			case ActivityResultCodes.DISPLAY_FRIEND_PICKER: showFriendsClicked(); break;
			case ActivityResultCodes.DISPLAY_UPSELL: showUpsell(); break;
			case ActivityResultCodes.ADD_REVIEW: addReviewClicked(); break;
			case ActivityResultCodes.ADD_TO_LIST: startAddTo(); break;
			case ActivityResultCodes.PERFORM_ACTION: loginOrPerformAction(pendingActionId); break;
			default: break;
		}
	}

	/** The signed-in user's favourites, kept in the preferences for the recipe screens. */
	public void startGetFavorites() {
		new GetFavoritesTask(this, new APIResponseListener() {
			@Override
			public void onCallComplete(SearchResult result) {
				if (result != null) {
					MiteFenPreferences prefs = updatePreferences();
					prefs.favRecipes = new Gson().toJson(result);
					new PreferencesManager().savePreferences(mPreferences, prefs);
				}
			}
		}).execute();
	}

	/** The signed-in user's try-soon list, kept in the preferences for the recipe screens. */
	public void startGetTrySoons() {
		new GetTrySoonsTask(this, new APIResponseListener() {
			@Override
			public void onCallComplete(SearchResult result) {
				if (result != null) {
					MiteFenPreferences prefs = updatePreferences();
					prefs.trySoonRecipes = new Gson().toJson(result);
					new PreferencesManager().savePreferences(mPreferences, prefs);
				}
			}
		}).execute();
	}
}
