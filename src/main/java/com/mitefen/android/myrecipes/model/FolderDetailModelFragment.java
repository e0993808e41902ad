/*
 * Keeps the recipe list of one folder in step with the local recipe store, as the model behind a
 * folder screen. onResume registers a receiver for folder broadcasts and asks
 * MyRecipesJobIntentService for the folder. onPause removes the receiver. The receiver ignores
 * broadcasts for other folders. It gathers recipe batches across several broadcasts until one
 * carries "LastCall", then edits the inherited recipes and filteredRecipes lists. Results go to
 * the host activity through FolderDetailModelListener and to the inherited listener. While
 * searchRequest is set, local edits are skipped, because the search results will supply the list.
 */
package com.mitefen.android.myrecipes.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.FolderFilterablePagingRequest;

import icepick.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderDetailModelFragment extends FilterModelFragment
{
	/**
	 * Must be implemented by the host activity; onAttach casts the activity to it and throws if it
	 * does not.
	 */
	public interface FolderDetailModelListener
	{
		void onFolderUpdated(Folder folder);

		void onRecipesUpdated(ArrayList<RecipeInfo> mergedRecipes);

		void onRecipeUpdated(ArrayList<RecipeInfo> mergedRecipes, int index);

		void onFolderDeleted();
	}

	/**
	 * Only this field is saved through Icepick state; the lists and folderName are rebuilt from
	 * broadcasts or arguments.
	 */
	@State public Folder folder;
	public String           folderName;
	/**
	 * Batches gathered between broadcasts; each is handed off and reset to null when the
	 * "LastCall" broadcast arrives.
	 */
	public ArrayList<RecipeDetail> removedRecipes;
	public ArrayList<RecipeDetail> addedRecipes;
	public ArrayList<RecipeInfo>   allDownloadedRecipes;

	public FolderDetailModelListener folderDetailModelListener;

	/**
	 * The folder is stored under "FolderKey", the same key onCreate reads back.
	 */
	public static FolderDetailModelFragment newInstance(Folder folder)
	{
		FolderDetailModelFragment fragment = new FolderDetailModelFragment();
		Bundle args = new Bundle();
		args.putParcelable("FolderKey", folder);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			folderDetailModelListener = (FolderDetailModelListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException (activity.toString() + " must implement FolderModelListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			folder = getArguments().getParcelable("FolderKey");
			folderName = getArguments().getString("FolderName");
			// With neither a folder nor a name there is nothing to load or match broadcasts
			// against, so the screen is closed.
			if (folder == null && TextUtils.isEmpty(folderName))
			{
				getActivity().finish();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//clear out any existing recipes
		if (recipes != null)
		{
			// RetrievedFolder appends to recipes and only starts a search when the list is empty,
			// so clearing it here stops the reload from duplicating rows.
			recipes.clear();
		}
		registerForMyRecipeEvents();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume on the same application context.
		MiteFenApplication.getINSTANCE().unregisterReceiver(folderChangesReceiver);
	}

	public final void updateFolder(Folder folder)
	{
		// A null folder is ignored, so the current folder and the listener are left unchanged.
		if (folder == null)
		{
			return;
		}
		this.folder = folder;

		if (folderDetailModelListener != null)
		{
			folderDetailModelListener.onFolderUpdated(folder);
		}
	}

	public final BroadcastReceiver folderChangesReceiver = new BroadcastReceiver()
	{
		@Override
		@SuppressLint("SwitchIntDef")
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction() == null)
			{
				return;
			}

			Folder oldFolder;
			boolean actionSuccess;

			oldFolder = intent.getParcelableExtra("Folder");
			// Broadcasts are matched by folder name, so events for other folders are dropped
			// before any state changes.
			if (oldFolder == null || thisIsNotTheFolderYouAreLookingFor(oldFolder))
			{
				return;
			}

			actionSuccess = intent.getBooleanExtra("ActionStatus", false);
			// On a failed add or remove, the displayed list may no longer match the store, so it
			// is rebuilt. With a filter the filter query is rerun; otherwise recipes is dropped
			// and the whole folder is fetched again.
			if (!actionSuccess)
			{
				switch (intent.getAction())
				{
					case "AddedRecipesToFolder":
					case "RemovedRecipesFromFolder":
						if (appliedFilter != null)
						{
							rerunFilterQuery();
							break;
						}
						recipes = null;
						MyRecipesJobIntentService.startServiceToGetFolderForViewing(oldFolder.name);
						break;
					case "AllRecipesDownloadedForFolder":
						updateFolder(oldFolder);
						break;

				}
				return;
			}

			updateFolder(oldFolder);
			// The folder is updated first, so the override below sees the broadcast's download
			// state.
			notifyListenerOnFilterEnableChange(oldFolder.isDownloaded);

			switch (intent.getAction())
			{
				case "RemovedRecipesFromFolder":
					ArrayList<RecipeDetail> removedRecipes = intent.getParcelableArrayListExtra("RecipeDetails");
					if (removedRecipes != null)
					{
						if (FolderDetailModelFragment.this.removedRecipes == null)
						{
							FolderDetailModelFragment.this.removedRecipes = new ArrayList<>();
						}
						FolderDetailModelFragment.this.removedRecipes.addAll(removedRecipes);
					}

					// Only the final broadcast applies the gathered batch, so the screen updates
					// once per operation instead of once per batch.
					if (intent.getBooleanExtra("LastCall", false))
					{
						removedRecipes = FolderDetailModelFragment.this.removedRecipes;
						FolderDetailModelFragment.this.removedRecipes = null;
						if (searchRequest != null)
						{
							return;
						}

						removeRecipesFromList(removedRecipes);
					}
					break;

				case "AddedRecipesToFolder":
					ArrayList<RecipeDetail> addedRecipes = intent.getParcelableArrayListExtra("RecipeDetails");
					if (addedRecipes != null)
					{
						if (FolderDetailModelFragment.this.addedRecipes == null)
						{
							FolderDetailModelFragment.this.addedRecipes = new ArrayList<>();
						}
						FolderDetailModelFragment.this.addedRecipes.addAll(addedRecipes);
					}

					if (intent.getBooleanExtra("LastCall", false))
					{
						addedRecipes = FolderDetailModelFragment.this.addedRecipes;
						FolderDetailModelFragment.this.addedRecipes = null;
						// A null recipes list means nothing has loaded yet, so there is nothing to
						// merge into.
						if (recipes == null || searchRequest != null)
						{
							return;
						}

						if (addedRecipes == null || addedRecipes.isEmpty())
						{
							return;
						}

						for (RecipeDetail addedRecipe : addedRecipes)
						{
							// Recipes already shown are skipped, so a repeated broadcast does not
							// add duplicates.
							if (indexOfMatchingRecipe(recipes, addedRecipe) < 0)
							{
								recipes.add(addedRecipe);
							}
						}

						Log.e("RECIPES", ": " + recipes.size());
						Log.e("ADDED RECIPES", ": " + addedRecipes.size());

						// String.compareTo is case-sensitive, so "Zucchini" sorts before "apple".
						Collections.sort(recipes, new Comparator<RecipeInfo>()
						{
							@Override
							public int compare(RecipeInfo lhs, RecipeInfo rhs)
							{
								return lhs.getTitle().compareTo(rhs.getTitle());
							}
						});

						// Only a single add with no filter gets a targeted callback. For example,
						// adding "Beans" to [Apple, Carrot] reports index 1; larger or filtered
						// changes rerun the filter query.
						if (appliedFilter != null || addedRecipes.size() > 1)
						{
							rerunFilterQuery();
						}
						else
						{
							filteredRecipes = recipes;
							if (listener != null)
							{
								int index = filteredRecipes.indexOf(addedRecipes.get(0));
								if (index >= 0)
								{
									listener.onRecipeAdded(filteredRecipes, index);
								}
							}
						}
					}
					break;

				case "AllRecipesDownloadedForFolder":
					if (intent.getBooleanExtra("ActionStatus", false))
					{
						ArrayList<RecipeInfo> downloadedRecipes = intent.getParcelableArrayListExtra("RecipesInFolder");
						if (downloadedRecipes != null)
						{
							if (allDownloadedRecipes == null)
							{
								allDownloadedRecipes = new ArrayList<>();
							}
							Log.e("BEFORE ADD", ": " + allDownloadedRecipes.size());
							allDownloadedRecipes.addAll(downloadedRecipes);
							Log.e("AFTER ADD", ": " + allDownloadedRecipes.size());
						}

						if (intent.getBooleanExtra("LastCall", false))
						{
							// The gathered download becomes the full list, and clearing
							// searchRequest lets later updates edit it locally again.
							recipes = allDownloadedRecipes;
							searchRequest = null;
							rerunFilterQuery();
						}
					}
					break;

				case "RemovedFolder":
					if (folder != null)
					{
						folder = null;
					}
					// Listeners get the deletion and then an empty list, so the screen shows no
					// stale rows.
					recipes = null;
					if (folderDetailModelListener != null)
					{
						folderDetailModelListener.onFolderDeleted();
						folderDetailModelListener.onRecipesUpdated(new ArrayList<RecipeInfo>());
					}
					break;

				case "RetrievedFolder":
					// folder was replaced with the broadcast's folder at the top of the handler. A
					// downloaded folder sends its recipes in batches, and the filter runs once
					// they are all in.
					if (folder.isDownloaded)
					{
						ArrayList<RecipeInfo> downloadedRecipes = intent.getParcelableArrayListExtra("RecipesInFolder");
						if (downloadedRecipes != null)
						{
							if (recipes == null)
							{
								recipes = new ArrayList<>();
							}
							recipes.addAll(downloadedRecipes);
						}

						if (intent.getBooleanExtra("LastCall", false))
						{
							rerunFilterQuery();
							break;
						}
					}
					// A folder that is not downloaded, or that sent no recipes, is filled by a
					// paging server search. Its results come back to this fragment.
					if (recipes == null || recipes.isEmpty())
					{
						searchRequest = new FolderFilterablePagingRequest(oldFolder.name);
						searchRequest.setPriority(Request.Priority.IMMEDIATE);
						SearchFacade.getInstance().performRecipeSearch(searchRequest, FolderDetailModelFragment.this);
					}
					break;

				case "RecipeUpdated":
					// During a search the incoming results will already hold the updated recipe.
					if (searchRequest != null)
					{
						return;
					}

					RecipeDetail updatedRecipe = intent.getParcelableExtra("RecipeDetail");
					int index = indexOfMatchingRecipe(recipes, updatedRecipe);
					if (index < 0)
					{
						return;
					}
					recipes.set(index, updatedRecipe);

					// Re-sorting is needed because an updated title can move the recipe to a new
					// place in the list.
					Collections.sort(recipes, new Comparator<RecipeInfo>()
					{
						@Override
						public int compare(RecipeInfo lhs, RecipeInfo rhs)
						{
							return lhs.getTitle().compareTo(rhs.getTitle());
						}
					});

					if (appliedFilter != null)
					{
						index = indexOfMatchingRecipe(filteredRecipes, updatedRecipe);
						if (index < 0)
						{
							return;
						}
						filteredRecipes.set(index, updatedRecipe);
						Collections.sort(filteredRecipes, new Comparator<RecipeInfo>()
						{
							@Override
							public int compare(RecipeInfo lhs, RecipeInfo rhs)
							{
								return lhs.getTitle().compareTo(rhs.getTitle());
							}
						});
					}
					else
					{
						// With no filter, the displayed list and the full list are the same
						// object.
						filteredRecipes = recipes;
					}

					if (folderDetailModelListener != null)
					{
						// The index is looked up after sorting, so it gives the recipe's new
						// position.
						folderDetailModelListener.onRecipeUpdated(filteredRecipes, filteredRecipes.indexOf(updatedRecipe));
					}
					break;
			}
		}
	};

	@Override
	public boolean includeFolderFilters()
	{
		// The screen already shows one folder, so folder filters are not offered.
		return false;
	}

	@Override
	public void notifyListenerOnFilterEnableChange(boolean enabled)
	{
		// While the current folder is downloaded, requests to disable filtering are dropped;
		// enabling always passes through.
		if (folder != null && folder.isDownloaded && !enabled)
		{
			return;
		}
		super.notifyListenerOnFilterEnableChange(enabled);
	}

	public final void registerForMyRecipeEvents()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddedRecipesToFolder");
		intentFilter.addAction("RemovedRecipesFromFolder");
		intentFilter.addAction("AllRecipesDownloadedForFolder");
		intentFilter.addAction("RemovedFolder");
		intentFilter.addAction("RenamedFolder");
		intentFilter.addAction("RecipeUpdated");
		intentFilter.addAction("AllRecipesDownloadedForFolder");
		intentFilter.addAction("RetrievedFolder");
		// Registration comes before the fetch so that the RetrievedFolder reply is not missed;
		// RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts.
		ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), folderChangesReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		MyRecipesJobIntentService.startServiceToGetFolderForViewing(folder != null ? folder.name : folderName);
	}

	public final boolean thisIsNotTheFolderYouAreLookingFor(Folder oldFolder)
	{
		// The name match is case-sensitive. folderName stands in when no Folder object has arrived
		// yet.
		return oldFolder == null || oldFolder.name == null || !oldFolder.name.equals((folder != null ? folder.name : folderName));
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Every use of folderDetailModelListener checks for null, so events that arrive after
		// detach are dropped.
		folderDetailModelListener = null;
	}

	public void removeFromFolder(ArrayList<RecipeInfo> recipes)
	{
		if (recipes == null || recipes.isEmpty())
		{
			return;
		}

		// The rows are removed locally before the server request starts, so the screen updates at
		// once. A later failed broadcast rebuilds the list.
		this.modifiedRecipes = null;
		removeRecipesFromList(recipes);
		MyRecipesJobIntentService.startServiceToRemoveRecipeFromServerFolder(recipes, folder.name);
	}

	public boolean moveToFolder(ArrayList<RecipeInfo> recipes, String folder)
	{
		// Returns false when nothing is started: an invalid target name or no recipes. Returns
		// true once the move request is sent.
		if (folderNameIsInvalid(folder))
		{
			return false;
		}

		if (recipes == null || recipes.isEmpty())
		{
			return false;
		}

		removeRecipesFromList(recipes);
		MyRecipesJobIntentService.startServiceToMoveRecipes(recipes, this.folder, folder);
		return true;
	}

	public void moveToFolder(ArrayList<RecipeInfo> recipes, Folder folder)
	{
		// Moving to the current folder is ignored; ids are compared without regard to case.
		if (folder == null || folder.id.equalsIgnoreCase(this.folder.id) || recipes == null || recipes.isEmpty())
		{
			return;
		}

		removeRecipesFromList(recipes);
		MyRecipesJobIntentService.startServiceToMoveRecipes(recipes, this.folder, folder);
	}

	public void moveBackToFolder(ArrayList<RecipeInfo> recipes, Folder folder)
	{
		if (folder == null || folder.id.equalsIgnoreCase(this.folder.id) || recipes == null || recipes.isEmpty())
		{
			return;
		}

		// Moves recipes from the given folder into this one without touching the local lists.
		MyRecipesJobIntentService.startServiceToMoveRecipes(recipes, folder, this.folder);
	}

	public final void removeRecipesFromList(ArrayList<? extends RecipeInfo> data)
	{
		if (data == null || data.isEmpty())
		{
			return;
		}

		if (this.recipes == null)
		{
			return;
		}

		ArrayList<RecipeInfo> collectionWhereRecipeExists = appliedFilter != null ? filteredRecipes : recipes;
		// The index is taken before removal, from whichever list is displayed, and only for the
		// first item. Removing B from [A, B, C] reports index 1 and leaves [A, C].
		int index = indexOfMatchingRecipe(collectionWhereRecipeExists, data.get(0));

		recipes.removeAll(data);
		if (filteredRecipes != null)
		{
			filteredRecipes.removeAll(data);
		}

		// Removing several rows cannot be reported as one index, so the filter query is rerun
		// instead.
		if (data.size() > 1)
		{
			rerunFilterQuery();
		}
		else
		{
			if (index < 0)
			{
				return;
			}

			if (listener != null)
			{
				listener.onRecipeRemoved(filteredRecipes, index);
			}
		}
	}

	@Override
	public void onRecipesFilteredFromDatabase(ArrayList<RecipeInfo> filteredRecipes)
	{
		// Filtered results from the database replace the displayed list before listeners are told.
		this.filteredRecipes = filteredRecipes;
		notifyListenerOfRecipeChanges();
	}

	@Override
	public void refresh()
	{
		// A refresh is skipped while a search is set; its results will refresh the screen.
		if (searchRequest != null)
		{
			return;
		}
		if (folder == null)
		{
			notifyListenerOfRecipeChanges();
			return;
		}

		if (folder.isDownloaded)
		{
			this.modifiedRecipes = null;
			this.queriedRecipes = null;
			this.filteredRecipes = null;
			// The caches are cleared so that the download batches from the refresh start from an
			// empty list.
			this.allDownloadedRecipes = null;
			MyRecipesJobIntentService.startServiceToRefreshFolder(folder);
		}
		else
		{
			notifyListenerOfRecipeChanges();
		}
	}
}
