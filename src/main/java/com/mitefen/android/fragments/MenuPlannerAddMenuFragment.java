/*
 * Shows one week of a menu plan, Sunday through Saturday, as an expandable list with one group per
 * day and that day's recipes and notes as children, and lets the user copy a saved menu onto the
 * plan from a chosen start day. refresh starts a SyncMenuPlan task that exchanges the current plan
 * with the API for the displayed week. Its result is stored on both the fragment and the
 * application, then populatePlanner rebuilds the adapter. Calling setUpdateMenu(true) before the
 * next populatePlanner opens day-selection mode, and confirming it hands the chosen days and the
 * menu from addMenu to addToPlan. onPause sends the plan once more without touching the views.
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
import androidx.fragment.app.FragmentTransaction;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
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
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.dialogs.DatePickerDialogFragment;
import com.mitefen.android.listeners.OnSelectionCompletedListener;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * A week planner fragment that also acts as the date picker's callback, so choosing a date in the
 * picker moves the displayed week to the one containing that date.
 */
@SuppressLint("NewApi")
public class MenuPlannerAddMenuFragment extends MenuPlannerFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Rebuilt on every populatePlanner call, so selection state held in it lasts only until the
     * list is next repopulated.
     */
    private MenuPlannerAdapter adapter;
    MiteFenApplication app;
    /**
     * The running fetch, if any. It is kept so that refresh and onPause can cancel it before
     * starting another one.
     */
    SyncMenuPlan syncMenuPlan;
    MenuPlannerRecipe planRecipe;
    /**
     * The saved menu set through addMenu. It is read when the user applies it to the plan, and it
     * must be set before then.
     */
    SavedMenu menu;
    MenuPlannerNote note = null;
    /**
     * Starts at the most recent Sunday, which is today when today is a Sunday, and keeps the
     * current time of day.
     */
    Calendar plannerStartDate = getPlannerStartDate();
    /**
     * Seven days after the start. It is an exclusive bound, so the week covers exactly the seven
     * days from start up to but not including this value.
     */
    Calendar plannerEndDate = getPlannerEndDate(getPlannerStartDate());
    /**
     * When true, the next populatePlanner enters day-selection mode so the user can pick where the
     * saved menu goes.
     */
    private boolean mUpdateMenu = false;

    int recipeId;
    /**
     * Week title format: the full month name, a comma, then the four-digit year.
     */
    SimpleDateFormat weekHeader = new SimpleDateFormat("MMMM',' yyyy", Locale.getDefault());
    /**
     * Day header format: the day-of-month number followed by the full weekday name.
     */
    SimpleDateFormat dayHeader = new SimpleDateFormat("d EEEE", Locale.getDefault());
    /**
     * Gates creation and wiring of both drag listeners and the long-click drag start.
     */
    private boolean supportsDrag;
    ListDragEventListener mDragListen;
    ListHeaderDragEventListener headerDragListen;

    /**
     * Prepares an empty plan recipe with ID 0 when none is held yet, so later code can read the
     * field without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportsDrag = false;
        if (supportsDrag) {
            mDragListen = new ListDragEventListener();
            headerDragListen = new ListHeaderDragEventListener();
        }
        if(planRecipe == null) {
            planRecipe = MenuPlannerRecipe.newInstance();
            planRecipe.ID = 0;
        }
    }

    /**
     * Starts a drag that carries the pressed item inside an intent. The item is read from the tag
     * that getChildView puts on the text view.
     */
    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Request drag event
            Intent intent = new Intent("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM");
            intent.putExtra("MenuPlannerItem", ((MenuPlannerItem) ((v
                    .findViewById(R.id.text)).getTag())));
            ClipData.Item item = new ClipData.Item(intent);
            // The clip is described as an intent so both drag listeners accept it at
            // ACTION_DRAG_STARTED, since they check for that MIME type.
            ClipData dragData = new ClipData("", new String[] { ClipDescription.MIMETYPE_TEXT_INTENT },
                    item);

            View.DragShadowBuilder myShadow = new MenuPlannerShadow(v);

            v.startDrag(dragData, myShadow, null, 0);
            return true;
        }
    };

    /**
     * Copies every line of the saved menu into the plan, counting days from the date of the header
     * whose button was pressed. The button's tag must parse as yyyy-MM-dd.
     */
    private View.OnClickListener addToPlan = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The group date string that getGroupView stored on the button.
            String startDate = (String) v.getTag();

            Recipe recipe = new Recipe();
            MenuPlannerRecipe planRecipe;
            int recipeCounter = 0;

            // Recipe lines take recipes from menu.RecipeObjects in order, while note lines do not
            // advance the counter. For lines [note day 1, recipe day 2, recipe day 4], the two
            // recipe lines use RecipeObjects[0] and RecipeObjects[1], so that list must follow the
            // order of the recipe lines.
            for (SavedMenuLine menuLine : menu.MenuLines) {

                // Notes are stored through menuPlanAddOrUpdateItem and keep the menu line's GUID.
                // Recipes below get a fresh instance with ID 0 instead.
                if (menuLine.IsNote) {
                    String newNoteText = menuLine.Note;

                    newNoteText = newNoteText.trim();
                    note = MenuPlannerNote.newInstance();
                    note.ID = 0;
                    int day = menuLine.Day;

                    String dt = startDate;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    try {
                        // If parsing fails, the stack trace is printed and c keeps the current
                        // date and time, so the offset is counted from today.
                        c.setTime(sdf.parse(dt));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Day is 1-based: Day 1 lands on the start date itself, and Day 3 adds 2 days,
                    // giving the date two days after the start.
                    c.add(Calendar.DATE, day - 1);
                    dt = sdf.format(c.getTime());
                    note.GUID = menuLine.GUID;
                    note.Text = newNoteText;
                    note.Date = new MenuPlannerDate(dt);
                    note.Meal = menuLine.Meal;
                    ((MiteFenApplication) getActivity().getApplication()).menuPlanAddOrUpdateItem(note);

                } else {
                    planRecipe = MenuPlannerRecipe.newInstance();
                    planRecipe.ID = 0;
                    // Marks the fresh entry MODIFIED unless newInstance already gave it the ADDED
                    // status.
                    if (planRecipe.LocalStatus != MenuPlannerItem.LocalStatusTypes.ADDED) {
                        planRecipe.LocalStatus = MenuPlannerItem.LocalStatusTypes.MODIFIED;
                    }

                    recipe = menu.RecipeObjects.get(recipeCounter);
                    planRecipe.RecipeID = recipe.RecipeID;
                    int day = menuLine.Day;

                    String dt = startDate;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(sdf.parse(dt));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c.add(Calendar.DATE, day - 1);
                    dt = sdf.format(c.getTime());
                    planRecipe.Date = new MenuPlannerDate(dt);
                    planRecipe.Meal = menuLine.Meal;
                    planRecipe.Servings = menuLine.Servings;
                    ((MiteFenApplication) getActivity().getApplication()).addRecipeInfo(recipe);
                    ((MiteFenApplication) getActivity().getApplication()).menuPlanAddItem(planRecipe);

                    recipeCounter++;

                }


            }
            // Redraws from the fragment's current menuPlan, then tells the hosting SearchResults
            // activity that the planner was used.
            populatePlanner();
            ((SearchResults) getActivity()).menuPlannerClicked();
        }
    };
    /**
     * Opens the matching editor for a tapped row. The row's payload is the item tagged on its text
     * view in getChildView.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.findViewById(R.id.text).getTag();
            if (tag instanceof MenuPlannerNote) {
                MenuPlannerNote note = (MenuPlannerNote) tag;
                Intent intent = new Intent(getActivity(), PlannerAddNoteActivity.class);
                intent.putExtra("requestedDate", note);
                startActivity(intent);
            } else if (tag instanceof MenuPlannerRecipe) {
                MenuPlannerRecipe planRecipe = (MenuPlannerRecipe) tag;
                // Recipe rows open the editor only when the application has cached details for
                // that RecipeID. Otherwise the tap does nothing.
                Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe) tag).RecipeID);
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
     * Runs when the user confirms or cancels day selection. It clears mUpdateMenu first, so later
     * repopulates do not reopen selection mode.
     */
    private OnSelectionCompletedListener menuPlannerAddToMenuPlannerCompletedListener = new OnSelectionCompletedListener() {

        @Override
        public void onSelectionCompleted(boolean wasCompleted) {
            mUpdateMenu = false;
            if (wasCompleted) {
                // Copies the chosen days into the inherited startDates list before addToPlan runs.
                // The progress dialog shown next is hidden by populatePlanner or by a failed
                // fetch.
                startDates = new ArrayList<Calendar>();
                for (Calendar day : endSelectionMode()) {
                    startDates.add(day);
                }
                Dialogs.showProgressDialog(getActivity(), getString(R.string.syncing_dialog));
                addToPlan(menu);
                refresh();
            } else {
                // Cancelling only leaves selection mode and applies nothing.
                endSelectionMode();
            }
        }
    };

    /**
     * Inflates the layout and takes the shared plan from the application. The week arrows carry
     * their step in weeks as the view tag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.menu_planner_linear, container, false);

        // Get this from outer activity

        app = (MiteFenApplication) getActivity().getApplication();
        menuPlan = app.getMenuPlan();

        // Moves the week in place by -1 or +1 weeks, updates the title, then redraws twice. It
        // redraws at once from the data already held, and again when the fetch started by refresh
        // completes.
        View.OnClickListener dateChangeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                plannerStartDate.add(Calendar.WEEK_OF_YEAR, (Integer) v.getTag());
                plannerEndDate = getPlannerEndDate(plannerStartDate);
                ((TextView) getView().findViewById(R.id.topbar_date))
                        .setText(getTitleDateString(plannerStartDate));

                refresh();
                populatePlanner();
            }
        };

        myView.findViewById(R.id.date_decrement).setTag(-1);
        myView.findViewById(R.id.date_decrement).setOnClickListener(dateChangeListener);

        myView.findViewById(R.id.date_increment).setTag(1);
        myView.findViewById(R.id.date_increment).setOnClickListener(dateChangeListener);

        return myView;
    }

    /**
     * Formats the given day with weekHeader for the top bar.
     */
    private String getTitleDateString(Calendar cal) {
        return weekHeader.format(cal.getTime());
    }

    /**
     * Stores the saved menu that the add-to-plan actions will copy.
     */
    @Override
    public void addMenu(SavedMenu savedMenu) {
        menu = savedMenu;
    }

    /**
     * Takes effect on the next populatePlanner, which enters selection mode while this flag is
     * true.
     */
    public void setUpdateMenu(boolean updateMenu) {
        mUpdateMenu = updateMenu;
    }

    /**
     * Fetches the plan for the current week and immediately draws whatever data is already held.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        populatePlanner();
    }

    /**
     * Cancels any pending fetch, then sends the plan again with UI updates turned off, since the
     * views may be gone when the task finishes.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (syncMenuPlan != null) syncMenuPlan.cancel(true);
        if (menuPlan != null) {
            syncMenuPlan = new SyncMenuPlan(false);
            syncMenuPlan.execute(menuPlan);
        }
        endSelectionMode();
    }

    /**
     * Rebuilds the whole list for the current week from menuPlan. It needs getView() to be
     * non-null, so it must run after onCreateView.
     */
    @Override
    public void populatePlanner() {
        View myView = getView();

        // The title is formatted from a copy, so plannerStartDate itself is never touched here.
        Calendar rightNow = (Calendar) plannerStartDate.clone();

        TextView topBarDate = ((TextView) myView.findViewById(R.id.topbar_date));
        topBarDate.setText(getTitleDateString(rightNow));
        topBarDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                new DatePickerDialogFragment(MenuPlannerAddMenuFragment.this).show(ft, "dialog");
            }
        });

        ExpandableListView list = ((ExpandableListView) myView.findViewById(R.id.list));

        // The list's tag holds the week's first date, and ListDragEventListener uses it as the
        // drop date.
        list.setTag(new MenuPlannerDate(rightNow.getTime()).toString());
        if (supportsDrag) {
            list.setOnDragListener(mDragListen);
        }

        // A new adapter is built each time, so any selection made in the old adapter is lost.
        adapter = new MenuPlannerAdapter(getActivity().getBaseContext(), plannerStartDate.getTime(),
                plannerEndDate.getTime(), menuPlan, app);
        adapter.setOnClickListener(itemClick);
        if (supportsDrag) {
            adapter.setOnLongClickListener(itemLongClick);
        }
        if (supportsDrag) {
            adapter.setOnHeaderDragListener(headerDragListen);
        }

        list.setAdapter(adapter);
        int numGroups = adapter.getGroupCount();
        // All day groups are expanded, and the group-click handler below returns true so that taps
        // cannot collapse them.
        for (int i = 0; i < numGroups; i++) {
            list.expandGroup(i);
        }

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        rightNow.add(Calendar.DAY_OF_MONTH, 1);

        // Selection mode starts only after the adapter exists, because startSelectionMode calls
        // into it.
        if (mUpdateMenu) {
            DebugLog.LOGE("lets update the menu here");
            startSelectionMode("Select Day to Add and Confirm", menuPlannerAddToMenuPlannerCompletedListener);
        }

        // dismiss progress if still showing
        Dialogs.hideProgressDialog(getActivity());
    }

    /**
     * Default list background, restored whenever a drag hover ends.
     */
    int listBackground = R.color.white;

    /**
     * Clears the hover tint on the whole list. The header drag listener calls this when a drag
     * leaves a header.
     */
    private void unHoverLists() {
        ExpandableListView list = ((ExpandableListView) getView().findViewById(R.id.list));

        list.setBackgroundResource(listBackground);
        list.invalidate();
    }

    /**
     * Cancels the previous fetch so an older result cannot overwrite a newer one. A cancelled
     * AsyncTask runs onCancelled instead of onPostExecute.
     */
    @Override
    public void refresh() {
        if (syncMenuPlan != null) syncMenuPlan.cancel(true);

        syncMenuPlan = new SyncMenuPlan();
        menuPlan.toString();
        syncMenuPlan.execute(menuPlan);
    }

    /**
     * Sends the plan passed as the first parameter to the API together with the displayed week's
     * bounds, and returns the plan the server gives back.
     */
    private class SyncMenuPlan extends AsyncTask<MenuPlannerResult, Void, MenuPlannerResult> {
        /**
         * When false, the result is dropped. onPause uses this form so the send still happens
         * after the views are gone.
         */
        private boolean updateUiOnCompletion = true;

        public SyncMenuPlan() {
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

            String startDate = new MenuPlannerDate(plannerStartDate).toString();
            String endDate = new MenuPlannerDate(plannerEndDate).toString();

            // Returns null when the fragment is no longer attached, and onPostExecute treats that
            // the same way as a failed request.
            if (startDate == null || endDate == null || getActivity() == null
                    || getActivity().getApplicationContext() == null) return null;

            return API.getMenuPlan(getActivity().getApplicationContext(), params[0], startDate, endDate);
        }

        @Override
        protected void onPostExecute(MenuPlannerResult result) {
            super.onPostExecute(result);
            // A null result only hides the progress dialog. A non-null result replaces the plan in
            // both the fragment and the application, caches the returned recipe details, and
            // redraws.
            if (updateUiOnCompletion) {
                if (result == null) {
                    DebugLog.LOGE("Retrieving menu plan failed");
                    // dismiss progress if still showing
                    if (getActivity() != null) Dialogs.hideProgressDialog(getActivity());
                } else {
                    menuPlan = result;
                    // Activity coordinates view across fragments, so save on there

                    app.menuPlan = menuPlan;
                    if (menuPlan.RecipeObjects != null) {
                        app.addRecipeInfo(menuPlan.RecipeObjects);
                    }
                    populatePlanner();
                }
            }
        }
    }

    /**
     * Switches between the main layout and the loading layout: passing true shows loading and
     * hides the main layout.
     */
    private void setLoadingVisibility(boolean isVisible) {
        getView().findViewById(R.id.main_layout).setVisibility(isVisible ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.loading_layout).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a recipe to the local plan only, with ID 0. It appears on screen at the next
     * populatePlanner and goes to the server with the next sync.
     */
    @Override
    public void addRecipe(int recipeId, int meal, int servings, String selectedDate) {
        MenuPlannerRecipe planRecipe = MenuPlannerRecipe.newInstance();
        planRecipe.ID = 0;
        planRecipe.Date = new MenuPlannerDate(selectedDate);
        planRecipe.Servings = servings;
        planRecipe.Meal = meal;
        planRecipe.RecipeID = recipeId;
        menuPlan.Recipes.add(planRecipe);
    }

    /**
     * Broadcasts the planner-update intent action through the hosting activity.
     */
    private void sendUpdateIntent() {
        Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
        getActivity().sendBroadcast(menuPlannerUpdate);
    }

    /**
     * Breakfast recipes, matched ignoring case, default to meal 1, and all others to meal 5. The
     * category must not be null.
     */
    private static int getDefaultMealForRecipe(Recipe recipe) {
        return recipe.Category.toLowerCase().equals("breakfast") ? 1 : 5;
    }

    /**
     * Meals use odd numbers: position 0 gives 1, position 1 gives 3, and position 2 gives 5.
     */
    public static int getMealFromPosition(int position) {
        return (position * 2) + 1;
    }

    /**
     * The reverse of getMealFromPosition through integer division: meal 5 gives (5-1)/2 = 2. An
     * even meal such as 2 rounds down to position 0.
     */
    public static int getPositionFromMeal(int meal) {
        return (meal - 1) / 2;
    }

    /**
     * Steps back one day at a time until Sunday, so it takes at most six steps. The time of day
     * stays as the current time.
     */
    public static Calendar getPlannerStartDate() {
        Calendar rightNow = Calendar.getInstance();
        while (rightNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            rightNow.add(Calendar.DAY_OF_MONTH, -1);
        }
        return rightNow;
    }

    /**
     * Moves the passed calendar itself back to Sunday and keeps that same object as the start. The
     * view redraws only when the fetch finishes.
     */
    @Override
    public void setPlannerStartDate(Calendar date) {
        while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
        plannerStartDate = date;
        plannerEndDate = getPlannerEndDate(date);
        refresh();
    }

    /**
     * Returns a copy seven days later and leaves the argument unchanged.
     */
    public static Calendar getPlannerEndDate(Calendar plannerStartDate) {
        Calendar rightNow = (Calendar) plannerStartDate.clone();
        rightNow.add(Calendar.DATE, 7);
        return rightNow;
    }

    /**
     * Builds the date from the current time with the picked year, month and day. The picker's
     * month is zero-based like Calendar.MONTH, and setPlannerStartDate then rolls it back to
     * Sunday.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, monthOfYear);
        newDate.set(Calendar.DATE, dayOfMonth);
        setPlannerStartDate(newDate);
    }

    /**
     * Sets the inherited selection flag and listener, and asks the activity to refresh its menu.
     * The adapter must already exist.
     */
    @Override
    public void startSelectionMode(String hintText, OnSelectionCompletedListener listener) {
        isInSelectionMode = true;
        ((SearchResults) getActivity()).refreshMenu();
        if (hintText != null && !hintText.equals("")) {
            Toast.makeText(getActivity(), hintText, Toast.LENGTH_LONG).show();
        }
        selectionCompletedListener = listener;

        View myView = getView();
        // Older platforms show the done/cancel bar inside the layout
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            myView.findViewById(R.id.top_bar).setVisibility(View.GONE);
            myView.findViewById(R.id.top_bar_selection).setVisibility(View.VISIBLE);

            View doneButton = myView.findViewById(R.id.topbar_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionCompletedListener.onSelectionCompleted(true);
                }
            });

            View cancelButton = myView.findViewById(R.id.topbar_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endSelectionMode();
                }
            });
        }

        adapter.startSelectionMode();
    }

    /**
     * Restores the normal top bar and returns the adapter's selected days, or null when no adapter
     * has been built yet.
     */
    @Override
    public List<Calendar> endSelectionMode() {
        isInSelectionMode = false;
        ((SearchResults) getActivity()).refreshMenu();

        View myView = getView();
        myView.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.top_bar_selection).setVisibility(View.GONE);

        return adapter != null ? adapter.endSelectionMode() : null;
    }

    /**
     * Drop target for the whole list. A drop there always uses the week's first date, which is
     * taken from the list tag.
     */
    protected class ListDragEventListener implements View.OnDragListener {

        // This is the method that the system calls when it dispatches a drag
        // event to the
        // listener
        @Override
        public boolean onDrag(View v, DragEvent event) {

            boolean result = false;

            int action = event.getAction();
            switch (action) {
                // We return true to let the system know that we can handle
                // this drag
                // event for this drop location. This will cause the system to
                // call
                // onDragEntered, onDragLocation, and onDragExit
                case DragEvent.ACTION_DRAG_STARTED:
                    // Accepts the drag only when it carries an intent, which is what the
                    // long-click handler attaches.
                    result = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT);
                    break;

                // Let the user know that the drag has entered the drop
                // location
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundResource(R.color.menu_planner_list_hover);
                    v.invalidate();
                    // Return true; the return value is ignored
                    result = true;

                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    result = true;
                    break;

                // Let the user know that the drag exited the drop location
                case DragEvent.ACTION_DRAG_EXITED:

                    v.setBackgroundResource(listBackground);
                    v.invalidate();

                    result = true;

                    break;

                // Drop has occurred
                case DragEvent.ACTION_DROP:

                    ClipData dragData = event.getClipData();

                    // Gets the intent from the item.
                    ClipData.Item dragItem = dragData.getItemAt(0);
                    Intent intent = dragItem.getIntent();

                    v.setBackgroundResource(listBackground);
                    v.invalidate();

                    String date = (String) v.getTag();

                    // An edit drop moves the existing item to the drop date and replaces it in the
                    // plan by GUID. An add drop caches the recipe and adds it with its default
                    // meal and one serving.
                    if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
                        MenuPlannerItem menuItem = (MenuPlannerItem) intent.getExtras().get("MenuPlannerItem");
                        menuItem.Date = new MenuPlannerDate(date);
                        menuPlan.updateItem(menuItem.GUID, menuItem);
                    } else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
                        Recipe recipe = (Recipe) intent.getExtras().get("Recipe");
                        app.addRecipeInfo(recipe);
                        addRecipe(recipe.RecipeID, getDefaultMealForRecipe(recipe), 1, date);
                    }
                    populatePlanner();
                    result = true;
                    break;

                // Turns off any color tinting
                case DragEvent.ACTION_DRAG_ENDED:

                    v.setBackgroundResource(listBackground);
                    v.invalidate();
                    result = true;
                    break;
            }

            return (result);
        }
    }

    /**
     * Adapter for one week: each group is a day's date string, and its children are that day's
     * recipes and notes, keyed by the same string.
     */
    private class MenuPlannerAdapter extends BaseExpandableListAdapter {

        private Context context;
        private String[] groups;
        /**
         * Controls whether day checkboxes are shown. It is separate from the fragment's inherited
         * flag of the same name.
         */
        boolean isInSelectionMode = false;
        private HashMap<String, List<MenuPlannerItem>> itemsByHeader;
        private View.OnClickListener itemClick;
        private View.OnLongClickListener itemLongClick;
        private View.OnDragListener headerDragListener;
        private MiteFenApplication app;
        /**
         * Fixed meal labels, compared with group strings when getGroupView looks for a meal number
         * to tag on the header.
         */
        final String[] headers = new String[] { "Breakfast", "Lunch", "Dinner" };
        /**
         * The days chosen in selection mode. The checkbox handler keeps at most one day in it.
         */
        private List<Calendar> selectedDates = new ArrayList<Calendar>();
        /**
         * The Calendar whose header checkbox shows as checked, found with Calendar.equals.
         */
        private Calendar selectedDateTag = Calendar.getInstance();

        public MenuPlannerAdapter(Context context, Date startDate, Date endDate,
                                  MenuPlannerResult menuPlan, MiteFenApplication app) {
            this.context = context;
            itemsByHeader = new LinkedHashMap<String, List<MenuPlannerItem>>();

            // The start bound is the beginning of the start day and is inclusive; the end bound is
            // exclusive, so an item must fall on or after the first day and before end to be shown.
            Date rangeStart = MenuPlannerLinearFragment.startOfDay(startDate);
            // Recipes and notes share the per-day lists. An item is kept only if it falls on or
            // after the start day's midnight and before endDate.
            for (MenuPlannerItem item : menuPlan.Recipes) {
                Date itemDate = item.Date.toDate();
                if (!itemDate.before(rangeStart) && itemDate.before(endDate)) {
                    addItem(item.Date.toString(), item);
                }
            }

            for (MenuPlannerItem item : menuPlan.Notes) {
                Date itemDate = item.Date.toDate();
                if (!itemDate.before(rangeStart) && itemDate.before(endDate)) {
                    addItem(item.Date.toString(), item);
                }
            }

            // Each day's list is ordered by MenuPlannerItem's own ordering, which getChildView
            // relies on when it hides repeated meal labels.
            for (List<MenuPlannerItem> items : itemsByHeader.values()) {
                Collections.sort(items);
            }

            groups = makeHeaders(startDate, endDate);
            this.app = app;
        }

        /**
         * Produces one header per day from startDate while before endDate. With a Sunday start and
         * an end seven days later, that is seven headers.
         */
        private String[] makeHeaders(Date startDate, Date endDate) {
            Calendar loopDate = Calendar.getInstance();
            loopDate.setTime(startDate);
            List<String> headers = new ArrayList<String>();
            while (loopDate.getTime().before(endDate)) {
                headers.add(new MenuPlannerDate(loopDate).toString());
                loopDate.add(Calendar.DAY_OF_MONTH, 1);
            }
            return headers.toArray(new String[0]);
        }

        /**
         * Replaces the groups and their items, then redraws the list.
         */
        public void updateData(String[] headers, HashMap<String, List<MenuPlannerItem>> groceryItemsByHeader) {
            groups = headers;
            itemsByHeader = groceryItemsByHeader;
            notifyDataSetChanged();
        }

        /**
         * Appends the item to the list for its header, creating that list on first use.
         */
        public void addItem(String header, MenuPlannerItem item) {
            if (itemsByHeader.containsKey(header)) {
                itemsByHeader.get(header).add(item);
            } else {
                List<MenuPlannerItem> list = new ArrayList<MenuPlannerItem>();
                list.add(item);
                itemsByHeader.put(header, list);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the day's list by its header string. A day with no items has no list, so it
            // must never be asked for a child.
            return itemsByHeader.get(getGroup(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Days without items report zero children instead of failing.
            List<MenuPlannerItem> children = itemsByHeader.get(getGroup(groupPosition));
            return children != null ? children.size() : 0;
        }

        /**
         * Draws one item row. Notes are italic with the image and servings hidden, and recipes are
         * bold with a plural servings count and a network image.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            MenuPlannerItem item = (MenuPlannerItem) getChild(groupPosition, childPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.menu_planner_linear_item, parent, false);

                holder = new ChildViewHolder();
                holder.itemName = (TextView) convertView.findViewById(R.id.text);
                holder.recipeImage = (NetworkImageView) convertView.findViewById(R.id.recipe_image);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            if (item instanceof MenuPlannerNote) {
                MenuPlannerNote note = (MenuPlannerNote) item;
                holder.itemName.setText(note.Text);
                holder.itemName.setTypeface(null, Typeface.ITALIC);
                convertView.findViewById(R.id.recipe_image).setVisibility(View.GONE);
                convertView.findViewById(R.id.servings).setVisibility(View.GONE);
            } else if (item instanceof MenuPlannerRecipe) {
                // A recipe without cached details shows a placeholder title and keeps whatever
                // image the reused view already had.
                Recipe recipe = app.getRecipeInfo(((MenuPlannerRecipe) item).RecipeID);
                if (recipe != null) {
                    holder.itemName.setText(recipe.Title);
                } else {
                    holder.itemName.setText("Unknown recipe");
                }
                convertView.findViewById(R.id.recipe_image).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.servings).setVisibility(View.VISIBLE);
                int servings = ((MenuPlannerRecipe) item).Servings;
                ((TextView) convertView.findViewById(R.id.servings)).setText(context.getResources().getQuantityString(R.plurals.serving, servings, servings));
                holder.itemName.setTypeface(null, Typeface.BOLD);
                if (recipe != null) {
                    String imageUrl = recipe.ImageURL120;
                    // Use larger sized image for tablets
                    if (Utils.isTablet(context)) {
                        imageUrl = recipe.ImageURL256;
                    }
                    holder.recipeImage.setImageUrl(imageUrl, app.getImageLoader());
                }
            }

            MenuPlannerItem.Meals currentMeal = MenuPlannerItem.Meals.valueOf(item.Meal);
            convertView.findViewById(R.id.meal_name).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.meal_name)).setText(getResources().getString(currentMeal.getNameRes()));
            // Hides the meal label when the previous row has the same meal, so a run of one meal
            // shows a single label. For the first child, get(-1) throws, the catch swallows it,
            // and the label stays visible.
            try {
                MenuPlannerItem prevItem = (MenuPlannerItem) getChild(groupPosition, childPosition - 1);
                MenuPlannerItem.Meals lastMeal = MenuPlannerItem.Meals.valueOf(prevItem.Meal);

                if (currentMeal == lastMeal)
                    convertView.findViewById(R.id.meal_name).setVisibility(View.GONE);
            } catch (Exception e) {
            }


            // The item is tagged on the text view because the click and long-click handlers read
            // it from there.
            holder.itemName.setTag(item);
            convertView.setOnClickListener(itemClick);
            convertView.setOnLongClickListener(itemLongClick);
            return convertView;
        }

        private class ChildViewHolder {
            TextView itemName;
            NetworkImageView recipeImage;
        }

        private class GroupViewHolder {
            TextView title;
        }

        /**
         * The group object is the day's date string, which is also the key into itemsByHeader.
         */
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

        /**
         * Draws a day header. The add-to-plan button carries that day's string for the addToPlan
         * listener, and the checkbox carries the day's Calendar.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String group = getGroup(groupPosition);
            Calendar date = new MenuPlannerDate(group).toCalendar();
            String groupDateAsString = dayHeader.format(date.getTime());

            GroupViewHolder holder;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.menu_planner_linear_header_add_menu, parent, false);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text_department);
                convertView.setTag(holder);
            } else holder = (GroupViewHolder) convertView.getTag();

            View button = convertView.findViewById(R.id.add_to_plan);
            button.setTag(group);
            button.setOnClickListener(addToPlan);

            if (supportsDrag) {
                convertView.setOnDragListener(headerDragListener);

            }

            holder.title.setText(groupDateAsString);
            holder.title.setTypeface(null, Typeface.BOLD);

            // Checks the box only for the day chosen last, so a repainted header keeps its state.
            if (date.equals(selectedDateTag)) {
                ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(true);
            } else {
                ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(false);
            }
            convertView.findViewById(R.id.checkbox).setTag(date);
            ((CheckBox) convertView.findViewById(R.id.checkbox)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking clears all other choices and keeps only this day. Unchecking
                    // removes it and resets the marker to the current time, so no header is shown
                    // as checked.
                    if (((CheckBox) v).isChecked()) {
                        selectedDates.clear();
                        selectedDates.add((Calendar) v.getTag());
                        selectedDateTag = (Calendar) v.getTag();
                    } else {
                        selectedDates.remove((Calendar) v.getTag());
                        selectedDateTag = Calendar.getInstance();
                    }
                    notifyDataSetChanged();
                }
            });

            // Checkboxes appear only while selection mode is on.
            convertView.findViewById(R.id.checkbox).setVisibility(
                    isInSelectionMode ? View.VISIBLE : View.GONE);
            View view = convertView.findViewById(R.id.add_to_plan);
            if (isInSelectionMode) view.setVisibility(View.GONE);

            view.setVisibility(View.GONE);

            for (int i = 0; i < headers.length; i++) {
                if (headers[i].equals(group)) {
                    holder.title.setTag(MenuPlannerLinearFragment.getMealFromPosition(i));
                }
            }


            convertView.setTag(holder);
            return convertView;
        }

        /**
         * IDs are plain positions and report as stable, which holds only while the groups and
         * children stay in the same order.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        public void setOnClickListener(View.OnClickListener itemClick) {
            this.itemClick = itemClick;
        }

        public void setOnLongClickListener(View.OnLongClickListener itemLongClick) {
            this.itemLongClick = itemLongClick;
        }

        public void setOnHeaderDragListener(View.OnDragListener headerDragListen) {
            headerDragListener = headerDragListen;
        }

        /**
         * Starts a new empty selection and redraws so the checkboxes appear.
         */
        public void startSelectionMode() {
            selectedDates = new ArrayList<Calendar>();
            isInSelectionMode = true;
            notifyDataSetChanged();
        }

        /**
         * Hides the checkboxes and returns the selection list itself, not a copy, which the next
         * startSelectionMode replaces.
         */
        public List<Calendar> endSelectionMode() {
            isInSelectionMode = false;
            notifyDataSetChanged();
            return selectedDates;
        }
    }

    /**
     * Drop target for a day header. The drop meal comes from the tag on the header's title view,
     * and the date from the tag on the header's parent view.
     */
    protected class ListHeaderDragEventListener implements View.OnDragListener {

        // This is the method that the system calls when it dispatches a drag
        // event to the
        // listener
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = false;

            int action = event.getAction();
            switch (action) {
                // We return true to let the system know that we can handle
                // this drag
                // event for this drop location. This will cause the system to
                // call
                // onDragEntered, onDragLocation, and onDragExit
                case DragEvent.ACTION_DRAG_STARTED:
                    result = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT);
                    break;

                // Let the user know that the drag has entered the drop
                // location
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundResource(R.color.menu_planner_list_hover);
                    v.invalidate();

                    // Return true; the return value is ignored
                    result = true;

                    break;

                // Let the user know that the drag exited the drop location
                case DragEvent.ACTION_DRAG_EXITED:

                    // Clears this header's tint and also the list's, since the list may still look
                    // hovered from a drag that crossed it.
                    v.setBackgroundResource(0);
                    v.invalidate();
                    unHoverLists();
                    result = true;

                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    result = true;
                    break;

                // Drop has occurred
                case DragEvent.ACTION_DROP:
                    ClipData dragData = event.getClipData();

                    // Gets the intent from the item.
                    ClipData.Item dragItem = dragData.getItemAt(0);
                    Intent intent = dragItem.getIntent();

                    // The title tag must hold an Integer and the parent view's tag must hold a
                    // date string; otherwise the cast or the unboxing fails.
                    int meal = (Integer) v.findViewById(R.id.text_department).getTag();
                    String date = (String) ((View) v.getParent()).getTag();
                    // An edit drop moves the item to this header's meal and date. An add drop
                    // caches the recipe and adds it with this meal and one serving.
                    if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM")) {
                        MenuPlannerItem menuItem = (MenuPlannerItem) intent.getExtras().get("MenuPlannerItem");
                        menuItem.Meal = meal;
                        menuItem.Date = new MenuPlannerDate(date);
                        menuPlan.updateItem(menuItem.GUID, menuItem);
                    } else if (intent.getAction().equals("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE")) {
                        Recipe recipe = (Recipe) intent.getExtras().get("Recipe");
                        app.addRecipeInfo(recipe);
                        addRecipe(recipe.RecipeID, meal, 1, date);
                    }
                    v.setBackgroundResource(0);
                    v.invalidate();
                    populatePlanner();

                    result = true;

                    break;

                // Turns off any color tinting
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundResource(0);
                    v.invalidate();
                    result = true;
                    break;

            }

            return (result);
        }
    }
}
