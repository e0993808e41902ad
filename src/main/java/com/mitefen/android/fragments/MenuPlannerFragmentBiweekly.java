/*
 * Shows a two-week menu planner in which each day cell holds an expandable list of planned items
 * grouped by meal name, with the second week visible only for pro users. Whenever the view resumes
 * or the date range changes, refresh runs a SyncMenuPlan task with the plan held by the
 * application, and on success the result replaces both the fragment's and the application's plan
 * and populatePlanner rebuilds every day cell. On platforms with drag support, long-pressing an
 * item starts a drag carrying an Intent; dropping it on a day cell or a meal header moves the item
 * or adds a recipe, then redraws the planner. Selection mode swaps the cells' click handling to
 * pick a day, whose date is handed to the inherited addToPlan flow. For non-pro users, two ad
 * banners are created once, paused and resumed with the fragment, and reloaded by a timer.
 */
package com.mitefen.android.fragments;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipDescription;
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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.dialogs.DatePickerDialogFragment;
import com.mitefen.android.listeners.OnSelectionCompletedListener;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Planner fragment that is also the date-picker callback; plannerStartDate (always a Sunday once
 * set) anchors every date drawn, synced or selected.
 */
@TargetApi(11)
public class MenuPlannerFragmentBiweekly extends MenuPlannerFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Parallel tables: each week container holds the seven DAY_IDS cells, and TOUCH_DAY_IDS[i] is
	 * the selection overlay for DAY_IDS[i], which startSelectionMode relies on when pairing them
	 * by index.
	 */
	private static final int WEEK_IDS[] = new int[]{R.id.week_1, R.id.week_2};
	private static final int DAY_IDS[] = new int[]{R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7};
	private static final int TOUCH_DAY_IDS[] = new int[]{R.id.day_1_touch, R.id.day_2_touch, R.id.day_3_touch, R.id.day_4_touch, R.id.day_5_touch, R.id.day_6_touch, R.id.day_7_touch};
	
	LayoutInflater inflater;
	/**
	 * Starts on the most recent Sunday as of construction; the date buttons and the date picker
	 * move it later.
	 */
	Calendar plannerStartDate = getPlannerStartDate();
	/**
	 * Kept in step with plannerStartDate by setPlannerStartDate, but SyncMenuPlan recomputes the
	 * end from plannerStartDate rather than reading this field.
	 */
	Calendar plannerEndDate = getPlannerEndDate(getPlannerStartDate());
	MiteFenApplication app;
	ListHeaderDragEventListener headerDragListen;
	ListDragEventListener mDragListen;
	/**
	 * True from API 11 on; gates every drag listener, so older devices get click-only cells.
	 */
	private boolean supportsDrag;
	/**
	 * When true, each populatePlanner call enters selection mode so the user can pick days for the
	 * saved menu set through addMenu.
	 */
	private boolean mUpdateMenu = false;
	SyncMenuPlan syncMenuPlan;
	private Timer DFPAdTimer;
	private PublisherAdView DFPTopBannerAdView, DFPBotBannerAdView;
	private LinearLayout DFPTopBannerAdHolder, DFPBotBannerAdHolder;
	private boolean isPro;
	SavedMenu menu;
	
	/**
	 * Days picked in selection mode; rebuilt on each startSelectionMode call and returned, sorted,
	 * by endSelectionMode.
	 */
	private List<Calendar> selectedDates;
	/**
	 * View id of the last touched day overlay, or 0 before any pick; nothing shown resets it to 0,
	 * so after the first pick every later click goes through the replace branch.
	 */
	private int dayHighlighted;
	
	SimpleDateFormat weekHeader = new SimpleDateFormat("MMMM',' yyyy", Locale.getDefault());
	SimpleDateFormat dayHeader = new SimpleDateFormat("d EEEE", Locale.getDefault());
	SimpleDateFormat dayHeaderShort = new SimpleDateFormat("d EEE", Locale.getDefault());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Drag listeners are created only here, so on older platforms mDragListen and
        // headerDragListen stay null and must not be attached.
        supportsDrag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (supportsDrag) {
        	mDragListen = new ListDragEventListener();
        	headerDragListen = new ListHeaderDragEventListener();
        }
        isPro = Utils.isPro(getActivity());
            
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.inflater = inflater;
		View myView = inflater.inflate(R.layout.menu_planner, container, false);
		
		app = (MiteFenApplication)getActivity().getApplication();
		this.menuPlan = app.getMenuPlan();
		
		// Each arrow's tag holds a signed week count, so one listener moves the start date back or
		// forward by seven days; the top bar text written here is replaced by populatePlanner's
		// month header.
		View.OnClickListener dateChangeListener = new View.OnClickListener() {
			public void onClick(View v) {
				plannerStartDate.add(Calendar.WEEK_OF_YEAR, (Integer) v.getTag());
				DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
				
				TextView topBarDate = (TextView)getView().findViewById(R.id.topbar_date);
				topBarDate.setText(df.format(plannerStartDate.getTime()));
				// refresh starts an asynchronous sync, so populatePlanner first redraws the new
				// dates from the plan already held, and the sync's completion redraws them again
				// with fresh data.
				refresh();
				populatePlanner();
				resetDayBackgrounds();
			}
		};
		
		myView.findViewById(R.id.date_decrement).setTag(-1);
		myView.findViewById(R.id.date_decrement).setOnClickListener(dateChangeListener);
		myView.findViewById(R.id.date_increment).setTag(1);
		myView.findViewById(R.id.date_increment).setOnClickListener(dateChangeListener);
		
		// hooks for DFP ads
		DFPTopBannerAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_sponsor_adholder);
		DFPBotBannerAdHolder = (LinearLayout) myView.findViewById(R.id.dfp_adholder);
		
		// Non-pro users see only the first of the two weeks; the hidden week is still filled by
		// every loop over WEEK_IDS.
		if (isPro){
			myView.findViewById(R.id.week_2).setVisibility(View.VISIBLE);
		}
		else {
			myView.findViewById(R.id.week_2).setVisibility(View.GONE);
		}
		
		return myView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A full sync on every resume; populatePlanner then draws the current plan immediately
		// rather than waiting for it.
		refresh();
		populatePlanner();
		
		if (!isPro) {
			// top left banner sponsor ad
			// A holder keeps the view made at the first resume. Later resumes resume that view,
			// which the last pause paused, and reload it.
			if (DFPTopBannerAdHolder.getChildCount() < 1) {
				DFPTopBannerAdView = new PublisherAdView(getActivity());
				DFPTopBannerAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/menu_planner_logo"));
				DFPTopBannerAdView.setAdSizes(new AdSize(120,60));
				DFPTopBannerAdHolder.addView(DFPTopBannerAdView);	
			}
			else {
				DFPTopBannerAdView.resume();
			}
			DFPTopBannerAdView.loadAd(new PublisherAdRequest.Builder().build());
			
			
			// main bottom banner ad 
			if (DFPBotBannerAdHolder.getChildCount() < 1) {
				DFPBotBannerAdView = new PublisherAdView(getActivity());
				DFPBotBannerAdView.setAdUnitId(DFPHelper.getAdUnitId(getActivity(), getActivity(), "/menu_planner_leaderboard"));
		
				// 7" tablets get the smaller banner size
				if (Utils.is7inchTablet(getActivity().getApplicationContext(), getActivity()) ){
					DFPBotBannerAdView.setAdSizes( new AdSize(320,50)  );
				}
				else {
					DFPBotBannerAdView.setAdSizes( AdSize.LEADERBOARD ); 
				}
				DFPBotBannerAdHolder.addView(DFPBotBannerAdView);	
			}
			else {
				DFPBotBannerAdView.resume();
			}
			DFPBotBannerAdView.loadAd(new PublisherAdRequest.Builder().build());
		}
		
		// Restarted on each resume because onPause cancels the timer, and a cancelled Timer cannot
		// be scheduled again.
		scheduleDFPTimer();
		updateAdVisibility();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        // Cancels any running sync so its result cannot touch the view after the pause.
        if (syncMenuPlan != null) {
        	syncMenuPlan.cancel(true);
        }
        
        // Runs one more sync with the current plan but with UI updates switched off, since the
        // view may be gone when it finishes.
        if (this.menuPlan != null) {
        	syncMenuPlan = new SyncMenuPlan(false);
        	syncMenuPlan.execute(this.menuPlan);
        }
        
        if (DFPBotBannerAdView != null) {
			DFPBotBannerAdView.pause();
		}
		if (DFPTopBannerAdView != null) {
			DFPTopBannerAdView.pause();
		}    
        // Stops the periodic ad reload while the fragment is not visible.
        if (DFPAdTimer != null) {
        	DFPAdTimer.cancel();			        	
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (DFPBotBannerAdView != null) {
			DFPBotBannerAdView.destroy();
		}		
	}
	
	@Override
	public void addMenu(SavedMenu menu) {
		this.menu = menu;
	}
	
	public void setUpdateMenu(boolean updateMenu) {
		this.mUpdateMenu = updateMenu;
	}
	
	@Override
	public void populatePlanner() {
		boolean useShortDayHeader;
		View myView = getView();
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		
		// Update the top bar
		TextView topBarDate = (TextView)myView.findViewById(R.id.topbar_date);
		String date = weekHeader.format(rightNow.getTime());
		topBarDate.setText(date);
		// Tapping the month header opens a date picker whose result comes back through onDateSet.
		topBarDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				DatePickerDialogFragment newFragment = new DatePickerDialogFragment(MenuPlannerFragmentBiweekly.this);
		    	newFragment.show(ft, "dialog");
			}
		});
		
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
	    // Uses the abbreviated day name when the smaller screen side is at most 1024 pixels; for
	    // example, a 800 by 1280 display has a minimum of 800, so headers read like "d EEE".
	    if (Math.min(screenWidth, screenHeight) <= 1024){
	    	useShortDayHeader = true;
	    }
	    else {
	    	useShortDayHeader = false;
	    }
		
		for (int weekViewId : WEEK_IDS) {
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS) {
				View day = week.findViewById(dayViewId);
				ExpandableListView list = (ExpandableListView)day.findViewById(R.id.list);
				// The list's tag is the date string that ListHeaderDragEventListener reads from a
				// header's parent on drop; the day view's tag serves ListDragEventListener in the
				// same way.
				list.setTag(MenuPlannerResult.calandarAsDateString(rightNow));
				day.setTag(MenuPlannerResult.calandarAsDateString(rightNow));
				if (supportsDrag) day.setOnDragListener(mDragListen);
				
				TextView header = (TextView)day.findViewById(R.id.day_name);
				String dayName;
				if (useShortDayHeader) {
					dayName = dayHeaderShort.format(rightNow.getTime());
				}
				else {
					dayName = dayHeader.format(rightNow.getTime());
				}
				header.setText(dayName);
			
				// A new adapter per cell each time, holding only the items menuPlan.findMenuItems
				// returns for that day.
				MenuPlannerAdapter adapter = new MenuPlannerAdapter(this.getActivity().getBaseContext(), menuPlan.findMenuItems(rightNow), app);
				adapter.setOnClickListener(itemClick);
				if (supportsDrag) adapter.setOnLongClickListener(itemLongClick);
				if (supportsDrag) adapter.setOnHeaderDragListener(headerDragListen);
				list.setAdapter(adapter);
				
				// Expand the sections by default
				int numGroups = adapter.getGroupCount();
				for (int i = 0; i < numGroups; ++i) {
					list.expandGroup(i);
				}
				
				// Disallow collapsing of the list
				list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {
						// Returns true so that the system doesn't try to collapse/expand it
						return true;
					}
				});
				
				// Advances to the next cell's date; after seven days the next week container
				// continues the run.
				rightNow.add(Calendar.DATE, 1);
			}
	    }
		
		if (mUpdateMenu) {
			startSelectionMode("Select days to add", menuPlannerAddToMenuPlannerCompletedListener);
		}
		
		
		// Closes the progress dialog opened before addToPlan, since this method runs again once
		// the sync that follows finishes.
		Dialogs.hideProgressDialog(getActivity());
	}
	
	/**
	 * Ends the add-saved-menu flow: on Done the picked dates become startDates and the saved menu
	 * is added to the plan before a sync; on cancel the selection mode is simply closed.
	 */
	public OnSelectionCompletedListener menuPlannerAddToMenuPlannerCompletedListener = new OnSelectionCompletedListener() {
		public void onSelectionCompleted(boolean wasCompleted) {
			// Cleared first so the populatePlanner calls that follow do not reopen selection mode.
			mUpdateMenu = false;
			
			if (wasCompleted) {
				startDates = new ArrayList<Calendar>();
				// endSelectionMode also restores the normal cell handlers, so it must run on both
				// branches.
				for (Calendar date: endSelectionMode()) {
					startDates.add(date);
				}
				Dialogs.showProgressDialog(getActivity(), getString(R.string.syncing_dialog));
				addToPlan(menu);
				refresh();
			}
			else {
				endSelectionMode();
			}
		}
	};
	
	/**
	 * Restores the normal background on every day list, clearing hover colours that drag events
	 * may have left behind.
	 */
	private void unHoverLists() {
		View myView = getView();
		for (int weekViewId : WEEK_IDS) {
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS) {
				View day = week.findViewById(dayViewId);
				ExpandableListView list = (ExpandableListView) day.findViewById(R.id.list);
				list.setBackgroundResource(listBackground);
				list.invalidate();
			}
		}
	}
	
	@Override
	public void refresh() {
		if (syncMenuPlan != null) {
			syncMenuPlan.cancel(true);
		}
		menuPlan = app.getMenuPlan();
		
		// A new task each time, since an AsyncTask instance can be executed only once.
		syncMenuPlan = new SyncMenuPlan();
        syncMenuPlan.execute(menuPlan);
	}

	/**
	 * The main layout and the loading layout are toggled as opposites, so exactly one of them is
	 * visible.
	 */
	private void setLoadingVisibility(boolean isVisible) {
		
		getView().findViewById(R.id.main_layout).setVisibility(isVisible ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.loading_layout).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void addRecipe(int recipeId, int meal, int servings, String selectedDate) {
		MenuPlannerRecipe planRecipe = MenuPlannerRecipe.newInstance();
		// ID 0 marks an entry not yet known to the server.
		planRecipe.ID = 0;
		planRecipe.Date = new MenuPlannerDate(selectedDate);
		planRecipe.Servings = servings;
		planRecipe.Meal = meal;
		planRecipe.RecipeID = recipeId;
		
		menuPlan.Recipes.add(planRecipe);
	}

	/**
	 * A recipe whose category is "breakfast", ignoring case, gets meal 1; any other recipe,
	 * including one with no category, gets meal 5.
	 */
	private static int getDefaultMealForRecipe(Recipe recipe) {
		return (recipe.Category != null && recipe.Category.toLowerCase().equals("breakfast") ? 1 : 5);
	}

	public static int getMealFromPosition(int position) {
		// Meal numbers are odd: position 0 is meal 1, position 1 is meal 3, ...
		return (position * 2)+1;
	}
	
	public static int getPositionFromMeal(int meal) {
		// Inverse of getMealFromPosition
		return (meal-1)/2;
	}

	/**
	 * Returns the menu planner date string for the given date
	 */
	public static String calendarAsDateString(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return MenuPlannerResult.calandarAsDateString(cal);
	}
	
	/**
	 * Expects year, month and day separated by hyphens; the month part is 1-based, so "3" becomes
	 * Calendar month 2, while the time of day stays at the current time.
	 */
	public static Calendar dateStringAsCalendar(String dateString) {
		Calendar cal = Calendar.getInstance();
		String[] dateStringElements = dateString.split("-");
		cal.set(Calendar.YEAR, Integer.parseInt(dateStringElements[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(dateStringElements[1])-1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStringElements[2]));
		return cal;
	}
	
	/**
	 * Returns the most recent Sunday, today included
	 */
	public static Calendar getPlannerStartDate() {
		Calendar rightNow = Calendar.getInstance();
		// Steps back one day at a time, at most six steps; on a Sunday the loop does not run and
		// today is returned with the current time of day.
		while (rightNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			rightNow.add(Calendar.DATE, -1);
		}
		
		return rightNow;
	}
	
	@Override
	public void setPlannerStartDate(Calendar date) {
		while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			date.add(Calendar.DATE, -1);
		}
		this.plannerStartDate = date;
		this.plannerEndDate = getPlannerEndDate(date);
		this.refresh();
	}

	public static Calendar getPlannerEndDate(Calendar plannerStartDate) {
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		// Ends 28 days after the start; this end date bounds the range each sync requests.
		rightNow.add(Calendar.DATE, 28);
		return rightNow;
	}
	

	// the callback received when the user "sets" the date in the dialog
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Uses the picked year, month and day with the current time of day; setPlannerStartDate
		// then moves it back to that week's Sunday.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		setPlannerStartDate(newDate);
	}
	
	
	@Override
	public void startSelectionMode(String hintText, OnSelectionCompletedListener listener) {
		isInSelectionMode = true;
		((SearchResults)getActivity()).refreshMenu();
		
		if (hintText != null && !hintText.equals("")) Toast.makeText(getActivity(), hintText, Toast.LENGTH_LONG).show();
		this.selectionCompletedListener = listener;
		View myView = getView();
		
		// Only older platforms get the in-layout selection bar with Done and Cancel buttons, which
		// report back through the stored listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Hide the action bar
			View topBar = myView.findViewById(R.id.top_bar);
			topBar.setVisibility(View.INVISIBLE);
			
			// Show the selection bar
			View selectionBar = myView.findViewById(R.id.top_bar_selection);
			selectionBar.setVisibility(View.VISIBLE);
			
			// Setup the Done button
			View doneButton = myView.findViewById(R.id.topbar_done);
			doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectionCompletedListener.onSelectionCompleted(true);
				}
			});
			
			// Setup the cancel button
			View cancelButton = myView.findViewById(R.id.topbar_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectionCompletedListener.onSelectionCompleted(false);
				}
			});
		}
		
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		
		selectedDates = new ArrayList<Calendar>();
		for (int weekViewId : WEEK_IDS) {
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			
			// Starts at -1 so the first increment gives 0, pairing each touch overlay with DAY_IDS
			// at the same index.
			int dayCounter = -1;
			
			for (int dayViewId : TOUCH_DAY_IDS) {
				dayCounter++;
				final View day = week.findViewById(dayViewId);
				final View dayBackground = week.findViewById(DAY_IDS[dayCounter]);
				
				// Each overlay keeps its own clone, because rightNow keeps advancing after this
				// point.
				day.setTag(rightNow.clone());
				day.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Calendar dayDate = (Calendar) day.getTag();
						// The first pick clears the cell's background as its highlight and records
						// the date; from then on, picking a day not yet selected resets all
						// backgrounds, highlights that day and replaces the whole list with its
						// date, so at most one day stays selected after a replacement, and picking
						// the same day again changes nothing.
						if (dayHighlighted == 0) {
							dayBackground.setBackgroundResource(0);
							dayHighlighted = day.getId();
							
							if (!selectedDates.contains(dayDate)) {
								selectedDates.add(dayDate);
							}
							
						}
						else {
							if (!selectedDates.contains(dayDate)) {
								resetDayBackgrounds();
								dayBackground.setBackgroundResource(0);
								dayHighlighted = day.getId();
								
								Iterator<Calendar> iter = selectedDates.iterator();
								while (iter.hasNext()) {
									Calendar entry = iter.next();
									if (entry != null) {
										iter.remove();
									}
								}
								selectedDates.add(dayDate);
							}
						}
					}
				});
				
				final ExpandableListView listView = (ExpandableListView)dayBackground.findViewById(R.id.list);
				listView.setTag(MenuPlannerResult.calandarAsDateString(rightNow));
				
				MenuPlannerAdapter adapter = new MenuPlannerAdapter(this.getActivity().getBaseContext(), menuPlan.findMenuItems(rightNow), app);
				// Item clicks inside the cell repeat the overlay's logic, so tapping anywhere in a
				// day selects it rather than opening the item editor.
				adapter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Calendar dayDate = (Calendar) day.getTag();
						if (dayHighlighted == 0) {
							dayBackground.setBackgroundResource(0);
							dayHighlighted = day.getId();
							
							if (!selectedDates.contains(dayDate)) {
								selectedDates.add(dayDate);
							}
							
						}
						else {
							if (!selectedDates.contains(dayDate)) {
								resetDayBackgrounds();
								dayBackground.setBackgroundResource(0);
								dayHighlighted = day.getId();
								
								Iterator<Calendar> iter = selectedDates.iterator();
								while (iter.hasNext()) {
									Calendar entry = iter.next();
									if (entry != null) {
										iter.remove();
									}
								}
								selectedDates.add(dayDate);
							}
						}
					}
				});
				
				listView.setAdapter(adapter);
				
				// Expand the sections by default
				int numGroups = adapter.getGroupCount();
				for (int j = 0; j < numGroups; ++j) {
					listView.expandGroup(j);
				}
				
				rightNow.add(Calendar.DATE, 1);
			}
	    }
	}
	
	/**
	 * Gives every day cell of both weeks the normal day colour again, undoing selection highlights
	 * and drag hovers.
	 */
	public void resetDayBackgrounds() {
		View myView = getView();
		for (int weekViewId : WEEK_IDS) {
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : DAY_IDS) {
				View day = week.findViewById(dayViewId);
				int listbackground = R.color.menu_planner_day_bg;
				day.setBackgroundResource(listbackground);
				day.invalidate();
			}
		}
	}

	@Override
	public List<Calendar> endSelectionMode() {
		isInSelectionMode = false;
		((SearchResults)getActivity()).refreshMenu();
		
		View myView = getView();
		// Show the action bar
		View topBar = myView.findViewById(R.id.top_bar);
		topBar.setVisibility(View.VISIBLE);
		
		// Hide the selection bar
		View selectionBar = myView.findViewById(R.id.top_bar_selection);
		selectionBar.setVisibility(View.GONE);
		
		Calendar rightNow = (Calendar)plannerStartDate.clone();
		
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
		boolean useShortDayHeader;
	    if (Math.min(screenWidth, screenHeight) <= 1024){
	    	useShortDayHeader = true;
	    }
	    else {
	    	useShortDayHeader = false;
	    }
		
		resetDayBackgrounds();
		for (int weekViewId : WEEK_IDS) {
			ViewGroup week = (ViewGroup)myView.findViewById(weekViewId);
			for (int dayViewId : TOUCH_DAY_IDS) {
				View day = week.findViewById(dayViewId);
				day.setOnClickListener(null);
			}
			for (int dayViewId : DAY_IDS) {
				View day = week.findViewById(dayViewId);
				ExpandableListView list = (ExpandableListView)day.findViewById(R.id.list);
				// Restores the date string tag that ListDragEventListener reads on drop.
				day.setTag(MenuPlannerResult.calandarAsDateString(rightNow));
				if (supportsDrag) day.setOnDragListener(mDragListen);
				
				TextView header = (TextView)day.findViewById(R.id.day_name);
				String dayName;
				if (useShortDayHeader) {
					dayName = dayHeaderShort.format(rightNow.getTime());
				}
				else {
					dayName = dayHeader.format(rightNow.getTime());
				}
				header.setText(dayName);
				
				MenuPlannerAdapter adapter = new MenuPlannerAdapter(this.getActivity().getBaseContext(), menuPlan.findMenuItems(rightNow), app);
				adapter.setOnClickListener(itemClick);
				if (supportsDrag) adapter.setOnLongClickListener(itemLongClick);
				if (supportsDrag) adapter.setOnHeaderDragListener(headerDragListen);
				list.setAdapter(adapter);
				
				// Expand the sections by default
				int numGroups = adapter.getGroupCount();
				for (int i = 0; i < numGroups; ++i) {
					list.expandGroup(i);
				}
				
				rightNow.add(Calendar.DATE, 1);
			}
	    }
		
		// Calendar is Comparable, so earlier dates sort first.
		Collections.sort(selectedDates);
		
		return selectedDates;
	}
	
	
	/**
	 * Groups one day's items by localized meal name: each distinct name becomes a group, and its
	 * children keep the order of the input list.
	 */
	private class MenuPlannerAdapter extends BaseExpandableListAdapter {

	    private Context context;
	    private String[] groups;
	    private HashMap<String, List<MenuPlannerItem>> itemsByHeader;
	    private View.OnClickListener itemClick;
	    private View.OnLongClickListener itemLongClick;
	    private View.OnDragListener headerDragListener;
	    private MiteFenApplication app;

	    /**
	     * Builds the groups eagerly, so the adapter shows a snapshot of the items passed in; later
	     * plan changes need a new adapter.
	     */
	    public MenuPlannerAdapter(Context context, List<MenuPlannerItem> items, MiteFenApplication app) {
	        this.context = context;
	        itemsByHeader = new HashMap<String, List<MenuPlannerItem>>();

	        for (MenuPlannerItem item: items) {
	        	String header = getResources().getString(MenuPlannerItem.Meals.valueOf(item.Meal).getNameRes());
		        addItem(header, item);
	        }

	        // HashMap key order is unspecified, so sortGroups patches the order afterwards.
	        groups = itemsByHeader.keySet().toArray(new String[] {});
	        sortGroups();
	        
	        this.app = app;
	    }
	    
	    private void sortGroups() {
	    	// Only swaps Lunch and Dinner when they come last in reverse order; for example,
	    	// groups Breakfast, Dinner, Lunch become Breakfast, Lunch, Dinner. The comparison is
	    	// against these literal names, so it applies only when the resource strings match
	    	// them.
	    	if (groups.length == 3 && groups[1].equals("Dinner") && groups[2].equals("Lunch")) {
	    		groups[1] = "Lunch";
	    		groups[2] = "Dinner";
	    	}
	    	else if (groups.length == 2 && groups[0].equals("Dinner") && groups[1].equals("Lunch")) {
	    		groups[0] = "Lunch";
	    		groups[1] = "Dinner";
	    	}
	    }

	    /**
	     * Creates the header's list on first use and appends afterwards, keeping the items in
	     * input order.
	     */
	    public void addItem(String header, MenuPlannerItem item) {
	        List<MenuPlannerItem> list = null;
	        if (!itemsByHeader.containsKey(header)) {
	            list = new ArrayList<MenuPlannerItem>();
	            list.add(item);
	            itemsByHeader.put(header, list);
	        }
	        else {
	            list = itemsByHeader.get(header);
	            list.add(item);
	        }
	    }

	    @Override
	    public boolean areAllItemsEnabled() {
	        return true;
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	        // Resolves the group index to its header name, then indexes into that meal's items.
	        return itemsByHeader.get(getGroup(groupPosition)).get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	        // Returns 0 for a header with no list.
	        List<MenuPlannerItem> children = itemsByHeader.get(getGroup(groupPosition));
	        return children == null ? 0 : children.size(); 
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	
	    	ChildViewHolder holder;
        	// Rows are recycled via the holder stored in the view's tag, so every field set below
        	// must be set on each bind.
        	MenuPlannerItem item = (MenuPlannerItem)getChild(groupPosition, childPosition);
	        
	        if (convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.menu_planner_item, parent, false);
	            holder = new ChildViewHolder();
	            holder.itemName = (TextView) convertView.findViewById(R.id.text);
	            convertView.setTag(holder);
	        }
	        else {
	            holder = (ChildViewHolder)convertView.getTag();
	        }
	    	
	    	// Notes show their text in italics; recipes show the title from the application's
	    	// recipe cache, or "Unknown recipe" when it has none, in normal style.
	    	if (item instanceof MenuPlannerNote) {
	    		MenuPlannerNote note = (MenuPlannerNote)item;
	    		holder.itemName.setText(note.Text);
	    		holder.itemName.setTypeface(null, Typeface.ITALIC);
	    	}
	    	else if (item instanceof MenuPlannerRecipe) {
	    		Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)item).RecipeID);
	    		if (recipe != null) {
	    			holder.itemName.setText(recipe.Title);
	    		}
	    		else {
	    			holder.itemName.setText("Unknown recipe");
	    		}
	    		holder.itemName.setTypeface(null, Typeface.NORMAL);
	    	}
	        
	        // The bound item is kept on the text view, where itemClick and itemLongClick read it
	        // back via R.id.text.
	        holder.itemName.setTag(item);
	        convertView.setOnClickListener(itemClick);
	        convertView.setOnLongClickListener(itemLongClick);
	        return convertView;
	    }

	    @Override
	    public String getGroup(int groupPosition) {
	        return groups[groupPosition];
	    }

	    @Override
	    public int getGroupCount() {
	        return groups.length;
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    	GroupViewHolder holder;
	        String group = getGroup(groupPosition);
	        if (convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.menu_planner_header, parent, false);
	            holder = new GroupViewHolder();
	            holder.title = (TextView) convertView.findViewById(R.id.text_department);
	            convertView.setTag(holder);
	        }
	        else {
	        	holder = (GroupViewHolder)convertView.getTag();
	        }
	        
	        // Lets drops land on a meal header, which changes the item's meal as well as its day.
	        if (supportsDrag) convertView.setOnDragListener(headerDragListener);

	        holder.title.setText(group);
	        holder.title.setTypeface(null, Typeface.BOLD);
	        
	        // Set the meal ID so we can later pass it to the on drag event listener
	        MenuPlannerItem.Meals[] meals = MenuPlannerItem.Meals.getOrderedMeals();
	        // Finds the Meals value whose localized name equals this header, so
	        // ListHeaderDragEventListener can read the meal number from the title's tag; if no
	        // name matches, the tag is left as it was.
	        for (MenuPlannerItem.Meals meal : meals) {
	        	String mealName = getResources().getString(meal.getNameRes());
	        	if (mealName.equals(group)) {
	        		holder.title.setTag(meal);
	        	}
	        }

	        return convertView;
	    }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

	    public void setOnClickListener(View.OnClickListener itemClick) {
	        this.itemClick = itemClick;
	    }
	    
	    public void setOnLongClickListener(View.OnLongClickListener itemLongClick) {
	    	this.itemLongClick = itemLongClick;
	    }
	    
	    public void setOnHeaderDragListener(View.OnDragListener headerDragListen) {
	    	this.headerDragListener = headerDragListen;
	    }
	    
	    private class GroupViewHolder {
	        TextView title;
	    }

	    private class ChildViewHolder {
	    	TextView itemName;
	    	ImageView recipeImage;
	    }

	}

	 // checks to see if DFP ads should be shown or hidden
	  private void updateAdVisibility(){
			
		// Pro users never see the ad containers; everyone else sees both.
		if ( isPro  ){
			DFPBotBannerAdHolder.setVisibility(View.GONE);
			DFPTopBannerAdHolder.setVisibility(View.GONE);
		}
		else {
			DFPBotBannerAdHolder.setVisibility(View.VISIBLE);
			DFPTopBannerAdHolder.setVisibility(View.VISIBLE);
		}
		
	}
	  
	  // reloads the DFP ads every 15 seconds
	  private void scheduleDFPTimer(){
		  // Cancels any earlier timer so repeated resumes do not stack reload schedules.
		  if (DFPAdTimer != null) {
				DFPAdTimer.cancel();			        	
			}
		  DFPAdTimer = new Timer();
			
			// The first reload comes 15 seconds after scheduling and then every 15 seconds; each
			// loadAd call is posted to the UI thread.
			DFPAdTimer.schedule(new TimerTask() {
 				@Override
 				public void run() {
 					try {
 						getActivity().runOnUiThread(new Runnable() {
 						    @Override
 						    public void run() {
 						    	if (DFPBotBannerAdView != null){
 									DFPBotBannerAdView.loadAd(new PublisherAdRequest.Builder().build());
 								}
 								if (DFPTopBannerAdView != null) {
 									DFPTopBannerAdView.loadAd(new PublisherAdRequest.Builder().build());	
 								} 
 						    }
 						});
 					} catch (Exception e) {
 						DebugLog.LOGE("Error in DFP rotation", e);
 					}
 				}
 			}, 15000L, 15000L);
	  }
	  
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
		// Packages the item in an Intent with the edit action and wraps it in ClipData typed as an
		// intent, which is the MIME type and action the drop listeners check before accepting it.
		public boolean onLongClick(View v) {
			// Create a new clip data from the item - this is where we drop
	        // it later on to convert it back into an Intent
	        Intent intent = new Intent("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM");
		    // The item comes from the tag getChildView stored on the row's text view.
		    MenuPlannerItem item = (MenuPlannerItem) v.findViewById(R.id.text).getTag();
			intent.putExtra("MenuPlannerItem", item);
			ClipData.Item clipItem = new ClipData.Item(intent);
	        ClipData data = new ClipData("", new String[] { ClipDescription.MIMETYPE_TEXT_INTENT }, clipItem);
			
			// Instantiate the drag shadow builder
	        View.DragShadowBuilder myShadow = new MenuPlannerShadow(v);

	        // Starts the drag
	        v.startDrag(data,  // the data to be dragged
	                    myShadow,  // the drag shadow builder
	                    null,      // no need to use local data
	                    0          // flags (not currently used, set to 0)
	                    );
			// Returning true consumes the long press so it is not also handled as a click.
			return true;
		}
	};
	
	private View.OnClickListener itemClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Notes open the note editor; recipes open the recipe editor only when the recipe is
			// in the application's cache, otherwise the tap does nothing.
			Object tag = v.findViewById(R.id.text).getTag();
			
			if (tag instanceof MenuPlannerNote) {
				MenuPlannerNote planNote = (MenuPlannerNote) tag;
				
				Intent intent = new Intent(getActivity(), PlannerAddNoteActivity.class);
				intent.putExtra("requestedDate", planNote);
	    		startActivity(intent);
			}
			else if (tag instanceof MenuPlannerRecipe) {
				MenuPlannerRecipe planRecipe = (MenuPlannerRecipe) tag;
				Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe)tag).RecipeID);
		        
		        if (recipe != null) {
		        	Intent intent = new Intent(getActivity(), PlannerAddRecipeActivity.class);
		        	intent.putExtra("plan", recipe);
		        	intent.putExtra("planRecipe", planRecipe);
		        	startActivity(intent);
		        }
			}
		}
	};
	
	/**
	 * Normal background for day lists and day cells, restored after a drag hover.
	 */
	int listBackground = R.color.menu_planner_day_bg;
    
    /**
     * Drop target for whole day cells: a drop moves an existing item to the cell's date keeping
     * its meal, or adds a dragged recipe with its default meal and one serving.
     */
    protected class ListDragEventListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Return a value to indicate whether the item handled the drag
			boolean result = true;
		      switch (event.getAction()) {
		      case DragEvent.ACTION_DRAG_STARTED:
		    	  // Check if this item handles the drag (by checking the mime type)
		    	  if (!event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
		    		  result = false;
		    	  }
		         break;
		      case DragEvent.ACTION_DRAG_LOCATION:
		         break;
		      case DragEvent.ACTION_DRAG_ENTERED:
		    	  v.setBackgroundResource(R.color.menu_planner_list_hover);
		    	  v.invalidate();
		         break;
		      case DragEvent.ACTION_DRAG_EXITED:
		    	  v.setBackgroundResource(listBackground);
		          v.invalidate();
		         break;
		      case DragEvent.ACTION_DROP:
		         // Gets the item containing the dragged data
		         ClipData.Item item = event.getClipData().getItemAt(0);
		         
		         // Gets the intent from the item.
		         Intent intent = item.getIntent();
		         
		         v.setBackgroundResource(listBackground);
		         v.invalidate();
		         
		         // The cell's tag is the date string set by populatePlanner or endSelectionMode.
		         String date = (String) v.getTag();
		         if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
		        	 MenuPlannerItem menuItem = (MenuPlannerItem) intent.getExtras().get("MenuPlannerItem");
		        	 
		        	 menuItem.Date = new MenuPlannerDate(date);
		        	 // The dragged copy replaces the plan entry with the same GUID, so the move
		        	 // works on the plan's own entry rather than on the view.
		        	 menuPlan.updateItem(menuItem.GUID, menuItem);
		         }
		         else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
		        	 Recipe recipe = (Recipe) intent.getExtras().get("Recipe");
		        	 // Caches the recipe's details so the redrawn cell can show its title.
		        	 app.addRecipeInfo(recipe);
		        	 int servings = 1;
		        	 
		        	 addRecipe(recipe.RecipeID, getDefaultMealForRecipe(recipe),   servings, date);
		         }
		         // Redraw the planner with the updated plan
		         populatePlanner();
		         break;
		      case DragEvent.ACTION_DRAG_ENDED:
		    	  v.setBackgroundResource(listBackground);
		          v.invalidate();
		         break;
		         
		      default:
		    	  result = false;
		         break;
		      }
		      return result;
		}
    	
    }
    
    /**
     * Drop target for meal headers: a drop sets both the meal, taken from the header's title tag,
     * and the date, taken from the parent list's tag.
     */
    protected class ListHeaderDragEventListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Return a value to indicate whether the item handled the drag
			boolean result = false;
		      switch (event.getAction()) {
		      case DragEvent.ACTION_DRAG_STARTED:
		    	  // Check if this item handles the drag (by checking the mime type)
		    	  if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
		    		  result = true;
		    	  }
		         break;
		      case DragEvent.ACTION_DRAG_LOCATION:
		    	  result = true;
		         break;
		      case DragEvent.ACTION_DRAG_ENTERED:
		    	  v.setBackgroundResource(R.color.menu_planner_list_hover);
		    	  v.invalidate();
		    	  result = true;
		         break;
		      case DragEvent.ACTION_DRAG_EXITED:
		    	  v.setBackgroundResource(0);
		          v.invalidate();
		          // Leaving a header or ending the drag also clears list and day hover colours, so
		          // no cell stays highlighted.
		          unHoverLists();
		          resetDayBackgrounds();
		          result = true;
		         break;
		      case DragEvent.ACTION_DRAG_ENDED:
		    	  v.setBackgroundResource(0);
		          v.invalidate();
		          unHoverLists();
		          resetDayBackgrounds();
		    	  result = true;
		         break;
		      case DragEvent.ACTION_DROP:
		         // Gets the item containing the dragged data
		         ClipData.Item item = event.getClipData().getItemAt(0);
		         
		         // Gets the intent from the item.
		         Intent intent = item.getIntent();
		         
		         TextView mealText = (TextView) v.findViewById(R.id.text_department);
		         MenuPlannerItem.Meals meal = (MenuPlannerItem.Meals) mealText.getTag();
		         // A header's parent is the day's ExpandableListView, whose tag populatePlanner
		         // sets to the day's date string.
		         View parent = (View) v.getParent();
		         String date = (String) parent.getTag();
		         
		         if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
		        	 MenuPlannerItem menuItem = (MenuPlannerItem) intent.getExtras().get("MenuPlannerItem");
		        	 
		        	 menuItem.Meal = meal.getNumber();
		        	 menuItem.Date = new MenuPlannerDate(date);
		        	 menuPlan.updateItem(menuItem.GUID, menuItem);
		         }
		         else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
		        	 Recipe recipe = (Recipe) intent.getExtras().get("Recipe");
		        	 app.addRecipeInfo(recipe);
		        	 
		        	 // A recipe dropped on a header goes to that meal with one serving instead of
		        	 // its default meal.
		        	 addRecipe(recipe.RecipeID, meal.getNumber(), 1, date);
		         }
		         
		         // Redraw the planner with the updated plan
		         populatePlanner();
		         
		         result = true;
		         break;
		      default:
		         break;
		      } 
		      
			return result;
		}
    }
    
    /**
     * Calls API.getMenuPlan with a plan for the current start date through 28 days later; when UI
     * updates are on, a successful result replaces the fragment's and the application's plan and
     * redraws the planner.
     */
    private class SyncMenuPlan extends AsyncTask<MenuPlannerResult, Void, MenuPlannerResult> {

    	/**
    	 * False only for the sync started in onPause, whose result must not touch a view that may
    	 * be gone.
    	 */
    	private boolean updateUiOnCompletion = true;
    	
    	public SyncMenuPlan() {
    		super();
    	}
    	
    	public SyncMenuPlan(boolean updateUiOnCompletion) {
    		this.updateUiOnCompletion = updateUiOnCompletion;
    	}
    	
    	@Override
	    protected void onPreExecute() {
    		super.onPreExecute();
	    }

    	@Override
	    protected MenuPlannerResult doInBackground(MenuPlannerResult... params) {
    		String startDate = MenuPlannerResult.calandarAsDateString(plannerStartDate);
    		String endDate = new MenuPlannerDate(getPlannerEndDate(plannerStartDate)).toString();
    		// Returns null without calling the API when the fragment has no activity or context,
    		// and onPostExecute handles that like a failed request.
    		return startDate == null || endDate == null || getActivity() == null || getActivity().getApplicationContext() == null ? null : API.getMenuPlan(getActivity().getApplicationContext(), params[0], startDate, endDate);
	    }

    	@Override
	    protected void onPostExecute(MenuPlannerResult result) {
    		super.onPostExecute(result);
    		
    		if (updateUiOnCompletion) {
	    		// The loading layout is hidden even on failure, so the planner stays usable with
	    		// its earlier data.
	    		setLoadingVisibility(false);
	    		
	    		if (result == null) {
	    			DebugLog.LOGE("Retrieving menu plan failed");
	    		}
	    		else {
	    			menuPlan = result;
	    			app.menuPlan = result;
	    			
	    			// Adds the recipes sent with the plan to the application's cache, so rows can
	    			// show titles instead of "Unknown recipe".
	    			if (menuPlan.RecipeObjects != null) {
	    				app.addRecipeInfo(menuPlan.RecipeObjects);
	    			}
	    			
	    			populatePlanner();
	    		}
    		}
    	}
    }
}
