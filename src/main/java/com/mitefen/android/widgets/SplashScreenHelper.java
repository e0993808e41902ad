package com.mitefen.android.widgets;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.MenuAdapter;
import com.mitefen.android.listeners.MenuSelectionListener;
import com.mitefen.android.placecard.GetPlacecardTask;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.ReminderManager;

/**
 * Drives the splash UI of SearchResults. One ExpandableListView is shared by the three splash
 * buttons, and each button opens or closes it with its own menu type.
 */
public class SplashScreenHelper {
	private SearchResults searchResults;				// button actions, menu
	private ExpandableListView menuList;				// what is the corresponding menu for the button
	private MenuAdapter menuAdapter;					// corresponding adapter
	/**
	 * The list counts as shown when splashLayout has a child at this index. This assumes the
	 * layout has exactly two children of its own, with the list appended as the third.
	 */
	private static final int LIST_INDEX = 2;
	

    /**
     * Initialize the splash screen helper.
     * 
     * @param searchResults the SearchResults activity calling this helper class.
     */
    public SplashScreenHelper(SearchResults searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Is called when the app needs to switch to the splash screen.
     * 
     * Do the following:
     *  - Show a reminder if one is due
     *  - Initialize button listeners
     *  - Set the splash screen UI
     *  - Start a placecard task unless skipped
     */
	public void setSplashLayout(boolean skipPlaceCard) {
		ReminderManager rm = new ReminderManager(searchResults.mPreferences, searchResults);
		if (rm.isTimeForReminder(searchResults)) {
			rm.showReminder(searchResults);
		}

        int orientation = searchResults.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		View parent = searchResults.findViewById(R.id.layout_splash_parent);
		if (parent!=null){
			parent.setVisibility(View.VISIBLE);
		}

		initViewListeners(searchResults);

		// Only tablets in landscape keep the navigation; every other case shows the splash layout.
		if (searchResults.isTablet && !isPortrait) {
            setSplashTabletLandscape(searchResults);			
		} else {
            setSplashPortraitOrHandset(searchResults);
		}

		if (!skipPlaceCard) {
			performPlacecardTask();
		}
	}

    /**
     * Executes a placecard task. 
     */
	public void performPlacecardTask() {
		
		// Runs unless the user is pro with ad-free enabled. Any earlier task is cancelled first,
		// so only one task runs at a time.
		if (!searchResults.isPro() || !searchResults.isAdFreeEnabled()) {
			// start up a placecard task
			if (searchResults.placecardTask != null) {
				searchResults.placecardTask.cancel(true);
			}

            searchResults.placecardTask = new GetPlacecardTask(searchResults.getApplicationContext(),searchResults.getWallpaperController());
			searchResults.placecardTask.execute();
		}
	}

	/**
	 * Unlike setSplashLayout, this has no null check, so the splash parent view must exist.
	 */
	public void hideSplashLayout() {
		View parent = searchResults.findViewById(R.id.layout_splash_parent);

		parent.setVisibility(View.GONE);
	}
	
	/**
	 * Removes any recipe background imagery.
	 */
	public void hideRecipeBackgrounds() {
		DebugLog.LOGI("Hiding recipe backgrounds...");
		// Background image views.
		View viewRecipeBackground = searchResults.findViewById(R.id.home_background);
		viewRecipeBackground.setVisibility(View.GONE);
		View viewRecipeBackgroundPrevious = searchResults.findViewById(R.id.home_background_previous);
		viewRecipeBackgroundPrevious.setVisibility(View.GONE);

		// Also hide the recipe info
		if (searchResults.homeAnimator != null) {
			searchResults.homeAnimator.hideRecipeInfo();
		}
	}

	//------------------------------------------------------------------------------------------
    //  For tablets in landscape mode, let the UI remain as it was but replace the contents of
    //  the search layout -- i.e. next to recipe image -- with the splash UI.
    //------------------------------------------------------------------------------------------
	private void setSplashTabletLandscape(SearchResults searchResults) {
		View navigation = searchResults.findViewById(R.id.navigation);
		navigation.setVisibility(View.VISIBLE);
		navigation.bringToFront();

		// Hide the splash layout since we need to present the text fields in this case.
		View splash = searchResults.findViewById(R.id.splashLayout);
		splash.setVisibility(View.GONE);
		
		//Show the recipe text layout
		searchResults.findViewById(R.id.recipe_text_layout).setVisibility(View.VISIBLE);
	}

	//------------------------------------------------------------------------------------------
    //  For handsets or tablets in portrait mode, make the splash layout visible.
    //------------------------------------------------------------------------------------------
	private void setSplashPortraitOrHandset(SearchResults searchResults) {
		LinearLayout splashLayout = (LinearLayout) searchResults.findViewById(R.id.splashLayout);
		splashLayout.setVisibility(View.VISIBLE);
		
		//Hide the navigation
		searchResults.findViewById(R.id.navigation).setVisibility(View.GONE);
	}

    /**
     * Initialize the viewlisteners, e.g. the 3 buttons on the splash screen.
     * Put every adapter in place so we don't need to add that ever time when clicked.
     * @param searchResults the SearchResults activity.
     */
	public void initViewListeners(final SearchResults searchResults) {
		final LinearLayout splashLayout = (LinearLayout) searchResults.findViewById(R.id.splashLayout);

		MenuSelectionListener listener = new MenuSelectionListener(searchResults);

        // Initialize menu list view.
		if (menuList == null) {
			menuList = initListView(searchResults, listener);			
		} else if(menuList.getParent() != null) {
			LinearLayout parent = (LinearLayout) menuList.getParent();
			parent.removeViewInLayout(menuList);
		}

		
		// sets up list view type for empty adapter 
    	menuAdapter = new MenuAdapter(searchResults, MenuAdapter.MenuType.EMPTY);
        menuList.setAdapter(menuAdapter);
        
        // Show menu for Get Ideas.
        splashLayout.findViewById(R.id.button_get_ideas).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the button of the open menu closes it: the list is removed, recipe info
				// returns, and the type resets.
				if (menuAdapter.getType() == MenuAdapter.MenuType.GET_IDEAS) {
					
					splashLayout.removeView(menuList);
					searchResults.homeAnimator.showRecipeInfo();
					searchResults.menuOpenToggle(false);
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
				} else {
					// switch list view types to show the correct menu
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
					menuAdapter.setType(MenuAdapter.MenuType.GET_IDEAS);
					// When another menu is already open the list is already in place, so only the
					// type changes.
					if (splashLayout.getChildAt(LIST_INDEX) == null) {
						splashLayout.addView(menuList);
						searchResults.menuOpenToggle(true);
                        searchResults.homeAnimator.hideRecipeInfo();
					}
				}
			}
		});
        
        // Show menu for My Recipes.
        splashLayout.findViewById(R.id.button_my_recipes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (menuAdapter.getType() == MenuAdapter.MenuType.MY_RECIPES) {
					splashLayout.removeView(menuList);
					searchResults.homeAnimator.showRecipeInfo();
					searchResults.menuOpenToggle(false);
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
				} else {
					// switch list view types to show the correct menu
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
					menuAdapter.setType(MenuAdapter.MenuType.MY_RECIPES);
					if (splashLayout.getChildAt(LIST_INDEX) == null) {
						splashLayout.addView(menuList);
						searchResults.menuOpenToggle(true);
                        searchResults.homeAnimator.hideRecipeInfo();
					}
				}
			}
		});
        
        // Show menu for 'My Kitchen'
        splashLayout.findViewById(R.id.button_my_kitchen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera variant counts as the same open menu.
				if (menuAdapter.getType() == MenuAdapter.MenuType.MY_KITCHEN || menuAdapter.getType() == MenuAdapter.MenuType.MY_KITCHEN_CAMERA) {
					splashLayout.removeView(menuList);
					searchResults.homeAnimator.showRecipeInfo();
					searchResults.menuOpenToggle(false);
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
				} else {
					menuAdapter.setType(MenuAdapter.MenuType.EMPTY);
					menuAdapter.setType(MenuAdapter.MenuType.MY_KITCHEN);
					if (splashLayout.getChildAt(LIST_INDEX) == null) {
						splashLayout.addView(menuList);
						searchResults.menuOpenToggle(true);
                        searchResults.homeAnimator.hideRecipeInfo();
					}
				}
			}
		});
        
	}

    /**
     * Initialize an expandable list view, which will hold the menu items.
     * @param searchResults the SearchResults activity.
     * @param listener a MenuSelectionListener
     * @return the new list view
     */
	private ExpandableListView initListView(SearchResults searchResults, MenuSelectionListener listener) {

		//create list view in the container
		menuList = new ExpandableListView(searchResults);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuList.setLayoutParams(params);
		menuList.setGroupIndicator(searchResults.getResources().getDrawable(R.drawable.none));
		menuList.setChildIndicator(searchResults.getResources().getDrawable(R.drawable.none));

		menuList.setCacheColorHint(searchResults.getResources().getColor(R.color.transparent));

		// On the first call menuAdapter is still null here; initViewListeners sets the adapter
		// right after this returns.
		menuList.setAdapter(menuAdapter);
		menuList.setOnGroupClickListener(listener);
        menuList.setOnChildClickListener(listener);

		return menuList;
	}
	
	/**
	 * Drops the activity reference; no other method of this helper may be called afterwards.
	 */
	public void onStop(){
		searchResults = null;
	}

}
