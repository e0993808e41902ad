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
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import stubs.server.Store;

/** A recipe added to the meal plan from the recipe screen, signed in as ben_bakes (Pro: the planner needs it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddRecipeToPlanTest {

    private SignedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new SignedInUser("ben_bakes");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** Clicks the shown day of the calendar that stands for the date, as a finger does. */
    static void clickDay(View view, LocalDate date) throws Exception {
        if (view instanceof CheckedTextView && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (CalendarDay.from(date.toDate()).equals(getDate.invoke(view))) view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickDay(((ViewGroup) view).getChildAt(i), date);
        }
    }

    @Test
    public void recipeAddedFromTheRecipeScreenReachesTheStubAndShowsOnItsDay() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), RecipeDetailTabsActivity.class).putExtra("RecipeId", 1001);
        RecipeDetailTabsActivity recipe = Robolectric.buildActivity(RecipeDetailTabsActivity.class, open).setup().get();
        Idle.until("the recipe", () -> ((TextView) recipe.findViewById(R.id.toolbarTitle)).getText().length() > 0);

        recipe.findViewById(R.id.addToMealPlannerButton).performClick();
        Idle.until("the add screen", () -> recipe.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment") != null);
        MealPlannerAddDialogFragment add = (MealPlannerAddDialogFragment) recipe.getSupportFragmentManager().findFragmentByTag("MealPlannerAddDialogFragment");
        assertEquals("Classic Margherita Pizza", add.textEntryView.getText().toString());
        LocalDate day = LocalDate.now().plusDays(3);
        clickDay(add.calendarView, day);
        add.spinner.setSelection(2); // dinner
        FeedsStub.waitFor(() -> true);
        ((ViewGroup) add.servingsPicker.getChildAt(0)).getChildAt(5).performClick(); // "6"
        add.toolbar.getMenu().performIdentifierAction(R.id.action_meal_planner_add_add, 0);
        JobWork.runAll();

        Store.PlanItem held = null;
        for (Store.PlanItem p : user.server.store().planItems) if (p.userId == 102) held = p;
        assertEquals(day + " meal 5 recipe 1001 x6.0", held.date + " meal " + held.meal + " recipe " + held.recipeId + " x" + held.servings);

        Idle.until("the added snackbar", () -> recipe.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        recipe.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent view = shadowOf(recipe).getNextStartedActivity();
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class, view).setup().get();
        View tab = home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag").getView();
        FeedsStub.waitFor(() -> FeedsStub.texts(tab).contains("Classic Margherita Pizza"));
        assertTrue(FeedsStub.texts(tab).contains("Classic Margherita Pizza"));
    }
}
