/*
 * Shows the grocery list as an expandable list grouped under headers. A background task reads the
 * rows from the app database and hands the grouped map to the list adapter on the UI thread. Tabs
 * choose the grouping (department or first letter) or toggle in-store mode, which moves checked
 * items under one checked header. Tab clicks, database update callbacks and each resume all reload
 * through GetGroceryItems. A remove mode swaps in remove/cancel tabs and rebinds the adapter's
 * checkbox listener to flip a marked flag instead of the checked flag. Resume and pause start a
 * sync, and for non-pro users resume also builds two ad views that a timer reloads until pause
 * cancels it.
 */
package com.mitefen.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.adapters.GroceryListWithHeadersAdapter;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.dialogs.GroceryAddItem;
import com.mitefen.android.listeners.OnGroceryListUpdateListener;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class GroceryListFragment extends Fragment {
	
	private View check_store_mode;
	
	Button add_new_grocery_item;	
	EditText 	new_item,
				new_quantity,
				new_department;			
	
	/**
	 * Grouping passed to every GetGroceryItems run started here. Set from a tab's tag, restored or
	 * defaulted to DEPARTMENT in onActivityCreated, and saved in onSaveInstanceState.
	 */
	public orderMode currentMode;	
	/**
	 * Application-wide database taken in onCreate. It is the source of the list rows and the
	 * target of every checked, marked, edit and remove write made by this fragment.
	 */
	public GroceryListDBAdapter db_adapter;
	
	/**
	 * Loaded from resources in onCreateView and used as a map key. Loads that run after that point
	 * group checked items under this string.
	 */
	private String checkedTitle;
	/**
	 * Header used for items whose department or recipe id yields no header.
	 */
	private String otherTitle;
	
	/**
	 * Created in onCreate, which runs before onCreateView, so it already exists when it is
	 * attached to the list view.
	 */
	private GroceryListWithHeadersAdapter departmentAdapter;
	/**
	 * Header to items map for the list on screen. Each finished load replaces it, and
	 * generateEmailBody reads it.
	 */
	private HashMap<String, ArrayList<MyGroceryListItem>> groceryItemsByHeader;
	
	private ExpandableListView groceryListWithHeadersView;
	
	/**
	 * Only NAME and DEPARTMENT are attached to tabs here. RECIPE_NAME is reached only if
	 * currentMode is set to it some other way.
	 */
	public enum orderMode {
		DEPARTMENT,
		NAME, 
		RECIPE_NAME
	}
	
	private FrameLayout groceryListLayout;
	private View alphabetical, department, checklist, removeTab, cancelTab;
	private View removeCancelTabs, mainTabs;
	private LinearLayout groceryListEmpty;
	OnGroceryListUpdateListener groceryListUpdateListener;

	/**
	 * Toggled by the check-list tab and cleared when an ordering tab is chosen. While true,
	 * checked items are grouped under checkedTitle instead of their normal header.
	 */
	private boolean isInStoreMode;
	
	/**
	 * Read from the host activity in onCreateView. It decides whether ad holders are looked up and
	 * whether onResume builds ads.
	 */
	private boolean isPro;
	
	/**
	 * Bundle keys for the grouping mode and in-store flag kept across recreation.
	 */
	private static final class BundleKeys{
		public static String
			orderMode = "orderMode",
			isInStoreMode = "isInStoreMode";
	}
	
	private final int RESTRICT_GROCERY_LIST = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View myView = inflater.inflate(R.layout.grocery_list, container, false);
		groceryListWithHeadersView = (ExpandableListView) myView.findViewById(R.id.grocery_list_expandable_items);
		// Returning true consumes the click, so users cannot collapse a header. Each load expands
		// every group after updating the adapter.
		groceryListWithHeadersView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		groceryListEmpty = (LinearLayout) myView.findViewById(R.id.grocery_list_empty);
	     
		// Ordering tabs carry an orderMode tag and the check-list tab carries null. For example,
		// in DEPARTMENT mode a tap on check-list sets isInStoreMode to true and keeps DEPARTMENT,
		// so items stay grouped by department while checked ones move to the checked header. A
		// later tap on the alphabetical tab sets NAME and leaves in-store mode.
		View.OnClickListener onTabClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getTag() instanceof orderMode) {
					currentMode = (orderMode) v.getTag();
					isInStoreMode = false;
				} else {
					isInStoreMode = !isInStoreMode;
				}

				setTabs();
				
				refresh();
			}
		};
		
		alphabetical = (View) myView.findViewById(R.id.tab_alphabetical);
		alphabetical.setTag(orderMode.NAME);
		alphabetical.setOnClickListener(onTabClick);
				
		department = (View) myView.findViewById(R.id.tab_department);
		department.setTag(orderMode.DEPARTMENT);
		department.setOnClickListener(onTabClick);
		
		checklist = (View) myView.findViewById(R.id.tab_check_list);
		checklist.setTag(null);
		checklist.setOnClickListener(onTabClick);
		
		groceryListLayout = (FrameLayout) myView.findViewById(R.id.grocery_list_layout);
		
		groceryListWithHeadersView.setAdapter(departmentAdapter);
		
		checkedTitle = getString(R.string.title_checked);
		otherTitle = getString(R.string.title_other);

		removeCancelTabs = myView.findViewById(R.id.tabs_remove_cancel);
		mainTabs = myView.findViewById(R.id.tabs);
		
		removeTab = (View) myView.findViewById(R.id.tab_remove);
		removeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialogs.showGLRemoveItems(getActivity(), getFragmentManager(), true, false);
			}
		});
		
		cancelTab = (View) myView.findViewById(R.id.tab_cancel);
		// Leaves remove mode without deleting anything. displayMainTabs also clears every mark and
		// restores the checked-flag listener.
		cancelTab.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				removeCancelTabs.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ABOVE, R.id.dfp_adholder);
				lp.addRule(RelativeLayout.BELOW, R.id.tabs);
				groceryListLayout.setLayoutParams(lp);
				displayMainTabs();
				
			}
		});
		
		// The host activity must be a SearchResults, or this cast throws ClassCastException.
		isPro = ((SearchResults) getActivity()).isPro();
		
		// The holders are only looked up for non-pro users, and only the non-pro branch of
		// onResume uses them.
		if (!isPro) {
			DFPSponsorAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_grocery_list_sponsor_adholder);
			DFPAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_adholder);
		}
		
		return myView;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * Paints the active tab red and the others in the normal tab colour. In-store mode wins over
	 * the ordering tabs. Outside it, any mode other than DEPARTMENT highlights the alphabetical
	 * tab.
	 */
	private void setTabs() { 
		int text_color = getResources().getColor(R.color.tab_text);
		int text_active_color = getResources().getColor(R.color.red);
		
		if (isInStoreMode) {
			((TextView) checklist.findViewById(R.id.tab_title)).setTextColor(text_active_color);
			((ImageView) checklist.findViewById(R.id.tab_icon)).setImageResource(R.drawable.check_list_red);

			((TextView) alphabetical.findViewById(R.id.tab_title)).setTextColor(text_color);
			((ImageView) alphabetical.findViewById(R.id.tab_icon)).setImageResource(R.drawable.alphabetical);
			
			((TextView) department.findViewById(R.id.tab_title)).setTextColor(text_color);
			((ImageView) department.findViewById(R.id.tab_icon)).setImageResource(R.drawable.department);
		} else {
			((TextView) checklist.findViewById(R.id.tab_title)).setTextColor(text_color);
			((ImageView) checklist.findViewById(R.id.tab_icon)).setImageResource(R.drawable.check_list);

			
			if (currentMode == orderMode.DEPARTMENT) {
				((TextView) department.findViewById(R.id.tab_title)).setTextColor(text_active_color);
				((ImageView) department.findViewById(R.id.tab_icon)).setImageResource(R.drawable.department_red);
				
				((TextView) alphabetical.findViewById(R.id.tab_title)).setTextColor(text_color);
				((ImageView) alphabetical.findViewById(R.id.tab_icon)).setImageResource(R.drawable.alphabetical);
			} else {
				((TextView) alphabetical.findViewById(R.id.tab_title)).setTextColor(text_active_color);
				((ImageView) alphabetical.findViewById(R.id.tab_icon)).setImageResource(R.drawable.alphabetical_red);
				
				((TextView) department.findViewById(R.id.tab_title)).setTextColor(text_color);
				((ImageView) department.findViewById(R.id.tab_icon)).setImageResource(R.drawable.department);
			}			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		groceryItemsByHeader = new HashMap<String, ArrayList<MyGroceryListItem>>();		
		db_adapter = ((MiteFenApplication) getActivity().getApplication()).getDatabase();
		
		// Starts with a single empty header and the still-empty shared map until the first load
		// finishes.
		departmentAdapter = new GroceryListWithHeadersAdapter(getActivity().getBaseContext(), new String[] {""}, groceryItemsByHeader);
		departmentAdapter.setOnEditClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The adapter stores the item on the clicked view's tag. The dialog receives this
				// fragment so it can call back into it.
				MyGroceryListItem groceryItem = (MyGroceryListItem) v.getTag();
				GroceryAddItem groceryAddItemDialog = new GroceryAddItem(groceryItem, GroceryListFragment.this);
				groceryAddItemDialog.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});
		
		// Writes the new checked state to the database. In-store mode needs a full reload because
		// the item must move to or from the checked header. Otherwise a redraw is enough.
		departmentAdapter.setOnCheckClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				MyGroceryListItem groceryItem = (MyGroceryListItem) v.getTag();
				groceryItem.setIsChecked(cBox.isChecked());
				db_adapter.updateCheckedItem(groceryItem.getGUID(), groceryItem.isChecked());
				if (isInStoreMode) {
					new GetGroceryItems().execute(currentMode);					
				} else {
					departmentAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * On first creation the list starts grouped by department with in-store mode off. setTabs
	 * needs the tab views found in onCreateView, which runs before this callback.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			currentMode = (orderMode) savedInstanceState.get(BundleKeys.orderMode);
			isInStoreMode = savedInstanceState.getBoolean(BundleKeys.isInStoreMode);;
		} else {
			currentMode = orderMode.DEPARTMENT;
			isInStoreMode = false;
		}
		
		setTabs();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The enum is stored as a Serializable, which is why onActivityCreated reads it back with
		// get and a cast.
		outState.putSerializable(BundleKeys.orderMode, currentMode);
		outState.putBoolean(BundleKeys.isInStoreMode, isInStoreMode);
	}
	
	/**
	 * Reads every row off the UI thread and groups it by the mode in params[0]. onPostExecute then
	 * swaps the result in. With doSyncAfter set, a sync starts once the new data is displayed.
	 * itemsCount holds the raw row count, even if rows were skipped.
	 */
	public class GetGroceryItems extends AsyncTask<orderMode, Void, Boolean> {
		int itemsCount = 0;
		private boolean doSyncAfter;
		private HashMap<String, ArrayList<MyGroceryListItem>> loadedItems;
		public GetGroceryItems() {
			this.doSyncAfter = false;
		}
		
		public GetGroceryItems(boolean doReloadAfter) {
			this.doSyncAfter = doReloadAfter;
		}

		@Override
		protected Boolean doInBackground(orderMode... params) {
			
			// Built as a new map so the map the adapter and email code read is not changed while
			// rows are still being added.
			HashMap<String, ArrayList<MyGroceryListItem>> aSyncGroceryItems = new HashMap<String, ArrayList<MyGroceryListItem>>();
	    	
			Cursor c = db_adapter.getListAlphabetically();
			
			itemsCount = c.getCount();
			
			// Items are appended in cursor order, so within a header they keep the order the query
			// returns.
			if (c.moveToFirst()){
		    	do{
		    		
					MyGroceryListItem groceryItem = new MyGroceryListItem(
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.GUID)),
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.Name)),
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.DisplayQuantity)),
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.Department)),
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.Notes)),
														c.getString(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.LocalStatus)),
														c.getInt(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.IsChecked)),
														c.getInt(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.IsMarked)));
					
					String currentHeader;
					
					// Example: in NAME mode a row named "  apples" trims to "apples" and gets
					// header "A". In DEPARTMENT mode a row with a null department falls through to
					// otherTitle below.
					switch (params[0]) {
					case DEPARTMENT:		    				
						currentHeader = groceryItem.Department;
						break;
					case NAME:
						currentHeader = groceryItem.Name.trim().substring(0, 1).toUpperCase();
						break;
					case RECIPE_NAME:
						// Items added by hand carry recipe id 0: they fall under the "other" title.
						int recipeId = c.getInt(c.getColumnIndex(GroceryListDBAdapter.GroceryColumns.recipeID));
						currentHeader = groceryItem.recipeID = recipeId > 0 ? Integer.toString(recipeId) : null;
						break;
					// Inside a do-while, continue jumps to moveToNext, so the row is skipped
					// rather than ending the loop.
					default:
						continue;
					}
					
					if (currentHeader == null) {
						currentHeader = otherTitle;
					}
					
					// Runs after the header is chosen, so in in-store mode a checked item is filed
					// under checkedTitle whatever its department, letter or recipe.
					if (isInStoreMode && groceryItem.IsChecked == 1) {
						currentHeader = checkedTitle;
					}
					
					// The first item under a header creates that header's list, and later items
					// append to it.
					if (aSyncGroceryItems.containsKey(currentHeader)) {
						aSyncGroceryItems.get(currentHeader).add(groceryItem);
					} else {
						ArrayList<MyGroceryListItem> groceryList = new ArrayList<MyGroceryListItem>();
						groceryList.add(groceryItem);
						
						aSyncGroceryItems.put(currentHeader, groceryList);
					}
		    		
		    	} while (c.moveToNext());
		    }
			
			c.close();
			// Hands the freshly built map to onPostExecute, which swaps it in on the UI thread.
			loadedItems = aSyncGroceryItems;
			
			// True when at least one header was built, which for any non-empty cursor means at
			// least one row.
			if (aSyncGroceryItems.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Runs on the UI thread. It toggles between the empty-list view and the list, then
		 * installs the new data.
		 */
		protected void onPostExecute (Boolean result) {
			if (result) {
				groceryListEmpty.setVisibility(View.GONE);
				groceryListWithHeadersView.setVisibility(View.VISIBLE);
			} else {
				groceryListEmpty.setVisibility(View.VISIBLE);
				groceryListWithHeadersView.setVisibility(View.GONE);
			}
			groceryItemsByHeader.clear();
			groceryItemsByHeader = loadedItems;
			// sortHeaders leaves out checkedTitle and sorts the rest. In in-store mode the checked
			// header is then appended last whenever the cursor had rows. Example: keys {Produce,
			// Dairy, checked} give groups [Dairy, Produce, checked].
			synchronized(groceryItemsByHeader){
				ArrayList<String> sortedHeaders = sortHeaders(groceryItemsByHeader.keySet());
				
				if (isInStoreMode && itemsCount > 0) {
					sortedHeaders.add(checkedTitle);
				}
				
				String[] groups = new String[sortedHeaders.size()];
				groups = sortedHeaders.toArray(groups);
				
				HashMap<String, ArrayList<MyGroceryListItem>> clone = new HashMap<String, ArrayList<MyGroceryListItem>>();
				// HashMap.clone is shallow, so the adapter gets its own key table but shares the
				// item lists with groceryItemsByHeader.
				clone = (HashMap<String, ArrayList<MyGroceryListItem>>) groceryItemsByHeader.clone();
				departmentAdapter.updateData(groups, clone);
			}
			
			//Expand all
			int numGroups = departmentAdapter.getGroupCount();
			// Every group is expanded because group clicks are consumed and users could not open
			// them otherwise.
			for (int i=0; i < numGroups; i++) {
				groceryListWithHeadersView.expandGroup(i);
			}
			
			//Now sync
			if (doSyncAfter) {
				// Starts only after the reloaded data is on screen, as requested by refresh(true).
				sync();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Returns the headers in natural String order, so uppercase sorts before lowercase. It drops
	 * the checkedTitle key, which the loader stores as that same string object, so callers can
	 * place or omit it themselves.
	 */
	private ArrayList<String> sortHeaders(Set<String> headers) {
		ArrayList<String> sortedHeaders = new ArrayList<String>();
		
		ArrayList<String> headersArray = new ArrayList<String>(headers);
		
		for (int i=0; i<headersArray.size(); i++) {
			String group = headersArray.get(i);
			if (group != checkedTitle) {
				sortedHeaders.add(group);
    		}
		}
		
		Collections.sort(sortedHeaders);
		return sortedHeaders;
	}
	
	/**
	 * Shows a toast and hands the reload to the application object. The list is not touched here.
	 */
	public void reload() {
		Toast.makeText(getActivity().getApplicationContext(), R.string.grocery_list_refreshing	, Toast.LENGTH_SHORT).show();
		((MiteFenApplication) getActivity().getApplication()).startRefresh(getActivity());
	}
	
	public void refresh() {		
		new GetGroceryItems(false).execute(currentMode);		
	}
	
	/**
	 * doSyncAfter is passed through to GetGroceryItems, which calls sync after the results are
	 * applied.
	 */
	public void refresh(boolean doSyncAfter) {		
		new GetGroceryItems(doSyncAfter).execute(currentMode);		
	}
	
	public void onItemChecked() {

		departmentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears only the in-memory map and the adapter. Database rows are not deleted here.
	 */
	public void deleteAllItems() {
		groceryItemsByHeader.clear();
		departmentAdapter.updateData(new String[0], new HashMap<String, ArrayList<MyGroceryListItem>>(groceryItemsByHeader));
		
		departmentAdapter.notifyDataSetChanged();
	}	
	
	@Override
	public void onResume() {
		
		// A new listener is registered on each resume and removed in onPause, so database change
		// callbacks trigger reloads only while the fragment is resumed.
		groceryListUpdateListener = new OnGroceryListUpdateListener() {
			
			public void listUpdated() {
				refresh();				
			}
		};
		
		db_adapter.addOnGroceryListUpdateListener(groceryListUpdateListener);
		
		refresh();
		
		sync();
		
		if (departmentAdapter != null) {
			departmentAdapter.notifyDataSetInvalidated();
		}
		
		if (isPro) {
			updateAdVisibility(false);
		} else {

			// Old ad views are destroyed and both holders emptied before new ones are built, so
			// repeated resumes leave one view of each kind.
			if (DFPtabletSponsorAd != null) {
				DFPtabletSponsorAd.destroy();
			}
			if (DFPAdView != null) {
				DFPAdView.destroy();
			}
			DFPSponsorAdHolder.removeAllViews();
			DFPAdHolder.removeAllViews();

			DFPtabletSponsorAd = new PublisherAdView(getActivity());
			DFPtabletSponsorAd.setAdUnitId(DFPHelper.getAdUnitId(getActivity(),
					getActivity(),"/grocery_list_logo"));
			
			DFPtabletSponsorAd.setAdSizes(new AdSize(120, 60));

			DFPAdView = new PublisherAdView(getActivity());
			// On tablets the leaderboard unit is used: 320x50 on 7-inch devices, leaderboard size
			// otherwise. Phones get a smart banner.
			if (Utils.isTablet(getActivity())) {
				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(),
						getActivity(),
						"/grocery_list_leaderboard"));
				if (Utils.is7inchTablet(getActivity().getApplicationContext(), getActivity())) {
					DFPAdView.setAdSizes(new AdSize(320, 50));
				} else {
					DFPAdView.setAdSizes(AdSize.LEADERBOARD);
				}
			} else {
				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(),
						getActivity(), "/grocery_list_banner"));
				DFPAdView.setAdSizes(AdSize.SMART_BANNER);
			}

			// Always true right after removeAllViews above, so each new view is added once.
			if(DFPSponsorAdHolder.getChildCount() < 1) {
				DFPSponsorAdHolder.addView(DFPtabletSponsorAd);
			}
			
			if(DFPAdHolder.getChildCount() < 1) {
				DFPAdHolder.addView(DFPAdView);
			}

			DFPtabletSponsorAd.loadAd(new PublisherAdRequest.Builder().build());

			DFPAdView.loadAd(new PublisherAdRequest.Builder().build());

			// Besides the immediate loads above, the timer reloads both ads every 15 seconds until
			// onPause cancels it.
			scheduleDFPTimer();

			updateAdVisibility(true);

		}

		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Must use the same listener object registered in onResume for removal to match.
		db_adapter.removeOnGroceryListUpdateListener(groceryListUpdateListener);
		
		// Leaving the screen starts a sync, which also clears every mark.
		sync();
		
		if (DFPAdTimer != null) {
			DFPAdTimer.cancel();
		}
	}
	
	/**
	 * Clears all marks in the database and the adapter before the application sync, so marks made
	 * for removal do not survive a sync.
	 */
	public void sync() {
		Toast.makeText(getActivity().getApplicationContext(), R.string.grocery_list_syncing, Toast.LENGTH_SHORT).show();
		unmarkAllItems();
		//Now do a db sync
		((MiteFenApplication) getActivity().getApplication()).startSync(getActivity());		
	}
	
	/**
	 * Only sets the flag. It neither repaints tabs nor reloads, so callers must do that
	 * themselves.
	 */
	public void setChecked(boolean setChecked) {
		isInStoreMode = setChecked;
	}
	
	public boolean getIsCheckedTab( ) {
		return isInStoreMode;
	}
	
	/**
	 * Writes the edited fields for the row with this guid. The displayed list is not updated here.
	 */
	public void updateDB(
			String guid,
			String name, 
			String quantity, 
			String notes,
			String department) {
		//update the db
		db_adapter.updateItem(guid, name, quantity, notes, department);
	}
	
	public void showAddItemDialog() {
		GroceryAddItem groceryAddItemDialog = new GroceryAddItem(GroceryListFragment.this);
		groceryAddItemDialog.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Enters remove mode. The list is laid out below the remove/cancel tabs, the main tabs are
	 * hidden, and checkbox taps flip the marked flag instead of the checked flag.
	 */
	public void removeItems() {		
		Toast.makeText(getActivity(), getString(R.string.hint_select_to_remove), Toast.LENGTH_LONG).show();
		
		removeCancelTabs.setVisibility(View.VISIBLE);
		
		//Adjust viewing layout
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.tabs_remove_cancel);
		lp.addRule(RelativeLayout.ABOVE, R.id.dfp_adholder);
		
		groceryListLayout.setLayoutParams(lp);
		
		mainTabs.setVisibility(View.GONE);
		
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
		removeCancelTabs.startAnimation(fadeIn);
		
		departmentAdapter.setOnCheckClickListener(new View.OnClickListener( ) {
			public void onClick(View v) {
				MyGroceryListItem groceryItem = (MyGroceryListItem) v.getTag();
				// Toggle: 1 becomes 0, and any other value becomes 1. The new value is saved and
				// the list reloaded.
				groceryItem.isMarked = (groceryItem.isMarked == 1 ? 0 : 1);
				db_adapter.updateMarkedItem(groceryItem.getGUID(), groceryItem.isMarked);
				new GetGroceryItems().execute(currentMode);
				
			}
		});
		departmentAdapter.isInRemoveMode = true;
		departmentAdapter.notifyDataSetChanged();		
	}
	
	public void removeCheckedItems() {
		// Deletes every checked row and reports the count. refresh(true) then reloads and syncs
		// the deletion.
		int numRemoved = db_adapter.removeAllChecked();
		Toast.makeText(getActivity().getApplicationContext(), 
					getResources().getQuantityString(R.plurals.removed_checked_grocery_items, numRemoved, numRemoved), 
					Toast.LENGTH_SHORT).show();		
	
		refresh(true);
	}
	
	public void removeMarkedItems() {
		// The message uses the same plural string as removeCheckedItems. No reload is started
		// here.
		int numRemoved = db_adapter.removeAllMarked();
		Toast.makeText(getActivity().getApplicationContext(), 
					getResources().getQuantityString(R.plurals.removed_checked_grocery_items, numRemoved, numRemoved), 
					Toast.LENGTH_SHORT).show();
	}
	
	public void removeAll() {
		db_adapter.deleteAllFromList();
		
		Toast.makeText(getActivity().getApplicationContext(), 
						R.string.grocery_list_cleared, 
						Toast.LENGTH_SHORT).show();
	}
		
	public void createClearListConfirmDialog() {
		Dialogs.showGLRemoveItems(getActivity(), getFragmentManager(), false, false);
	}
	
	/**
	 * In remove mode the dialog is opened with the same flags as the remove tab. Otherwise the
	 * second flag is set instead.
	 */
	public void createClearCheckedConfirmDialog() {
		if (departmentAdapter.isInRemoveMode) {
			Dialogs.showGLRemoveItems(getActivity(), getFragmentManager(), true, false);
		} else {
			Dialogs.showGLRemoveItems(getActivity(), getFragmentManager(), false, true);
		}
	}
	
	public void sendEmail() {
		String emailBody = generateEmailBody();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The recipient list is empty, so the user enters an address in the chosen app.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.grocery_list_email_subject));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
	}
	
	/**
	 * Builds the body from the last loaded map. Checked items grouped under checkedTitle are left
	 * out, because sortHeaders drops that key. Example: header Dairy with one item "2 cups" /
	 * "Milk" gives "Dairy\n\t* 2 cups Milk\n\n", then the footer.
	 */
	private String generateEmailBody() {
	
		StringBuilder emailBodyBuilder = new StringBuilder();
		
		ArrayList<String> sortedHeaders = sortHeaders(groceryItemsByHeader.keySet());

		for(String header : sortedHeaders) {
			emailBodyBuilder.append(header);
			emailBodyBuilder.append("\n");
			
			for(MyGroceryListItem item : groceryItemsByHeader.get(header)) {
				emailBodyBuilder.append("\t* ").append(item.DisplayQuantity).append(" ").append(item.Name).append("\n");
			}
			emailBodyBuilder.append("\n");
		}
		
		emailBodyBuilder.append(getString(R.string.email_footer));
		
		return emailBodyBuilder.toString();
	}
	
	/**
	 * Writes marked = 0 for every item the adapter currently holds, then clears the marks in the
	 * adapter's own copies.
	 */
	private void unmarkAllItems() {
		ArrayList<MyGroceryListItem> items = departmentAdapter.getAllItems();
		for(MyGroceryListItem item : items) {			
			db_adapter.updateMarkedItem(item.GUID, 0);
		}
		
		departmentAdapter.unmarkAllItems();
	}
	
	/**
	 * Leaves remove mode. It clears marks, restores the layout below the main tabs, and reinstalls
	 * the checked-flag listener that onCreate first set.
	 */
	private void displayMainTabs() {
		unmarkAllItems();
		
		removeCancelTabs.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.dfp_adholder);
		lp.addRule(RelativeLayout.BELOW, R.id.tabs);
		groceryListLayout.setLayoutParams(lp);
		
		mainTabs.setVisibility(View.VISIBLE);
		
		departmentAdapter.isInRemoveMode = false;
		departmentAdapter.notifyDataSetChanged();
		
		departmentAdapter.setOnCheckClickListener(new View.OnClickListener( ) {
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				MyGroceryListItem groceryItem = (MyGroceryListItem) v.getTag();
				groceryItem.setIsChecked(cBox.isChecked());
				db_adapter.updateCheckedItem(groceryItem.getGUID(), groceryItem.isChecked());
				if (isInStoreMode) {
					new GetGroceryItems().execute(currentMode);
				} else {
					departmentAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Created in onResume for non-pro users only, and null otherwise.
	 */
	private LinearLayout DFPAdHolder, DFPSponsorAdHolder;
	private PublisherAdView DFPAdView, DFPtabletSponsorAd;
	private Timer DFPAdTimer;
	
	/**
	 * On tablets the sponsor layout and sponsor ad are toggled along with the main ad. Phones
	 * toggle only the main ad. With no ad view built, as for pro users, nothing changes.
	 */
	public void updateAdVisibility(boolean visibility) {

		if (Utils.isTablet(getActivity())) {

			if (DFPAdView != null) {

				DFPAdView.setVisibility(visibility ? View.VISIBLE : View.GONE);
				getView().findViewById(R.id.sponsor_layout).setVisibility(
						visibility ? View.VISIBLE : View.GONE);
				DFPtabletSponsorAd
						.setVisibility(visibility ? View.VISIBLE : View.GONE);

			}

		} else {
			if (DFPAdView != null) {
				DFPAdView
						.setVisibility(visibility ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Releases both ad views if they were ever created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DFPAdView != null) {
			DFPAdView.destroy();
		}
		if (DFPtabletSponsorAd != null) {
			DFPtabletSponsorAd.destroy();
		}		
	}
	
	/**
	 * Replaces any earlier timer so only one schedule runs. The first reload comes 15000 ms after
	 * scheduling and then every 15000 ms. TimerTask runs on the timer's own thread, so the loads
	 * are posted to the UI thread. Exceptions are caught so a failing post is logged and does not
	 * end the timer thread.
	 */
	private void scheduleDFPTimer() {
		if (DFPAdTimer != null) {
			DFPAdTimer.cancel();
		}

		DFPAdTimer = new Timer();

		DFPAdTimer.schedule(new TimerTask() {

			public void run() {

				try {

					getActivity().runOnUiThread(new Runnable() {

						public void run() {

							if (DFPtabletSponsorAd != null) {
								DFPtabletSponsorAd
										.loadAd(new PublisherAdRequest.Builder()
												.build());
							}

							if (DFPAdView != null) {
								DFPAdView.loadAd(new PublisherAdRequest.Builder()
										.build());
							}
						}

					});

				} catch (Exception ex) {
					DebugLog.LOGE("Error in DFP rotation", ex);
				}

			}

		}, 15000, 15000);
	}
}
