/*
 * Loads the user's full favorites list by requesting it page by page in the background, then
 * delivers it to a listener as one search result. The request is built in onPreExecute for the
 * favorites group, 50 per page. The first page is fetched, then further pages are fetched while
 * each returned page is full. All recipes are gathered into a separate list, and the last page's
 * result object carries the combined list. An empty list is reported to the listener as null.
 */
package com.mitefen.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.mitefen.android.api.API;
import com.mitefen.android.api.APIResponseListener;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.ResultFactory;

import java.util.ArrayList;

public class GetFavoritesTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private APIResponseListener mListener;
	private RecipeSearchParameters mSearchParameters;
	private SearchResult mResults;

	/**
	 * Holds the recipes from every page; it is created fresh in onPreExecute, before any request
	 * is made.
	 */
	private ArrayList<Recipe> mTempListOfRecipes;

	private static final int MAX_RESULTS_PER_QUERY = 50;

	public GetFavoritesTask(Context context, APIResponseListener listener) {
		mContext = context;
		mListener = listener;
	}

	protected void onPreExecute() {
		DebugLog.LOGD("Started search pre-execute");

		mTempListOfRecipes = new ArrayList<Recipe>();

		if (mSearchParameters == null) {
			DebugLog.LOGI("Reset search parameters to prevent crash...");
			mSearchParameters = new RecipeSearchParameters();
			mSearchParameters.setType(RecipeSearchParameters.SearchGroup.FAVS);
			mSearchParameters.setNumberOfResults(MAX_RESULTS_PER_QUERY);
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ResultFactory resultConverter;
		Boolean resultBool;

		if (!isCancelled()) {
			resultConverter = new ResultFactory(API.GetFavorites(
					mContext.getApplicationContext(), mSearchParameters));

			mResults = resultConverter.getResultFactory();

			if (mResults != null && mResults.Results != null) {
				// Convert to separate array list to preserve
				// pagination indexes
				for (Recipe recipe : mResults.Results) {
					mTempListOfRecipes.add(recipe);
				}	
			}

			// A full page means the next one may hold more: ask for it until a page comes back
			// short (or not at all). ResultCount is the whole count, not this page's.
			while (mResults != null && mResults.Results != null
					&& mResults.Results.size() == MAX_RESULTS_PER_QUERY) {
				// nextPage advances the parameters before each request. With 120 favorites the
				// pages hold 50, 50 and 20, so three requests are made and the loop stops after
				// the third.
				mSearchParameters.nextPage();
				SearchResult next = new ResultFactory(API.GetFavorites(
						mContext.getApplicationContext(), mSearchParameters)).getResultFactory();
				if (next == null || next.Results == null) {
					break;
				}
				mTempListOfRecipes.addAll(next.Results);
				mResults = next;
			}

			if (mTempListOfRecipes == null || mTempListOfRecipes.size() <= 0) {
				resultBool = false;
			} else {
				resultBool = true;
			}
			return resultBool;
		} else {
			// This is returned only after cancellation, in which case AsyncTask calls onCancelled
			// instead of onPostExecute.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// A true result means the first page arrived, so mResults holds the last non-null page
			// here.
			mResults.Results = mTempListOfRecipes;
			mListener.onCallComplete(mResults);
		} else {
			mListener.onCallComplete(null);
		}
	}

}
