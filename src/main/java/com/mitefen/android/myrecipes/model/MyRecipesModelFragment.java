/*
 * Keeps an in-memory My Recipes list in step with the local database and, when needed, a server
 * search. On resume it registers a receiver for four broadcast actions. Unless a query is already
 * outstanding, it then asks MyRecipesJobIntentService for every stored RecipeDetail ordered by
 * title. Results may arrive over several broadcasts and are appended until the one flagged
 * LastCall. If the database reports it is not up to date and nothing is loaded, a paged
 * "myrecipes" search starts instead. Add and remove broadcasts patch recipes and filteredRecipes,
 * then report either the single changed position or a whole-list change to the listener.
 */
package com.mitefen.android.myrecipes.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyRecipesModelFragment extends FilterModelFragment {

    /**
     * Recipes from the latest add broadcast. The list is cleared and refilled on each such
     * broadcast and merged into recipes only once LastCall arrives.
     */
    public ArrayList<RecipeDetail> addedRecipes;
    /**
     * Recipes from the latest remove broadcast. The list is cleared and refilled on each such
     * broadcast and applied to the lists only when LastCall arrives.
     */
    public ArrayList<RecipeDetail> removedRecipes;

    /**
     * Set once the full database query has been started, so later resumes do not queue the same
     * query again; nothing in this class sets it back to false.
     */
    public boolean querying = false;

    public static MyRecipesModelFragment newInstance() {
        return new MyRecipesModelFragment();
    }

    public MyRecipesModelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits broadcast handling to the time the
        // fragment is resumed.
        registerForMyRecipeEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister broadcast listeners
        MiteFenApplication.getINSTANCE().unregisterReceiver(myRecipesBroadcastReceiver);
    }

    public final void registerForMyRecipeEvents() {
        // The first action doubles as the channel for query results. The receiver is registered on
        // the application context, the same context onPause unregisters it from.
        IntentFilter intentFilter = new IntentFilter("MyRecipesModelFragment");
        intentFilter.addAction("RemoveRecipesFromMyRecipes");
        intentFilter.addAction("AddedRecipesToMyRecipes");
        intentFilter.addAction("FoldersDownloaded");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), myRecipesBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Skipped while a query is outstanding, because results are appended to recipes and a
        // second query would fill it twice.
        if (!querying) {
            queryAllRecipes();
        }
    }


    public final void queryAllRecipes() {

        ArrayList<DatabaseQuery> queries = new ArrayList<>();
        DatabaseQuery databaseQuery;

        Log.e("registerForMyRecipeEven","-------------------------------->");

        // The tag is the same string the receiver checks with hasExtra, which is how query results
        // are told apart from other broadcasts on this action.
        databaseQuery = new DatabaseQuery.Builder(RecipeDetail.class)
                .withTag("MyRecipesQuery")
                .withRawSql("SELECT * FROM RecipeDetail ORDER BY Title ASC")
                .build();
        queries.add(databaseQuery);

        MyRecipesJobIntentService.startServiceToQueryDatabaseForAllRecipes(queries);
        querying = true;
    }

    // Remove recipes from current list of loaded recipes
    public void removeFromMyRecipes(ArrayList<RecipeInfo> recipesToRemove) {

        // Both lists are trimmed locally before the service is asked to delete the rows, so the
        // listener sees the change at once. removeAll matches by RecipeInfo equality, not by the
        // id lookup used elsewhere.
        if (this.recipes != null) {
            this.recipes.removeAll(recipesToRemove);
        }

        if (this.filteredRecipes != null) {
            this.filteredRecipes.removeAll((recipesToRemove));
        }

        notifyListenerOfRecipeChanges();

        // Remove recipes from db
        MyRecipesJobIntentService.startServiceToRemoveRecipeFromMyRecipes(recipesToRemove);
    }

    /**
     * Keeps the loaded recipe lists in sync with query results and with recipes added to or removed from My Recipes.
     */
    public final BroadcastReceiver myRecipesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without an action cannot be routed by the switch below.
            if (intent.getAction() == null) {
                return;
            }

            // Runs for every action, so add and remove broadcasts that lack the MyRecipesUpToDate
            // extra report false here.
            notifyListenerOnFilterEnableChange(intent.getBooleanExtra("MyRecipesUpToDate", false));

            switch (intent.getAction()) {

                case "FoldersDownloaded":
                    // Do nothing
                    break;

                case "MyRecipesModelFragment":

                    // Only broadcasts carrying the tagged query result are handled; other
                    // broadcasts on this action just reach the break.
                    if (intent.hasExtra("MyRecipesQuery")) {
                        if (intent.getBooleanExtra("MyRecipesUpToDate", false)) {

                            // Rows are appended rather than replaced because one query may be
                            // delivered across several broadcasts; LastCall marks the final part.
                            ArrayList<RecipeInfo> recipes = intent.getParcelableArrayListExtra("MyRecipesQuery");
                            if (recipes != null) {
                                if (MyRecipesModelFragment.this.recipes == null) {
                                    MyRecipesModelFragment.this.recipes = new ArrayList<>();
                                }
                                MyRecipesModelFragment.this.recipes.addAll(recipes);
                            }

                            final boolean isLastQuery = intent.getBooleanExtra("LastCall", false);
                            if (isLastQuery) {
                                // A null searchRequest is what the add and remove branches check
                                // before they merge changes into recipes.
                                MyRecipesModelFragment.this.searchRequest = null;
                                notifyListenerOfRecipeChanges();
                            }
                        } else {
                            // Here recipes is the fragment's field, because the local list is
                            // scoped to the branch above. A server search starts only while
                            // nothing has been loaded, at IMMEDIATE priority, and reports its
                            // results to this fragment.
                            if (recipes == null) {
                                searchRequest = new FilterablePagingRequest("myrecipes");
                                searchRequest.setPriority(Request.Priority.IMMEDIATE);
                                SearchFacade.getInstance().performRecipeSearch(searchRequest, MyRecipesModelFragment.this);
                            }
                        }
                    }
                    break;


                case "AddedRecipesToMyRecipes":
                    ArrayList<RecipeDetail> addedRecipesArray = intent.getParcelableArrayListExtra("RecipeDetails");
                    if (addedRecipesArray != null) {
                        if (addedRecipes == null) {
                            addedRecipes = new ArrayList<>();
                        } else {
                            addedRecipes.clear();
                        }

                        addedRecipes.addAll(addedRecipesArray);
                    }

                    // Changes are applied only with the last batch. While a search is pending or
                    // recipes is still null, the branch returns without merging, and addedRecipes
                    // keeps the batch until the next add broadcast clears it.
                    final boolean isLastAddedQuery = intent.getBooleanExtra("LastCall", false);
                    if (isLastAddedQuery) {
                        if (searchRequest != null || // if search request is not null, ie its currently searching data
                                recipes == null || // if recipes or addedRecipes is null then return
                                addedRecipes == null) {
                            return;
                        }

                        if (!addedRecipes.isEmpty()) {

                            recipes.addAll(addedRecipes);
                            // Re-sorting by title keeps the same order the database query produces
                            // with ORDER BY Title ASC.
                            Collections.sort(recipes, new Comparator<RecipeInfo>() {
                                @Override
                                public int compare(RecipeInfo lhs, RecipeInfo rhs) {
                                    return lhs.getTitle().compareTo(rhs.getTitle());
                                }
                            });

                            // The list is non-empty here, so the first path covers no filter and
                            // exactly one added recipe. The filtered view then becomes the same
                            // list object as recipes, and the listener gets the insert position:
                            // adding "Bread" to "Apple" and "Cake" reports position 1. Any other
                            // case rebuilds the filtered view through rerunFilterQuery.
                            if (appliedFilter == null && addedRecipes.size() <= 1) {
                                filteredRecipes = recipes;
                                int position = indexOfMatchingRecipe(addedRecipes.get(0));
                                // If the recipe is not found, the lists stay merged but no
                                // callback is sent.
                                if (position < 0) {
                                    break;
                                }

                                if (listener != null) {
                                    listener.onRecipeAdded(filteredRecipes, position);
                                }

                            } else {
                                rerunFilterQuery();
                            }
                        }
                    }

                    break;

                case "RemoveRecipesFromMyRecipes":

                    ArrayList<RecipeDetail> removedRecipesArray = intent.getParcelableArrayListExtra("RecipeDetails");
                    if (removedRecipesArray != null) {
                        if (removedRecipes == null) {
                            removedRecipes = new ArrayList<>();
                        } else {
                            removedRecipes.clear();
                        }
                        removedRecipes.addAll(intent.getParcelableArrayListExtra("RecipeDetails"));
                    }

                    final boolean isLastRemovedQuery = intent.getBooleanExtra("LastCall", false);
                    if (isLastRemovedQuery) {

                        if (searchRequest != null || // if search request is not null, ie its currently searching data
                                recipes == null ||
                                removedRecipes == null) {
                            return;
                        }

                        if (!removedRecipes.isEmpty()) {

                            // On a failed removal the lists are left as they are, and
                            // rerunFilterQuery refreshes the filtered view instead.
                            final boolean operationStatus = intent.getBooleanExtra("ActionStatus", false);
                            if (operationStatus) {

                                // A single removal that is found in the filtered list reports that
                                // position and returns early. With several removals, each one is
                                // removed and a single whole-list notification follows; removing
                                // three recipes, for example, never takes the early return. A
                                // single removal that is not found also ends in the whole-list
                                // notification.
                                for (RecipeDetail mRecipeDetail : removedRecipes) {
                                    int position = removeRecipeIfStillPresent(mRecipeDetail);
                                    if (removedRecipes.size() == 1 && position >= 0) {
                                        if (listener != null) {
                                            listener.onRecipeRemoved(filteredRecipes, position);
                                        }
                                        return;
                                    }
                                }

                                notifyListenerOfRecipeChanges();
                            } else {
                                rerunFilterQuery();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Remove a recipe from both the raw recipe list and the filtered list.
     *
     * @param recipeDetailToRemove the recipe detail to remove
     * @return -1 if the recipe was not found in either list; otherwise the index in the filtered list of the removed recipe
     */
    public final int removeRecipeIfStillPresent(RecipeDetail recipeDetailToRemove) {

        // Remove the recipe detail if it is still present within the list of unfiltered recipes
        // and present in the filtered list
        int matchingIndex = indexOfMatchingRecipe(recipes, recipeDetailToRemove);
        // The two-argument lookup searches recipes itself; if the recipe is already gone from
        // there, the filtered list is not touched either.
        if (matchingIndex < 0) {
            return -1;
        }

        recipes.remove(matchingIndex);

        // The single-argument lookup gives the index that is removed from filteredRecipes, and
        // that same index is what the add and remove branches report to the listener.
        matchingIndex = indexOfMatchingRecipe(recipeDetailToRemove);
        if (matchingIndex < 0) {
            return -1;
        }
        filteredRecipes.remove(matchingIndex);

        return matchingIndex;
    }

    @Override
    public boolean includeFolderFilters() {
        // Returning true makes folder filters apply to this list.
        return true;
    }

    @Override
    public void onRecipesFilteredFromDatabase(ArrayList<RecipeInfo> recipes) {
        // Filter results from the database replace the filtered view wholesale, and recipes is
        // left unchanged.
        filteredRecipes = recipes;
        notifyListenerOfRecipeChanges();
    }

    @Override
    public void refresh() {

        // The list is cleared rather than set to null. A later not-up-to-date query result
        // therefore does not start the server search, which runs only while recipes is null. The
        // filter stays disabled until a broadcast reports the data is up to date.
        if (this.recipes != null) {
            this.recipes.clear();
            this.filteredRecipes.clear();
            notifyListenerOfRecipeChanges();
            notifyListenerOnFilterEnableChange(false);
        }

        if (this.addedRecipes != null) {
            this.addedRecipes.clear();
        }

        if (this.removedRecipes != null) {
            this.removedRecipes.clear();
        }

        // Pending service work is cleared first, and only then is a fresh My Recipes sync
        // requested.
        MyRecipesJobIntentService.startServiceToClearQueue();
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
    }

}
