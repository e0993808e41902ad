/*
 * Holds the model behind a recipe list screen: the unfiltered recipes built from paged search
 * results, an optional subset chosen by filters and read from the local Room database, and the
 * filter sections the user can pick from. Search pages come in through onSearchCompleted and
 * loadMoreRecipes, and filter choices go to filterMyRecipes, which queries the database and
 * broadcasts the rows back as a "QueryDatabase" intent. One BroadcastReceiver, registered in
 * onResume and unregistered in onPause, receives that intent together with folder and
 * recipe-change results from the background service, and turns them into FilterModelListener
 * callbacks on the host activity. Subclasses supply refresh, includeFolderFilters and
 * onRecipesFilteredFromDatabase.
 */
package com.mitefen.android.myrecipes.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.android.volley.Request;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.ArrayPredicate;
import com.mitefen.android.myrecipes.model.database.CategoryPredicate;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.myrecipes.model.database.FolderPredicate;
import com.mitefen.android.myrecipes.model.database.MyRecipes;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.myrecipes.model.database.Predicate;
import com.mitefen.android.myrecipes.model.filter.Filter;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.database.DatabaseUtils;
import com.mitefen.android.util.list.ListUtilKt;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.ui.Utils;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The host activity must implement FilterModelListener; onAttach throws otherwise.
 */
public abstract class FilterModelFragment extends BaseFragment implements SearchFacade.RecipeSearchRequestListener {

    /**
     * Unfiltered list: null until the first search page arrives, which becomes this list, and
     * later pages are appended to it.
     */
    public ArrayList<RecipeInfo> recipes;
    /**
     * While null, loadMoreRecipes does nothing and search results that arrive late are dropped;
     * rerunFilterQuery clears it when no filter is applied.
     */
    public FilterablePagingRequest searchRequest;
    /**
     * Reserved folders are collected across batched query broadcasts; getFilterSections resets
     * both folder lists to null before it queries again, so that new batches do not pile onto old
     * ones.
     */
    public ArrayList<Folder> reservedFolders;
    public ArrayList<Folder> nonReservedFolders;
    /**
     * The list the listener actually shows; it equals recipes whenever no filter applies, and is
     * taken from recipes lazily by notifyListenerOfRecipeChanges.
     */
    public ArrayList<RecipeInfo> filteredRecipes;
    /**
     * Changed only through notifyListenerOnFilterEnableChange; decides whether the listener gets
     * real filter sections or null or empty ones.
     */
    public boolean filtersEnabled = false;
    /**
     * Collects recipe details across the batches of one add or remove broadcast sequence until the
     * intent marked LastCall arrives, which takes the list and resets this field to null.
     */
    public ArrayList<RecipeDetail> modifiedRecipes;
    public FilterModelListener listener;
    @State
    public Predicate appliedFilter;
    /**
     * The course section comes first, followed by the reserved-folder and non-reserved-folder
     * sections once the folder query finishes.
     */
    @State
    ArrayList<Section<Filter>> filterSections;
    /**
     * Collects the rows of QueryDatabase broadcasts until a batch marked LastCall hands the whole
     * list to the subclass.
     */
    @State
    public ArrayList<RecipeInfo> queriedRecipes;

    @Override
    public void onSearchCompleted(String message, RecipeSearchResult results) {
        // A search that finishes after the request was cleared is ignored.
        if (this.searchRequest == null) {
            return;
        }
        // The first page replaces the null list outright; every later page is appended, which
        // keeps the paging order.
        if (this.recipes == null) {
            this.recipes = results.results;
        }
        else {
            // A later page with no results list leaves the data as it is and skips the listener
            // notification.
            if (results.results == null) {
                return;
            }
            this.recipes.addAll(results.results);
        }
        notifyListenerOfRecipeChanges();
    }

    /**
     * When no filtered list exists yet, the unfiltered one is used; if neither exists the method
     * returns, so the listener never receives null from here.
     */
    public void notifyListenerOfRecipeChanges() {
        if (filteredRecipes == null) {
            filteredRecipes = recipes;
            if (filteredRecipes == null) {
                return;
            }
        }
        if (listener != null) {
            listener.onRecipesUpdated(filteredRecipes);
        }
    }

    /**
     * Returning early on an unchanged state spares the listener duplicate callbacks. Enabling
     * filters also pushes the current sections, which may still be null before the first build;
     * disabling reports only the state change.
     */
    public void notifyListenerOnFilterEnableChange(boolean filtersEnabled) {
        if (this.filtersEnabled == filtersEnabled) {
            return;
        }

        this.filtersEnabled = filtersEnabled;

        if (listener != null) {
            listener.onFilterEnableStateChanged(this.filtersEnabled);
            if (this.filtersEnabled) {
                listener.onFiltersUpdated(filterSections);
            }
        }
    }

    @Override
    public void onSearchFailed(String message, int errorCode) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is what binds the activity as the listener; a wrong host type becomes a
            // ClassCastException whose message names the activity.
            listener = (FilterModelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FilterModelListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every listener call in this class checks for null, so broadcasts or search results that
        // arrive after detach are simply not reported.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Several actions arrive in batches. Each batch appends to an accumulator field, and only the
     * intent with LastCall=true reports to the listener, so an accumulator has to be null or empty
     * when a new sequence starts. Intents without an action are ignored.
     */
    public final BroadcastReceiver filterQueryBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            // A missing ActionStatus extra counts as failure, because the default is false.
            boolean actionStatus = intent.getBooleanExtra("ActionStatus", false);

            Folder folder = intent.getParcelableExtra("Folder");
            String errorMessage = intent.getStringExtra("MyRecipesErrorMessage");
            switch (intent.getAction()) {
                case "QueryDatabase":
                    // An intent without LastCall only accumulates rows, then falls through to the
                    // folder-tag check below, which does nothing when neither tag extra is
                    // present.
                    ArrayList<RecipeDetail> recipesDetail = intent.getParcelableArrayListExtra("FilterQuery");
                    if (recipesDetail != null) {
                        if(queriedRecipes == null) {
                            queriedRecipes = new ArrayList<>();
                        }
                        queriedRecipes.addAll(intent.getParcelableArrayListExtra("FilterQuery"));
                        if (intent.getBooleanExtra("LastCall", false)) {
                            Log.e("QUERIED RECIPES",": "+queriedRecipes.size());
                            if (queriedRecipes != null) {
                                for(int i =0; i<queriedRecipes.size();i++){
                                    Log.e("QUERIED RECIPE ID", ": " + queriedRecipes.get(i).id);
                                    Log.e("QUERIED RECIPE NAME", ": " + queriedRecipes.get(i).getTitle());
                                }
                                Timber.e("Database queried; new count for filter = %1$d; filters = %2$s", queriedRecipes.size(), ListUtilKt.stringifyList(queriedRecipes, ", "));

                                // The subclass decides how the complete result set is shown; the
                                // return skips the folder handling below.
                                onRecipesFilteredFromDatabase(queriedRecipes);
                                return;
                            }
                        }
                    }

                    // A QueryDatabase intent may instead carry the folder lists under the two tags
                    // requested by getFilterSections; each batch is appended to the matching
                    // folder field.
                    ArrayList<Section<Filter>> updatedFilterSections = new ArrayList<>();
                    if (intent.getParcelableArrayListExtra("ReservedFolderQueryTag") != null || intent.getParcelableArrayListExtra("NonReservedFolderQueryTag") != null) {
                        if (intent.getParcelableArrayListExtra("ReservedFolderQueryTag") != null) {
                            if(reservedFolders ==null){
                                reservedFolders=new ArrayList<>();
                            }
                            reservedFolders.addAll(intent.getParcelableArrayListExtra("ReservedFolderQueryTag"));
                        }
                        if (intent.getParcelableArrayListExtra("NonReservedFolderQueryTag") != null) {
                            if(nonReservedFolders == null){
                                nonReservedFolders = new ArrayList<>();
                            }
                            nonReservedFolders.addAll(intent.getParcelableArrayListExtra("NonReservedFolderQueryTag"));
                        }

                        // Sections are built only from the tags present on the final intent, using
                        // the folders gathered over all batches; passing null to addFilterSection
                        // starts the list from the base course section.
                        if (intent.getBooleanExtra("LastCall", false)) {
                            if (intent.getParcelableArrayListExtra("ReservedFolderQueryTag") != null) {
                                updatedFilterSections = addFilterSection(null, reservedFolders, getString(R.string.filter_by_type));
                            }
                            if (intent.getParcelableArrayListExtra("NonReservedFolderQueryTag") != null) {
                                updatedFilterSections = addFilterSection(updatedFilterSections, nonReservedFolders, getString(R.string.filter_by_folder));
                            }

                            if (updatedFilterSections != null) {
                                filterSections = updatedFilterSections;

                                if (listener != null) {
                                    // filterSections is stored either way, so that later enabling
                                    // can push it; while filters are disabled the listener
                                    // receives null instead.
                                    listener.onFiltersUpdated(filtersEnabled ? filterSections : null);
                                }
                            }
                        }
                    }
                    break;

                // A successful batch adds its details to modifiedRecipes. On the last batch the
                // accumulator is handed off and the listener hears about the additions only when
                // there are some and the target folder is marked downloaded.
                case "AddedRecipesToFolder":

                    if (actionStatus) {
                        ArrayList<RecipeDetail> recipeDetails = intent.getParcelableArrayListExtra("RecipeDetails");
                        if (recipeDetails != null) {
                            if (modifiedRecipes == null) {
                                modifiedRecipes = new ArrayList<>();
                            }
                            modifiedRecipes.addAll(intent.getParcelableArrayListExtra("RecipeDetails"));
                        }
                        if (intent.getBooleanExtra("LastCall", false)) {
                            ArrayList<RecipeDetail> addedRecipes = modifiedRecipes;
                            // Resetting before the checks lets the next add sequence start empty,
                            // even when this sequence is dropped by the checks below.
                            modifiedRecipes = null;
                            if (addedRecipes == null || folder == null || addedRecipes.isEmpty()) {
                                return;
                            }

                            if (!folder.isDownloaded) {
                                return;
                            }

                            if (listener != null) {
                                listener.onRecipesAdded(folder, addedRecipes);
                            }
                            return;
                        }
                    }
                    // Reached whenever the last-batch branch above did not return; the message
                    // counts whatever modifiedRecipes holds at this point.
                    notifyListenerOfError(intent, folder, modifiedRecipes, R.string.add_recipes_client_error_failed, R.plurals.add_recipes_failed);

                    break;

                // Mirrors the add case: batches accumulate, and the last one reports the removals
                // only for a downloaded folder with a non-empty list.
                case "RemovedRecipesFromFolder":
                    if (actionStatus) {
                        ArrayList<RecipeDetail> recipeDetails = intent.getParcelableArrayListExtra("RecipeDetails");
                        if (recipeDetails != null) {

                            if (modifiedRecipes == null) {
                                modifiedRecipes = new ArrayList<>();
                            }
                            modifiedRecipes.addAll(intent.getParcelableArrayListExtra("RecipeDetails"));
                        }
                        if (intent.getBooleanExtra("LastCall", false)) {
                            ArrayList<RecipeDetail> removedRecipes = modifiedRecipes;
                            // Cleared before the guards, for the same reason as in the add case.
                            modifiedRecipes = null;
                            if (removedRecipes == null || folder == null || removedRecipes.isEmpty()) {
                                return;
                            }
                            if (folder.isDownloaded) {
                                if (listener != null) {
                                    listener.onRecipesRemoved(folder, removedRecipes);
                                }
                            }
                            return;
                        }
                    }
                    // Reached whenever the last-batch branch above did not return, and uses the
                    // remove-specific message resources.
                    notifyListenerOfError(intent, folder, modifiedRecipes, R.string.remove_recipes_client_error_failed, R.plurals.remove_recipes_failed);
                    break;

                case "RemovedFolder":
                case "AddedFolder":
                case "RenamedFolder":
                    // Any folder change rebuilds the filter sections from scratch, which
                    // re-queries the folders when includeFolderFilters is true.
                    getFilterSections();
                    break;

                case "AllRecipesDownloadedForFolder":
                    // Success is reported only when the intent names a folder.
                    if (actionStatus) {
                        if (listener != null) {
                            if (folder != null) {
                                listener.onFolderDownloaded(folder);
                            }
                        }
                    } else {
                        // Without a folder, a server message is wrapped in the client-error string
                        // and a missing message stays null. With a folder, a missing message is
                        // derived from MyRecipesErrorCode (0 when absent) for a single folder,
                        // then formatted with the folder name.
                        if (folder == null) {
                            if (errorMessage != null) {
                                errorMessage = getString(R.string.refresh_folder_client_error, errorMessage);
                            }
                        } else {
                            if (errorMessage == null) {
                                errorMessage = VolleyUtils.getErrorMessage(getContext(), intent.getIntExtra("MyRecipesErrorCode", 0), R.plurals.resource_folder, 1, true);
                            }
                            errorMessage = getString(R.string.refresh_folder_error, folder.name, errorMessage);
                        }
                        if (listener != null) {
                            listener.onError(errorMessage);
                        }
                    }
                    break;

                case "MovedRecipes":
                    Folder toFolder = intent.getParcelableExtra("ToFolder");
                    Folder fromFolder = intent.getParcelableExtra("FromFolder");
                    // This action is not batched: the field is overwritten with this intent's list
                    // instead of being appended to, and it is not reset afterwards.
                    modifiedRecipes = intent.getParcelableArrayListExtra("RecipeDetails");
                    if (actionStatus) {
                        if (listener != null && toFolder != null && fromFolder != null) {
                            listener.onRecipesMoved(toFolder, fromFolder, modifiedRecipes);
                        }
                    } else {
                        if (errorMessage == null) {
                            // The pluralised fallback message uses the recipe count, or 0 when the
                            // intent carried no list.
                            errorMessage = VolleyUtils.getErrorMessage(getContext(), intent.getIntExtra("MyRecipesErrorCode", 0), R.plurals.recipe, modifiedRecipes == null ? 0 : modifiedRecipes.size());
                        }
                        // The detailed plural message needs both folders and the list, with the
                        // count filling both the plural choice and the first format argument; for
                        // example 2 recipes moved from "A" to "B" give count 2, 2, "A", "B",
                        // message. Otherwise the generic client-error string wraps the message.
                        if (toFolder != null && fromFolder != null && modifiedRecipes != null) {
                            errorMessage = Utils.getQuantityString(getContext(), R.plurals.move_recipes_failed, modifiedRecipes.size(), modifiedRecipes.size(), fromFolder.name, toFolder.name, errorMessage);
                        } else {
                            errorMessage = getString(R.string.move_recipe_client_error_failed, errorMessage);
                        }
                        if (listener != null) {
                            listener.onError(errorMessage);
                        }
                    }
                    break;
                case "RecipeUpdated":
                    RecipeDetail recipeDetail = intent.getParcelableExtra("RecipeDetail");
                    if (recipeDetail != null) {
                        boolean success = intent.getBooleanExtra("ActionStatus", false);
                        if (success) {
                            // The index comes from indexOfMatchingRecipe, which searches
                            // filteredRecipes; the bounds check against recipes rejects the -1
                            // no-match result.
                            int indexFound = indexOfMatchingRecipe(recipeDetail);
                            if (indexFound >= 0 && indexFound < recipes.size()) {
                                recipes.set(indexFound, recipeDetail);
                            }
                            // Rerunning the stored filter refreshes the shown list after the
                            // change; with no filter it shows recipes directly.
                            rerunFilterQuery();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Receives all queried rows once the last QueryDatabase batch has arrived; the elements are
     * the RecipeDetail objects from the broadcasts.
     */
    public abstract void onRecipesFilteredFromDatabase(ArrayList<RecipeInfo> recipes);


    /**
     * When both the recipe list and the folder are known, a server message is wrapped in the
     * plural resource with the count and folder name; if no message came, one is derived from a
     * non-success MyRecipesErrorCode first. Otherwise a server message is wrapped in the
     * client-error string, and with no message at all the listener receives null.
     */
    public final void notifyListenerOfError(Intent intent,
                                       Folder folder,
                                       ArrayList<RecipeDetail> modifiedRecipes,
                                       int clientErrorStringResId,
                                       int errorStringResId) {
        String errorMessage = intent.getStringExtra("MyRecipesErrorMessage");
        if (modifiedRecipes != null && folder != null) {
            if (errorMessage == null) {
                int errorCode = intent.getIntExtra("MyRecipesErrorCode", 0);
                if (!VolleyUtils.isSuccessStatusCode(errorCode)) {
                    errorMessage = VolleyUtils.getErrorMessage(getContext(), errorCode, R.plurals.recipe, modifiedRecipes.size(), true);
                }
            }
            // Example: 3 recipes and folder "Desserts" pick the plural form for 3 and format with
            // 3, "Desserts" and the message, which may still be null for a success code.
            errorMessage = Utils.getQuantityString(getContext(), errorStringResId, modifiedRecipes.size(), modifiedRecipes.size(), folder.name, errorMessage);
        } else if (errorMessage != null) {
            errorMessage = getString(clientErrorStringResId, errorMessage);
        }
        if (listener != null) {
            listener.onError(errorMessage);
        }
    }

    /**
     * Searches the list the listener currently shows, not the unfiltered one.
     */
    public int indexOfMatchingRecipe(RecipeInfo recipeInfo) {
        return indexOfMatchingRecipe(filteredRecipes, recipeInfo);
    }

    /**
     * A linear scan comparing id fields with ==, returning the first match. It returns -1 when
     * either argument is null or no id matches.
     */
    public int indexOfMatchingRecipe(ArrayList<RecipeInfo> recipes, RecipeInfo recipeInfo) {
        if (recipeInfo != null && recipes != null) {
            for (int i = 0; i < recipes.size(); ++i) {
                if (recipes.get(i).id == recipeInfo.id) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // RecipeUpdated is registered here, so the rerun after an update goes through this
        // receiver too.
        IntentFilter intentFilter = new IntentFilter("QueryDatabase");
        intentFilter.addAction("AddedFolder");
        intentFilter.addAction("RecipeUpdated");
        intentFilter.addAction("RemovedFolder");
        intentFilter.addAction("RemovedRecipesFromFolder");
        intentFilter.addAction("AddedRecipesToFolder");
        intentFilter.addAction("MovedRecipes");
        intentFilter.addAction("RemovedFolder");
        intentFilter.addAction("AllRecipesDownloadedForFolder");
        intentFilter.addAction("RenamedFolder");
        // Registered on the application context as not exported, so broadcasts from other apps are
        // not received. Receiving stops in onPause, so batches sent while paused never reach the
        // accumulators.
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), filterQueryBroadcastListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sections restored through @State skip the rebuild and its folder query.
        if (filterSections == null) {
            getFilterSections();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers again.
        MiteFenApplication.getINSTANCE().unregisterReceiver(filterQueryBroadcastListener);
    }

    public void requestFilters() {
        // Does nothing until sections have been built; while filters are disabled it sends an
        // empty list instead of the sections.
        if (filterSections != null && listener != null) {
            listener.onFiltersUpdated(!filtersEnabled ? new ArrayList<>() : filterSections);
        }
    }

    public void requestRecipes() {
        notifyListenerOfRecipeChanges();
    }

    public abstract void refresh();

    /**
     * An empty filter list clears appliedFilter and shows the unfiltered recipes. Otherwise
     * getWhereClauseForFilters builds and stores appliedFilter, and the query runs synchronously
     * on the calling thread. Inside a FolderDetailModelFragment the query is also limited to that
     * folder's name.
     */
    public void filterMyRecipes(ArrayList<Filter> filters) {
        if (filters.isEmpty()) {
            appliedFilter=null;
            onFiltersRemoved();
            return;
        }
        // Clearing stops the new results from being appended to those of a previous query.
        if (queriedRecipes != null && !queriedRecipes.isEmpty()) {
            queriedRecipes.clear();
        }
        ArrayList<RecipeDetail> filteredRecipeDetailList = new ArrayList<>();
        List<MyRecipes> filteredMyRecipesList;
        if (this instanceof FolderDetailModelFragment) {
            FolderDetailModelFragment folderDetailModelFragment = (FolderDetailModelFragment) this;
            String rawQuery = folderDetailModelFragment.folder.name;
            // Escape single quotes for the SQL string literal
            if(rawQuery.contains("\'")){
                rawQuery=folderDetailModelFragment.folder.name.replace("\'","\'\'");
            }
            // GROUP BY RecipeDetail.id leaves one row per recipe even when the joins produce
            // several, and the rows are sorted by title.
            filteredMyRecipesList = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao()
                    .getMyRecipesByFilters(new SimpleSQLiteQuery("SELECT * FROM MyRecipes INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE " + getWhereClauseForFilters(filters)+ " AND MyRecipes.folderName = '"+rawQuery+"' GROUP BY RecipeDetail.id ORDER BY Title ASC"));
        }
        else {
            filteredMyRecipesList = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao()
                    .getMyRecipesByFilters(new SimpleSQLiteQuery("SELECT * FROM MyRecipes INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE " + getWhereClauseForFilters(filters)+ " GROUP BY RecipeDetail.id ORDER BY Title ASC"));
        }
        // Each row yields only a recipe id, so the full detail is loaded with one more DAO lookup
        // per row.
        for (int i = 0; i < filteredMyRecipesList.size(); i++) {
            filteredRecipeDetailList.add(MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById(filteredMyRecipesList.get(i).getRecipeId()));
        }
        Intent intent = new Intent();
        intent.setAction("QueryDatabase");
        // Setting the package restricts delivery to this app, which pairs with the non-exported
        // receiver registration.
        intent.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
        intent.putParcelableArrayListExtra("FilterQuery", filteredRecipeDetailList);
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    public final void onFiltersRemoved() {
        // Dropping the filtered list back to the unfiltered one makes the next notification show
        // everything.
        filteredRecipes = recipes;
        notifyListenerOfRecipeChanges();
    }

    public final ArrayList<Section<Filter>> getBaseFilterSection() {
        ArrayList<Section<Filter>> sections = new ArrayList<>();
        ArrayList<Filter> nutritionFilters = new ArrayList<>();
        // The loop starts at index 1, so the first array entry never becomes a filter; an array of
        // 5 entries gives 4 course filters.
        String[] courseVals = getResources().getStringArray(R.array.search_courses);

        for (int i = 1; i < courseVals.length; ++i) {
            String course = courseVals[i];

            Filter filter = new Filter(course, new CategoryPredicate(course));
            nutritionFilters.add(filter);
        }

        Section<Filter> section = new Section<>(getString(R.string.filter_by_course), nutritionFilters);
        sections.add(section);
        return sections;
    }

    public final void getFilterSections() {
        // The base course section is in place right away, so a folder query that never finishes
        // still leaves course filters.
        filterSections = getBaseFilterSection();
        if (includeFolderFilters()) {
            // Reset so that the folder batches of this query start from empty lists; the receiver
            // finishes the sections when the batch marked LastCall arrives.
            reservedFolders = null;
            nonReservedFolders = null;
            ArrayList<DatabaseQuery> databaseQueries = new ArrayList<>();
            databaseQueries.add(new DatabaseQuery.Builder(Folder.class).withWhereClause("IsReserved = 1").withTag("ReservedFolderQueryTag").build());
            databaseQueries.add(new DatabaseQuery.Builder(Folder.class).withWhereClause("IsReserved = 0").withTag("NonReservedFolderQueryTag").build());
            MyRecipesJobIntentService.startServiceToQueryDatabase(databaseQueries);
        }
        else {
            if (listener != null) {
                // Without folder filters the base section is final and is pushed at once.
                listener.onFiltersUpdated(filterSections);
            }
        }
    }

    public final void rerunFilterQuery() {
        // Reuses the SQL of the stored predicate, so the result matches the last user choice
        // without rebuilding it from Filter objects.
        if (appliedFilter != null) {
            Log.e("rerunFilterQuery", "-------------------------------->");
            List<MyRecipes> filteredMyRecipesList;
            ArrayList<RecipeDetail> modifiedRecipesList = new ArrayList<>();

            if (this instanceof FolderDetailModelFragment) {
                FolderDetailModelFragment folderDetailModelFragment = (FolderDetailModelFragment) this;
                String rawQuery = folderDetailModelFragment.folder.name;
                // Escape single quotes for the SQL string literal
                if(rawQuery.contains("\'")){
                    rawQuery=folderDetailModelFragment.folder.name.replace("\'","\'\'");
                }
                filteredMyRecipesList = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao()
                        .getMyRecipesByFilters(new SimpleSQLiteQuery("SELECT * FROM MyRecipes INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE " + appliedFilter.toSql() + " AND MyRecipes.folderName = '"+rawQuery+"' GROUP BY RecipeDetail.id ORDER BY Title ASC"));
            }
            else {
                filteredMyRecipesList = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao()
                        .getMyRecipesByFilters(new SimpleSQLiteQuery("SELECT * FROM MyRecipes INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE " + appliedFilter.toSql() + " GROUP BY RecipeDetail.id ORDER BY Title ASC"));
            }
            for (int i = 0; i < filteredMyRecipesList.size(); i++) {
                modifiedRecipesList.add(MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById(filteredMyRecipesList.get(i).getRecipeId()));
            }
            // Nulled, so the receiver starts a fresh list for these results.
            queriedRecipes=null;
            Intent intent = new Intent();
            intent.setAction("QueryDatabase");
            intent.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
            intent.putParcelableArrayListExtra("FilterQuery", modifiedRecipesList);
            MiteFenApplication.getINSTANCE().sendBroadcast(intent);
        }
        else{
            // With no filter the unfiltered list is shown directly. Dropping searchRequest stops
            // further paging and makes the receiver ignore late search pages.
            filteredRecipes = recipes;
            if(filteredRecipes!=null) {
                Log.e("FILTERED RECIPES" ,": "+filteredRecipes.size());
            }
            if (listener != null) {
                listener.onRecipesUpdated(filteredRecipes);
            }
            searchRequest = null;
        }
    }

    public abstract boolean includeFolderFilters();


    public String getWhereClauseForFilters(ArrayList<Filter> filters) {
        // Course predicates form one group and all other predicates form the folder group.
        ArrayList<Predicate> categoryPredicates = new ArrayList<>();
        ArrayList<Predicate> folderPredicates = new ArrayList<>();
        for (Filter filter : filters) {
            Predicate predicate = filter.getPredicate();
            if (predicate instanceof CategoryPredicate) {
                categoryPredicates.add(predicate);
            } else {
                folderPredicates.add(predicate);
            }
        }

        ArrayList<Predicate> filterPredicates = new ArrayList<>();
        // Each group is ORed internally and the groups are ANDed, so courses A and B plus folder F
        // mean in effect (A OR B) AND F.
        DatabaseUtils.aggregatePredicatesIntoSingleList(filterPredicates, categoryPredicates, "OR");
        DatabaseUtils.aggregatePredicatesIntoSingleList(filterPredicates, folderPredicates, "OR");

        // Storing here is a side effect that rerunFilterQuery depends on.
        appliedFilter = new ArrayPredicate(filterPredicates, "AND");

        return appliedFilter.toSql();
    }

    public boolean addToFolder(ArrayList<RecipeInfo> recipes, String folderName) {
        // The invalid case has already been reported to the listener; true only means the service
        // was started.
        if (folderNameIsInvalid(folderName)) {
            return false;
        }

        MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(recipes, folderName);
        return true;
    }

    public boolean folderNameIsInvalid(String folderName) {
        // A non-reserved folder name requires a pro account, reported with upgradeToPro=true.
        if (!Folder.isReserved(folderName) && !MiteFenAccountUtils.isProUser()) {
            if (listener != null) {
                listener.onFolderOperationError(folderName, getString(R.string.custom_folder_pro_required), true);
            }
            return true;
        } else {
            // validateName returns an error text; null or empty means the name is valid, and any
            // text is reported with upgradeToPro=false.
            String errorMessage = Folder.validateName(folderName);
            if (!TextUtils.isEmpty(errorMessage)) {
                if (listener != null) {
                    listener.onFolderOperationError(folderName, errorMessage, false);
                }
                return true;
            }
        }
        return false;
    }

    private ArrayList<Section<Filter>> addFilterSection(ArrayList<Section<Filter>> sections, ArrayList<Folder> folders, String filterTitle) {

        // Null folders return the sections unchanged, which may be null; null sections start from
        // the base course section.
        if (folders == null) {
            return sections;
        }
        if (sections == null) {
            sections = getBaseFilterSection();
        }

        ArrayList<Filter> filters = new ArrayList<>();
        for (Folder folder : folders) {
            // Each folder becomes one filter labelled with its name and matched by a
            // FolderPredicate.
            Filter filter = new Filter(folder.name, new FolderPredicate(folder));
            filters.add(filter);
        }
        Section<Filter> filterSection = new Section<>(filterTitle, filters);
        sections.add(filterSection);
        return sections;
    }

    public void addToFolder(ArrayList<RecipeInfo> recipes, Folder folder) {
        // Unlike the name-based overload, this one skips name and pro-account validation.
        MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(recipes, folder);
    }

    public void loadMoreRecipes() {
        // Advances the stored request by one page at immediate priority; the results come back
        // through onSearchCompleted and are appended.
        if (searchRequest != null) {
            searchRequest.nextPage();
            searchRequest.setPriority(Request.Priority.IMMEDIATE);
            SearchFacade.getInstance().performRecipeSearch(searchRequest, this);
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires. onFiltersUpdated can receive null
     * from the receiver or an empty list from requestFilters while filters are disabled, and
     * onError can receive null.
     */
    public interface FilterModelListener {
        void onFilterEnableStateChanged(boolean enable);

        void onFiltersUpdated(ArrayList<Section<Filter>> filters);

        void onRecipesUpdated(ArrayList<RecipeInfo> recipes);

        void onFolderDownloaded(Folder folder);

        void onRecipesRemoved(Folder folder, ArrayList<RecipeDetail> recipes);

        void onRecipeRemoved(ArrayList<RecipeInfo> recipes, int position);

        void onFolderOperationError(String folderName, String error, boolean upgradeToPro);

        void onRecipesAdded(Folder folder, ArrayList<RecipeDetail> recipes);

        void onRecipeAdded(ArrayList<RecipeInfo> recipes, int position);

        void onRecipesMoved(Folder toFolder, Folder fromFolder, ArrayList<RecipeDetail> recipes);

        void onError(String errorMessage);
    }

}
