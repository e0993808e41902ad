/*
 * Tests adding to the meal plan under Robolectric against a stub server signed in as ben_bakes.
 * One test starts from a recipe screen; the others start from the planner tab's + button. Each
 * picks a day on the add screen's calendar through clickDay, chooses a meal with the spinner and
 * triggers the toolbar's add action. After JobWork.runAll, the test reads user 102's plan items in
 * the stub's store and waits for the entry to show on the tab. The spinner system property is set
 * before each test and cleared after it.
 */
package com.mitefen.android.mealplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.mealplanner.model.MealPlanDay;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment;
import com.mitefen.android.mealplanner.view.MealPlannerViewFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.widgets.LabeledFloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** A recipe (from the recipe screen) or a note (on the planner tab) added to the meal plan, signed in as ben_bakes (Pro: adding needs it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddToMealPlanTest {

    /**
     * Each test gets a new StubServer signed in as ben_bakes.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    @Before
    public void realSpinner() {
        // a device tells the meal spinner's listener of a selection at layout, once the add screen has its toolbar
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinner() {
        // Cleared after each test so the setting does not carry into tests outside this class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Clicks the shown day of the calendar that stands for the date, as a finger does; false if none is shown. */
    static boolean clickDay(View view, LocalDate date) throws Exception {
        if (view instanceof CheckedTextView && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return CalendarDay.from(date.toDate()).equals(getDate.invoke(view)) && view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickDay(((ViewGroup) view).getChildAt(i), date)) return true;
        }
        return false;
    }

    @Test
    public void recipeAddedFromTheRecipeScreenReachesTheStubAndShowsOnItsDay() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), RecipeDetailTabsActivity.class).putExtra("RecipeId", 1001);
        RecipeDetailTabsActivity recipe = Robolectric.buildActivity(RecipeDetailTabsActivity.class, open).setup().get();
        Idle.until("the recipe", () -> ((TextView) recipe.findViewById(R.id.toolbarTitle)).getText().length() > 0);

        recipe.findViewById(R.id.addToMealPlannerButton).performClick();
        Idle.until("the add screen", () -> recipe.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment") != null);
        MealPlannerAddDialogFragment add = (MealPlannerAddDialogFragment) recipe.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment");
        // The add screen opens with the recipe's title already entered.
        assertEquals("Classic Margherita Pizza", add.textEntryView.getText().toString());
        // Three days ahead must be on the calendar's shown page; the assertTrue on clickDay fails
        // otherwise.
        LocalDate day = LocalDate.now().plusDays(3);
        assertTrue(clickDay(add.calendarView, day));
        add.spinner.setSelection(2); // dinner
        // The spinner listener sets the meal type; per the assert, dinner is 5.
        Idle.until("dinner picked", () -> add.mealPlanItem.mealType == 5);
        ((ViewGroup) add.servingsPicker.getChildAt(0)).getChildAt(5).performClick(); // "6"
        // Fires the toolbar's add action as a tap on the menu item would.
        add.toolbar.getMenu().performIdentifierAction(R.id.action_meal_planner_add_add, 0);
        JobWork.runAll();

        Store.PlanItem held = null;
        // Keeps the last plan item for user 102.
        for (Store.PlanItem p : stub.store().planItems) if (p.userId == 102) held = p;
        // LocalDate prints as yyyy-MM-dd, and servings print as a float, so 6 servings read
        // "x6.0".
        assertEquals(day + " meal 5 recipe 1001 x6.0", held.date + " meal " + held.meal + " recipe " + held.recipeId + " x" + held.servings);

        Idle.until("the added snackbar", () -> recipe.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        recipe.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action's intent is used to build the home screen, so the test shows that
        // this intent opens the planner tab with the new pizza on it.
        Intent view = shadowOf(recipe).getNextStartedActivity();
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class, view).setup().get();
        View tab = home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag").getView();
        Idle.until("the pizza on the tab", () -> FeedsStub.texts(tab).contains("Classic Margherita Pizza"));
    }

    private static HomescreenActivity openTab() throws Exception {
        // The InitTabIndex extra opens the home screen on tab 6, where the planner fragment lives.
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), HomescreenActivity.class).putExtra("InitTabIndex", 6);
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class, open).setup().get();
        MealPlannerViewFragment tab = (MealPlannerViewFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag");
        // Waits until the planner has loaded at least one day, so callers can read tab.list.
        Idle.until("the plan", () -> tab.list != null && !tab.list.isEmpty());
        return home;
    }

    /** The tab's + button, then its "add to meal plan" button. */
    private static MealPlannerAddDialogFragment openAddScreen(HomescreenActivity home) throws Exception {
        home.findViewById(R.id.fab).performClick();
        ((LabeledFloatingActionButton) home.findViewById(R.id.addToMealPlanActionButton)).floatingActionButton.performClick();
        Idle.until("the add screen", () -> home.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment") != null);
        return (MealPlannerAddDialogFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment");
    }

    @Test
    public void noteAddedOnTheTabReachesTheStubAndShowsOnItsDay() throws Exception {
        HomescreenActivity home = openTab();
        MealPlannerViewFragment tab = (MealPlannerViewFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag");
        MealPlannerAddDialogFragment add = openAddScreen(home);
        add.textEntryView.setText("Pizza night");
        // the screen opens on the day the list shows at its top; the next day is picked
        LocalDate day = new LocalDate(add.calendarView.getSelectedDate().getDate()).plusDays(1);
        assertTrue(clickDay(add.calendarView, day));
        add.spinner.setSelection(1); // lunch
        // Lunch is meal type 3 by this assert.
        Idle.until("lunch picked", () -> add.mealPlanItem.mealType == 3);
        add.toolbar.getMenu().performIdentifierAction(R.id.action_meal_planner_add_add, 0);
        JobWork.runAll();

        List<String> held = new ArrayList<>();
        for (Store.PlanItem p : stub.store().planItems) if (p.userId == 102) held.add(p.date + " meal " + p.meal + " " + p.text);
        // Only the new note belongs to this user, so the list holds exactly one entry.
        assertEquals(List.of(day + " meal 3 Pizza night"), held);
        Idle.until("the note on the tab", () -> FeedsStub.texts(tab.getView()).contains("Pizza night"));
        // Every item in the tab's list must fall on the picked day; days without items pass the
        // loop unchecked.
        for (MealPlanDay d : tab.list) {
            for (MealPlanItem item : d.items) assertEquals(day, d.date);
        }
    }

    @Test
    public void recipeTypedOnTheAddScreenShowsItsServingsAndReachesTheStub() throws Exception {
        MyRecipesJobIntentService.startServiceToSyncMyRecipes(); // ben's recipes, as after signing in
        JobWork.runAll();
        HomescreenActivity home = openTab();
        MealPlannerAddDialogFragment add = openAddScreen(home);
        // Waits until the recipe field has an adapter, which only then offers the synced recipes.
        JobWork.runUntil("my recipes offered", () -> add.textEntryView.getAdapter() != null);

        add.textEntryView.setText("Banana Bread"); // yields 10
        // Typing the recipe's name moves the servings picker to that recipe's yield; the selected
        // value reads "10".
        assertEquals("10", add.servingsPicker.getValues()[add.servingsPicker.getSelectedItem()].toString());
        add.toolbar.getMenu().performIdentifierAction(R.id.action_meal_planner_add_add, 0);
        JobWork.runAll();
        Store.PlanItem held = null;
        for (Store.PlanItem p : stub.store().planItems) if (p.userId == 102) held = p;
        // Recipe 1005 is stored with 10 servings, which print as "x10.0".
        assertEquals("recipe 1005 x10.0", "recipe " + held.recipeId + " x" + held.servings);
    }
}
