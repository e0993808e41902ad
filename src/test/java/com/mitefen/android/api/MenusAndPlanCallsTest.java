/*
 * Exercises the menu and meal-plan calls of API against a StubServer, reading its in-memory store
 * back after each write. The account the store knows as user 101 is signed in before the test. One
 * test runs its steps in order: a menu search filtered by category, the category list, fetching
 * menu 301, adding it to My Menus and removing it again, saving a new menu, then reading and
 * syncing a month of the plan. Steps depend on earlier ones only through the store, so the add
 * must come before the My Menus lookup.
 */
package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.MenuPlannerResult;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.testing.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.Store;

/** Saved menus, My Menus and the meal plan through api.API. */
@RunWith(RobolectricTestRunner.class)
public class MenusAndPlanCallsTest {

    /**
     * JUnit applies the rule around each test method, and its store() is read directly to confirm
     * what each call changed.
     */
    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signIn() {
        // Runs before each test so every API call carries the account stored as user 101, as the
        // later checks on posterId and userId show.
        stub.signInOlder("ana_cooks");
    }

    @Test
    public void menusAndThePlanReadAndChangeTheStore() throws Exception {
        RecipeSearchParameters dinner = new RecipeSearchParameters();
        dinner.setType(RecipeSearchParameters.SearchGroup.MENU);
        dinner.setMenuCategory("Dinner");
        // GetMenus takes search parameters set to the MENU group with a category, and menu 301
        // must be among the Dinner results.
        MenusResult menus = API.GetMenus(context, dinner);
        assertTrue(menus.Results.stream().anyMatch(m -> m.ID == 301));
        // GetMenuCategories returns raw JSON text, so it is parsed here, and the only shape
        // checked is a non-empty LineOrder array.
        assertTrue(new JSONObject(API.GetMenuCategories(context)).getJSONArray("LineOrder").length() > 0);

        // Menu 301 has four lines but three recipe objects, so lines and recipes are counted
        // separately.
        SavedMenu week = API.GetMenuByID(null, 301, context);
        assertEquals(4, week.MenuLines.size());
        assertEquals(3, week.RecipeObjects.size());
        assertTrue(API.addToMyMenus(context, 301).contains("Successfully added."));
        // The store keys My Menus by user id, so the add shows up as 301 in user 101's set before
        // GetMyMenus reads it back and the remove undoes it.
        assertTrue(stub.store().myMenus.get(101).contains(301));
        assertTrue(API.GetMyMenus(context, new RecipeSearchParameters()).Results.stream().anyMatch(m -> m.ID == 301));
        assertTrue(API.removeFromMyMenus(context, 301).contains("Successfully deleted"));

        // The menu has a single recipe line, with Day 1, Meal 5, IsRecipe set and RecipeID 1002.
        SavedMenu mine = new SavedMenu();
        mine.Title = "Soup and Salad";
        mine.AllCategoriesText = "Dinner";
        mine.MenuLines = new ArrayList<>();
        SavedMenuLine soup = new SavedMenuLine();
        soup.Day = 1;
        soup.Meal = 5;
        soup.IsRecipe = true;
        soup.RecipeID = 1002;
        mine.MenuLines.add(soup);
        assertTrue(API.saveMenu(context, mine).contains("Menu Saved"));
        // The SavedMenu sets no poster, so a posterId of 101 on the stored menu comes from the
        // signed-in account.
        assertTrue(stub.store().menus.values().stream().anyMatch(m -> m.title.equals("Soup and Salad") && m.posterId == 101));

        // With a null plan the call fetches the range. Passing the fetched plan back with a new
        // note, as below, is what stores the note.
        MenuPlannerResult plan = API.getMenuPlan(context, null, "2024-05-01", "2024-05-31");
        assertTrue(plan.Recipes.stream().anyMatch(r -> r.RecipeID == 1001 && r.Date.toString().equals("2024-05-06")));
        // The note's date is a MenuPlannerDate parsed from year-month-day text, the same form as
        // the range bounds.
        MenuPlannerNote note = MenuPlannerNote.newInstance();
        note.Date = new MenuPlannerDate("2024-05-08");
        note.Text = "Leftovers night";
        plan.Notes.add(note);
        MenuPlannerResult synced = API.getMenuPlan(context, plan, "2024-05-01", "2024-05-31");
        assertTrue(synced.Notes.stream().anyMatch(n -> "Leftovers night".equals(n.Text)));
        // The note is found in the store by its text. Its userId and date show it was saved for
        // the signed-in user on the day given.
        Store.PlanItem stored = stub.store().planItems.stream().filter(p -> "Leftovers night".equals(p.text)).findFirst().get();
        assertEquals(101, stored.userId);
        assertEquals("2024-05-08", stored.date);
    }
}
