/*
 * Shows menu search results inside the SearchResults activity, which it casts getActivity() to for
 * navigation, analytics and caching. A caller either calls startSearchingForResults, which runs a
 * background task that fetches menus through one of two API calls chosen by search type, or calls
 * setResults with a cached list. Either way one paging adapter is installed on two ListViews, and
 * only one of them is visible for the current device size and orientation. The loading footer
 * stays visible until a search completes, and onResume uses that to restart an interrupted search.
 * onPause cancels the tasks and stores the list and parameters on the activity so setResults can
 * restore them later.
 */
package com.mitefen.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.adapters.EndlessMenuResultAdapter;
import com.mitefen.android.adapters.MenuSearchListAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Menu;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.MenuResultFactory;
import com.mitefen.android.utilities.Utils;

import java.util.ArrayList;

public class MenuResultListFragment extends Fragment {
	private MenuSearchListAdapter search_results_adapter;
	private MoreResults searching_more_results;
	/**
	 * Total result count reported by the server for the last completed initial search; MoreResults
	 * uses it to decide when the last page has been shown.
	 */
	private int search_count;
	/**
	 * Page number compared against search_count in MoreResults; it is reset to 1 each time the
	 * view is created.
	 */
	private int page_counter;
	/**
	 * The single list that backs the current adapter and that both click handlers and the context
	 * menu index into, so it must be replaced together with the adapter or changed in place.
	 */
	private ArrayList<Menu> list_of_menus;
	private SearchingForResults searching_results;
	private MenusResult search_result;
	/**
	 * Its visibility doubles as a flag: it is hidden only after an initial search finishes or
	 * cached results are set, and onResume restarts the search while it is still visible.
	 */
	private View loading_footer;
	private RecipeSearchParameters searchParameters;
	private ListView searchGridView;
	private ListView searchListView;
	private AlertDialog mAlertDialog;
	private View footerView = null;
	boolean isPortrait;
	boolean isTablet;
	private int deviceWidth;
	private int deviceHeight;
	private boolean pro;
	private AdMarvelView adMarvelView;
	/**
	 * Must be assigned before onCreateView runs, since it is attached only there and only to the
	 * single-column list.
	 */
	AdapterView.OnItemLongClickListener dragListener;
	private final int MENU_DELETE = 0;
	/**
	 * Read in onCreateView to add the navigation bar, so it must be set before the view is
	 * created; it also forces the single-column list and stops error dialogs from leaving the
	 * screen.
	 */
	public boolean sideBarMode = false;
	
	private View adLayout;
	boolean isMyMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pro = true;
		list_of_menus = new ArrayList<Menu>();
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int layoutSize = getResources().getConfiguration().screenLayout;
		isTablet = (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceHeight = displaymetrics.heightPixels;
		deviceWidth = displaymetrics.widthPixels;
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
    	View myView = inflater.inflate(R.layout.search_menu_list, container, false);
    	
    	//the grid and list views; only one of them is shown at a time
    	searchGridView = (ListView)myView.findViewById(R.id.menu_list);
    	searchListView = (ListView)myView.findViewById(R.id.search_list);
    	
    	loading_footer = (View) myView.findViewById(R.id.loading_layout);
    	TextView loading_text = (TextView) loading_footer.findViewById(R.id.footer_1);
    	
    	loading_text.setText(getString(R.string.loading_results_title));

	    searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) 
				{
					//grabs menu id and launches menu detail action
					if (position < list_of_menus.size()) {
						SearchResults parent_activity = (SearchResults) getActivity();
						parent_activity.startGetMenu(list_of_menus.get(position).ID, position, isMyMenu);
					}
				}

		});
	    
	    searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) 
			{
				//grabs menu id and launches menu detail action
				if (position < list_of_menus.size()) {
					SearchResults parent_activity = (SearchResults) getActivity();
					parent_activity.startGetMenu(list_of_menus.get(position).ID, position, isMyMenu);
				}
			}

	    });

	    // A listener set after the view exists is not attached here.
	    if (dragListener != null) {
	    	searchListView.setOnItemLongClickListener(dragListener);
	    }
	    

	    // The sidebar buttons only forward to the activity or open the advanced search dialog; the
	    // fragment keeps no state for them.
	    if (sideBarMode) {
	    	FrameLayout navigation = (FrameLayout)myView.findViewById(R.id.side_navbar);
	    	View navbar = inflater.inflate(R.layout.resultlist_navigation, null);
	    	navigation.addView(navbar);
	    	navigation.setVisibility(View.VISIBLE);
	    	navigation.findViewById(R.id.sidebar_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdvancedSearch adSearch = new AdvancedSearch();
					adSearch.show(getFragmentManager(), "advanced_search");
				}
			});
	    	navigation.findViewById(R.id.sidebar_recent_raves).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchResults parent_activity = (SearchResults) getActivity();
					parent_activity.startByType(RecipeSearchParameters.SearchGroup.RECENT_RAVES);
					
				}
			});
	    	navigation.findViewById(R.id.sidebar_favorites).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchResults parent_activity = (SearchResults) getActivity();
					parent_activity.favesClicked();
					
				}
			});
	    	navigation.findViewById(R.id.sidebar_try_soon).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchResults parent_activity = (SearchResults) getActivity();
					parent_activity.trySoonClicked();
					
				}
			});
	    }
		
		search_count = 0;
		page_counter = 1;
		
	    adMarvelView = (AdMarvelView)myView.findViewById(R.id.search_result_ad);
	    adLayout = (View)myView.findViewById(R.id.ad_layout);
	   

		return myView;
    }
    
    public void updateListOrientation() {
    	// Does nothing until a search or setResults has installed an adapter and the view exists.
    	if (search_results_adapter != null && searchGridView != null && searchListView != null) {
    		isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	    	SharedPreferences mPreferences = this.getActivity().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
	    	
	    	PreferencesManager prefManager = new PreferencesManager();
	    	prefManager.getPreferences(mPreferences);
	    	// Phones in portrait and sidebar mode always use the single-column list. Everything
	    	// else uses the grid. Both views share one adapter (one row layout), so only the
	    	// visibility changes.
	    	if ((!isTablet && isPortrait) || sideBarMode) {
    			searchGridView.setVisibility(View.GONE);
    			searchListView.setVisibility(View.VISIBLE);
    		}
    		else {
    			searchGridView.setVisibility(View.VISIBLE);
    			searchListView.setVisibility(View.GONE);
    		}
	    	search_results_adapter.notifyDataSetChanged();
    	}
    }

	/**
	 * Blocking call made from the background tasks. The search type picks the API call, and
	 * isMyMenu records which one ran so that item clicks tell the activity whether the menu is the
	 * user's own. The page is reset before every fetch.
	 */
	public MenuResultFactory getSearchResults(RecipeSearchParameters searchParams) {
		searchParams.getMenuCategory();
		
		MenusResult list = null;
		if(searchParams.getType() == RecipeSearchParameters.SearchGroup.MENU){
			searchParams.resetPage();
			list = API.GetMenus(getActivity().getApplicationContext(), searchParams);
			isMyMenu = false;
		} else {
			searchParams.resetPage();
			list = API.GetMyMenus(getActivity().getApplicationContext(), searchParams);
			isMyMenu = true;
		}
        return new MenuResultFactory(list);
	}
	
	private void clearRecipes() {
		// Clears the existing list object, which is the one last handed to the adapter, and
		// notifies the adapter so that the shown rows empty right away rather than after the next
		// search.
		if (list_of_menus == null) {
			list_of_menus = new ArrayList<Menu>();
		}
		else {
			list_of_menus.clear();
			if (search_results_adapter != null) {
				search_results_adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void startSearchingForResults(RecipeSearchParameters searchParams, boolean clear, boolean pro) {
		this.searchParameters = searchParams;
		// Stored before the status check, so a call made while a search is running still changes
		// the parameters that the running task reads.
		this.pro = pro;
		
		if (clear) {
			clearRecipes();
		}
		// A new search starts only when no task exists yet or the stored one has not been
		// executed or has finished. A task that is running is left alone, so the call then only swaps
		// the parameters and maybe clears the list.
		if (searching_results == null || searching_results.getStatus() == AsyncTask.Status.PENDING || searching_results.getStatus() == AsyncTask.Status.FINISHED) {
			searching_results = (SearchingForResults) new SearchingForResults().execute();
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Runs the initial search again only when it never completed, for example because onPause
		// cancelled it and cancellation skips onPostExecute, and when no task is currently
		// running.
		if(loading_footer != null && loading_footer.getVisibility() == View.VISIBLE && (searching_results == null || searching_results.getStatus() == AsyncTask.Status.FINISHED || searching_results.getStatus() == AsyncTask.Status.PENDING)){
			(searching_results = (SearchingForResults) new SearchingForResults()).execute();
		}
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	if (searchParameters != null) {
			RecipeSearchParameters.SearchGroup type = searchParameters.getType();
	    	// Only favorites and try-soon results offer a delete option.
	    	if (type == RecipeSearchParameters.SearchGroup.FAVS || type == RecipeSearchParameters.SearchGroup.TRY_SOON) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				// Row 0 gets no menu and every other row maps to the item before it: info.position
				// 3 reads list_of_menus.get(2) for the header title.
				if (info.position != 0) {
					menu.setHeaderTitle(list_of_menus.get(info.position-1).Title);
					menu.add(0, MENU_DELETE, 0, getString(R.string.context_menu_option_delete,
							type == RecipeSearchParameters.SearchGroup.TRY_SOON ? getString(R.string.trysoon) : getString(R.string.fav)));
				}
			}
    	}
    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    public void showError(String title, String msg, Context context, final boolean close) {
    	// The dialog only leaves the screen when the caller asks for it and the fragment is not in
    	// sidebar mode, where popping back would remove the sidebar as well.
    	final boolean finalClose = !close ? false : (sideBarMode ? false : true);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(msg);
    	builder.setNegativeButton(getString(R.string.alert_negative_cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    			if (finalClose) {
    				SearchResults parent = (SearchResults)getActivity();
    				if (parent != null) {
    					parent.popBackToMenu();
    				}
    			}
    		}
    	});
		AlertDialog alertDialog = builder.create();
		// Only one dialog is kept on screen. Dismissing the old one also runs its own dismiss
		// listener, so a non-closing earlier dialog still resets the lists.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
    		mAlertDialog.dismiss();
    	}
		alertDialog.show();
        mAlertDialog = alertDialog;
    	mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// For dialogs that do not close the screen, dismissing them starts over with an
				// empty list and fresh adapters built with the current parameters, on both views.
				if (!finalClose) {
	        		list_of_menus = new ArrayList<Menu>();
	                search_results_adapter = new MenuSearchListAdapter(getActivity(), R.layout.item_menu_list, list_of_menus);
	                EndlessMenuResultAdapter endlessAdapter = new EndlessMenuResultAdapter(getActivity().getApplicationContext(), search_results_adapter, R.layout.loading_recipe, searchParameters);
	        		
	        		searchGridView.setAdapter(endlessAdapter);
	        		searchListView.setAdapter(endlessAdapter);
	        	}
			}
		});
    	
	}
	
	//Runs the initial menu search and fills the lists
    public class SearchingForResults extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute(){
        	// Runs on the UI thread before the fetch, so the temporary list and the fallback
        	// parameters exist before doInBackground reads them.
        	DebugLog.LOGD("Started search pre-execute");
        	tempListOfMenus = new ArrayList<Menu>();
        	
        	if (searchParameters == null) {
    			DebugLog.LOGI("Reset search parameters to prevent crash...");
    			searchParameters = new RecipeSearchParameters();
    		}

            super.onPreExecute();
        }
        /**
         * Filled off the UI thread and swapped in as list_of_menus only in onPostExecute, so the
         * shown list is never changed from the background thread.
         */
        private ArrayList<Menu> tempListOfMenus;
        @Override
        protected Boolean doInBackground(Void... params) {
        	MenuResultFactory resultConverter = getSearchResults(searchParameters);
        	search_result = resultConverter.getResultFactory();
        	// A null result or a null Results list both count as failure; an empty list counts as
        	// success and is reported as no results later.
        	if(search_result != null && search_result.Results != null){
            	for(int i=0;i<search_result.Results.size();i++){
            		tempListOfMenus.add(search_result.Results.get(i));
            	}
            	return true;
            }
        	return false;
        }

        @Override
        protected void onPostExecute(Boolean result) { 
        	// Returning here leaves the loading footer visible, so onResume will start the search
        	// again.
        	if (isDetached() || !isVisible() || isRemoving()) {
        		DebugLog.LOGD("cancelled a search due to detach/visibility/isremoving");
        		return;
        	}
        	// A failure is reported as a connection problem only when the device is offline; any
        	// other failure falls through to the generic API error.
        	if(!result && Utils.isOffline(getActivity())) {
        		showError(getActivity().getString(R.string.error_connection_failure), getActivity().getString(R.string.error_connection_more_search_result), getActivity(), true);
        	}
        	else if(result){
        		if (tempListOfMenus.size() == 0) {
        			showError((String)getActivity().getText(R.string.error_no_results), (String)getActivity().getText(R.string.error_no_results_msg_menu), getActivity(), true);
        			footerView = null;
        		}
        		else {
        			search_count = search_result.ResultCount;
        			// A new adapter is built around the new list rather than refilling the old
        			// one, and both views get the same paging adapter.
        			list_of_menus = tempListOfMenus;
	            	search_results_adapter = new MenuSearchListAdapter(getActivity(), R.layout.item_menu_list, list_of_menus);
	    			EndlessMenuResultAdapter endlessAdapter = new EndlessMenuResultAdapter(getActivity().getApplicationContext(), search_results_adapter, R.layout.loading_recipe, searchParameters);
	    			
	    			searchGridView.setAdapter(endlessAdapter);
	    			searchListView.setAdapter(endlessAdapter);
	    			
	    			((SearchResults)getActivity()).trackAnalytics("MenuList");
	    			
	    			updateListOrientation();
        		}
	        }
        	else {
        		showError(getActivity().getString(R.string.error_api_call_failed_title), getActivity().getString(R.string.error_api_call_failed), getActivity(), true);
        		((SearchResults)getActivity()).trackAnalytics("MenuList");
        	}
        	// Hidden in every path except the early return, which marks the initial search as done
        	// for onResume.
        	loading_footer.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    //Getting more results
    public class MoreResults extends AsyncTask<Void, Void, Boolean> {
  
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        ArrayList<Menu> tempMenus = new ArrayList<Menu>();
        @Override
        protected Boolean doInBackground(Void... params) {
        	// Uses the same fetch as the initial search, but only a null result counts as failure
        	// here.
        	MenuResultFactory resultConverter = getSearchResults(searchParameters);
        	search_result = resultConverter.getResultFactory();
        	if(search_result != null){
            	for(int i=0;i<search_result.Results.size();i++){
            		tempMenus.add(search_result.Results.get(i));
            	}
            	return true;
            }
        	return false;
        }

        @Override
        protected void onPostExecute(Boolean result) { 
        	
        	if(!result && Utils.isOffline(getActivity())) {
        		showError(getActivity().getString(R.string.error_connection_failure), getActivity().getString(R.string.error_connection_more_search_result), getActivity(), false);
        	}
        	else if(result){       		
        		// Floating division keeps partial pages: with 25 results the limit is 2.5, so the
        		// footer is removed from page 3 on, whereas integer division would give 2.
        		if (page_counter >= (search_count/10.0)){
	            	searchListView.removeFooterView(footerView);
	            }
	    		// Appends to the existing list in place, because the adapter was built on this
	    		// same list object.
	    		for(Menu info:tempMenus)
	    		{
	    			list_of_menus.add(info);
	    		}
	    		search_results_adapter.notifyDataSetChanged();
	        }
        	else {
        		// Errors while loading more results pass false, so dismissing the dialog resets
        		// the list instead of leaving the screen.
        		showError(getActivity().getString(R.string.error_api_call_failed_title), getActivity().getString(R.string.error_api_call_failed), getActivity(), false);
        	}
        	
            super.onPostExecute(result);
        }

    }
    

    @Override
	public void onPause(){
		super.onPause();
		if (searching_results != null) {
			// Cancelling with interrupt means onPostExecute is not called, so a stopped initial
			// search leaves the loading footer visible for onResume.
			searching_results.cancel(true);
		}
		if (searching_more_results != null) {
			searching_more_results.cancel(true);
		}
		//saves current listview and parameters if it has any results
		if (list_of_menus != null && list_of_menus.size() > 0) {
			((SearchResults) getActivity()).cachedMenuResults = list_of_menus;
		}
		if(searchParameters != null && list_of_menus.size() > 0){
			((SearchResults) getActivity()).cachedSearchParameters = searchParameters;
		}
	}
    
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

	public void setResults(ArrayList<Menu> cachedMenus,
			RecipeSearchParameters cachedSearchParameters, int position, boolean disableFetching) {
		// Stops a running initial search so its onPostExecute cannot replace the restored list and
		// adapter.
		if (searching_results != null) {
			searching_results.cancel(true);
		}
		// Needs the views from onCreateView, so it must be called after the view exists.
		list_of_menus = cachedMenus;
		searchParameters = cachedSearchParameters;
		search_results_adapter = new MenuSearchListAdapter(getActivity(), R.layout.item_menu_list, list_of_menus);
		EndlessMenuResultAdapter endlessAdapter = new EndlessMenuResultAdapter(getActivity().getApplicationContext(), search_results_adapter, R.layout.loading_recipe, searchParameters);
		// Lets the caller show a cached list without the paging adapter loading more pages.
		endlessAdapter.disableFetching = disableFetching;
		searchGridView.setAdapter(endlessAdapter);
		searchListView.setAdapter(endlessAdapter);
		
		// Both views are scrolled to the same position, since either one may be the visible one
		// after updateListOrientation.
		searchListView.setSelectionFromTop(position, 0);
		searchGridView.setSelection(position);
		updateListOrientation();
		// Hiding the footer here marks the results as loaded, so onResume will not start a new
		// search over them.
		loading_footer.setVisibility(View.GONE);
	}

	/**
	 * Only stores the parameters; no search starts until startSearchingForResults or onResume runs
	 * one.
	 */
	public void setSearchParameters(RecipeSearchParameters searchParams) {
		this.searchParameters = searchParams;
	}
	
	public void updateAdVisibility(boolean visibility) {
		// Both checks make this a no-op before onCreateView has found the ad views.
		if (adMarvelView != null) {
			adMarvelView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
		if (adLayout != null) {
			adLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adMarvelView != null) {
			// Releases the ad view when the fragment is destroyed rather than when its view goes.
			adMarvelView.destroy();
		}
	}
}
