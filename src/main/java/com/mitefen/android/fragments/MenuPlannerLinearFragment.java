/*
 * Shows one Sunday-based week of the menu plan as an expandable list, with one group per day
 * holding that day's recipes and notes, and keeps every group expanded. The week bounds live in
 * plannerStartDate and plannerEndDate. Moving them calls refresh, which starts a SyncMenuPlan that
 * passes the application's plan to API.getMenuPlan; on completion the result is stored in this
 * fragment and the application, and populatePlanner rebuilds the MenuPlannerAdapter. Taps open the
 * note or recipe editor, selection mode lets the host collect days through header checkboxes, and
 * non-pro users get a banner ad reloaded by a timer.
 */
package com.mitefen.android.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.PlannerAddNoteActivity;
import com.mitefen.android.PlannerAddRecipeActivity;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.MenuPlannerResult;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.dialogs.DatePickerDialogFragment;
import com.mitefen.android.listeners.OnSelectionCompletedListener;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the week planner. It also acts as the date picker's callback, so a picked day
 * becomes the new week start.
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MenuPlannerLinearFragment extends MenuPlannerFragment implements DatePickerDialog.OnDateSetListener {
	
	// Set to false in onCreate, so the drag listeners are never built and every supportsDrag
	// branch below is skipped.
	private boolean supportsDrag;
	MiteFenApplication app;
	
	// Drop target for day header rows; null unless supportsDrag is true.
	ListHeaderDragEventListener headerDragListen;
	// Drop target for the whole list; null unless supportsDrag is true.
	ListDragEventListener mDragListen;
		
	// Container for the banner ad; onResume adds an ad view to it only while it has no children,
	// so repeated resumes never stack ads.
	private LinearLayout DFPAdHolder;
	private PublisherAdView DFPAdView;
	// Drives the periodic ad reload; scheduleDFPTimer replaces it and onPause cancels it.
	private Timer DFPAdTimer;
	
	// The Sunday on or before now, keeping the current time of day. The arrow buttons and the date
	// picker change it.
	Calendar plannerStartDate = getPlannerStartDate();
	// Exclusive upper bound, seven days after the start, so the range covers Sunday through
	// Saturday.
	Calendar plannerEndDate = getPlannerEndDate(getPlannerStartDate());
	// Title format: full month name, comma, four-digit year.
	SimpleDateFormat weekHeader = new SimpleDateFormat("MMMM',' yyyy", Locale.getDefault());
	// Day header format: day of month followed by the full weekday name.
	SimpleDateFormat dayHeader = new SimpleDateFormat("d EEEE", Locale.getDefault());
	private MenuPlannerAdapter adapter;
	// The sync task in flight, if any. refresh and onPause cancel it before starting another, so
	// at most one task is tracked.
	SyncMenuPlan syncMenuPlan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drag support is switched off here, so the listener objects below are not created.
		supportsDrag = false;
		
		if (supportsDrag) {
			mDragListen = new ListDragEventListener();
			headerDragListen = new ListHeaderDragEventListener();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs the superclass work first; this method then inflates and returns its own layout.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View myView = inflater.inflate(R.layout.menu_planner_linear, container, false);
		
		//Bit of top bar work
		app = (MiteFenApplication)getActivity().getApplication();
		// Takes the plan cached on the application so the list can be drawn before any sync
		// finishes.
		menuPlan = app.getMenuPlan();
		
		// Shared by both arrow buttons; each button's tag holds the number of weeks to move.
		View.OnClickListener dateChangeListener = new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				// Moves the existing Calendar in place by -1 or +1 week, so the start stays on a
				// Sunday.
				plannerStartDate.add(Calendar.WEEK_OF_YEAR, (Integer) v.getTag());
				// The end date must be recomputed from the moved start, or the range would keep
				// the old week's bound.
				plannerEndDate = getPlannerEndDate(plannerStartDate);
				((TextView)getView().findViewById(R.id.topbar_date)).setText(getTitleDateString(plannerStartDate));
				// refresh starts a sync whose result redraws the list; populatePlanner draws the
				// locally held plan at once meanwhile.
				refresh();
				populatePlanner();
			}
		};
		// The decrement button moves back one week.
		myView.findViewById(R.id.date_decrement).setTag(-1);
		myView.findViewById(R.id.date_decrement).setOnClickListener(dateChangeListener);
		// The increment button moves forward one week.
		myView.findViewById(R.id.date_increment).setTag(1);
		myView.findViewById(R.id.date_increment).setOnClickListener(dateChangeListener);
		
		// The view found in the layout; onResume replaces it with a newly built ad view when the
		// holder is empty.
		DFPAdView = (PublisherAdView)myView.findViewById(R.id.dfp_adview);
		DFPAdHolder = (LinearLayout)myView.findViewById(R.id.dfp_adholder);
		
		return myView;
	}
	
	// Formats the week start as the top bar title, using the month and year of the start day.
	private String getTitleDateString(Calendar cal) {
		return weekHeader.format(cal.getTime());
	}
	
	@Override
	public void onResume() {
		// Both a sync and an immediate redraw run on every resume, so changes made in the note or
		// recipe screens show up.
		super.onResume();
		refresh();
		populatePlanner();
		
		// Ads are shown and rotated only when Utils.isPro returns false; otherwise the ad view is
		// hidden and no timer is scheduled.
		if (!Utils.isPro(getActivity())) {
			if (DFPAdHolder.getChildCount() < 1) {
				DFPAdView = new PublisherAdView(getActivity());
				DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(),getActivity(),"/menu_planner_banner"));
				DFPAdView.setAdSizes(AdSize.SMART_BANNER);
				DFPAdHolder.addView(DFPAdView);
			}
			
			// Requests the first ad right away; updateAdVisibility then schedules reloads every 15
			// seconds.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			DFPAdView.loadAd(adRequest);
			updateAdVisibility(true);
		}
		else
			updateAdVisibility(false);
	}
	
	// Pushes the local plan and stops background work before the fragment leaves the screen.
	@Override
	public void onPause() { 
		super.onPause();
		// Cancels any sync still running so its result cannot overwrite the plan after this point.
		if (syncMenuPlan != null)
			syncMenuPlan.cancel(true);
		if (menuPlan != null)
		{
			// Passing false tells the task not to touch the plan or the UI when it completes,
			// because the fragment is pausing.
			syncMenuPlan = new SyncMenuPlan(false);
			syncMenuPlan.execute(menuPlan);
		}
		// Stops ad reloads while paused; onResume schedules them again.
		if (DFPAdTimer != null)
			DFPAdTimer.cancel();
		
		// Leaves selection mode so a pause never keeps checkboxes visible.
		endSelectionMode();
	}
			
	@Override
	public void populatePlanner() {
		View myView = getView();
		
		// Works on a copy so the date arithmetic here cannot shift plannerStartDate.
		Calendar rightNow = (Calendar) plannerStartDate.clone();
		TextView topBarDate = (TextView)myView.findViewById(R.id.topbar_date);
		topBarDate.setText(getTitleDateString(rightNow));
		// Tapping the title opens a date picker with this fragment as the listener, so onDateSet
		// receives the chosen day.
		topBarDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				DatePickerDialogFragment newFragment = new DatePickerDialogFragment(MenuPlannerLinearFragment.this);
				newFragment.show(ft, "dialog");
			}
		});
		
		
		// Populate lists 
		ExpandableListView list = (ExpandableListView)myView.findViewById(R.id.list);
		// The list's tag is the week start as a MenuPlannerDate string; ListDragEventListener
		// reads it as the target date for a drop on the list.
		list.setTag((new MenuPlannerDate(rightNow.getTime())).toString());
		
		if (supportsDrag)
			list.setOnDragListener(mDragListen);
		
		// A new adapter is built on every call, so the previous adapter's selection state is
		// dropped.
		adapter = new MenuPlannerAdapter(getActivity().getBaseContext(), plannerStartDate.getTime(), plannerEndDate.getTime(), menuPlan, app);
		adapter.setOnClickListener(itemClick);
		if (supportsDrag)
			adapter.setOnLongClickListener(itemLongClick);
		if (supportsDrag)
			adapter.setOnHeaderDragListener(headerDragListen);
		list.setAdapter(adapter);
		
		// Every day group starts expanded.
		int numGroups = adapter.getGroupCount();
		for (int i = 0; i < numGroups; i++) {
			list.expandGroup(i);
		}
		// Returning true consumes the click, so the expanded groups cannot be collapsed.
		list.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,	int groupPosition, long id) {
				//Do nothing, we don't want groups to collapse
				return true;
			}
		});
		
		// Move to next day
		rightNow.add(Calendar.DATE, 1);		
	}
	
	
	// Drop handling for the list as a whole. A dropped item keeps its meal and moves to the date
	// stored in the list's tag.
	protected class ListDragEventListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Defines a variable to store the action type for the incoming event
			final int action = event.getAction();
			// Handles each of the expected events
			switch(action) {

				// Only drags whose clip description has the intent MIME type set by itemLongClick
				// are accepted; returning false here stops further events for this drag.
				case DragEvent.ACTION_DRAG_STARTED:
					// does the frag have our mime type
					return event.getClipDescription().hasMimeType("text/vnd.android.intent");

				case DragEvent.ACTION_DRAG_ENTERED:
					// Highlights the list while a drag is over it; the exit, drop and end cases
					// restore listBackground.
					v.setBackgroundResource(R.color.menu_planner_list_hover);
					v.invalidate();
					return true;
					
				case DragEvent.ACTION_DRAG_LOCATION:
					return true;
				
				case DragEvent.ACTION_DRAG_EXITED:
					//clear any hover type shenanigans
					v.setBackgroundResource(listBackground);
					v.invalidate();
					return true;
				
				case DragEvent.ACTION_DROP:
					
					//Bring in the Intent so we can set the MealKey of the dragged item
					ClipData.Item item = event.getClipData().getItemAt(0);
					Intent intent = item.getIntent();
					v.setBackgroundResource(listBackground);
					v.invalidate();
					
					// This is the week-start string set by populatePlanner.
					String date = (String)v.getTag();
					
					// An edit intent carries an existing item, which is moved to the new date and
					// written back to the plan under its GUID.
					if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
						//this is a case where a Menu Planner item is being moved from one meal/day to another
						MenuPlannerItem menuItem = (MenuPlannerItem)intent.getExtras().get("MenuPlannerItem");
						menuItem.Date = new MenuPlannerDate(date);
						menuPlan.updateItem(menuItem.GUID, menuItem);
					}
					else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
						//this is a case where we got a new recipe to add to meal in a given day
						
						Recipe recipe = (Recipe)intent.getExtras().get("Recipe");
						// The recipe is cached on the application so the adapter can show its
						// title and image for the new entry.
						app.addRecipeInfo(recipe);
						
						// Breakfast-category recipes get meal 1; all others get meal 5, which
						// getPositionFromMeal maps to position 2.
						int meal = getDefaultMealForRecipe(recipe); //TODO: true default meal
						int servings = 1;
						
						addRecipe(recipe.RecipeID, meal, servings, date);
					}					
					
					// Redraws so the moved or added item appears in its new place.
					populatePlanner();
					return true;
				
				case DragEvent.ACTION_DRAG_ENDED:
					//reset any of the VISUAL junk
					v.setBackgroundResource(listBackground);
					v.invalidate();
					return true;
				
				default:
					break;
			}
			return false;
		}
	}
	
	// Drop handling for a day header. Both the meal and the date come from the header, so a
	// dropped item changes both.
	protected class ListHeaderDragEventListener implements View.OnDragListener  {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Defines a variable to store the action type for the incoming event
			final int action = event.getAction();
			// Handles each of the expected events
			switch(action) {
			
				case DragEvent.ACTION_DRAG_STARTED:
					// does the frag have our mime type
					return event.getClipDescription().hasMimeType("text/vnd.android.intent");
		
				// Highlights the header while a drag is over it; exit, drop and end clear the
				// background back to none.
				case DragEvent.ACTION_DRAG_ENTERED:
					v.setBackgroundResource(R.color.menu_planner_list_hover);
					v.invalidate();
					return true;
				
				case DragEvent.ACTION_DRAG_LOCATION:
					return true;
					
				case DragEvent.ACTION_DRAG_EXITED:
					//clear any hover type shenanigans
					v.setBackgroundResource(0);
					v.invalidate();
					return true;
					
				case DragEvent.ACTION_DROP:
					
					//Bring in the Intent so we can set the MealKey of the dragged item
					ClipData.Item item = event.getClipData().getItemAt(0);
					Intent intent = item.getIntent();
					
					// The meal comes from the title view's tag, which getGroupView sets through
					// getMealFromPosition.
					int meal = (Integer)v.findViewById(R.id.text_department).getTag();
					// The date comes from the parent view's tag.
					String date = (String)((View)v.getParent()).getTag();
					
					if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
						//this is a case where a Menu Planner item is being moved from one meal/day to another
						MenuPlannerItem menuItem = (MenuPlannerItem)intent.getExtras().get("MenuPlannerItem");
						// Unlike a drop on the list, a drop on a header also changes the meal.
						menuItem.Meal = meal;
						menuItem.Date = new MenuPlannerDate(date);
						menuPlan.updateItem(menuItem.GUID, menuItem);
					}
					else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
						//this is a case where we got a new recipe to add to meal in a given day
						
						Recipe recipe = (Recipe)intent.getExtras().get("Recipe");
						app.addRecipeInfo(recipe);
						
						//TODO: Ask for servings with a toast or some such
						int servings = 1;
						
						addRecipe(recipe.RecipeID, meal, servings, date);
					}
					
					// Clears the highlight before redrawing.
					v.setBackgroundResource(0);
					v.invalidate();
					populatePlanner();
					
					return true;
								
				case DragEvent.ACTION_DRAG_ENDED:
					//reset any of the VISUAL junk
					v.setBackgroundResource(0);
					v.invalidate();
					// The drag is over, so the list background is also reset in case the list
					// listener left it highlighted.
					unHoverLists();
					return true;
					
				default:
					break;
			}
			return false;
		
		}
	}
	
	
	// Starts a drag for a child row. The item is packed into an edit intent so either drop
	// listener can move it.
	private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
	    @SuppressLint("NewApi")
		@Override
	    public boolean onLongClick(View v) {
	    	Intent intent = new Intent("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM");
			// The text view's tag is the MenuPlannerItem set by getChildView.
			intent.putExtra("MenuPlannerItem", (MenuPlannerItem)v.findViewById(R.id.text).getTag());
			ClipData.Item item = new ClipData.Item(intent);
			// The MIME type here matches what both listeners check in ACTION_DRAG_STARTED; a
			// different type would make every target refuse the drag.
			ClipData dragData = new ClipData("", new String[] {"text/vnd.android.intent"},	item);
			
			MenuPlannerShadow myShadow = new MenuPlannerShadow(v);
			
			// Starts the drag
			v.startDrag(dragData,	// the data to be dragged
					myShadow, // the drag shadow builder
					null,       // no need to use local data
					0	// flags (not currently used, set to 0)
			);
			// Returning true consumes the long press so no click follows it.
			return true;
	    }
	};

	// Used by each day header's add-note button, whose tag getGroupView sets to that day's date
	// string, so the new note opens for that day.
	private OnClickListener addNote = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PlannerAddNoteActivity.class);
			intent.putExtra ("requestedDate", (String)v.getTag());
			startActivity(intent);
		}
	};
	
	// Handles taps on child rows. What opens depends on whether the row's item is a note or a
	// recipe.
	private OnClickListener itemClick = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			//TODO: handle when we're in selection mode (toggle checkbox and don't drill in?)
			
			Object tag = v.findViewById(R.id.text).getTag();
			// Notes open the note editor with the note object as the extra.
			if (tag instanceof MenuPlannerNote)
			{
				//this is a note
				MenuPlannerNote note = (MenuPlannerNote)tag;				
				
				Intent intent = new Intent(getActivity(), PlannerAddNoteActivity.class);
				intent.putExtra ("requestedDate", note);
				startActivity(intent);
			}
			else if (tag instanceof MenuPlannerRecipe)
			{
				//this is a recipe, which should be cached in the global
				MenuPlannerRecipe planRecipe = (MenuPlannerRecipe)tag;
				// The full Recipe is taken from the application's cache by RecipeID.
				Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)tag).RecipeID);
				
				// If the recipe is not cached, the tap does nothing.
				if (recipe != null) {
					Intent intent = new Intent(getActivity(), PlannerAddRecipeActivity.class);
					intent.putExtra("plan", recipe);
					
					intent.putExtra("planRecipe", planRecipe);
					startActivity(intent);
				}
			}
		}
	};
	
	// Background used when hover highlighting is cleared on the list.
	int listBackground = R.color.white;
	
	// Example: category "Breakfast" lowercases to "breakfast" and gives 1; "Soup" gives 5.
	private static int getDefaultMealForRecipe(Recipe recipe) {
		return recipe.Category.toLowerCase().equals("breakfast") ? 1 : 5;
	}
	
	
//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Static Helper Methods

	public static int getMealFromPosition(int i) {
		// Maps positions 0, 1, 2 to meals 1, 3, 5; example: position 2 gives 2*2 + 1 = 5.
		return i*2 + 1;
	}
	
	public static int getPositionFromMeal(int m) {
		// Inverse of getMealFromPosition using integer division: meal 5 gives (5-1)/2 = 2, and an
		// even meal such as 4 also gives 1.
		return (m-1)/2;
	}
	
	// Steps back one day at a time until Sunday, keeping the time of day; from a Wednesday that is
	// three steps, and on a Sunday it returns today.
	public static Calendar getPlannerStartDate() {
		Calendar rightNow = Calendar.getInstance();
		while (rightNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			rightNow.add(Calendar.DATE, -1);
		return rightNow;
	}
	
	/** Midnight at the start of the given time's day, the planner's inclusive first bound. */
	static Date startOfDay(Date time) {
		// Needed because the week start keeps the current time of day; without it, items earlier
		// on the Sunday than that time would be dropped.
		Calendar dayStart = Calendar.getInstance();
		dayStart.setTime(time);
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		return dayStart.getTime();
	}
	
	@Override
	public void setPlannerStartDate(Calendar date) {
		while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			date.add(Calendar.DATE, -1);
		plannerStartDate = date;
		plannerEndDate = getPlannerEndDate(date);
		// Only a sync is started here; the list is redrawn when that sync completes with a
		// non-null result.
		refresh();
	}
	
	// Clones the start so it is not modified; seven days on gives the following Sunday at the same
	// time, which is the exclusive end.
	public static Calendar getPlannerEndDate(Calendar plannerStartDate) {		
		Calendar rightNow = (Calendar) plannerStartDate.clone();
		rightNow.add(Calendar.DAY_OF_MONTH, 7);
		return rightNow;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Keeps the current time of day and replaces only year, month and day; monthOfYear is
		// zero-based, as Calendar.MONTH expects.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		setPlannerStartDate(newDate);
	}
	
	
	@Override
	public void refresh() {
		if (syncMenuPlan != null)
			syncMenuPlan.cancel(true);
		
		// Reads the application's plan again so a plan replaced elsewhere is used.
		menuPlan = app.getMenuPlan();
		
		syncMenuPlan = new SyncMenuPlan();
		syncMenuPlan.execute(menuPlan);
	}
	
	@Override
	public void addRecipe(int recipeId, int meal, int servings, String selectedDate) {
		MenuPlannerRecipe planRecipe = MenuPlannerRecipe.newInstance();
		// A zero ID is what this code gives entries that are only in the local plan so far.
		planRecipe.ID = 0;
		planRecipe.Date = new MenuPlannerDate(selectedDate);
		planRecipe.Servings = servings;
		planRecipe.Meal = meal;
		planRecipe.RecipeID = recipeId;
		menuPlan.Recipes.add(planRecipe);
	}
	
	// Resets the list's background after a header drag ends.
	private void unHoverLists() {
		ExpandableListView list = (ExpandableListView)getView().findViewById(R.id.list);
		list.setBackgroundResource(listBackground);
		list.invalidate();
	}
	
	
	// Background exchange of the plan for the current week. The UI-updating form replaces the
	// stored plan; the onPause form only sends.
	private class SyncMenuPlan extends AsyncTask<MenuPlannerResult, Void, MenuPlannerResult> {
		/**
		 * True by default; the onPause form passes false so nothing is written back after the
		 * fragment pauses.
		 */
		private boolean updateUiOnCompletion = true;
		
		public SyncMenuPlan() {}
		
		public SyncMenuPlan(boolean updateUiOnCompletion) {
			this.updateUiOnCompletion = updateUiOnCompletion;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected MenuPlannerResult doInBackground(MenuPlannerResult... params) {
			
			// The week bounds are read when the task runs, so a week change after execute but
			// before the task starts is included.
			String startDate = (new MenuPlannerDate(plannerStartDate)).toString();
			String endDate = (new MenuPlannerDate(plannerEndDate)).toString();
			
			// Returns null when the fragment has no activity; onPostExecute ignores a null result.
			if (startDate == null || endDate == null || getActivity() == null || getActivity().getApplicationContext() == null)
				return null;

			// Only the first parameter is used: the plan given to execute.
			return API.getMenuPlan(getActivity().getApplicationContext(), params[0], startDate, endDate);
		}

		@Override
		protected void onPostExecute(MenuPlannerResult result) {
			super.onPostExecute(result);
			// Nothing changes when the task was built for onPause or the call returned null.
			if (updateUiOnCompletion && result != null) {
				menuPlan = result;
				// Stores the result on the application too, so refresh and the next onCreateView
				// start from it.
				app.menuPlan = result;
				//add recipes to the app's recipe cache
				if (menuPlan.RecipeObjects  != null)
					app.addRecipeInfo(menuPlan.RecipeObjects);
				//Then modify UI
				populatePlanner();
			}
		}
	}
	
	// Expandable list adapter with one group per day of the range and one child per recipe or note
	// on that day, plus checkbox state for selection mode.
	@SuppressLint("ResourceAsColor") private class MenuPlannerAdapter extends BaseExpandableListAdapter {
		/**
		 * Header names by meal position, read when tagging group titles.
		 */
		final String[] headers = new String[] {"Breakfast", "Lunch", "Dinner"};
		/**
		 * Items keyed by MenuPlannerDate string; a LinkedHashMap keeps insertion order of the
		 * keys.
		 */
		private HashMap<String, List<MenuPlannerItem>> itemsByHeader;
		/**
		 * Day strings in date order, one per group.
		 */
		private String[] groups;
		private Context context;
		private OnClickListener itemClick;
		private OnLongClickListener itemLongClick;
		private OnDragListener headerDragListener;
		private MiteFenApplication app;
		boolean isInSelectionMode = false;
		/**
		 * Days whose checkboxes are ticked; replaced when selection mode starts and sorted when it
		 * ends.
		 */
		private List<Calendar> selectedDates = new ArrayList<Calendar>();
		
		public MenuPlannerAdapter(Context baseContext, Date startDate, Date endDate, MenuPlannerResult menuPlan, MiteFenApplication app) {
			context = baseContext;
			
			//Use the super awesome menu plan object to build out the data for this thing.
			itemsByHeader = new LinkedHashMap<String, List<MenuPlannerItem>>();
			// Lower bound is the start of the first day, while endDate keeps its time, giving a
			// range from midnight Sunday up to the following Sunday at the stored time.
			Date firstDay = startOfDay(startDate);
						
			for (MenuPlannerItem item : menuPlan.Recipes) {
				Date itemDate = item.Date.toDate();
				// An item is kept when its Date is not before the start of startDate's day and
				// is before endDate. Items are keyed by MenuPlannerDate.toString(), and
				// a day's row shows them only when that string equals a header made by
				// makeHeaders.
				if (!itemDate.before(firstDay) && itemDate.before(endDate)){
					addItem(item.Date.toString(), item);
				}
			}
			// Notes are filtered and grouped the same way as recipes, so a day's list mixes both.
			for (MenuPlannerItem item : menuPlan.Notes) {
				Date itemDate = item.Date.toDate();
				if (!itemDate.before(firstDay) && itemDate.before(endDate)){
					addItem(item.Date.toString(), item);
				}
			}
			// Sorts each day's items by their own natural order, which getChildView uses to hide
			// repeated meal labels.
			for (List<MenuPlannerItem> items:itemsByHeader.values()) {
				Collections.sort(items);
			}
			
			// Headers are built for every day, so days with no items still get a group.
			groups = makeHeaders(startDate, endDate);
			
			this.app = app;
		}
		
		/**
		 * Adds one header per day from startDate while still before endDate; for a Sunday start
		 * and an end seven days later this gives seven headers.
		 */
		private String[] makeHeaders(Date startDate, Date endDate) {
			Calendar loopDate = Calendar.getInstance();
			loopDate.setTime(startDate);
			
			List<String> headers = new ArrayList<String>();
			while (loopDate.getTime().before(endDate)) {
				headers.add((new MenuPlannerDate(loopDate)).toString());
				loopDate.add(Calendar.DATE, 1);
			}
			return headers.toArray(new String[0]);
		}
		
		/**
		 * Replaces both arrays and triggers a redraw.
		 */
		public void updateData(String[] headers, HashMap<String, List<MenuPlannerItem>> groceryItemsByHeader) {
			groups = headers;
			itemsByHeader = groceryItemsByHeader;
			
			notifyDataSetChanged();
		}
		
		/**
		 * Appends the item to the list for its day, creating that list on first use.
		 */
		public void addItem(final String header, final MenuPlannerItem item) {
			if(!itemsByHeader.containsKey(header)){
				List<MenuPlannerItem> list = new ArrayList<MenuPlannerItem>();
				list.add(item);
				itemsByHeader.put(header, list);
			}else{
				itemsByHeader.get(header).add(item);
			}
		}
		
		// -----------------------------------------------------> 

		@Override
		public boolean areAllItemsEnabled() { return true; }
		
		@Override
		public Object getChild(int i, int j) {
			// Only valid for existing children; a day with no items has no list in the map.
			return itemsByHeader.get(getGroup(i)).get(j);
		}

		@Override
		public long getChildId(int i, int j) { 
			// The child position within its group is used as the id.
			return j;
		}
		
		@Override
		public int getChildrenCount(int i) {
			List<MenuPlannerItem> items = itemsByHeader.get(getGroup(i));
			// Days with no items report zero children rather than failing on the missing map
			// entry.
			return items != null ? items.size() : 0;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			//Get the item to be drawn by this view
			MenuPlannerItem item = (MenuPlannerItem)getChild(groupPosition, childPosition);
			
			// Instantiate or reuse the view holder
			ChildViewHolder holder; //TODO: Make the view holders "typed", like if this is an item, vs. a header, etc, etc
			// A new row is inflated only when there is nothing to recycle.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.menu_planner_linear_item, parent, false);
				holder = new ChildViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.text);
				holder.recipeImage = (NetworkImageView) convertView.findViewById(R.id.recipe_image);
				convertView.setTag(holder);
			} else {
			    holder = (ChildViewHolder) convertView.getTag();
			}
			
			// Notes are italic and hide the image and servings views.
			if (item instanceof MenuPlannerNote)
			{
				MenuPlannerNote note = (MenuPlannerNote) item;
				
				holder.itemName.setText(note.Text);
				holder.itemName.setTypeface(null, Typeface.ITALIC);
				convertView.findViewById(R.id.recipe_image).setVisibility(View.GONE);
				convertView.findViewById(R.id.servings).setVisibility(View.GONE);
			}
			else if (item instanceof MenuPlannerRecipe)
			{
				// Title and image come from the application's recipe cache; an uncached recipe
				// shows the fallback text and no image.
				Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)item).RecipeID);
				if (recipe != null)
					holder.itemName.setText(recipe.Title);
				else
					holder.itemName.setText("Unknown recipe");
				
				// Made visible again because a recycled row may last have shown a note.
				convertView.findViewById(R.id.recipe_image).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.servings).setVisibility(View.VISIBLE);
				// Plural form follows the count; for example 1 serving selects the singular form
				// of R.plurals.serving.
				int servings = ((MenuPlannerRecipe)item).Servings;
				((TextView)convertView.findViewById(R.id.servings)).setText(context.getResources().getQuantityString(R.plurals.serving,servings,servings));
				
				holder.itemName.setTypeface(null, Typeface.BOLD);
				if (recipe!=null) {
					String imageUrl = recipe.ImageURL120;
					// Tablets get the larger image URL.
					if (Utils.isTablet(context))
						imageUrl = recipe.ImageURL256;
					holder.recipeImage.setImageUrl(imageUrl, app.getImageLoader());
				}
				else
					holder.recipeImage.setImageUrl(null, app.getImageLoader());
			}
			
			//If this meal is different than the last one, show the meal name text
			MenuPlannerItem.Meals currentMeal = MenuPlannerItem.Meals.valueOf(item.Meal);
			// Visible by default; hidden below only when the previous child has the same meal.
			convertView.findViewById(R.id.meal_name).setVisibility(View.VISIBLE);
			
			((TextView)convertView.findViewById(R.id.meal_name)).setText(getResources().getString(currentMeal.getNameRes()));
			
			//Exception protection because if this is the first in the list, this will throw
			int i = childPosition-1;
			try {
				MenuPlannerItem prevItem = (MenuPlannerItem)getChild(groupPosition, i);
				MenuPlannerItem.Meals lastMeal = MenuPlannerItem.Meals.valueOf(prevItem.Meal); 
				
				if (currentMeal == lastMeal)
					convertView.findViewById(R.id.meal_name).setVisibility(View.GONE);
			} catch (Exception ex) { }
			
			// The drag and click listeners read the item from this tag.
			holder.itemName.setTag(item); //So we know what this is during a drag			
			holder.itemName.setTextColor(getResources().getColor(R.color.recipe_font_color));
			
			// Listeners are set on each call because a recycled row may come from any position.
			convertView.setOnClickListener(itemClick);
			convertView.setOnLongClickListener(itemLongClick);
			
			return convertView;
		}
		
		@Override
		public String getGroup(int i) {
			return groups[i];
		}
		
		@Override
		public int getGroupCount() {
			return groups.length;
		}
		
		@Override
		public long getGroupId(int i) {
			return i;
		}
		
		/**
		 * Draws a day header with its add-note button, or its selection checkbox while selection
		 * mode is on.
		 */
		@Override
		public View getGroupView(int i, boolean isExpanded, View convertView, ViewGroup parent) {
			
			// Grab the group name
			String group = getGroup(i);
			
			// Turns the group's date string back into a Calendar to format it and to match it
			// against selectedDates.
			Calendar date = (new MenuPlannerDate(group)).toCalendar();
			final String groupDateAsString = dayHeader.format(date.getTime());
			
			// Create or reuse the view holder
			GroupViewHolder holder;
			// A new header view gets a fresh holder; it is stored in the tag near the end of this
			// method.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.menu_planner_linear_header, parent, false);
				holder = new GroupViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_department);
			}
			else {
			    holder = (GroupViewHolder) convertView.getTag();
			}

			//Todo: figure out where to put this, set an onClick for it (how does the menu view work?)
			View button = (View) convertView.findViewById(R.id.add_note);
			// The button's tag is the day string that addNote passes to the note editor.
			button.setTag(group);
			button.setOnClickListener(addNote);
			
			if (supportsDrag)
				convertView.setOnDragListener(headerDragListener);
			
			
			holder.title.setText(groupDateAsString);
			holder.title.setTypeface(null, Typeface.BOLD);
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The checkbox tag holds the Calendar of the day the row shows. selectedDates is
			// matched against it with Calendar.equals.
			boolean containsTag = selectedDates.contains(date);
			checkbox.setChecked(containsTag);
			checkbox.setTag(date);
			
			// Adds or removes the day as the box is ticked or unticked.
			checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkbox.isChecked())
						selectedDates.add((Calendar)checkbox.getTag());
					else
						selectedDates.remove((Calendar)checkbox.getTag());
				}
			});
			
			// Selection mode swaps the add-note button for the checkbox.
			convertView.findViewById(R.id.checkbox).setVisibility(isInSelectionMode ? View.VISIBLE : View.GONE );
			convertView.findViewById(R.id.add_note).setVisibility(isInSelectionMode ? View.GONE : View.VISIBLE);
			
			// Meal value read by the header drag listener
			for (int j = 0; j < headers.length; j++) {
				// A tag is set only when the group string equals one of the entries in headers.
				if (headers[j].equals(group))
					holder.title.setTag(getMealFromPosition(j));
			}
			
			// Stores the holder so a recycled view can reuse it.
			convertView.setTag(holder);
			
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() { 
			// Ids are plain positions, and the list is rebuilt with a new adapter whenever the
			// data changes.
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int arg0, int arg1) { 
			return true;
		}
		
		public void setOnClickListener(OnClickListener toClick) {
			itemClick = toClick;
		}
		
		public void setOnLongClickListener(OnLongClickListener toClick) {
			itemLongClick = toClick;
		}
		
		public void setOnHeaderDragListener(OnDragListener headerDragListen) {
			headerDragListener = headerDragListen;
		}
		
		public void startSelectionMode() {
			// A new list, so each selection starts empty even if an earlier result is still held
			// by a caller.
			selectedDates = new ArrayList<Calendar>();
			isInSelectionMode = true;
			notifyDataSetChanged();
		}
		
		public List<Calendar> endSelectionMode() {
			isInSelectionMode = false;
			notifyDataSetChanged();
			// Sorts the chosen days in date order before handing them back.
			Collections.sort(selectedDates);
			return selectedDates;
		}

		private class ChildViewHolder {
			TextView itemName;
			NetworkImageView recipeImage;
		}
		
		private class GroupViewHolder {
			TextView title;
		}
	}

	@Override
	public void startSelectionMode(String hintText, OnSelectionCompletedListener listener) {
		isInSelectionMode = true;
		((SearchResults)getActivity()).refreshMenu();
		
		// The hint is shown only when it is non-null and non-empty.
		if (hintText != null && !hintText.equals("")) 
			Toast.makeText(getActivity(), hintText, Toast.LENGTH_LONG).show();
		
		selectionCompletedListener = listener;
		
		final View myView = getView();

        //Older versions have no action bar, so show the selection top bar instead
		if (Build.VERSION.SDK_INT < 11) { 		
	        myView.findViewById(R.id.top_bar).setVisibility(View.GONE);
			myView.findViewById(R.id.top_bar_selection).setVisibility(View.VISIBLE);
			
			View doneButton =  myView.findViewById(R.id.topbar_done);
			doneButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selectionCompletedListener.onSelectionCompleted(true);
				}
			});
			
			View cancelButton =  myView.findViewById(R.id.topbar_cancel);
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					endSelectionMode();
				}
			});
		}
		// The adapter shows the checkboxes and clears the earlier selection.
		adapter.startSelectionMode();
	}

	@Override
	public List<Calendar> endSelectionMode() {
		isInSelectionMode = false;
		((SearchResults)getActivity()).refreshMenu();
		
		final View myView = getView();

		myView.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
	    myView.findViewById(R.id.top_bar_selection).setVisibility(View.GONE);
		
		// Returns null when no adapter has been built yet.
		return adapter!=null ? adapter.endSelectionMode() : null;
	}
	
	// Shows or hides the ad; showing it also restarts the 15-second reload timer.
	public void updateAdVisibility(boolean visibility) {
		if (DFPAdView != null)
			DFPAdView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		if (visibility)
			scheduleDFPTimer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the ad view when the fragment is destroyed.
		if (DFPAdView != null)
			DFPAdView.destroy();
	}
	
	// Reloads the ad every 15 seconds, after a first delay of 15 seconds, and replaces any earlier
	// timer so only one keeps running.
	private void scheduleDFPTimer() {			
		if (DFPAdTimer!= null)
			DFPAdTimer.cancel();
		DFPAdTimer = new Timer();
		DFPAdTimer.schedule(new TimerTask() {    
	        @Override    
	        public void run() { 
	        	try {
		        	// Timer tasks run on a background thread, so the ad load is posted to the UI
		        	// thread.
		        	getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
				        	if (DFPAdView != null) {
								PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
								DFPAdView.loadAd(adRequest);
							}
						}
					});
	        	} catch (Exception ex) {
	        		// A failure here, such as no activity after a detach, is only logged; the
	        		// timer keeps running until it is cancelled.
	        		DebugLog.LOGE("Error in DFP rotation", ex);
	        	}
	        }    
	    }, 15000, 15000); 
	}

}
