/*
 * Shows recipe search results in one fragment that holds both a grid and a list, with a single
 * shared adapter, and picks which one is visible from screen size, orientation and side bar mode.
 * A search runs in SearchingForResults: the background step calls API.GetRecipeSearch through
 * ResultFactory, and the UI step swaps the results into list_of_recipes, wraps a SearchListAdapter
 * in an EndlessSearchResultAdapter and sets it on both views. onResume starts a search when the
 * list is empty. onPause cancels running tasks and copies the list and parameters into the hosting
 * SearchResults activity, which can later hand them back through setResults. Empty or failed
 * searches go through showError. Non-pro users get a banner ad that is rebuilt in
 * updateAdVisibility and reloaded every 15 seconds by a Timer, and collections can add a sponsor
 * or mini promo header above the list.
 */
package com.mitefen.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.EndlessSearchResultAdapter;
import com.mitefen.android.adapters.SearchListAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.ResultFactory;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted by SearchResults, because several handlers cast getActivity() to that class to
 * reach its cache fields, image loader and navigation callbacks.
 */
public class ResultListFragment extends Fragment {

    /**
     * Both views get the same EndlessSearchResultAdapter, and updateListOrientation shows exactly
     * one of them at a time.
     */
    private GridView searchGridView;
    private ListView searchListView;

    private MiteFenPreferences prefs;

    /**
     * Last response from either background task; it is written on the worker thread and read in
     * onPostExecute for ResultCount.
     */
    private SearchResult search_result;
    private RecipeSearchParameters searchParameters;
    private SearchListAdapter search_results_adapter;
    private SearchingForResults searching_results;
    private MoreResults searching_more_results;
    /**
     * search_count holds the server's ResultCount from the first page, and MoreResults compares
     * page_counter with search_count / 10, so a page is treated as ten results.
     */
    private int page_counter, search_count;
    /**
     * Backing list shared by reference with the adapter: it is replaced after a new search or a
     * restore, appended to by MoreResults, and may start with a MINI_PROMO placeholder on tablets.
     */
    private ArrayList<Recipe> list_of_recipes;
    /**
     * loading_footer is the loading message view, hidden once a search finishes or cached results
     * are set.
     */
    private View footerView = null, loading_footer;
    /**
     * Item id of the delete entry that onCreateContextMenu adds for favourites and try-soon lists.
     */
    private final int MENU_DELETE = 0;
    /**
     * isTablet comes from the large or xlarge screen layout size, and isPortrait is refreshed each
     * time updateListOrientation runs.
     */
    boolean isTablet, isPortrait;
    /**
     * Kept so a listener set before the view exists can still be attached in onCreateView.
     */
    AdapterView.OnItemLongClickListener dragListener;
    /**
     * Only one error dialog is kept; showError dismisses the previous one before showing the next.
     */
    private BODialogFragment mAlertDialog;
    /**
     * The list header currently added (sponsor or mini promo), or null; when it is set, list click
     * positions are shifted by one.
     */
    View header;

    /**
     * Banner ad view; updateAdVisibility destroys and replaces it on each rebuild.
     */
    private PublisherAdView DFPAdView;
    /**
     * Stays null for pro users, which turns updateAdVisibility into a no-op.
     */
    private LinearLayout DFPAdHolder;
    /**
     * Reloads the banner every 15 seconds; it is cancelled in onPause and when a new one is
     * scheduled.
     */
    private Timer DFPAdTimer;

    /**
     * Set to true whenever a recipe tap starts GetRecipe.
     */
    public boolean canReturn = false;
    /**
     * Forces list layout, adds the side navigation bar and stops showError from closing out to
     * SearchResults.
     */
    public boolean sideBarMode = false;

    /**
     * While true, onResume runs the search task directly instead of going through
     * startSearchingForResults; it is reset after a non-empty result.
     */
    public boolean loadResults = false;

    // mini promo header ad
    private PublisherAdView DFPMiniPromoHeaderView;

    /**
     * Can be called before or after the view exists: with a list present the listener is applied
     * now, otherwise onCreateView applies it.
     */
    public void setOnDragListener(AdapterView.OnItemLongClickListener dragListener) {
        this.dragListener = dragListener;
        if (searchListView != null && dragListener != null)
            searchListView.setOnItemLongClickListener(dragListener);
    }

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment;
     * searchParameters is then null until updateSearchParameters or setResults sets it.
     */
    public ResultListFragment() {
    }

    /**
     * The parameters are kept only in the field and not in an arguments Bundle, so a fragment
     * re-created by the framework starts with null parameters.
     */
    public ResultListFragment(RecipeSearchParameters parameters) {
        searchParameters = parameters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so that onResume and the click handlers can read its
        // size.
        list_of_recipes = new ArrayList<Recipe>();

        isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        int screenLayout = getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits; for example, a normal-size phone yields
        // SCREENLAYOUT_SIZE_NORMAL, which matches neither comparison, so isTablet is false.
        isTablet = (((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
        ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE));

        // load user prefs
        SharedPreferences mPreferences = getActivity().getSharedPreferences(
                "bigovenpreferences", Context.MODE_PRIVATE);
        // Preferences are read from the "bigovenpreferences" file and later passed to DFPHelper
        // for ad targeting.
        PreferencesManager prefManager = new PreferencesManager();
        prefs = prefManager.getPreferences(mPreferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout holds the grid, list, loading footer, side nav frame, ad holder and the
        // grid's sponsor header include.
        View myView = inflater.inflate(R.layout.search_recipes_list, container, false);

        searchGridView = (GridView) myView.findViewById(R.id.recipe_grid);
        searchListView = (ListView) myView.findViewById(R.id.search_list);

        loading_footer = myView.findViewById(R.id.loading_layout);
        TextView loading_text = (TextView)loading_footer.findViewById(R.id.footer_1);
        loading_text.setText(getString(R.string.loading_results_title));

        // The grid has no header views, so a position maps straight to a list index; positions at
        // or past the list size are ignored.
        searchGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (position < list_of_recipes.size()) {
                    // viewrecipe
                    GetRecipe getRecipeTask = new GetRecipe(
                            getActivity());
                    // GetRecipe is an AsyncTask that is given only the RecipeID of the tapped
                    // item.
                    getRecipeTask
                            .execute(list_of_recipes.get(position).RecipeID);
                    canReturn = true;
                }
            }

        });
        // ListView counts a header as position 0, so with a header present a tap at position 3
        // opens list_of_recipes.get(2).
        searchListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                GetRecipe getRecipeTask = new GetRecipe(
                        getActivity());
                // if no header, offset is 0 otherwise we clicked the first result
                // when trying to select the header
                if (header == null) {
                    if (position < list_of_recipes.size()) {
                        getRecipeTask
                                .execute(list_of_recipes.get(position).RecipeID);
                    }
                } else {
                    // Position 0 is the header itself, and positions past the end of the list are
                    // ignored.
                    if (position > 0 && position - 1 < list_of_recipes.size()) {
                        getRecipeTask
                                .execute(list_of_recipes.get(position - 1).RecipeID);
                    }
                }
                canReturn = true;
            }

        });

        // Applies a long-click listener that setOnDragListener stored before the view existed.
        if (dragListener != null) {
            searchListView.setOnItemLongClickListener(dragListener);
        }

        // Side bar mode keeps the list layout and only adds a navigation bar whose buttons call
        // back into the SearchResults activity.
        if (sideBarMode) {
            // not changing UI for side bar sliding effect except to add nav bar
            FrameLayout navigation = (FrameLayout) myView.findViewById(R.id.side_navbar);
            // Inflated without a parent and then added to the side_navbar frame, which is made
            // visible.
            View navbar = inflater.inflate(R.layout.resultlist_navigation, null);
            navigation.addView(navbar);
            navigation.setVisibility(View.VISIBLE);

            navigation.findViewById(R.id.sidebar_search).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is flagged as coming from the menu planner before it is shown.
                    AdvancedSearch dialog = new AdvancedSearch();
                    dialog.setFromMenuPlanner(true);
                    dialog.show(getFragmentManager(), "advanced_search");
                }
            });
            navigation.findViewById(R.id.sidebar_ive_posted).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchResults) getActivity()).ivePostedClicked(true);
                }
            });
            navigation.findViewById(R.id.sidebar_favorites).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchResults) getActivity()).favesClicked(true);
                }
            });
            navigation.findViewById(R.id.sidebar_try_soon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchResults) getActivity()).trySoonClicked(true);
                }
            });

            myView.requestLayout();
        }

        // Paging counters restart each time the view is created.
        search_count = 0;
        page_counter = 1;

        // The ad holder is looked up only for non-pro users, so pro users never get a banner view
        // added.
        if (!Utils.isPro(getActivity())) {
            DFPAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_adholder);
        }

        return myView;
    }

    /**
     * Phones in portrait and side bar mode get the list, while tablets and landscape phones get
     * the grid; for example, a phone rotated to landscape switches to the grid. It returns early
     * until a search has produced an adapter.
     */
    public void updateListOrientation() {
        if (search_results_adapter == null || searchGridView == null || searchListView == null) {
            return;
        }
        isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if ((!isTablet && isPortrait) || sideBarMode) {
            search_results_adapter.setGridMode(false);
            getView().findViewById(R.id.grid_layout).setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
        } else {
            search_results_adapter.setGridMode(true);
            getView().findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        }

        // Redraws the items so they use the layout that matches the new grid mode.
        search_results_adapter.notifyDataSetChanged();
    }

    /**
     * Called from doInBackground on a worker thread; it returns null once the fragment has no
     * activity, so callers must check for null before using the result.
     */
    public ResultFactory getSearchResults(RecipeSearchParameters searchParameters) {
        Activity myActivity = getActivity();
        if (myActivity != null)
            return new ResultFactory(
                    API.GetRecipeSearch(myActivity.getApplicationContext(), searchParameters));
        else
            return null;
    }

    /**
     * Clears the list in place rather than replacing it, so the adapter, which holds the same
     * list, shows it as empty after the notify.
     */
    private void clearRecipes() {
        if (list_of_recipes == null)
            list_of_recipes = new ArrayList<Recipe>();
        else {
            list_of_recipes.clear();
            if (search_results_adapter != null) {
                search_results_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * First-page search: the UI is prepared in onPreExecute, the request runs off the UI thread,
     * and the results are bound to the views in onPostExecute.
     */
    public class SearchingForResults extends AsyncTask<Void, Void, Boolean> {

        /**
         * Results are collected here off the UI thread and swapped into list_of_recipes only on
         * the UI thread.
         */
        private ArrayList<Recipe> tempListOfRecipes;

        @Override
        protected void onPreExecute() {
            // clear results
            clearRecipes();

            DebugLog.LOGD("Started search pre-execute");

            tempListOfRecipes = new ArrayList<Recipe>();

            // A search with null parameters, for example after re-creation through the no-argument
            // constructor, falls back to the recent raves group.
            if (searchParameters == null) {
                // problem, reset parameters to prevent crash
                DebugLog.LOGI("Reset search parameters to prevent crash...");
                searchParameters = new RecipeSearchParameters();
                searchParameters.setType(SearchGroup.RECENT_RAVES);
            }

            // Runs before onPostExecute installs the new adapter, so any list header is already in
            // place when the adapter is attached.
            setSponsorHeader();


            SearchGroup type = searchParameters.getType();
            if (type == SearchGroup.FAVS || type == SearchGroup.TRY_SOON || type == SearchGroup.MADE
                    || type == SearchGroup.POSTED) {
            } else if (type == SearchGroup.RECENT_RAVES) {
            } else if (type == SearchGroup.LEFTOVER) {

            } else {
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A cancelled task gets onCancelled instead of onPostExecute, so this null never
            // reaches the unboxing in onPostExecute.
            if (this.isCancelled()) { // getSearchResults requires live activity.
                return null;
            }

            Boolean results = false;
            // The result is true whenever the response and its Results list exist, even when the
            // list is empty; onPostExecute then reports "no results".
            ResultFactory resultConverter = getSearchResults(searchParameters);
            if (resultConverter != null) {
                search_result = resultConverter.getResultFactory();
                if (search_result != null && search_result.Results != null) {
                    for (int y = 0; y < search_result.Results.size(); y++) {
                        tempListOfRecipes.add(search_result.Results.get(y));
                    }
                    results = true;
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results that arrive after the fragment is detached, hidden or being removed are
            // dropped, and the loading footer is left unchanged.
            if (ResultListFragment.this.isDetached() || !ResultListFragment.this.isVisible()
                    || ResultListFragment.this.isRemoving())
            {
                DebugLog.LOGD("cancelled a search due to detach/visibility/isremoving");
                return;
            }

            // There are three outcomes: a failure while offline gives a connection error, a
            // success either reports no results or fills the views, and a failure while online
            // gives an API error. Both error cases close out.
            if (!result && Utils.isOffline(getActivity())) {
                showError(getActivity().getString(R.string.error_connection_failure),
                        getActivity().getString(R.string.error_connection_more_search_result),
                        getActivity(), true);
            } else if (result) {
                if (tempListOfRecipes.size() == 0) {
                    // this tells the alert dialog whether it should close out to the results activity
                    SearchGroup searchType = searchParameters.getType();
                    // Personal lists (favourites, made, posted, try soon) do not close out on an
                    // empty page, while every other search group does, unless the check below
                    // forces it.
                    boolean cancelOut = (!(searchType == SearchGroup.FAVS || searchType == SearchGroup.MADE || searchType == SearchGroup.POSTED || searchType == SearchGroup.TRY_SOON));

                    // always close out when there are no results at all
                    if (list_of_recipes.size() == 0) {
                        cancelOut = true;
                    }

                    // Each personal list has its own "no results" message, and any other group
                    // gets the generic one.
                    if (searchType == SearchGroup.FAVS) {
                        showError(
                                (String) getActivity().getText(R.string.error_no_results),
                                (String) getActivity().getText(R.string.error_no_results_msg_fav),
                                getActivity(), cancelOut);
                    } else if (searchType == SearchGroup.TRY_SOON) {
                        showError((String) getActivity().getText(R.string.error_no_results),
                                (String) getActivity()
                                        .getText(R.string.error_no_results_msg_trysoons),
                                getActivity(), cancelOut);
                    } else if (searchType == SearchGroup.MADE) {
                        showError((String) getActivity().getText(R.string.error_no_results),
                                (String) getActivity().getText(R.string.error_no_results_msg_made),
                                getActivity(), cancelOut);
                    } else if (searchType == SearchGroup.POSTED) {
                        showError((String) getActivity().getText(R.string.error_no_results),
                                (String) getActivity().getText(R.string.error_no_results_msg_posted),
                                getActivity(), cancelOut);
                    } else {
                        showError((String) getActivity().getText(R.string.error_no_results),
                                (String) getActivity().getText(R.string.error_no_results_msg),
                                getActivity(), cancelOut);
                    }
                    footerView = null;
                } else {
                    // Stores the server's total count, which MoreResults uses to decide when the
                    // last page has been reached.
                    search_count = search_result.ResultCount;
                    // The list is replaced by the freshly filled one, and the adapters built next
                    // wrap this new list.
                    list_of_recipes = tempListOfRecipes;

                    // add collection mini promo on tablets
                    RecipeCollection collection = searchParameters.collection;
                    // Tablets showing a collection get a placeholder Recipe titled MINI_PROMO at
                    // index 0. For example, a non-pro user with hasMiniPromo gets it, but a pro
                    // user is skipped when sponsorMiniPromo is set.
                    if (collection != null & Utils.isTablet(getActivity())) {
                        if (collection.hasMiniPromo) {
                            boolean needToInsertMiniPromo = true;

                            // if pro, only insert if we have no sponsor
                            if (Utils.isPro(getActivity())) {
                                if (collection.sponsorMiniPromo) {
                                    needToInsertMiniPromo = false;
                                }
                            }

                            if (needToInsertMiniPromo) {
                                final Recipe mockMiniPromoRecipe = new Recipe();
                                mockMiniPromoRecipe.Title = "MINI_PROMO";
                                list_of_recipes.add(0, mockMiniPromoRecipe);
                            }
                        }
                    }

                    // This adapter is given searchParameters, and the endless wrapper also
                    // receives them; the same wrapper goes to both views.
                    search_results_adapter = new SearchListAdapter(
                            getActivity(), R.layout.recipe_grid_item, R.layout.search_recipe_item,
                            list_of_recipes, false, searchParameters);
                    EndlessSearchResultAdapter endlessAdapter = new EndlessSearchResultAdapter(
                            getActivity().getApplicationContext(), search_results_adapter,
                            R.layout.recipe_grid_loading, R.layout.loading_recipe, searchParameters);
                    searchGridView.setAdapter(endlessAdapter);

                    searchListView.setAdapter(endlessAdapter);

                    SearchGroup searchType = searchParameters.getType();
                    if (!(searchType == SearchGroup.FAVS || searchType == SearchGroup.POSTED || searchType == SearchGroup.TRY_SOON)) {
                        if (searchType == SearchGroup.RECENT_RAVES) {

                        }
                    }

                    // Runs only after the adapter exists, because updateListOrientation returns
                    // early without one.
                    updateListOrientation();

                    // reset after loading results
                    loadResults = false;
                }
            } else {
                // API failure while online: the user is always sent back to the results activity,
                // except in side bar mode.
                showError(getActivity().getString(R.string.error_api_call_failed_title),
                        getActivity().getString(R.string.error_api_call_failed), getActivity(),
                        true);
                SearchGroup searchType = searchParameters.getType();
                if (searchType == SearchGroup.FAVS || searchType == SearchGroup.POSTED) {
                } else if (searchType == SearchGroup.TRY_SOON) {
                }
            }
            // Reached on every outcome that passed the visibility check, so the loading message
            // disappears even after an error.
            loading_footer.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches another page with the current searchParameters and appends it to the existing list
     * without rebuilding the adapter.
     */
    public class MoreResults extends AsyncTask<Void, Void, Boolean> {

        ArrayList<Recipe> tempRecipes = new ArrayList<Recipe>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean results = false;

            ResultFactory resultConverter = getSearchResults(searchParameters);
            // Any non-null response counts as success here, and all of its Results are copied.
            search_result = resultConverter.getResultFactory();
            if (search_result != null) {
                for (int y = 0; y < search_result.Results.size(); y++) {
                    tempRecipes.add(search_result.Results.get(y));
                }
                results = true;
            }
            return results;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Errors on later pages pass close=false, so the user stays on this screen.
            if (!result && Utils.isOffline(getActivity()))
                showError(getActivity().getString(R.string.error_connection_failure),
                        getActivity().getString(R.string.error_connection_more_search_result),
                        getActivity(), false);
            else if (result) {
                // The double cast avoids integer division: with search_count 45 the limit is 4.5,
                // so page 5 removes the footer but page 4 keeps it. With integer division, 45 / 10
                // would give 4, and page 4 would already count as the last page.
                if (page_counter >= ((double) search_count / 10)) {
                    searchListView.removeFooterView(footerView);
                }
                // Appends in place so that notifyDataSetChanged shows the new rows after the
                // existing ones.
                for (Recipe aSearch_result : tempRecipes) {
                    list_of_recipes.add(aSearch_result);
                }
                search_results_adapter.notifyDataSetChanged();
            } else
                showError(getActivity().getString(R.string.error_api_call_failed_title),
                        getActivity().getString(R.string.error_api_call_failed), getActivity(),
                        false);

            super.onPostExecute(result);
        }

    }

    // Return to the search results activity if close = true
    public void showError(String title, String msg, Context myContext, final boolean close) {

        // in side bar mode, never close out to the search results activity
        final boolean finalClose = close && !sideBarMode;

        // Dismisses any dialog already showing so that only one error is on screen at a time.
        if (mAlertDialog != null) mAlertDialog.dismiss();
        Resources res = getActivity().getResources();
        // The single button cancels the dialog and, when finalClose is true, finishes the current
        // activity and starts a new SearchResults activity.
        mAlertDialog = Dialogs.showDialog(getActivity(), title, msg, res.getString(R.string.alert_negative_cancel),
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (finalClose) {
                    Intent homeIntent = new Intent(getActivity(), SearchResults.class);
                    getActivity().finish();
                    startActivity(homeIntent);
                }

            }
            });

        // When the dialog is dismissed without closing out, both views are reset to a new empty
        // adapter, which drops any results shown before.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // when not closing out, dismissing the dialog leaves an empty list
                if (!finalClose) {
                    // reload a blank page
                    list_of_recipes = new ArrayList<Recipe>();
                    // Unlike onPostExecute, this adapter is built without the search parameters.
                    search_results_adapter = new SearchListAdapter(
                            getActivity(), R.layout.recipe_grid_item, R.layout.search_recipe_item,
                            list_of_recipes, false);
                    EndlessSearchResultAdapter endlessAdapter = new EndlessSearchResultAdapter(
                            getActivity().getApplicationContext(), search_results_adapter,
                            R.layout.recipe_grid_loading, R.layout.loading_recipe, searchParameters);
                    searchGridView.setAdapter(endlessAdapter);

                    searchListView.setAdapter(endlessAdapter);
                }
            }
        });

    }

    public RecipeSearchParameters getSearchParameters() {
        return searchParameters;
    }

    /**
     * Replaces the parameters and starts a new search with the list cleared first.
     */
    public void updateSearchParameters(RecipeSearchParameters params) {
        searchParameters = params;
        startSearchingForResults(params, true);
    }

    private void startSearchingForResults(RecipeSearchParameters params, boolean clear) {
        searchParameters = params;
        if (clear) {
            clearRecipes();
        }
        // The task is kept in a field so that onPause, onDetach and setResults can cancel it.
        searching_results = (SearchingForResults) new SearchingForResults().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty list on resume means nothing is shown yet, so a search is started.
        if (list_of_recipes.size() == 0) {
            // ok, so if we are resuming and there are no search results, start gathering them again
            // unless this is a cached searchResults
            if (searchParameters != null && !loadResults) {
                startSearchingForResults(searchParameters, true);
            } else {
                // This path covers null parameters and cached loads; onPreExecute substitutes
                // recent raves when the parameters are null.
                searching_results = (SearchingForResults) new SearchingForResults().execute();
            }
        }
        // add hook to refresh ad screen, if we are not pro
        if (Utils.isPro(getActivity())) {
            // Pro users get any existing banner hidden, and non-pro users get a newly built banner
            // on every resume.
            updateAdVisibility(false);
        } else {
            updateAdVisibility(true);
        }
    }

    /**
     * Offers a delete entry only for favourites and try-soon lists, and uses position - 1 because
     * the header takes position 0; a long press at position 1 titles the menu with the first
     * recipe.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (searchParameters != null) {
            SearchGroup type = searchParameters.getType();
            if (type == SearchGroup.FAVS || type == SearchGroup.TRY_SOON) {

                AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

                // position 0 is the header
                if (itemInfo.position != 0) {
                    menu.setHeaderTitle(list_of_recipes.get(itemInfo.position - 1).Title);
                    // The list name is put into the delete label's format string, for example the
                    // try-soon label for try-soon lists.
                    String name = type == SearchGroup.TRY_SOON ? getString(R.string.trysoon)
                            : getString(R.string.fav);
                    menu.add(0, MENU_DELETE, 0,
                            getString(R.string.context_menu_option_delete, name));

                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (searching_results != null) {
            // Stops pending searches so that none finishes while the fragment is paused.
            searching_results.cancel(true);
        }

        if (searching_more_results != null) {
            searching_more_results.cancel(true);
        }
        // The cache is written only when there are results, so an empty list never overwrites what
        // the activity already holds.
        if (list_of_recipes != null && list_of_recipes.size() > 0) {
            ((SearchResults) getActivity()).cachedSearchResults = list_of_recipes;
        }
        if (searchParameters != null && list_of_recipes.size() > 0) {
            ((SearchResults) getActivity()).cachedSearchParameters = searchParameters;
        }

        // Stops ad rotation while paused; onResume builds a new ad and schedules a new timer.
        if (DFPAdTimer != null) {
            DFPAdTimer.cancel();
        }
        if (DFPAdView != null) {
            DFPAdView.pause();
            // Empties the holder so that the child-count check in updateAdVisibility adds the next
            // ad view.
            DFPAdHolder.removeAllViews();
        }
    }

    /**
     * Cancels both tasks when the fragment leaves its activity, because their callbacks use
     * getActivity().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (searching_results != null) {
            searching_results.cancel(true);
        }

        if (searching_more_results != null) {
            searching_more_results.cancel(true);
        }
    }

    /**
     * Restores a cached list: it cancels any running first-page search, installs new adapters
     * around cachedList, passes disableFetching to the endless adapter and scrolls both views to
     * position.
     */
    public void setResults(ArrayList<Recipe> cachedList, RecipeSearchParameters searchParams, int position, boolean disableFetching) {
        // cancel active searches
        if (searching_results != null) {
            searching_results.cancel(true);
        }

        list_of_recipes = cachedList;
        searchParameters = searchParams;

        search_results_adapter = new SearchListAdapter(getActivity(),
                R.layout.recipe_grid_item, R.layout.search_recipe_item, list_of_recipes, false);
        EndlessSearchResultAdapter endlessAdapter = new EndlessSearchResultAdapter(
                getActivity().getApplicationContext(), search_results_adapter,
                R.layout.recipe_grid_loading, R.layout.loading_recipe, searchParameters);
        endlessAdapter.disableFetching = disableFetching;
        searchGridView.setAdapter(endlessAdapter);
        searchListView.setAdapter(endlessAdapter);
        // The list scrolls with setSelectionFromTop to put the row at the top edge, and the grid
        // uses plain setSelection.
        searchListView.setSelectionFromTop(position, 0);
        searchGridView.setSelection(position);

        // update list for their screen size
        updateListOrientation();

        // Cached results need no loading message, so the footer is hidden here as after a search.
        loading_footer.setVisibility(View.GONE);
    }

    /**
     * With true, the old banner is destroyed and a new one is built, sized, loaded and rotated.
     * For example, a 7-inch tablet on a leftovers search gets "/leftovers_leaderboard" at 320x50.
     * With false, any existing banner is only hidden.
     */
    public void updateAdVisibility(boolean visibility) {
        if (DFPAdHolder != null) {
            if (visibility) {
                if (DFPAdView != null) {
                    DFPAdHolder.removeView(DFPAdView);
                    DFPAdView.destroy();
                }
                DFPAdView = new PublisherAdView(getActivity());

                // set sizing/params
                if (Utils.isTablet(getActivity())) {
                    if (searchParameters != null) {
                        if (searchParameters.getType() == SearchGroup.LEFTOVER) {
                            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/leftovers_leaderboard"));
                            // Seven-inch tablets get a 320x50 banner instead of the leaderboard
                            // size, which is too wide for them.
                            if (Utils.is7inchTablet(getActivity().getApplicationContext(), getActivity())) {
                                DFPAdView.setAdSizes(new AdSize(320, 50));
                            } else {
                                DFPAdView.setAdSizes(AdSize.LEADERBOARD);
                            }
                        } else {
                            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/search_banner"));
                            if (Utils.is7inchTablet(getActivity().getApplicationContext(), getActivity())) {
                                DFPAdView.setAdSizes(new AdSize(320, 50));
                            } else {
                                DFPAdView.setAdSizes(AdSize.LEADERBOARD);
                            }
                        }
                    } else {
                        DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/search_banner"));
                        if (Utils.is7inchTablet(getActivity().getApplicationContext(), getActivity())) {
                            DFPAdView.setAdSizes(new AdSize(320, 50));
                        } else {
                            DFPAdView.setAdSizes(AdSize.LEADERBOARD);
                        }
                    }
                } else {
                    // for leftovers
                    if (searchParameters != null) {
                        if (searchParameters.getType() == SearchGroup.LEFTOVER) {
                            // Phones pick only the ad unit from the search type, and
                            // DFPHelper.getAdSize chooses the size below.
                            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/leftovers_banner"));
                        } else {
                            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/search_banner"));
                        }
                    } else {
                        DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/search_banner"));
                    }

                    // determine actual sizes for this device
                    DFPAdView.setAdSizes(DFPHelper.getAdSize(getActivity(), getActivity()));
                }

                // Targeting values from the search parameters, user preferences and collection
                // token travel to AdMob as network extras.
                Bundle targetingParams = DFPHelper.getTargetingParameters(getActivity(), null, searchParameters, prefs, searchParameters.getCollectionToken());
                // The view is added only when the holder is empty, because onPause and the removal
                // above leave it without children.
                if (DFPAdHolder.getChildCount() < 1) {
                    DFPAdHolder.addView(DFPAdView);
                }
                DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(targetingParams)).build());
                // Each new banner restarts the 15-second rotation timer.
                scheduleDFPTimer();

                DFPAdView.setVisibility(View.VISIBLE);
            } else {
                if (DFPAdView != null) {
                    DFPAdView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the fragment is destroyed.
        if (DFPAdView != null) {
            DFPAdView.destroy();
        }
    }

    private void setSponsorHeader() {
        // Runs only when the list has no header yet, so repeated searches don't stack headers.
        if (searchParameters != null && searchListView != null && searchListView.getHeaderViewsCount() <= 0) {

            RecipeCollection collection = searchParameters.collection;

            // Phones get the mini promo header when either flag is set; because && binds looser
            // than |, collection is still checked for null first.
            if (!Utils.isTablet(getActivity())) {

                // on phones, show the mini promo header when the collection has a mini promo
                // or a sponsor mini promo
                if (collection != null && collection.hasMiniPromo | collection.sponsorMiniPromo) {
                    setMiniPromoHeader();
                }

            } else { // tablets...

                // sponsored collections get a header on both the list and the grid
                if (!Utils.isPro(getActivity())) {
                    // IsSponsored is a Boolean object, so it is checked for null before it is
                    // unboxed.
                    if (collection != null && collection.IsSponsored != null
                            && collection.IsSponsored) {
                        setSponsorHeaderList(collection);
                        setSponsorHeaderGrid(collection);
                    } else {
                        // Without sponsorship, the grid's include is hidden and any list header is
                        // removed.
                        getView().findViewById(R.id.sponsor_header_include).setVisibility(View.GONE);
                        if (header != null) {
                            header.findViewById(R.id.layout_sponsor_header_content).setVisibility(View.GONE);
                            searchListView.removeHeaderView(header);
                        }
                    }
                } else {
                    getView().findViewById(R.id.sponsor_header_include).setVisibility(View.GONE);
                    if (header != null) {
                        header.findViewById(R.id.layout_sponsor_header_content).setVisibility(View.GONE);
                        searchListView.removeHeaderView(header);
                    }
                }
            }
        }
    }

    /**
     * A GridView has no header views, so the grid uses a sponsor block that is already in the
     * layout, made visible and filled with the same collection data.
     */
    private void setSponsorHeaderGrid(RecipeCollection collection) {
        View sponsorHeader = getView().findViewById(R.id.sponsor_header_include).findViewById(R.id.layout_sponsor_header);
        getView().findViewById(R.id.sponsor_header_include).setVisibility(View.VISIBLE);

        setSponsorHeaderView(collection, sponsorHeader);

    }

    /**
     * On phones, replaces the list's header with a mini promo ad. The adapter is detached first,
     * the header is added, and the next onPostExecute sets a new adapter.
     */
    public void setMiniPromoHeader() {
        // remove adapter, and headers
        searchListView.setAdapter(null);

        // add new header

        View sponsorHeader = LayoutInflater.from(getActivity()).inflate(R.layout.minipromo_item, null);

        RelativeLayout miniPromoLayout = (RelativeLayout) sponsorHeader.findViewById(R.id.sponsor_minipromo);

        DFPMiniPromoHeaderView = new PublisherAdView(getActivity());
        DFPMiniPromoHeaderView.setAdUnitId("/YOUR_NETWORK_CODE/app_adr_phone/mini_promo");
        // the ad size is in dp, so the layout size is multiplied by the device density
        float scale = getActivity().getResources().getDisplayMetrics().density;

        // Screens wider than 720 pixels get a 360x75 dp ad, and others get 320x75.
        int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
        int width = 320;
        int height = 75;
        if (widthPixels > 720) { // wider screens get a wider ad
            width = 360;
            height = 75;
        }
        DFPMiniPromoHeaderView.setAdSizes(new AdSize(width, height));

        // The dp size is turned into pixels; at density 2.0 and width 720, the 320x75 ad gets a
        // layout of 640x150 pixels.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) (width*scale), (int) (height*scale));
        miniPromoLayout.setLayoutParams(adParams);
        // The ad view is added only if the freshly inflated layout has no child yet.
        if (miniPromoLayout.getChildCount() < 1) {
                miniPromoLayout.addView(DFPMiniPromoHeaderView);
            }

        Bundle targetingParams = DFPHelper.getTargetingParameters(getActivity(), null,
                searchParameters, prefs, searchParameters.getCollectionToken());

        // remove ad if not fetched successfully from google - this way if there is no mini promo
        // for the collection, we won't end up with a big empty header
        DFPMiniPromoHeaderView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // On a failed load the header is removed and cleared, so list taps go back to
                // using the position directly.
                if (searchListView != null) {
                    searchListView.removeHeaderView(header);
                    header = null;
                }
            }
        });

        DFPMiniPromoHeaderView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(
                            new AdMobExtras(targetingParams)).build());

        // Recorded before it is added; both the click offset and the failure listener rely on this
        // field.
        header = sponsorHeader;
        searchListView.addHeaderView(sponsorHeader);
    }

    public void setSponsorHeaderList(RecipeCollection collection) {
        // remove adapter, and headers
        searchListView.setAdapter(null);

        // add new header
        View sponsorHeader = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_header, null);
        setSponsorHeaderView(collection, sponsorHeader);
        // Stored so that list clicks subtract one position and setSponsorHeader can remove it
        // later.
        header = sponsorHeader;
        searchListView.addHeaderView(sponsorHeader);

    }

    public void setSponsorHeaderView(final RecipeCollection collection, View sponsorHeader) {
        NetworkImageView image = (NetworkImageView) sponsorHeader.findViewById(R.id.sponsor_image);
        // The icon is loaded through the SearchResults activity's image loader, so this requires
        // that host.
        image.setImageUrl(collection.SponsorIconURL, ((SearchResults) getActivity()).getImageLoader());
        TextView text = (TextView) sponsorHeader.findViewById(R.id.sponsor_text);
        text.setText(collection.SponsorText);
        sponsorHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSite = new Intent();
                openSite.setAction(Intent.ACTION_VIEW);
                // Opens the sponsor's TargetURL with ACTION_VIEW in whatever app handles it.
                openSite.setData(Uri.parse(collection.TargetURL));
                try {
                    startActivity(openSite);
                } catch (ActivityNotFoundException e) {
                    // no activity on the device can open the link
                }
            }
        });

    }

    /**
     * Cancels any earlier timer so that only one rotation runs. The task starts on the Timer's own
     * thread and posts the ad load to the UI thread; if getActivity() is null by then, the
     * exception is caught and logged.
     */
    private void scheduleDFPTimer() {
        if (DFPAdTimer != null) {
            DFPAdTimer.cancel();
        }
        final TimerTask fifteenTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The load is skipped when no banner view exists.
                            if (DFPAdView != null) {
                                Bundle targetingParams = DFPHelper.getTargetingParameters(getActivity(), null,
                                        searchParameters, prefs, searchParameters.getCollectionToken());
                                DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(
                                        new AdMobExtras(targetingParams)).build());
                            }
                        }
                    });
                } catch (Exception e) {
                    DebugLog.LOGE("Error in DFP rotation", e);
                }
            }
        };
        DFPAdTimer = new Timer();
        // The first reload comes 15 seconds after scheduling, then one every 15 seconds.
        DFPAdTimer.schedule(fifteenTask, 15000, 15000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // refresh the ad after a configuration change
        if (Utils.isPro(getActivity())) {
            // The banner is rebuilt because its ad unit and size are chosen from the screen when
            // it is built.
            updateAdVisibility(false);
        } else {
            updateAdVisibility(true);
        }

    }
}
