/*
 * Loads recipe search results into a SearchListAdapter page by page, in grid or list form, through
 * the CWAC EndlessAdapter hooks. cacheInBackground runs off the main thread. It moves the shared
 * RecipeSearchParameters forward, calls API.GetRecipeSearch and unwraps the reply with
 * ResultFactory, and a non-empty page is kept in newData with fetchSuccess set. appendCachedData
 * then adds that page to the wrapped adapter on the main thread and clears the flag.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.ResultFactory;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.List;

public class EndlessSearchResultAdapter extends EndlessAdapter {
	SearchListAdapter wrapped;
	List<Recipe> newData;
	Context context;
	RecipeSearchParameters searchParameters;
	int pendingResource;
	/**
	 * This loading row is used when the wrapped adapter is in list mode. pendingResource holds the
	 * grid one.
	 */
	int listPendingResource;
	boolean fetchSuccess;
	String type;

	public boolean disableFetching = false;

	public EndlessSearchResultAdapter(Context context, SearchListAdapter wrapped, int gridPendingResource, 
			int listPendingResource, RecipeSearchParameters searchParameters) {
		super(context, wrapped, gridPendingResource);

		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = gridPendingResource;
		this.searchParameters = searchParameters;
		this.listPendingResource = listPendingResource;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// The layout is chosen from isGridMode each time a pending row is built. The grid row
		// shows its text in recipe_title and the list row shows it in footer_1.
		if (wrapped.isGridMode) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(pendingResource, null);
			TextView loadingText = (TextView) row
					.findViewById(R.id.recipe_title);
			loadingText.setText(context
					.getString(R.string.loading_recipes_title));
			return row;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(listPendingResource, null);
			TextView loadingText = (TextView) row.findViewById(R.id.footer_1);
			loadingText
					.setText(context.getString(R.string.loading_recipes_title));
			return row;
		}
	}

	@Override
	protected void appendCachedData() {
		// For one reason or another the fetch failed so don't update
		if (fetchSuccess == false) {
			return;
		}

		for (Recipe recipeInfo : newData) {
			wrapped.add(recipeInfo);
		}
		wrapped.notifyDataSetChanged();
		// After the reset, the next appendCachedData does nothing unless another page has arrived.
		fetchSuccess = false;
	}

	@Override
	protected boolean cacheInBackground() {

		// Set this when no more pages should be requested. Returning false removes the loading
		// row.
		if (disableFetching) {
			return false;
		}

		boolean result;

		// The page moves forward before the request, so the next call asks for the page after this
		// one even if this one failed.
		this.searchParameters.nextPage();
		List<Recipe> data;

		ResultFactory resultConverter = new ResultFactory(API.GetRecipeSearch(context, searchParameters));
				
		SearchResult searchResult = resultConverter.getResultFactory();

		if (searchResult == null) {
			data = null;
		} else {
			data = searchResult.Results;
		}

		// If the fetch works but there is no results, data may be a list
		// of 0 length
		// It is also possible that the fetch fails and data is null
		if (data == null || data.size() == 0) {
			// An empty or null page returns false, which ends endless loading for this adapter.
			fetchSuccess = false;
			result = false;
		} else {
			newData = data;
			fetchSuccess = true;
			result = true;
		}

		return (result);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		// Logs the error and returns false, so the error ends loading rather than retrying.
		DebugLog.LOGE("Exception in cacheInBackground()", e);
		return (false);
	}
}
