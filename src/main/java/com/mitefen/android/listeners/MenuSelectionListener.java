/*
 * Dispatches taps on the side menu's ExpandableListView. Group-header clicks and child clicks both
 * go to one handler, which reads the tapped view's tag (an Integer string-resource id) and
 * compares it with the known menu titles. Each match opens a dialog fragment, calls a navigation
 * method on the SearchResults activity, or starts an outside activity through an Intent. A tag
 * that matches nothing does nothing, and both callbacks return false so the list keeps its own
 * default click handling.
 */
package com.mitefen.android.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.dialogs.CategoryBrowser;
import com.mitefen.android.dialogs.LeftoverSearch;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;

public class MenuSelectionListener implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * This is the activity every menu action runs against; it supplies the fragment manager, the
	 * resources and the navigation methods.
	 */
	SearchResults searchResults;

	public MenuSelectionListener(SearchResults searchResults) {
		this.searchResults = searchResults;
	}
	
	//Handler for all clicks from the menu; the view's tag holds the item's title resource id
	private void handleViewClick(View viewClicked) {
	
	    // The cast unboxes the tag, so == compares int values rather than object identity; every
	    // branch repeats the cast, and the first matching id wins.
	    if ((Integer) viewClicked.getTag() == R.string.search_title_long) {
	    	AdvancedSearch advSearch = new AdvancedSearch();
            Dialogs.showDialogFragmentAllowingStateLoss(searchResults, advSearch);
	    } else if ((Integer) viewClicked.getTag() == R.string.title_leftovers) {
	    	LeftoverSearch leftSearch = new LeftoverSearch();
            Dialogs.showDialogFragmentAllowingStateLoss(searchResults, leftSearch);
	    } else if ((Integer) viewClicked.getTag() == R.string.title_raves) {
	    	searchResults.startByType(RecipeSearchParameters.SearchGroup.RECENT_RAVES, false);
	    } else if ((Integer) viewClicked.getTag() == R.string.title_category) {
	    	// The category browser is added through the fragment manager under the tag
	    	// category_browse.
	    	CategoryBrowser categoryBrowser = new CategoryBrowser(RecipeSearchParameters.SearchGroup.CATEGORIES);
	    	categoryBrowser.show(searchResults.getSupportFragmentManager(), "category_browse");
	    } else if ((Integer) viewClicked.getTag() == R.string.title_random_recipe) {
	    	searchResults.randomRecipeClicked();
	    } else if ((Integer) viewClicked.getTag() == R.string.title_near_me) {
	    	searchResults.nearMeClicked();
	    } else if ((Integer) viewClicked.getTag() == R.string.title_recipe_collections) {
	    	searchResults.collectionsClicked();
		} else if ((Integer) viewClicked.getTag() == R.string.title_menus) {
	    	searchResults.menusClicked();
	    } else if ((Integer) viewClicked.getTag() == R.string.title_show_friends_recipes) {
	    	searchResults.startShowFriends();
	    } else if ((Integer) viewClicked.getTag() == R.string.title_grocery_list) {
	    	searchResults.groceryListClicked();
	    } else if ((Integer) viewClicked.getTag() == R.string.title_try_soon) {
	    	// The same true argument is passed to the try-soon, favorites, made and posted
	    	// handlers.
	    	searchResults.trySoonClicked(true);
	    } else if ((Integer) viewClicked.getTag() == R.string.title_favs) {
	    	searchResults.favesClicked(true);
	    } else if ((Integer) viewClicked.getTag() == R.string.title_ive_made) {
	    	searchResults.iveMadeClicked(true);
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_ive_posted) {
	    	searchResults.ivePostedClicked(true);
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_add_recipe_from_paper) {
	    	searchResults.recipescanClicked();
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_add_recipe_from_website_blog) {
	    	searchResults.importRecipeClicked();
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_add_recipe_by_typing) {
	    	// Adding a recipe by typing goes to the url_add_recipe address through
	    	// Utils.openInInternalWebview instead of an ACTION_VIEW Intent.
	    	Utils.openInInternalWebview(searchResults, searchResults.getString(R.string.url_add_recipe));
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_folders) {
	    	searchResults.foldersClicked();
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_menu_planner) {
	    	searchResults.menuPlannerClicked();
	    }  else if ((Integer) viewClicked.getTag() == R.string.title_my_menus) {
	    	searchResults.myMenusClicked();
	    }  else if ((Integer) viewClicked.getTag() == R.string.menu_help) {
	    	// Help, contact and glossary each build an ACTION_VIEW Intent for a URL string
	    	// resource, and the system chooses the app that opens it.
	    	Intent showSite = new Intent();
            showSite.setAction(Intent.ACTION_VIEW);
            showSite.setData(Uri.parse(searchResults.getResources().getString(R.string.url_mitefen_support)));
            searchResults.startActivity(showSite);
        }  else if ((Integer) viewClicked.getTag() == R.string.title_contact) {
	    	Intent showSite = new Intent();
            showSite.setAction(Intent.ACTION_VIEW);
            showSite.setData(Uri.parse(searchResults.getResources().getString(R.string.url_feedback)));
            searchResults.startActivity(showSite);
        }  else if ((Integer) viewClicked.getTag() == R.string.title_tell_a_friend) {
        	// Tell-a-friend sends plain text with a preset subject and body through ACTION_SEND,
        	// wrapped in a chooser so the user picks the app that sends it.
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setType("text/plain");
        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, searchResults.getResources().getString(R.string.email_subject));
        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, searchResults.getResources().getString(R.string.email_message));
        	searchResults.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }  else if ((Integer) viewClicked.getTag() == R.string.title_food_glossary) {
	    	Intent showSite = new Intent();
            showSite.setAction(Intent.ACTION_VIEW);
            showSite.setData(Uri.parse(searchResults.getResources().getString(R.string.url_glossary)));
            searchResults.startActivity(showSite);
        }  else if ((Integer) viewClicked.getTag() == R.string.upgrade_title) {
	    	// Preferences are read fresh on each tap. A non-null stored email leads to the upsell
	    	// screen; otherwise showLogin is called with 2000.
	    	PreferencesManager pm = new PreferencesManager();
    		MiteFenPreferences prefs = pm.getPreferences(searchResults);
    		if (prefs.email != null) {
    			searchResults.showUpsell();
    		} else {
    			searchResults.showLogin(2000);
    		}
	    }
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		handleViewClick(v);
		// Returning false reports the click as not consumed, so the list still runs its default
		// handling after the menu action.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View viewClicked,
			int groupPosition, long id) {
		handleViewClick(viewClicked);	
		// For a group header, returning false keeps the default expand or collapse behaviour in
		// addition to the menu action.
		return false;
	}
}
