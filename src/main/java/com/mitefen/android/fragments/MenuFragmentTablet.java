/*
 * Shows a two-week menu planner for tablets, Sunday through Saturday twice, with one expandable
 * list per day that groups that day's planned items under meal headers. The fragment keeps the
 * visible date range in plannerStartDate and plannerEndDate, fetches the plan for that range with
 * SyncMenuPlan, and rebuilds all fourteen day lists through populatePlanner whenever the plan or
 * the range changes. Long-pressing an item starts a drag carrying an intent. ListDragEventListener
 * on a day list, or ListHeaderDragEventListener on a meal header, reads that intent on drop and
 * edits menuPlan in memory before re-rendering. A selection mode shows a checkbox per day and
 * collects the ticked dates for a listener.
 */
package com.mitefen.android.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mitefen.android.utilities.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("NewApi")
public class MenuFragmentTablet extends Fragment implements DatePickerDialog.OnDateSetListener
{
	/**
	 * Drag and drop exists only from API 11 on; when this is false, neither drag listener is
	 * created, and no item or header gets drag handlers.
	 */
	private boolean supportsDrag;
	ListDragEventListener mDragListen;
	ListHeaderDragEventListener headerDragListen;
	MenuPlannerResult menuPlan;
	MiteFenApplication app;
	LayoutInflater inflater;
	
	/**
	 * Each initializer calls getPlannerStartDate separately, so the end date is built from its own
	 * Calendar and never shares an instance with the start date.
	 */
	Calendar plannerStartDate = getPlannerStartDate();
	Calendar plannerEndDate = getPlannerEndDate(getPlannerStartDate());
	
	public boolean isInSelectionMode = false;
	private Set<Calendar> selectedDates;
	public OnSelectionCompletedListener selectionCompletedListener;

	SimpleDateFormat weekHeader = new SimpleDateFormat("MMMM',' yyyy", Locale.getDefault());
	SimpleDateFormat dayHeader = new SimpleDateFormat("d EEEE", Locale.getDefault());
	SimpleDateFormat dayHeaderShort = new SimpleDateFormat("d EEE", Locale.getDefault());
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Both listeners are shared by every day list and header, so one instance of each is
		// enough.
		supportsDrag = Build.VERSION.SDK_INT >= 11;
		
		if (supportsDrag)
		{
			mDragListen = new ListDragEventListener();
			headerDragListen = new ListHeaderDragEventListener();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        super.onCreateView(inflater, container, savedInstanceState);
		
		this.inflater = inflater;
		
		View myView = inflater.inflate(R.layout.menu_planner, container, false);
		// The menu plan cached on the application is shown until the first fetch returns.
		app = (MiteFenApplication)getActivity().getApplication();
		menuPlan = app.getMenuPlan();
		
		OnClickListener dateChangeListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is -1 or +1, so each button moves the start date one week. The shared
				// Calendar is changed in place.
				plannerStartDate.add(Calendar.WEEK_OF_YEAR, (Integer)v.getTag());
				
				DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
				((TextView)getView().findViewById(R.id.topbar_date)).setText(df.format(plannerStartDate.getTime()));
				// The end date must be recomputed here because plannerEndDate is a separate clone
				// and does not follow the start date.
				plannerEndDate = getPlannerEndDate(plannerStartDate);
				
				// Re-renders the current plan for the new range at once; refresh then fetches data
				// for that range and renders again when it arrives.
				populatePlanner();
				refresh();
			}
		};
		
		myView.findViewById(R.id.date_decrement).setTag(-1);
		myView.findViewById(R.id.date_decrement).setOnClickListener(dateChangeListener);
		
		myView.findViewById(R.id.date_increment).setTag(1);
		myView.findViewById(R.id.date_increment).setOnClickListener(dateChangeListener);
		
		
		return myView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Fetches on every resume, so edits made in the note and recipe activities appear when the
		// user returns.
		refresh();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Cancels any running fetch so its result cannot overwrite the plan after the fragment has
		// paused.
		if (syncMenuPlan != null)
			syncMenuPlan.cancel(true);
		
		if (menuPlan != null)
		{
			// Passing false means the task hands menuPlan and the current range to the API but
			// skips every view update, since the view may be gone by the time it finishes.
			syncMenuPlan = new SyncMenuPlan(false);
			syncMenuPlan.execute(menuPlan);
		}
	}
	
	SyncMenuPlan syncMenuPlan;
	/**
	 * Sends the plan passed to execute, together with the start and end of the visible range, to
	 * API.getMenuPlan, and can take the returned plan as the new state. The no-argument
	 * constructor updates the UI on completion; refresh uses it, while onPause uses the other
	 * constructor to switch updates off.
	 */
	private class SyncMenuPlan extends AsyncTask<MenuPlannerResult, Void, MenuPlannerResult>
	{
		private boolean updateUiOnCompletion=true;
		public SyncMenuPlan()
		{	
		}
		public SyncMenuPlan(boolean updateUiOnCompletion)
		{
			this.updateUiOnCompletion = updateUiOnCompletion;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected MenuPlannerResult doInBackground(MenuPlannerResult... params) 
		{
			String startDate = MenuPlannerResult.calandarAsDateString(plannerStartDate);
			String endDate = MenuPlannerResult.calandarAsDateString(plannerEndDate);
			
			// If the fragment has been detached there is no context for the API call, so the task
			// returns null; onPostExecute then only logs a failure.
			if (startDate == null || endDate == null || getActivity() == null || getActivity().getApplicationContext() == null)
			{
				return null;
			}
			return API.getMenuPlan(getActivity().getApplicationContext(), params[0], startDate, endDate);
		}
		
		@Override
		protected void onPostExecute(MenuPlannerResult result)
		{
			super.onPostExecute(result);
			
			if (updateUiOnCompletion)
			{
				setLoadingVisibility(false);
				if (result == null)
					DebugLog.LOGE("Retrieving menu plan failed");
				else
				{
					// The result replaces the plan both here and on the application, so the next
					// onCreateView and any later sync begin from it.
					menuPlan = result;
					app.menuPlan = result;
					
					// Recipe details for the planned recipe IDs are cached on the application,
					// where getChildView and itemClick look up titles and full recipes.
					if (menuPlan.RecipeObjects != null)
						app.addRecipeInfo(menuPlan.RecipeObjects);
					
					populatePlanner();
				}
			}
		}
	}
	
	/**
	 * Walks the fourteen day cells in order, week by week and day by day, and advances a clone of
	 * the start date by one day per cell. Each list is tagged with its date string for the drop
	 * handlers and given a new adapter built from menuPlan's items for that day.
	 */
	public void populatePlanner()
	{
		View myView = getView();
		
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		
		TextView topBarDate = (TextView)myView.findViewById(R.id.topbar_date);
		String date = weekHeader.format(rightNow.getTime());
		topBarDate.setText(date);
		// Tapping the month header opens a date picker whose callback is onDateSet on this
		// fragment.
		topBarDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				new DatePickerDialogFragment(MenuFragmentTablet.this).show(ft, "dialog");
			}
		});
		
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// On screens whose longer side is at most 1024 pixels, day headers use the abbreviated
		// weekday, for example "5 Sun" instead of "5 Sunday".
		boolean useShortDayHeader = (Math.max(screenWidth, screenHeight) <= 1024) ? true : false;
		
		for (int weekViewId : WEEK_IDS)
		{
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS)
			{
				View day = week.findViewById(dayViewId);
				ExpandableListView list = (ExpandableListView)day.findViewById(R.id.list);
				// ListDragEventListener reads this tag as the drop date, and the header listener
				// reads it from the header's parent view.
				list.setTag(MenuPlannerResult.calandarAsDateString(rightNow));
				
				if (supportsDrag)
					list.setOnDragListener(mDragListen);
				
				TextView dayName = (TextView)day.findViewById(R.id.day_name);
				String dayNameText;
				if (useShortDayHeader)
					dayNameText = dayHeaderShort.format(rightNow.getTime());
				else
					dayNameText = dayHeader.format(rightNow.getTime());
				dayName.setText(dayNameText);
				
				MenuPlannerAdapter adapter = new MenuPlannerAdapter(getActivity().getBaseContext(), menuPlan.findMenuItems(rightNow), app);
				adapter.setOnClickListener(itemClick);
				if (supportsDrag)
					adapter.setOnLongClickListener(itemLongClick);
				if (supportsDrag)
					adapter.setOnHeaderDragListener(headerDragListen);
				list.setAdapter(adapter);
				
				int numGroups = adapter.getGroupCount();
				// All meal groups start expanded, and the group click listener below consumes
				// every click, so they can never be collapsed.
				for(int i=0;i<numGroups;i++)
					list.expandGroup(i);		
				
				list.setOnGroupClickListener(new OnGroupClickListener()
				{
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
					{
						return true;
					}
				});
				
				rightNow.add(Calendar.DATE, 1);
			}
		}
	}
	
	/**
	 * Resource used to clear the hover tint on day lists once a drag leaves or ends.
	 */
	int listBackground = R.color.white;
	
	/**
	 * Resets the background of all fourteen day lists. The header listener calls this when a drag
	 * ends, because a drag that passed over a list but ended on a header can leave that list
	 * tinted.
	 */
	private void unHoverLists()
	{
		View myView = getView();
		
		for (int weekViewId : WEEK_IDS)
		{
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS)
			{
				View day = week.findViewById(dayViewId);
				ExpandableListView list = (ExpandableListView)day.findViewById(R.id.list);
				list.setBackgroundResource(listBackground);
				list.invalidate();
			}
		}
	}

	/**
	 * Cancels any fetch still running before starting a new one, so only the latest request for
	 * the current range updates the views.
	 */
	public void refresh()
	{
		if (syncMenuPlan != null)
			syncMenuPlan.cancel(true);
		
		// set up a datasource
		syncMenuPlan = new SyncMenuPlan();
		syncMenuPlan.execute(menuPlan);
	}
	
	private void setLoadingVisibility(boolean isVisible)
	{
		getView().findViewById(R.id.main_layout).setVisibility(isVisible ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.loading_layout).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	private static final int[] WEEK_IDS = {
		R.id.week_1,
		R.id.week_2
	};
	
	/**
	 * Seven day cells per week times the two WEEK_IDS gives the fourteen days covered by the range
	 * from getPlannerEndDate.
	 */
	private static final int[] DAY_IDS = {
		R.id.day_1,
		R.id.day_2,
		R.id.day_3,
		R.id.day_4,
		R.id.day_5,
		R.id.day_6,
		R.id.day_7
	};
	
	/**
	 * Adds a new recipe entry to menuPlan in memory only; it is displayed after the next
	 * populatePlanner, and a later SyncMenuPlan passes it to the API. An ID of 0 marks an entry
	 * that has no server ID yet.
	 */
	public void addRecipe(int recipeId, int meal, int servings, String selectedDate)
	{
		MenuPlannerRecipe planRecipe = MenuPlannerRecipe.newInstance();
		planRecipe.ID = 0;
		planRecipe.Date = new MenuPlannerDate(selectedDate);
		planRecipe.Servings = servings;
		planRecipe.Meal = meal;
		planRecipe.RecipeID = recipeId;
		menuPlan.Recipes.add(planRecipe);
	}
	
	/**
	 * A category of "Breakfast" in any letter case gives meal 1; any other category, or none,
	 * gives meal 5.
	 */
	private static int getDefaultMealForRecipe(Recipe recipe)
	{
		if (recipe.Category != null && recipe.Category.toLowerCase().equals("breakfast"))
			return 1;
		else
			return 5;
	}
	
	/**
	 * Meals are odd numbers spaced two apart: position 0 gives meal 1, 1 gives 3, and 2 gives 5.
	 */
	public static int getMealFromPosition(int position)
	{
		return position*2+1;
	}
	
	public static int getPositionFromMeal(int meal)
	{
		// The inverse of getMealFromPosition; integer division also maps even numbers down, so
		// meal 4 gives (4-1)/2 = 1.
		return (meal-1)/2;
	}
	
	/**
	 * Drop target for a whole day list. A drop keeps an edited item's meal and changes only its
	 * date; a newly added recipe goes to the meal its category implies.
	 */
	protected class ListDragEventListener implements View.OnDragListener
	{
		@Override
		public boolean onDrag(View v, DragEvent event) 
		{
			// Handles each of the expected events
			switch(event.getAction())
			{
				case DragEvent.ACTION_DRAG_STARTED:
				{
					// Determines if this View can accept the dragged data
					if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT))
						return true;
	
					return false;
				}
				case DragEvent.ACTION_DRAG_ENTERED:
				{
					// Applies the hover tint to the View
					v.setBackgroundResource(R.color.menu_planner_list_hover);
					
					// Invalidate the view to force a redraw in the new tint
					v.invalidate();
					return true;
				}
				case DragEvent.ACTION_DRAG_LOCATION:
				{
					return true;
				}
				case DragEvent.ACTION_DRAG_EXITED:
				{
					v.setBackgroundResource(listBackground);
					v.invalidate();
					return true;
				}
				case DragEvent.ACTION_DROP:
				{
					// Gets the item containing the dragged data
					ClipData.Item item = event.getClipData().getItemAt(0);
					// Gets the intent from the item.
					Intent intent = item.getIntent();
	
					// Turns off any color tints
					v.setBackgroundResource(listBackground);
					v.invalidate();
					
					// The date string set on this list by populatePlanner.
					String date = (String)v.getTag();
					
					// The intent action tells a moved existing item apart from a recipe dropped
					// from elsewhere; any other action changes nothing, but the planner is still
					// redrawn.
					if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM"))
					{
						MenuPlannerItem menuItem = (MenuPlannerItem)intent.getExtras().get("MenuPlannerItem");
						menuItem.Date = new MenuPlannerDate(date); 
						// The item is found by its GUID and replaced with this copy, which now
						// carries the new date.
						menuPlan.updateItem(menuItem.GUID, menuItem);
					}
					else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE"))
					{
						Recipe recipe = (Recipe)intent.getExtras().get("Recipe");
						app.addRecipeInfo(recipe);
						// A dropped recipe starts with one serving on its default meal, and its
						// details are cached first so the new entry can show a title.
						addRecipe(recipe.RecipeID, getDefaultMealForRecipe(recipe), 1, date);
					}
					populatePlanner();
					return true;
				}
				case DragEvent.ACTION_DRAG_ENDED:
				{
					v.setBackgroundResource(listBackground);
					v.invalidate();
						
					return true;
				}
				// An unknown action type was received.
				default:
				{
					return false;
				}
			}
		}
	}
	
	/**
	 * Drop target for a meal header inside a day list. Unlike the day-list listener, a drop here
	 * sets the meal as well as the date, so one drag can move an item to another day and another
	 * meal.
	 */
	protected class ListHeaderDragEventListener implements View.OnDragListener
	{
		@Override
		public boolean onDrag(View v, DragEvent event) 
		{
			// Handles each of the expected events
			switch(event.getAction())
			{
				case DragEvent.ACTION_DRAG_STARTED:
				{
					// Determines if this View can accept the dragged data
					if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT))
						return true;
	
					return false;
				}
				case DragEvent.ACTION_DRAG_ENTERED:
				{
					// Applies the hover tint to the View
					v.setBackgroundResource(R.color.menu_planner_list_hover);
					
					// Invalidate the view to force a redraw in the new tint
					v.invalidate();
					return true;
				}
				case DragEvent.ACTION_DRAG_LOCATION:
				{
					return true;
				}
				case DragEvent.ACTION_DRAG_EXITED:
				{
					// Headers have no background of their own, so clearing the resource with 0
					// removes the tint.
					v.setBackgroundResource(0);
					v.invalidate();
					return true;
				}
				case DragEvent.ACTION_DROP:
				{
					// Gets the item containing the dragged data
					ClipData.Item item = event.getClipData().getItemAt(0);
					// Gets the intent from the item.
					Intent intent = item.getIntent();
	
					// The meal comes from the Meals value that getGroupView stores on the header's
					// title view.
					int meal = ((MenuPlannerItem.Meals)v.findViewById(R.id.text_department).getTag()).getNumber();
					
					// A header's parent is the day's ExpandableListView, which holds the date
					// string.
					String date = (String)((View)v.getParent()).getTag();
					
					if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM"))
					{
						MenuPlannerItem menuItem = (MenuPlannerItem)intent.getExtras().get("MenuPlannerItem");
						menuItem.Meal = meal;
						menuItem.Date = new MenuPlannerDate(date); 
						menuPlan.updateItem(menuItem.GUID, menuItem);
					}
					else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE"))
					{
						Recipe recipe = (Recipe)intent.getExtras().get("Recipe");
						app.addRecipeInfo(recipe);
						addRecipe(recipe.RecipeID, meal, 1, date);
					}
						
					// Turns off any color tints
					v.setBackgroundResource(0);
					v.invalidate();
					
					populatePlanner();
					
					return true;
				}
				case DragEvent.ACTION_DRAG_ENDED:
				{
					v.setBackgroundResource(0);
					v.invalidate();
					// The drag may have tinted day lists as well as this header, so every list is
					// reset.
					unHoverLists();
						
					return true;
				}
				// An unknown action type was received.
				default:
				{
					break;
				}
			}
			// Unknown actions fall through to here and return false.
			return false;
		}
	}
	
	/**
	 * Groups one day's items under a header string per meal: each item's Meals value is turned
	 * into its localized name, and that name is the map key. Group order comes from the map's key
	 * set, adjusted by sortGroups. Children are shown in the order the items arrived.
	 */
	private class MenuPlannerAdapter extends BaseExpandableListAdapter 
	{ 
		private Context context; 
		private String[] groups; 
		private HashMap<String, List<MenuPlannerItem>> itemsByHeader; 
		private MiteFenApplication app;
		private OnClickListener itemClick;
		private OnLongClickListener itemLongClick; 
		private OnDragListener headerDragListener;
		
		public MenuPlannerAdapter(Context context, List<MenuPlannerItem> items, MiteFenApplication app)
		{ 
			this.context = context; 
			itemsByHeader = new HashMap<String, List<MenuPlannerItem>>(); 
	
			for (MenuPlannerItem item : items)
			{
				String header = getResources().getString(MenuPlannerItem.Meals.valueOf(item.Meal).getNameRes());
				addItem(header, item);
			}
			
			Set<String> headers = itemsByHeader.keySet();
			// HashMap key order is unspecified, which is why sortGroups runs right after this.
			groups = headers.toArray(new String[] {});
			
			sortGroups();
			
			this.app = app;
		}
		
		/*
		 * Only makes sure Lunch is shown before Dinner; the other groups
		 * keep the order they came in.
		 */
		private void sortGroups()
		{
			if (groups.length == 3
					&& groups[1].equals("Dinner")
					&& groups[2].equals("Lunch"))
			{
				groups[1] = "Lunch";
				groups[2] = "Dinner";
			}
			else if (groups.length == 2
					&& groups[0].equals("Dinner")
					&& groups[1].equals("Lunch"))
			{
				groups[0] = "Lunch";
				groups[1] = "Dinner";
			}
		}
		
		public void addItem(String header, MenuPlannerItem item)
		{
			if (itemsByHeader.containsKey(header))
				itemsByHeader.get(header).add(item);
			else
			{
				List<MenuPlannerItem> list = new ArrayList<MenuPlannerItem>();
				list.add(item);
				itemsByHeader.put(header, list);
			}
		}
		
		@Override 
		public boolean areAllItemsEnabled() 
		{ 
			return true; 
		} 
		@Override 
		public Object getChild(int groupPosition, int childPosition) 
		{ 
			// Looks up the child list by group name, so getGroup and itemsByHeader must agree on
			// the header strings.
			return itemsByHeader.get(getGroup(groupPosition)).get(childPosition); 
		} 
		@Override 
		public long getChildId(int groupPosition, int childPosition) 
		{
			// Positions double as IDs, even though hasStableIds reports true.
			return childPosition;
		} 
		
		@Override 
		public int getChildrenCount(int groupPosition) 
		{ 
			List<MenuPlannerItem> children = itemsByHeader.get(getGroup(groupPosition));
			return children != null ? children.size() : 0;
		} 
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{ 
			MenuPlannerItem item = (MenuPlannerItem) getChild(groupPosition, childPosition); 
			ChildViewHolder holder; 
			
			if (convertView == null) 
			{ 
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.menu_planner_item, parent, false);
				
				holder = new ChildViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.text);
				
				convertView.setTag(holder); 
			}
			else 
			{ 
				holder = (ChildViewHolder) convertView.getTag(); 
			} 
			// Notes are shown in italics with their text. Recipes are shown upright with their
			// cached title, or "Unknown recipe" when the application has no details for that
			// RecipeID yet.
			if (item instanceof MenuPlannerNote)
			{
				MenuPlannerNote note = (MenuPlannerNote)item;
				
				holder.itemName.setText(note.Text);
				holder.itemName.setTypeface(null, Typeface.ITALIC);
			}
			else if (item instanceof MenuPlannerRecipe)
			{
				Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)item).RecipeID);
				
				if (recipe != null)
				{
					holder.itemName.setText(recipe.Title);
				}
				else
				{
					holder.itemName.setText("Unknown recipe");
				}
				// A recycled view may have been italic from a note, so the typeface is reset every
				// time.
				holder.itemName.setTypeface(null, Typeface.NORMAL);
			}

			// Click and long-click handlers read the item back from this tag through R.id.text.
			holder.itemName.setTag(item);
			convertView.setOnClickListener(itemClick);
			convertView.setOnLongClickListener(itemLongClick);
			
			return convertView; 
		} 
		
		@Override 
		public String getGroup(int groupPosition) 
		{ 
			return groups[groupPosition]; 
		} 
		@Override 
		public int getGroupCount() 
		{ 
			return groups.length; 
		} 
		@Override 
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		} 
		@Override 
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{ 
			String group = getGroup(groupPosition); 
			
			GroupViewHolder holder; 
			if (convertView == null)
			{ 
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				convertView = inflater.inflate(R.layout.menu_planner_header, parent, false); 
				
				holder = new GroupViewHolder(); 
				holder.title = (TextView)convertView.findViewById(R.id.text_department); 
			}
			else 
			{ 
				// The holder is stored on the view at the end of this method, so a recycled header
				// always has one.
				holder = (GroupViewHolder) convertView.getTag(); 
			} 
			
			if (supportsDrag)
				convertView.setOnDragListener(headerDragListener);

			holder.title.setText(group);
			holder.title.setTypeface(null, Typeface.BOLD);
			
			// Finds the Meals value whose localized name matches this header and stores it on the
			// title, where ListHeaderDragEventListener reads it on drop.
			for (MenuPlannerItem.Meals meal : MenuPlannerItem.Meals.getOrderedMeals())
			{
				String mealName = getResources().getString(meal.getNameRes());
				if (mealName.equals(group))
					holder.title.setTag(meal);
			}
			
			convertView.setTag(holder); 
			return convertView; 
		} 
		
		@Override 
		public boolean hasStableIds() 
		{ 
			return true; 
		} 
		
		@Override 
		public boolean isChildSelectable(int arg0, int arg1) 
		{ 
			return true; 
		} 
		
		public void setOnClickListener(OnClickListener itemClick)
		{
			this.itemClick = itemClick;
			
		}
		public void setOnLongClickListener(OnLongClickListener itemLongClick)
		{
			this.itemLongClick = itemLongClick;
		}
		
		public void setOnHeaderDragListener(OnDragListener headerDragListen)
		{
			this.headerDragListener = headerDragListen;
		}
		
		private class ChildViewHolder
		{
			TextView itemName;
			ImageView recipeImage;
		}
		
		private class GroupViewHolder 
		{ 
			TextView title; 
		}
	}
	
	/**
	 * Starts a drag for the long-pressed item. The clip wraps an EDIT_ITEM intent that carries the
	 * item from the text view's tag, and its description lists only the intent MIME type that both
	 * drop listeners accept.
	 */
	private OnLongClickListener itemLongClick = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			Intent intent = new Intent("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM");
			intent.putExtra("MenuPlannerItem", (MenuPlannerItem)v.findViewById(R.id.text).getTag());
			
			ClipData.Item item = new ClipData.Item(intent);
			
			String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_INTENT };

			ClipData dragData = new ClipData("", mimeTypes, item);
			
			// Instantiates the drag shadow builder.
			View.DragShadowBuilder myShadow = new MenuPlannerShadow(v);
			
			//Starts the drag
			v.startDrag(dragData,	// the data to be dragged
			myShadow,	// the drag shadow builder
			null,		// no need to use local data
			0			// flags(not currently used. Set to 0)
			);
			
			return true;
		}
	};
	
	/**
	 * Uses the default shadow, which draws the dragged view itself.
	 */
	private class MenuPlannerShadow extends View.DragShadowBuilder
	{
		public MenuPlannerShadow(View v)
		{
			super(v);
		}
	}
	
	private View.OnClickListener itemClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The item lives on the child view's text view, as set in getChildView.
			Object tag = v.findViewById(R.id.text).getTag();
			
			if (tag instanceof MenuPlannerNote)
			{
				MenuPlannerNote note = (MenuPlannerNote)tag;
				
				Intent intent = new Intent(getActivity(), PlannerAddNoteActivity.class);
				// A note opens the note editor, passed under the "requestedDate" key.
				intent.putExtra("requestedDate", note);
				startActivity(intent);
			}
			else if (tag instanceof MenuPlannerRecipe)
			{
				MenuPlannerRecipe planRecipe = (MenuPlannerRecipe)tag;
				Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)tag).RecipeID);
				
				// A recipe whose details are not cached on the application opens nothing.
				if (recipe != null)
				{
					Intent intent = new Intent(getActivity(), PlannerAddRecipeActivity.class);
					intent.putExtra("plan", recipe);
					intent.putExtra("planRecipe", planRecipe);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Takes a date and returns a Ymd-formatted string
	 */
	public static String calendarAsDateString(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// The conversion is delegated to MenuPlannerResult, so both produce the same string
		// format.
		return MenuPlannerResult.calandarAsDateString(cal);
	}
	
	/**
	 * Takes a Ymd-formatted string and returns a calendar representation
	 */
	public static Calendar dateStringAsCalendar(String dateString)
	{
		Calendar cal = Calendar.getInstance();
		
		// Expects year, month and day separated by dashes. The month is reduced by one because
		// Calendar months count from zero, so "3" becomes 2. Fewer than three parts or non-numeric
		// parts throw. The time of day stays that of the current moment.
		String[] dateStringElements = dateString.split("-");
		cal.set(Calendar.YEAR, Integer.parseInt(dateStringElements[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(dateStringElements[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStringElements[2]));
		
		return cal;
	}
	
	/**
	 * Rolls back the day-of-week until it is a sunday
	 */
	public static Calendar getPlannerStartDate()
	{
		// Steps back at most six days. The current time of day is kept, so the start is a moment
		// on Sunday, not its midnight.
		Calendar rightNow = Calendar.getInstance();
		
		while (rightNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			rightNow.add(Calendar.DATE, -1);
		
		return rightNow;
	}
	
	public void setPlannerStartDate(Calendar date)
	{
		// The passed Calendar is moved back to its Sunday in place and becomes the start date
		// itself, so the caller should not reuse it.
		while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			date.add(Calendar.DATE, -1);
		
		plannerStartDate = date;
		plannerEndDate = getPlannerEndDate(date);
		
		// Only refresh is called here; the grid is redrawn when the fetch returns.
		refresh();
	}
	
	/**
	 * Does a simple calculation to determine the end-date
	 */
	public static Calendar getPlannerEndDate(Calendar plannerStartDate)
	{
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		// Fourteen days after the starting Sunday is the Sunday after the second displayed week,
		// so starting on the 5th gives an end on the 19th.
		rightNow.add(Calendar.DATE, 14);
		return rightNow;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Only the date fields are set; hours and minutes remain those of now before
		// setPlannerStartDate moves to Sunday.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DATE, dayOfMonth);
		
		setPlannerStartDate(newDate);
	}
	
	public void startSelectionMode(String hintText, OnSelectionCompletedListener listener)
	{
		isInSelectionMode = true;
		
		((SearchResults)getActivity()).refreshMenu();
		
		if (hintText != null && !hintText.equals(""))
			Toast.makeText(getActivity(), hintText, Toast.LENGTH_LONG).show();
		
		selectionCompletedListener = listener;
		
		View myView = getView();
		
		// Below Honeycomb, the top bar is replaced with one that has done and cancel buttons,
		// which report the outcome to the listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			myView.findViewById(R.id.top_bar).setVisibility(View.GONE);
			myView.findViewById(R.id.top_bar_selection).setVisibility(View.VISIBLE);
			
			View doneButton = myView.findViewById(R.id.topbar_done);
			doneButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectionCompletedListener.onSelectionCompleted(true);
				}
			});
			
			View cancelButton = myView.findViewById(R.id.topbar_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectionCompletedListener.onSelectionCompleted(false);
				}
			});
		}
		
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		
		// Each call starts with an empty set, and every checkbox starts unticked.
		selectedDates = new HashSet<Calendar>();
		for (int weekViewId : WEEK_IDS)
		{
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS)
			{
				View day = week.findViewById(dayViewId);

				CheckBox checkbox = (CheckBox)day.findViewById(R.id.checkbox);
				checkbox.setChecked(false);
				checkbox.setVisibility(View.VISIBLE);
				// Each checkbox gets its own clone, because rightNow keeps moving forward for the
				// next day.
				checkbox.setTag(rightNow.clone());
				
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						Calendar checkBoxDate = (Calendar)buttonView.getTag();
						
						if (isChecked)
						{
							if (!selectedDates.contains(checkBoxDate))
								selectedDates.add(checkBoxDate);
						}
						else
						{
							// Removal compares epoch milliseconds and removes every matching
							// entry.
							Iterator<Calendar> i = selectedDates.iterator();
							while (i.hasNext())
							{
								if (i.next().getTimeInMillis() == checkBoxDate.getTimeInMillis())
									i.remove();
							}
						}
					}
				});
				
				rightNow.add(Calendar.DATE, 1);
			}
		}
	}
	
	/**
	 * Hides every checkbox and restores the normal top bar, then returns the dates collected since
	 * the last startSelectionMode, or null if selection mode was never started.
	 */
	public Set<Calendar> endSelectionMode()
	{
		isInSelectionMode = false;
		
		((SearchResults)getActivity()).refreshMenu();
		
		View myView = getView();
		
		myView.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.top_bar_selection).setVisibility(View.GONE);
		
		for (int weekViewId : WEEK_IDS)
		{
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS)
			{
				View day = week.findViewById(dayViewId);
				CheckBox checkbox = (CheckBox)day.findViewById(R.id.checkbox);
				checkbox.setVisibility(View.GONE);
			}
		}
		
		return selectedDates;
	}
}
