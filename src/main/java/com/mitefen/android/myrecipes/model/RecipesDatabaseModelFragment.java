/*
 * Holds the list of downloaded recipes (IsDownloaded = 1) read from the local database and pushes
 * it to the hosting activity, which must implement MyRecipesDatabaseModelListener. On each resume
 * it registers a receiver for four actions, empties the list and asks MyRecipesJobIntentService
 * for those rows ordered by title. Results are appended across broadcasts and reported once
 * LastCall arrives. Add, remove and update broadcasts then patch the list by recipe id and report
 * the whole list again. The receiver is unregistered on pause, so changes made while paused are
 * picked up only by the requery on the next resume.
 */
package com.mitefen.android.myrecipes.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link RecipesDatabaseModelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecipesDatabaseModelFragment extends BaseFragment {

    /**
     * Set from the activity in onAttach and cleared in onDetach; every notification checks it for
     * null first.
     */
    public MyRecipesDatabaseModelListener listener;

    /**
     * Null until the first query result arrives; requestRecipes and the add, remove and update
     * handlers treat null as not loaded yet.
     */
    public ArrayList<RecipeDetail> recipes;
    /**
     * Batches accumulate across add broadcasts and are emptied only after they are merged into
     * recipes at LastCall.
     */
    public ArrayList<RecipeDetail> addedRecipes;
    /**
     * Batches accumulate across remove broadcasts and are emptied after the LastCall batch,
     * whether or not the removal succeeded.
     */
    public ArrayList<RecipeDetail> removedRecipes;

    public interface MyRecipesDatabaseModelListener {
        void onRecipesUpdated(ArrayList<RecipeDetail> recipes);
    }

    public RecipesDatabaseModelFragment() {
        // Required empty public constructor
    }

    public static RecipesDatabaseModelFragment newInstance() {
        return new RecipesDatabaseModelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at once if the host activity does not implement the listener, and the
            // exception is rethrown with a message naming the activity.
            listener = (MyRecipesDatabaseModelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyRecipesDatabaseModelListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Register to myrecipes event
        final IntentFilter intentFilter = new IntentFilter("QueryDatabase");
        intentFilter.addAction("RecipeUpdated");
        intentFilter.addAction("AddedRecipesToMyRecipes");
        intentFilter.addAction("RemoveRecipesFromMyRecipes");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), myRecipesBroadcastListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Start service to query database for my recipe list
        if (recipes != null) {
            // The list is cleared because query results are appended with addAll; without this
            // step each resume would add every row a second time.
            recipes.clear();
        }
        ArrayList<DatabaseQuery> queries = new ArrayList<>();

        // The tag is the extra name the receiver reads the returned rows from.
        DatabaseQuery databaseQuery = new DatabaseQuery.Builder(RecipeDetail.class)
                .withTag("MyRecipesListQuery")
                .withOrderBy("Title ASC")
                .withWhereClause("IsDownloaded = 1")
                .build();
        queries.add(databaseQuery);
        MyRecipesJobIntentService.startServiceToQueryDatabase(queries);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister to myrecipes event
        MiteFenApplication.getINSTANCE().unregisterReceiver(myRecipesBroadcastListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks do not reach an activity this fragment is no longer attached to.
        listener = null;
    }

    public final void notifyListenerOfRecipeChanges() {
        if (listener != null) {
            listener.onRecipesUpdated(recipes);
        }
    }

    /**
     * Check if a recipe with a matching ID is present in the recipe list.
     *
     * @param recipeToFind the recipe to check for a match
     * @return -1 if not found; the index within the recipe list if found
     */
    public final int indexOfMatchingRecipe(RecipeInfo recipeToFind) {

        // Find the given recipe detail
        if (recipeToFind == null || recipes == null) {
            // A null target or an unloaded list gives -1, which every caller treats as not found.
            return -1;
        }

        // Look for the same recipe ID
        for (int i = 0; i < recipes.size(); i++) {
            // Matching uses the id alone, so an updated copy of a recipe matches its old entry.
            // For example, ids [5, 9, 12] and a target with id 9 return 1.
            if (recipes.get(i).id == recipeToFind.id) {
                return i;
            }
        }

        return -1;
    }

    public void requestRecipes() {
        // Lets a host ask for the current list again; nothing is sent before the first query has
        // loaded, because recipes is still null then.
        if (recipes != null) {
            notifyListenerOfRecipeChanges();
        }
    }

    public final BroadcastReceiver myRecipesBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {
                return;
            }

            // Read once and used by the query and update branches; the remove branch reads the
            // same extra again.
            boolean operationStatus = intent.getBooleanExtra("ActionStatus", false);
            switch (intent.getAction()) {

                case "QueryDatabase":
                    // A failed query, or a broadcast without this tag, is ignored.
                    if (operationStatus && intent.hasExtra("MyRecipesListQuery")) {

                        ArrayList<RecipeDetail> recipes = intent.getParcelableArrayListExtra("MyRecipesListQuery");
                        if (recipes != null) {
                            if (RecipesDatabaseModelFragment.this.recipes == null) {
                                RecipesDatabaseModelFragment.this.recipes = new ArrayList<>();
                            }
                            RecipesDatabaseModelFragment.this.recipes.addAll(recipes);
                        }

                        final boolean isLastQuery = intent.getBooleanExtra("LastCall", false);
                        if (isLastQuery) {
                            notifyListenerOfRecipeChanges();
                        }
                    }
                    break;

                case "AddedRecipesToMyRecipes":
                    ArrayList<RecipeDetail> addedRecipesArray = intent.getParcelableArrayListExtra("RecipeDetails");
                    if (addedRecipesArray != null) {
                        if (addedRecipes == null) {
                            addedRecipes = new ArrayList<>();
                        }

                        addedRecipes.addAll(addedRecipesArray);
                    }

                    final boolean isLastAddQuery = intent.getBooleanExtra("LastCall", false);
                    // The merge waits for both the last batch and the initial load. If recipes is
                    // still null, the pending batches stay in addedRecipes for a later LastCall.
                    if (isLastAddQuery) {
                        if (recipes == null) {
                            return;
                        }

                        if (addedRecipes != null && !addedRecipes.isEmpty()) {

                            recipes.addAll(addedRecipes);
                            addedRecipes.clear();
                            // Re-sorted by title to match the Title ASC order of the initial
                            // query.
                            Collections.sort(recipes, new Comparator<RecipeInfo>() {
                                @Override
                                public int compare(RecipeInfo lhs, RecipeInfo rhs) {
                                    return lhs.getTitle().compareTo(rhs.getTitle());
                                }
                            });

                            notifyListenerOfRecipeChanges();
                        }
                    }

                    break;

                case "RemoveRecipesFromMyRecipes":

                    ArrayList<RecipeDetail> removedRecipesArray = intent.getParcelableArrayListExtra("RecipeDetails");
                    if (removedRecipesArray != null) {
                        if (removedRecipes == null) {
                            removedRecipes = new ArrayList<>();
                        }
                        removedRecipes.addAll(intent.getParcelableArrayListExtra("RecipeDetails"));
                    }

                    final boolean isLastRemoveQuery = intent.getBooleanExtra("LastCall", false);
                    if (isLastRemoveQuery) {

                        if (recipes == null) {
                            return;
                        }

                        if (removedRecipes != null && !removedRecipes.isEmpty()) {

                            final boolean operationStatusTwo = intent.getBooleanExtra("ActionStatus", false);
                            // On failure nothing is removed, but the batch is still discarded
                            // below.
                            if (operationStatusTwo) {

                                for (RecipeDetail mRecipeDetail : removedRecipes) {
                                    // Each recipe is looked up afresh because earlier removals
                                    // shift the indices.
                                    int matchingIndex = indexOfMatchingRecipe(mRecipeDetail);
                                    if (matchingIndex >= 0) {
                                        recipes.remove(matchingIndex);
                                    }
                                }

                                notifyListenerOfRecipeChanges();
                            }
                            removedRecipes.clear();
                        }
                    }
                    break;

                case "RecipeUpdated":
                    RecipeDetail recipeDetail = intent.getParcelableExtra("RecipeDetail");
                    // The recipe is swapped in place by id. If it is not in the list, nothing is
                    // replaced, but the listener is still notified. A null recipes list yields
                    // index -1, so set is not reached in that case.
                    if (recipeDetail != null && operationStatus) {

                        int matchingIndex = indexOfMatchingRecipe(recipeDetail);
                        if (matchingIndex >= 0) {
                            recipes.set(matchingIndex, recipeDetail);
                        }
                        notifyListenerOfRecipeChanges();
                    }
                    break;
            }
        }
    };
}
