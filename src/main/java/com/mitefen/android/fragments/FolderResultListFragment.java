/*
 * Shows the recipes in one of a user's folders as a grid. Each resume starts a background load
 * through the API. A successful load replaces recipeList, puts it into a FolderRecipeAdapter
 * wrapped by an EndlessFolderRecipeAdapter that gets the folder, user and paging values, and hides
 * the loading footer. A failed or empty load shows an error dialog and asks FoldersActivity to
 * remove this fragment. Tapping a cell loads that recipe by ID, and pausing cancels any load still
 * running.
 */
package com.mitefen.android.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mitefen.android.FoldersActivity;
import com.mitefen.android.R;
import com.mitefen.android.adapters.EndlessFolderRecipeAdapter;
import com.mitefen.android.adapters.FolderRecipeAdapter;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.User;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.utilities.Dialogs;

import java.util.ArrayList;

public class FolderResultListFragment extends Fragment {

	/**
	 * Kept so onPause can cancel the load that onResume started; each resume replaces it with a
	 * new task.
	 */
	private getFolderRecipeResults recipesSearchTask;
	private FolderRecipeAdapter folderRecipeAdapter;
	private GridView recipeGridView;

	private View loadingView;
	private User user;
	
	private String folderName;
	private int numPages = 1;
	private int resultsPerPage = 25;
	/**
	 * Replaced rather than appended to: onPreExecute swaps in a new empty list and a successful
	 * load swaps in the task's own list, so getRecipeList returns whichever list is current at the
	 * time of the call.
	 */
	private ArrayList<Recipe> recipeList = new ArrayList<Recipe>();

	public FolderResultListFragment() {
	}

	/**
	 * Both values feed the API call and the adapter; with the no-argument constructor both stay
	 * null and onResume starts no load.
	 */
	public FolderResultListFragment(String folderName, User user) {
		this.folderName = folderName;
		this.user = user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public void onResume() {
		super.onResume();
		if (folderName != null | user != null) {
			// A new task runs on every resume, so coming back to the fragment reloads the folder
			// from the start.
			recipesSearchTask = (getFolderRecipeResults) new getFolderRecipeResults().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (recipesSearchTask != null) {
			// cancel(true) also interrupts the background thread, and AsyncTask then skips
			// onPostExecute, so no dialog or adapter change happens after the pause.
			recipesSearchTask.cancel(true);
		}
	}

	public GridView getGridView() {
		return recipeGridView;
	}

	/**
	 * Return the loaded recipes
	 * @return	The list
	 */
	public ArrayList<Recipe> getRecipeList() {
		return recipeList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.folder_recipe_list, container, false);

		// grab the grid view
		recipeGridView = (GridView) view.findViewById(R.id.folder_recipe_gridview);

		// set an item click listener
		recipeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of recipeList are ignored, for example a tap during a
				// reload, when onPreExecute has just emptied the list.
				if (position < recipeList.size()) {
					GetRecipe getRecipe = new GetRecipe(getActivity());
					getRecipe.execute(new Integer[] { recipeList.get(position).RecipeID });
				}
			}
		});

		loadingView = view.findViewById(R.id.loading_layout);
		TextView loadingText = (TextView) loadingView.findViewById(R.id.footer_1);
		loadingText.setText(getResources().getString(R.string.loading_recipes_dialog));
		// The footer stays visible until updateList hides it after a successful load.
		loadingView.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Set the data into the grid view
	 */
	private void updateList() {
		// A fresh pair of adapters is built on each successful load, so the grid starts again from
		// recipeList instead of merging with what it showed before.
		folderRecipeAdapter = new FolderRecipeAdapter(getActivity(),R.layout.folder_recipe_item, recipeList);
		EndlessFolderRecipeAdapter endlessAdapter = new EndlessFolderRecipeAdapter(getActivity().getApplicationContext(), folderRecipeAdapter, R.layout.folder_item_loading, folderName, user, numPages, resultsPerPage);
		recipeGridView.setAdapter(endlessAdapter);
		loadingView.setVisibility(View.GONE);
	}	

	/**
	 * Get list of recipes from the folder
	 *
	 */
	public class getFolderRecipeResults extends AsyncTask<Void,Void,Boolean> {
		private RecipeSearchResult recipes;
		private ArrayList<Recipe> loadedRecipes = new ArrayList<Recipe>();

		@Override
		protected void onPreExecute() {
			// Emptied before the request so recipes from an earlier load cannot be tapped while
			// this one runs.
			recipeList = new ArrayList<Recipe>();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				recipes = API.getRecipesFromFolder(getActivity().getApplicationContext(), folderName, user.UserID, numPages, resultsPerPage);
			} catch (Exception e) {
				// Any exception, including one caused by a null user or activity, counts as a
				// failed load and leads to the error dialog.
				return false;
			}

			// Fill in the list of recipes (Note: could be empty)
			if (recipes != null && recipes.ResultCount > 0) {
				for (int i = 0; i < recipes.Results.size(); i++) {
					loadedRecipes.add(recipes.Results.get(i));
				}
				return true;
			} 
			// Reached when the result is null or reports no results, so an empty folder is handled
			// the same way as a failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				AnalyticsManager.foldersRecipeList(getActivity(), folderName);
				recipeList = loadedRecipes;
				updateList();
			} else {
				// The host must be a FoldersActivity, because the cast below fails for any other
				// activity.
				Dialogs.showErrorDialog(getActivity(),
						"No Recipes",
						getString(R.string.error_no_recipes_folder),false);
				((FoldersActivity)getActivity()).removeRecipeListFragment();
			}
		}
	}
}
