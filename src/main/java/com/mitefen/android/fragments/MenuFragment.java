/*
 * Shows one saved menu (title, star rating, description and its recipes) in two list views, a
 * single-column list and a dual-column list, and shows only one of them at a time depending on
 * screen size, orientation and sideBarMode. displayMenu copies the menu's recipes and lines into
 * fields and builds a MenuListAdapter over them; on tablets it also groups the lines into DayItem
 * objects for a MenuDualColumnAdapter. updateListOrientation then picks which list is visible. The
 * hosting activity is cast to SearchResults throughout, so this fragment only works inside it. All
 * views are looked up in onCreateView, so displayMenu, setResults and showError's dismiss handler
 * must run after the view exists. addToMyMenus toggles membership with a background task that
 * calls API and updates menu.isMyMenu on success.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.MenuDualColumnAdapter;
import com.mitefen.android.adapters.MenuListAdapter;
import com.mitefen.android.adapters.MergeAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.widgets.StarRatingView;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

	private boolean					pro;
	private View					footerView				= null;
	private int						search_count;
	private int						page_counter;
	private RecipeSearchParameters	searchParameters;
	private ArrayList<SavedMenuLine>		list_of_menulines;
	private ArrayList<Recipe>		list_of_recipes;
	/**
	 * These search tasks are not started anywhere here; they are only cancelled, when non-null, in
	 * onPause, onDetach and setResults.
	 */
	private ResultListFragment.SearchingForResults		searching_results;
	private ResultListFragment.MoreResults				searching_more_results;
	private MenuDualColumnAdapter	menu_duallist_adapter;
	private MenuListAdapter menu_list_adapter;
	private AlertDialog				mAlertDialog;
	private SearchResult			search_result;
	private View					loading_footer;
	private ListView				menuDoubleView;
	private ListView				menuSingleView;
	private MergeAdapter			merge_adapter;
	/**
	 * Set in onCreate; isPortrait is read again in updateListOrientation so that rotation is
	 * picked up.
	 */
	boolean							isPortrait;
	boolean							isTablet;
	/**
	 * Holds the latest add or remove task so onPause can cancel it; starting a new one replaces
	 * the reference without cancelling the old task.
	 */
	private AsyncTask<String, String, Boolean>	menuTask;
	/**
	 * The menu currently on screen, set by displayMenu and read by both background tasks.
	 */
	public SavedMenu				menu;
	private TextView 	menuTitle;
	private TextView	menuDescription;
	private StarRatingView starRating;

	private final int				MENU_DELETE				= 0;
	public boolean isOnMyMenus;
	private AdMarvelView 	adMarvelView;
	private View					adLayout;
	/**
	 * Must be set before onCreateView to get the side navigation bar; it also forces the
	 * single-column list and stops showError from popping back.
	 */
	public boolean sideBarMode = false;
	
	AdapterView.OnItemLongClickListener dragListener;
	
	/**
	 * Can be called before or after the view exists: the listener is stored and also applied in
	 * onCreateView, because menuSingleView is still null before that.
	 */
	public void setOnDragListener(AdapterView.OnItemLongClickListener listener){
		dragListener = listener;
		if (menuSingleView != null && dragListener != null)
			menuSingleView.setOnItemLongClickListener(dragListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pro = true;

		list_of_menulines = new ArrayList<SavedMenuLine>();
		list_of_recipes = new ArrayList<Recipe>();
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// The size bucket is masked out of screenLayout; only the large and xlarge buckets count
		// as a tablet, so normal-size phones in landscape are not tablets.
		int screenSize = getResources().getConfiguration().screenLayout &
			    Configuration.SCREENLAYOUT_SIZE_MASK;
		isTablet = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize ==Configuration.SCREENLAYOUT_SIZE_XLARGE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View myView = inflater.inflate(R.layout.menu_main, container, false);

		menuTitle = (TextView) myView.findViewById(R.id.menu_title);
		starRating = (StarRatingView) myView.findViewById(R.id.star_rating);
		menuDescription = (TextView) myView.findViewById(R.id.menu_description);
		menuDoubleView = (ListView)myView.findViewById(R.id.menu_dual_list);
		menuSingleView = (ListView)myView.findViewById(R.id.menu_single_list);

		loading_footer = myView.findViewById(R.id.loading_layout);
		TextView loading_text = (TextView) loading_footer.findViewById(R.id.footer_1);
		loading_text.setText(getString(R.string.loading_results_title));

		menuSingleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes straight into list_of_recipes, so adapter rows must follow
				// recipe order; rows past the end of the list and private recipes do nothing on
				// click.
				if (position < list_of_recipes.size() && !list_of_recipes.get(position).IsPrivate) {
					((SearchResults) getActivity()).startGetRecipe(list_of_recipes.get(position).RecipeID, position);
				}
			}
		});
		
		if (dragListener != null)
			menuSingleView.setOnItemLongClickListener(dragListener);
		
		// The navbar is inflated without a parent and then added to the side_navbar frame, which
		// is hidden until this point.
		if (sideBarMode) {
			FrameLayout navigation = (FrameLayout) myView.findViewById(R.id.side_navbar);
			
			View navbar = inflater.inflate(R.layout.resultlist_navigation, null);
			navigation.addView(navbar);
			
			navigation.setVisibility(View.VISIBLE);
			
			navigation.findViewById(R.id.sidebar_search).setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AdvancedSearch search = new AdvancedSearch();
					search.show(getFragmentManager(), "advanced_search");
				}
	    	});
				navigation.findViewById(R.id.sidebar_recent_raves).setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((SearchResults)getActivity()).startByType(RecipeSearchParameters.SearchGroup.RECENT_RAVES);
					}
	    	});
				navigation.findViewById(R.id.sidebar_favorites).setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((SearchResults)getActivity()).favesClicked();
					}
	    	});
				navigation.findViewById(R.id.sidebar_try_soon).setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((SearchResults)getActivity()).trySoonClicked();
					}
	    	});
				
		}
	
				// The paging counters reset every time the view is recreated.
				search_count = 0;
		page_counter = 1;

		adMarvelView = (AdMarvelView) myView.findViewById(R.id.search_result_ad);
		adLayout = myView.findViewById(R.id.ad_layout);

		return myView;
	}

	/**
	 * Does nothing until an adapter and both lists exist. The grid layout is used when the device
	 * is a tablet or in landscape and sideBarMode is off. For example, a phone in landscape shows
	 * the dual list in grid mode, while a phone in portrait, or any device in sidebar mode, shows
	 * the single list.
	 */
	public void updateListOrientation() {
		if (menu_list_adapter != null && menuDoubleView != null && menuSingleView != null) {
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			SharedPreferences mPreferences = getActivity().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
			PreferencesManager prefManager = new PreferencesManager();
			prefManager.getPreferences(mPreferences);
			if ((isTablet || !isPortrait) && !sideBarMode) {
				menu_list_adapter.setGridMode(true);
				menuDoubleView.setVisibility(View.VISIBLE);
				menuSingleView.setVisibility(View.GONE);
			} else {
				menu_list_adapter.setGridMode(false);
				menuDoubleView.setVisibility(View.GONE);
				menuSingleView.setVisibility(View.VISIBLE);
			}
			menu_list_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the list in place rather than replacing it, so an adapter that already holds this
	 * list sees it empty after the notify.
	 */
	private void clearRecipes() {
		if (list_of_recipes == null) {
			list_of_recipes = new ArrayList<Recipe>();
		} else {
			list_of_recipes.clear();
			if (menu_list_adapter != null) menu_list_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refresh the view (if necessary)
		SavedMenu activityMenu = ((SearchResults) getActivity()).getCurrentMenu();
		if (activityMenu != null) {
			displayMenu(activityMenu);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (searchParameters != null) {
			searchParameters.getType();
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * The close request is dropped in sideBarMode. Only one dialog is kept: a dialog that is still
	 * showing is dismissed before the new one is shown.
	 */
	public void showError(String title, String msg, Context context, boolean close) {
		close = close && !sideBarMode;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		final boolean finalClose = close;
		// Cancel dismisses the dialog, which also fires the dismiss listener below; when
		// finalClose is true the activity pops back to the menu.
		builder.setNegativeButton(getString(R.string.alert_negative_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (finalClose) {
					SearchResults parent = (SearchResults) getActivity();
					if (parent != null) parent.popBackToMenu();
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		alertDialog.show();
		mAlertDialog = alertDialog;
		// Without a close, dismissing resets the recipes to a new empty list and attaches a fresh
		// adapter, which leaves both lists empty.
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (!finalClose) {
					list_of_recipes = new ArrayList<Recipe>();
					menu_list_adapter = new MenuListAdapter(getActivity(),R.layout.menu_main_duallist_item, R.layout.menu_main_singlelist_item, list_of_recipes, list_of_menulines);
					menuDoubleView.setAdapter(menu_list_adapter);
					menuSingleView.setAdapter(menu_list_adapter);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (searching_results != null) {
			searching_results.cancel(true);
		}
		if (searching_more_results != null) {
			searching_more_results.cancel(true);
		}

		// Non-empty results and their parameters are handed to the activity's cache, so a later
		// setResults call can restore them together with a scroll position.
		if (list_of_recipes != null && list_of_recipes.size() > 0) {
			((SearchResults) getActivity()).cachedSearchResults = list_of_recipes;
		}
		if (searchParameters != null && list_of_recipes.size() > 0) {
			((SearchResults) getActivity()).cachedSearchParameters = searchParameters;
		}
		if (menuTask != null) menuTask.cancel(true);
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

	/**
	 * The given list object itself becomes list_of_recipes and backs a new adapter on both views.
	 * The position restores the scroll of each view before updateListOrientation chooses which one
	 * is visible.
	 */
	public void setResults(ArrayList<Recipe> cachedRecipes, RecipeSearchParameters cachedSearchParameters, int position, boolean disableFetching) {
		if (searching_results != null) {
			searching_results.cancel(true);
		}
		list_of_recipes = cachedRecipes;
		searchParameters = cachedSearchParameters;
		menu_list_adapter = new MenuListAdapter(getActivity(),R.layout.menu_main_duallist_item, R.layout.menu_main_singlelist_item, list_of_recipes, list_of_menulines);
		menuDoubleView.setAdapter(menu_list_adapter);
		menuSingleView.setAdapter(menu_list_adapter);
		menuSingleView.setSelectionFromTop(position, 0);
		menuDoubleView.setSelection(position);
		updateListOrientation();
		loading_footer.setVisibility(View.GONE);
	}

	/**
	 * True shows both the ad view and its container; false hides them without keeping their space.
	 */
	public void updateAdVisibility(boolean visibility) {
		if (adMarvelView != null) adMarvelView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		if (adLayout != null) adLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad view is destroyed along with the fragment, since it is created with the layout
		// and lives exactly as long.
		if (adMarvelView != null) adMarvelView.destroy();
	}

	/**
	 * New lists are created on every call, so adapters built earlier keep the old lists; a new
	 * MenuListAdapter is always attached here to replace them.
	 */
	public void displayMenu(SavedMenu menu) {
		this.menu = menu;
		list_of_recipes = new ArrayList<Recipe>();
		list_of_menulines = new ArrayList<SavedMenuLine>();
		menuTitle.setText(menu.Title);
		starRating.setRating(menu.TasteRating);
		menuDescription.setText(menu.Description);
		menu.RecipeObjects.size();
		if (menu != null) {
			for (int i = 0; i < menu.RecipeObjects.size(); i++) {
				Recipe recipe = menu.RecipeObjects.get(i);
				list_of_recipes.add(recipe);
			}
			for (int i = 0; i < menu.MenuLines.size(); i++) {
				SavedMenuLine menuLine = menu.MenuLines.get(i);
				list_of_menulines.add(menuLine);
			}
		}	
		
		menu_list_adapter = new MenuListAdapter(getActivity(),R.layout.menu_main_duallist_item, R.layout.menu_main_singlelist_item, list_of_recipes, list_of_menulines);
		// Each DayItem collects the recipes and the note lines for one day. The first group always
		// starts as day 1: if the first line is day 2, an empty day-1 group is added before the
		// day-2 group.
		if (isTablet) {
			// Group the menu lines by day for the dual-column layout
			ArrayList<DayItem> list_of_days = new ArrayList<MenuFragment.DayItem>();
			int daycount = 1;
			DayItem newDay = new DayItem();
			newDay.recipes = new ArrayList<Recipe>();
			newDay.notes = new ArrayList<SavedMenuLine>();
			newDay.setDay(daycount);
			
			// Recipe lookups start at runningIndexStart, which goes up by one per matched recipe
			// rather than jumping past the match. For recipes [A, B] and lines A then B, line A
			// matches at j=0 and the start becomes 1, so line B is searched from index 1. A recipe
			// line with no match from that point on is dropped.
			int runningIndexStart = 0;
			
			// Lines are assumed to be sorted by Day. Any line whose Day differs from daycount
			// closes the current group and opens the next one, numbered with that line's own Day.
			// For example, lines with Days 1, 1, 3 give groups 1 and 3.
			for (int i = 0; i < list_of_menulines.size(); i++) {
				if (list_of_menulines.get(i).Day == daycount) {
					
					if (list_of_menulines.get(i).IsRecipe) {
						int meal = list_of_menulines.get(i).Meal;
						int recipeId = list_of_menulines.get(i).RecipeID;
						for (int j = runningIndexStart; j < list_of_recipes.size(); j++) {
							if (list_of_recipes.get(j).RecipeID == recipeId) {
								// The matched recipe's Meal is overwritten with the meal from the
								// line, so the shared Recipe objects carry meal data into both
								// adapters.
								list_of_recipes.get(j).Meal = meal;
								newDay.recipes.add(list_of_recipes.get(j));
								runningIndexStart++;
								break;
							}
						}
					} else {
						newDay.notes.add(list_of_menulines.get(i));
					}
					
				} else {
					
					list_of_days.add(newDay);
					
					daycount = list_of_menulines.get(i).Day;
					newDay = new DayItem();
					newDay.recipes = new ArrayList<Recipe>();
					newDay.notes = new ArrayList<SavedMenuLine>();
					newDay.setDay(daycount);
					
					if (list_of_menulines.get(i).IsRecipe) {
						int meal = list_of_menulines.get(i).Meal;
						int recipeId = list_of_menulines.get(i).RecipeID;
						for (int j = runningIndexStart; j < list_of_recipes.size(); j++) {
							if (list_of_recipes.get(j).RecipeID == recipeId) {
								list_of_recipes.get(j).Meal = meal;
								newDay.recipes.add(list_of_recipes.get(j));
								runningIndexStart++;
								break;
							}
						}
					} else {
						newDay.notes.add(list_of_menulines.get(i));
					}
				}
			}
			
			
				
				// The last group is added after the loop, so even a menu with no lines gives one
				// empty day-1 item.
				list_of_days.add(newDay);
				
			menu_duallist_adapter = new MenuDualColumnAdapter(getActivity(),R.layout.menu_main_duallist_item,list_of_days);
		}
		// On a phone, menu_duallist_adapter is not rebuilt, so the dual list uses the list
		// adapter in grid mode.
		menuDoubleView.setAdapter(isTablet ? menu_duallist_adapter : menu_list_adapter);
		menuSingleView.setAdapter(menu_list_adapter);
		
		updateListOrientation();
		loading_footer.setVisibility(View.GONE);
		// Notified again after updateListOrientation, which only notifies when all views and the
		// adapter are present.
		menu_list_adapter.notifyDataSetChanged();
	}
	
	/**
	 * The task is chosen by the current isMyMenu flag. refreshMenu runs at once, before the
	 * background task has finished, so it can see the old state.
	 */
	public void addToMyMenus() {
		if (menu.isMyMenu) {
			menuTask = new RemoveFromMyMenusTask();
			menuTask.execute();
		} else {
			menuTask = new AddToMyMenusTask();
			menuTask.execute();
		}
		((SearchResults) getActivity()).refreshMenu();
	}
	
	/**
	 * Success is decided by whether the API response text contains a fixed phrase; isMyMenu is
	 * updated only on success, in onPostExecute on the UI thread.
	 */
	private class AddToMyMenusTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			String result = API.addToMyMenus(getActivity().getApplicationContext(), menu.ID);
			return (result.contains("Successfully added."));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(getActivity(), "Menu has been successfully added to My Menus!", Toast.LENGTH_LONG).show();
				menu.isMyMenu = true;
			} else {
				Toast.makeText(getActivity(), "An error occurred while adding to My Menus.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * One day's group for the dual-column adapter: recipes in line order, plus the non-recipe
	 * lines as notes. The fields are public and the accessors read and write them directly.
	 */
	public class DayItem{
		
	   public ArrayList<SavedMenuLine> getNotes() {
			return notes;
		}
		public void setNotes(ArrayList<SavedMenuLine> notes) {
			this.notes = notes;
		}
		public ArrayList<Recipe> getRecipes() {
			return recipes;
		}
		public void setRecipes(ArrayList<Recipe> recipes) {
			this.recipes = recipes;
		}
		public int getDay() {
			return day;
		}
		public void setDay(int day) {
			this.day = day;
		}
		public ArrayList<SavedMenuLine> notes;
	    public ArrayList<Recipe> recipes;
	    public int day;
	}
	
	/**
	 * Mirrors AddToMyMenusTask, using the delete endpoint and its own success phrase, and clears
	 * isMyMenu only when that phrase is found.
	 */
	private class RemoveFromMyMenusTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			String result = API.removeFromMyMenus(getActivity().getApplicationContext(), menu.ID);
			return (result.contains("Successfully deleted"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(getActivity(), "Menu has been successfully removed from My Menus!", Toast.LENGTH_LONG).show();
				menu.isMyMenu = false;
			} else {
				Toast.makeText(getActivity(), "An error occurred while removing from My Menus.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
