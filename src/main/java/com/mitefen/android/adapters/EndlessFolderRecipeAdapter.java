/*
 * Loads a folder's recipes into a FolderRecipeAdapter one page at a time as the list scrolls,
 * through the CWAC EndlessAdapter hooks. cacheInBackground runs off the main thread. It bumps the
 * page counter and calls API.getRecipesFromFolder, and on a non-empty page it keeps the recipes in
 * newData and sets fetchSuccess. appendCachedData then runs on the main thread, adds newData to
 * the wrapped adapter and clears the flag, so the two methods share that state and run in that
 * order.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.User;
import com.mitefen.android.utilities.DebugLog;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;

public class EndlessFolderRecipeAdapter extends EndlessAdapter {
	FolderRecipeAdapter wrapped;
	ArrayList<Recipe> newData;
	Context context;
	String folderName;
	User user;
	int resultsPerPage;
	/**
	 * The last page loaded. Passing 1 in makes the first fetch ask for page 2.
	 */
	int numPages;
	int pendingResource;
	String type;
	boolean fetchSuccess;
	
	/**
	 * When true, cacheInBackground returns false at once, so no page is requested and the loading
	 * row goes away.
	 */
	public boolean disableFetching = false;
	
	public EndlessFolderRecipeAdapter(Context context, FolderRecipeAdapter wrapped, int pendingResource, String folderName, User user, int numPages, int resultsPerPage) {
		super(context, wrapped, pendingResource);
		
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		this.folderName = folderName;
		this.user = user;
		this.numPages = numPages;
		this.resultsPerPage = resultsPerPage;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(pendingResource, null);
	    TextView loadingText = (TextView)row.findViewById(R.id.recipe_title);
	    loadingText.setText(context.getString(R.string.loading_recipes_title));
	    
		return row;
	}

	@Override
	protected void appendCachedData() {
		// For one reason or another the fetch failed so don't update
		if (fetchSuccess==false) {
			return;
		}
		
		for (Recipe recipeInfo : newData) {
			wrapped.add(recipeInfo);
		}
	    wrapped.notifyDataSetChanged();
	    // Clearing the flag stops a later call without a fresh successful fetch from adding the
	    // same recipes twice.
	    fetchSuccess = false;
	}

	@Override
	protected boolean cacheInBackground() {

		if (disableFetching) {
			return(false);
		}
		
		boolean result;
		
		// The counter is raised before the request, so it stays advanced even when this page comes
		// back empty or null.
		this.numPages++;
		RecipeSearchResult recipes = API.getRecipesFromFolder(this.context, this.folderName, this.user.UserID, this.numPages, this.resultsPerPage);

		ArrayList<Recipe> recipeList = new ArrayList<Recipe>();
		if (recipes == null) {
			recipeList = null;
		} else if (recipes!=null && recipes.ResultCount>0) {    
		    for(int i=0; i<recipes.Results.size(); i++) {
		           recipeList.add(recipes.Results.get(i));
		    }
	    } 
	    
	    // If the fetch works but there is no results, recipeList may be an array of 0 length
	    // It is also possible that the fetch fails and recipeList is null
	    if (recipeList == null || recipeList.size()==0) {
			// An empty or failed page returns false, which tells EndlessAdapter there is nothing
			// more to load.
			fetchSuccess = false;
			result = false;
	    } else {
	    	newData = recipeList;
			fetchSuccess = true;
			result = true;
	    }
		
		return(result);
	}


	@Override
	protected boolean onException(View pendingView, Exception e) {
		// Returning false after logging ends further loading instead of retrying.
		DebugLog.LOGE("Exception in cacheInBackground()",e);
	    return(false);
	}
}
