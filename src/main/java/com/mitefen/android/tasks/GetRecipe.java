/*
 * Loads one recipe by ID in the background behind a progress dialog, using the application's
 * shared HTTP client. It then returns the outcome to whichever of five known screen types started
 * it. A null reply or any exception becomes a false result, and the dialog is hidden before the
 * result is delivered.
 */
package com.mitefen.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.FoldersActivity;
import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.ResultListActivity;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

/**
 * Get recipes off the main thread to keep app responsive.
 * 
 */
public class GetRecipe extends AsyncTask<Integer, Void, Boolean> {

	RecipeExtended recipe;
	Activity mActivity;

	public GetRecipe(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(mActivity,
				getString(R.string.getting_recipe_dialog));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		Boolean recipeExists;
		try {
			// params[0] is the recipe ID, so execute must be called with at least one argument.
			recipe = API.GetRecipeByID(
					((MiteFenApplication) mActivity
							.getApplicationContext()).getHttpClient(),
					params[0], mActivity.getApplicationContext());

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
		Dialogs.hideProgressDialog(mActivity);

		// Each screen type has its own updateReceivedRecipe, so the call is chosen by the
		// activity's runtime class. An activity of any other type only gets its dialog hidden, and
		// the recipe is dropped.
		if (mActivity instanceof SearchResults) {
			((SearchResults) mActivity).updateReceivedRecipe(result, recipe,
					false);
		} else if (mActivity instanceof RecipeDetailActivity) {
			((RecipeDetailActivity) mActivity).updateReceivedRecipe(result,
					recipe, false);
		} else if (mActivity instanceof MenuDetailActivity) {
			((MenuDetailActivity) mActivity).updateReceivedRecipe(result,
					recipe,
					false);
		} else if (mActivity instanceof ResultListActivity) {
			((ResultListActivity) mActivity).updateReceivedRecipe(
					result, recipe, false);
		} else if (mActivity instanceof FoldersActivity) {
			((FoldersActivity) mActivity).updateReceivedRecipe(result,
					recipe,
					false);
		}

	}

	private String getString(int stringResId) {
		return mActivity.getString(stringResId);
	}

}
