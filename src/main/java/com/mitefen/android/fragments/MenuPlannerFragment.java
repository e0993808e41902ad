/*
 * Handles the menu planner's actions on a set of selected days. Three selection-completed
 * listeners turn the days picked in selection mode into a share text, grocery-list requests or a
 * saved menu, reading each day's items from menuPlan. Each listener ends selection mode whether or
 * not the selection was completed. addToPlan goes the other way, copying a saved menu onto one or
 * more start dates and handing each item to the application object. Two long-click listeners
 * either start a drag that carries the recipe inside an intent or ask the host activity to show
 * its add-recipe screen.
 */
package com.mitefen.android.fragments;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.MenuPlannerResult;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.listeners.OnSelectionCompletedListener;
import com.mitefen.android.utilities.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Menu Planner Fragment
 *
 * Fragment for the menu planner: sharing, grocery list and saved menu actions on selected days,
 * and drag-and-drop of recipes onto the planner.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MenuPlannerFragment extends Fragment {

	/**
	 * Start dates for addToPlan; each one receives a full copy of the saved menu.
	 */
	ArrayList<Calendar> startDates;
	public boolean isInSelectionMode = false;
	/**
	 * Source of the items that the three selection listeners read for each selected day.
	 */
	MenuPlannerResult menuPlan;
	public OnSelectionCompletedListener selectionCompletedListener;

    public MenuPlannerFragment() {}

    /**
     * "selectionCompletedListener" for sharing the menu planner
     */
    public OnSelectionCompletedListener menuPlannerShareCompletedListner = new OnSelectionCompletedListener() {

        // Day header pattern: full weekday name, then day of month and full month name in
        // brackets, in the default locale.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE (d MMMM)");

        // The text starts with the opener and a blank line, then has one block per selected day
        // that has items; days without items are left out. When the selection was cancelled,
        // selection mode still ends but nothing is shared.
        public void onSelectionCompleted(boolean wasCompleted) {
            StringBuilder shareText = new StringBuilder();
            shareText.append(getString(R.string.menu_planner_share_opener));
            shareText.append(":\n\n");

            if(wasCompleted) {
                // Append each day's meals in order
                List<Calendar> selectedDates = endSelectionMode();
                for (Calendar date : selectedDates) {
                    List<MenuPlannerItem> menuForDate = menuPlan.findMenuItems(date);

                    // Meal separator headers
                    if (menuForDate.size() >= 1) {
                        shareText.append(dayFormat.format(date.getTime())).append("\n");
                        // Uses MenuPlannerItem's own ordering; the headers below group meals only
                        // if that ordering keeps items of one meal next to each other.
                        Collections.sort(menuForDate);

                        // lastMeal starts null so the first item always gets a header; after that
                        // a header is written only when the meal differs from the previous item's,
                        // so meals ordered A, A, B get headers before the first and third items.
                        Integer lastMeal = null;
                        for (MenuPlannerItem mpi : menuForDate) {
                            // If the current item does not match the type of the last item, insert meal header
                            if (lastMeal == null || mpi.Meal != lastMeal) {
                                shareText.append(getResources().getString(MenuPlannerItem.Meals.valueOf(mpi.Meal).getNameRes())).append(":\n");
                            }

                            // At this point show the recipe/note
                            shareText.append(formatItemForShare(mpi));

                            // Set state
                            lastMeal = mpi.Meal;
                        }
                        // A blank line separates one day's block from the next.
                        shareText.append("\n");
                    }
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText.toString());
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, "Share Menu Plan"));
            } else {
                endSelectionMode();
            }
        }
    };

    /**
     * Formats a menu planner item for sharing
     * @param item One of MenuPlannerRecipe or MenuPlannerNote
     * @return String representation of the MenuPlannerItem, formatted for sharing
     */
    private String formatItemForShare(MenuPlannerItem item) {
        // Each item becomes a line starting with a dash: a recipe gives its title line and then
        // its share link line, and a note gives its text line.
        String itemString = "- ";

        // Item is a recipe.
        if(item instanceof MenuPlannerRecipe) {
            // Format properly
            Recipe r = ((MiteFenApplication)getActivity().getApplicationContext()).getRecipeInfo(((MenuPlannerRecipe)item).RecipeID);
            // The recipe is looked up in the application's cache by RecipeID, so it must have been
            // stored there first, as addToPlan does with addRecipeInfo.
            itemString += r.Title + "\n";
            itemString += r.getShareUrl() + "\n";

            // Item is a Note
        } else {
            // Any item that is not a MenuPlannerRecipe is cast to a note, so only those two
            // subtypes can be passed in.
            MenuPlannerNote note = (MenuPlannerNote)item;
            itemString += note.Text + "\n";
        }

        return itemString;
    }

    /**
     * Copies a saved menu onto each start date. Entry j of RecipeObjects is paired with entry j of
     * MenuLines, so MenuLines needs at least as many entries as RecipeObjects. New items get ID 0
     * and are flagged modified unless their status is already added. Each item is handed to the
     * application together with the recipe info needed to show it.
     */
    public void addToPlan(SavedMenu menu) {
        for(int i = 0; i<startDates.size(); i++) {
            Recipe recipeInfo = new Recipe();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The start date is formatted to a day string and parsed back below, which drops its
            // time of day.
            String currentDate = sdf.format(startDates.get(i).getTime());

            for (int j = 0; j < menu.RecipeObjects.size(); j++) {

                MenuPlannerRecipe recipePlan = MenuPlannerRecipe.newInstance();
                recipePlan.ID = 0;

                // If the recipe has add pending, leave it as is...otherwise flag it as modified.
                if (recipePlan.LocalStatus != MenuPlannerItem.LocalStatusTypes.ADDED) {
                    recipePlan.LocalStatus = MenuPlannerItem.LocalStatusTypes.MODIFIED;
                }

                recipeInfo = menu.RecipeObjects.get(j);
                recipePlan.RecipeID = recipeInfo.RecipeID;

                // Day counts from 1: day 1 lands on the start date itself, and day 3 lands two
                // days after it.
                int day = menu.MenuLines.get(j).Day;
                String startDate = currentDate;
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(startDate));
                } catch (ParseException e) {
                    // If parsing failed, the calendar would keep the current time and the offset
                    // would be counted from today.
                    e.printStackTrace();
                }
                c.add(Calendar.DATE, day-1);
                startDate = sdf.format(c.getTime());
                recipePlan.Date = new MenuPlannerDate(startDate);

                recipePlan.Meal = menu.MenuLines.get(j).Meal;
                recipePlan.Servings = menu.MenuLines.get(j).Servings;
                ((MiteFenApplication)getActivity().getApplication()).addRecipeInfo(recipeInfo);
                ((MiteFenApplication) getActivity().getApplication()).menuPlanAddItem(recipePlan);

            }
            // The planner refreshes once per start date, after all of that date's items have been
            // added.
            refresh();
        }
    }

    /**
     * OnLongItemClick listener for populating a menu planner
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Construct the intent for adding a recipe by dragging the recipe to the planner
            Intent addRecipeIntent = new Intent("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE");
            // The recipe comes from the tag on the item's title view, so the grid adapter must
            // have set a Recipe tag there.
            addRecipeIntent.putExtra("Recipe", (Recipe)view.findViewById(R.id.recipe_title).getTag());
            ClipData.Item itemToDrop = new ClipData.Item(addRecipeIntent);
            // Wrapping the intent in ClipData with the intent MIME type lets a drop target read it
            // back with getIntent() and get the recipe extra.
            ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_INTENT}, itemToDrop);

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new MenuPlannerShadow(view);

            // Starts the drag
            view.startDrag(dragData, myShadow, null, 0);
            // Returning true marks the long press as handled.
            return true;
        }
    };

    /**
     * Long-press handler for screens without dragging: it reads the same recipe tag but asks the
     * host SearchResults activity to show its add-recipe screen.
     */
    public AdapterView.OnItemLongClickListener itemNonDragLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ((SearchResults) getActivity()).showAddRecipe((Recipe) view.findViewById(R.id.recipe_title).getTag());
            return true;
        }
    };

    /**
     * For each selected day, every recipe item sends its own add-to-grocery-list request with its
     * planned servings. Notes are skipped, and a recipe planned on two days is requested twice.
     */
    public OnSelectionCompletedListener menuPlannerAddToGroceryListCompletedListner = new OnSelectionCompletedListener() {
        public void onSelectionCompleted(boolean wasCompleted) {
            if (wasCompleted) {
                // Get each recipe in order
                List<Calendar> selectedDates = endSelectionMode();
                for (Calendar date : selectedDates) {
                    List<MenuPlannerItem> menuForDate = menuPlan.findMenuItems(date);
                    if (menuForDate.size() >= 1) {

                        for (MenuPlannerItem mpi : menuForDate) {
                            // Item is a recipe.
                            if (mpi instanceof MenuPlannerRecipe) {
                                DebugLog.LOGE("Requested Serving: " + ((MenuPlannerRecipe) mpi).Servings);
                                ((SearchResults) getActivity()).showAddToGroceryList(((MenuPlannerRecipe) mpi).RecipeID, ((MenuPlannerRecipe) mpi).Servings);
                            }
                        }
                    }
                }

            } else {
                endSelectionMode();
            }
        }
    };

    /**
     * Turns the selected days into a SavedMenu and passes it to the host activity to save; line
     * order restarts at 0 for each day.
     */
    public OnSelectionCompletedListener menuPlannerAddToPublicMenusCompletedListner = new OnSelectionCompletedListener() {
        public void onSelectionCompleted(boolean wasCompleted) {
            SavedMenu menuToAdd = new SavedMenu();
            menuToAdd.MenuLines = new ArrayList<SavedMenuLine>();
            int dayCount = 0;

            if (wasCompleted) {
                // Get each recipe in order
                List<Calendar> selectedDates = endSelectionMode();
                for (Calendar date : selectedDates) {
                    List<MenuPlannerItem> menuForDate = menuPlan.findMenuItems(date);
                    if (menuForDate.size() >= 1) {
                        // Only days with items are counted, so if the first and third selected
                        // dates have items and the second is empty, they become days 1 and 2; read
                        // back by addToPlan, they land on consecutive dates.
                        dayCount++;
                        int lineCount = 0;

                        for (MenuPlannerItem mpi : menuForDate) {
                            SavedMenuLine s = new SavedMenuLine();

                            // Item is a recipe.
                            if (mpi instanceof MenuPlannerRecipe) {
                                s.IsRecipe = true;
                                s.IsNote = false;

                                s.RecipeID = ((MenuPlannerRecipe) mpi).RecipeID;
                                s.Servings = ((MenuPlannerRecipe) mpi).Servings;
                                s.LineOrder = lineCount;
                                s.Day = dayCount;
                                s.Meal = mpi.Meal;
                                s.ID = mpi.GUID;
                            } else if (mpi instanceof MenuPlannerNote) {
                                s.IsRecipe = false;
                                s.IsNote = true;
                                s.Note = ((MenuPlannerNote) mpi).Text;
                                s.LineOrder = lineCount;
                                // Notes have no recipe, so their RecipeID field holds the line's
                                // position instead.
                                s.RecipeID = lineCount;
                                s.Day = dayCount;
                                s.Meal = mpi.Meal;
                                s.ID = mpi.GUID;
                            }

                            // The counter and the add run for every item, so an item of any other
                            // type still takes a line slot, with neither recipe nor note fields
                            // set.
                            lineCount++;
                            menuToAdd.MenuLines.add(s);
                        }
                    }
                }

                ((SearchResults) getActivity()).saveToMenus(menuToAdd);

            } else {
                endSelectionMode();
            }
        }
    };

    /**
     * Drag shadow for recipes dragged onto the planner
     */
    class MenuPlannerShadow extends View.DragShadowBuilder {
        /**
         * Uses the default shadow, a copy of the dragged view centred on the touch point.
         */
        public MenuPlannerShadow(View v) { super(v); }
    }

    public void addMenu(com.mitefen.android.api.models.SavedMenu savedMenu) {}

    public void addRecipe(int recipeID, int mealID, int servings, String selectedDate) {}

    public void populatePlanner() {}

    public void refresh() {}

    public void setPlannerStartDate(Calendar startDate) {}

    public void startSelectionMode(String selectionMode, OnSelectionCompletedListener selectionCompletedListener) {}

    public List<Calendar> endSelectionMode() {
        return null;
    }

    public void onStart() {
        super.onStart();
    }

    /** The planner screens and dialogs send MENU_PLANNER_UPDATE after a change: the shown planner redraws and syncs. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
            populatePlanner();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so updates arrive only while the
        // fragment is in the foreground; the receiver is not exported, so only broadcasts from
        // within the app reach it.
        ContextCompat.registerReceiver(getActivity(), updateReceiver, new IntentFilter("com.mitefen.android.intent.MENU_PLANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        getActivity().unregisterReceiver(updateReceiver);
    }
}
