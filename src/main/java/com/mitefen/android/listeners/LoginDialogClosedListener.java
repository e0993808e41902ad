/*
 * Runs the follow-up work after a dialog closes, here the login dialog. It refreshes ad visibility
 * on the SearchResults screen, opens whatever the stored result code selects, and starts fetching
 * favorites and try-soon recipes. It then serializes the application's grocery list to JSON and
 * saves it into the preferences returned by updatePreferences.
 */
package com.mitefen.android.listeners;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.grocery.GroceryList;
import com.google.gson.Gson;

public class LoginDialogClosedListener implements OnDialogCloseListener {
	private SearchResults searchResults;
	private int onReturnFromActivity;
	
	public LoginDialogClosedListener(SearchResults searchResults, int onReturnFromActivity) {
		this.searchResults = searchResults;
		this.onReturnFromActivity = onReturnFromActivity;
	}
	
	public void dialogClosed(Object obj) {
		searchResults.updateAdVisibility();
		searchResults.showActivityFromResultCode(onReturnFromActivity);
		searchResults.startGetFavorites();
		searchResults.startGetTrySoons();
		Gson gson = new Gson();
        PreferencesManager pm = new PreferencesManager();
        MiteFenPreferences prefs = searchResults.updatePreferences();
		GroceryList grocList = ((MiteFenApplication)searchResults.getApplication()).getGroceryList();
		// The whole GroceryList object is stored as a single JSON string field.
		prefs.groceryListRecipes = gson.toJson(grocList);
        pm.savePreferences(searchResults, prefs);
	}

}
