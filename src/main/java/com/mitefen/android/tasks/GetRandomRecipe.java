/*
 * Fetches a random recipe in the background behind a progress dialog and passes the outcome and
 * the recipe to the search screen. The arguments to execute are not read, and a null reply or any
 * exception yields false.
 */
package com.mitefen.android.tasks;

import android.os.AsyncTask;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

/**
 * Get recipes off the main thread to keep app responsive.
 * 
 */
public class GetRandomRecipe extends AsyncTask<Integer, Void, Boolean> {

	RecipeExtended recipe;
	SearchResults searchResults;

	public GetRandomRecipe(SearchResults searchResults) {
		this.searchResults = searchResults;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(searchResults,
				getString(R.string.getting_recipe_dialog));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		Boolean recipeExists;
		try {
			recipe = API.getRandomRecipe(searchResults
					.getApplicationContext());

			if (recipe == null) {
				recipeExists = false;
			} else {
				recipeExists = true;
			}
		} catch (Exception e) {
			DebugLog.LOGE("Error getting recipe: ", e);
			recipeExists = false;
		}
		return recipeExists;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Passes true as the last argument, where GetRecipe passes false; this task does not hide
		// the progress dialog itself.
		searchResults.updateReceivedRecipe(result, recipe, true);

	}

	private String getString(int stringResId) {
		return searchResults.getString(stringResId);
	}

}
