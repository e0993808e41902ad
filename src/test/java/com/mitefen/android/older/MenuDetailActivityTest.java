/*
 * Tests the older MenuDetailActivity. Each test opens it with menu 301 as the intent extra and
 * waits until its ListView has an adapter, then checks rows, actions and shares against data in
 * the stub's store. Some tests change the stored menu before the screen is built, so the screen
 * shows that change. Others change it after the menu has loaded. setUp also performs the older
 * sign-in, besides the one the rule's account gives. Row position 0 is the menu header, and later
 * positions are its days.
 */
package com.mitefen.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.R;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import stubs.server.Store;
import stubs.server.Views;

/** The older menu screen, started by intent with a menu id, against the stub server; signed in as ana_cooks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MenuDetailActivityTest {

    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    @Before
    public void setUp() {
        // The older screens need this separate sign-in on top of the rule's account.
        stub.signInOlder("ana_cooks");
    }

    private Set<Integer> anasMenus() {
        // Gives an empty set when account 101 has no My Menus entry, so contains works before
        // anything is added.
        return stub.store().myMenus.getOrDefault(101, Set.of());
    }

    @Test
    public void menuOpensWithItsRecipesAndIsAddedToAndRemovedFromMyMenus() throws Exception {
        Store.Menu menu = stub.store().menus.get(301); // chen_wok's, not in ana's My Menus
        assertFalse(anasMenus().contains(301));
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        // The wait is for more than one child, because the header alone would pass an adapter
        // check before any day row exists.
        Idle.until("the menu", () -> list.getAdapter() != null && list.getChildCount() > 1);

        List<String> shown = FeedsStub.texts(list);
        assertEquals(menu.title, ((TextView) list.findViewById(R.id.menu_title)).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(List.of("Day 1", "Day 2", "Day 3")));
        for (Store.MenuLine line : menu.lines) {
            // A line with a recipe shows that recipe's title. A line whose recipeId is 0 shows its
            // note instead.
            String expected = line.recipeId != 0 ? stub.store().recipes.get(line.recipeId).title : line.note;
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }

        // The same menu item toggles: this tap adds the menu, and the next one removes it. Each
        // wait also requires the toast, which can come after the store already changed.
        shadowOf(screen).clickMenuItem(R.id.menu_add_to_my_menus);
        Idle.until("the menu in My Menus", () -> anasMenus().contains(301) && ShadowToast.getLatestToast() != null);
        assertEquals("Menu has been successfully added to My Menus!", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.menu_add_to_my_menus);
        Idle.until("the menu out of My Menus", () -> !anasMenus().contains(301)
                && "Menu has been successfully removed from My Menus!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMenuTurnedBeforeItLoadedStillOpens() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        ActivityController<MenuDetailActivity> controller;
        // the device is turned before the menu is answered (the stub answers once its store is
        // free), so no menu is saved
        synchronized (stub.store()) {
            controller = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().recreate();
        }
        // controller.get() returns the instance built by recreate(), which must fetch the menu
        // again itself.
        ListView list = controller.get().findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(stub.store().menus.get(301).title, ((TextView) list.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void aMenuIsSharedWithItsTitleAsWritten() throws Exception {
        // The title is changed before the screen loads, so the shared text carries it.
        stub.store().menus.get(301).title = "Soup & salad meals"; // a one-meal menu
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null);

        share(screen, R.id.buttonPositive); // by e-mail
        // The started intent wraps the e-mail intent in EXTRA_INTENT, and its body is read from
        // EXTRA_TEXT.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The ampersand stays as written. The counts line sums up three days, one meal and three
        // recipes.
        assertTrue(text, text.startsWith("Menu: Soup & salad meals\n3 days, 1 meal, 3 recipes\n"));

        share(screen, R.id.buttonNeutral); // by tweet
        // The tweet is opened as a web view address, whose "text" query parameter is read back
        // decoded.
        Uri tweet = Uri.parse(shadowOf(screen).getNextStartedActivity().getStringExtra("extra_webview_url"));
        // The link ends with the id and a slug built by the same Views.slug helper the stub uses.
        assertEquals("Look at this menu: Soup & salad meals https://localhost/menu/301/" + Views.slug("Soup & salad meals"),
                tweet.getQueryParameter("text"));
    }

    private static void share(MenuDetailActivity screen, int button) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.menu_share_menu);
        // Waits until a BODialogFragment has a view, since its buttons exist only after that. The
        // first such fragment found is the one clicked.
        Idle.until("the share dialog", () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BODialogFragment && f.getView() != null));
        screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BODialogFragment)
                .findFirst().get().requireView().findViewById(button).performClick();
    }

    @Test
    public void aRecycledDayRowShowsOnlyItsOwnDay() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null);

        // position 0 is the menu's header; 1 to 3 are its days
        View dayOne = list.getAdapter().getView(1, null, list);
        assertEquals(List.of("Day 1", "Dinner", "Chicken Stir-Fry with Broccoli"), FeedsStub.texts(dayOne));
        // Passing day 1's row as convertView makes the adapter reuse it. The check shows that no
        // text from day 1 is left over.
        View dayTwo = list.getAdapter().getView(2, dayOne, list);
        assertEquals(List.of("Day 2", "Dinner", "Lemon Garlic Salmon"), FeedsStub.texts(dayTwo));
    }

    @Test
    public void aDayShowsEachMealsNoteAndNoPrivateRecipesTitle() throws Exception {
        Store.Menu menu = stub.store().menus.get(301);
        // Two notes are inserted at the front of day 1. This moves the original day-2 line from
        // index 1 to index 3.
        menu.lines.add(0, note(1, 1, "Oats soaked overnight"));
        menu.lines.add(1, note(1, 3, "Pack the leftovers"));
        // The day-2 line now points at a private recipe, which the row must show as "Private
        // recipe" rather than by its title.
        menu.lines.get(3).recipeId = 1012; // day 2: ana's private recipe
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null);

        // Meal 1 shows as Breakfast and meal 3 as Lunch, each with its note, listed before the
        // existing Dinner.
        assertEquals(List.of("Day 1", "Breakfast", "Oats soaked overnight", "Lunch", "Pack the leftovers", "Dinner", "Chicken Stir-Fry with Broccoli"),
                FeedsStub.texts(list.getAdapter().getView(1, null, list)));
        assertEquals(List.of("Day 2", "Dinner", "Private recipe"), FeedsStub.texts(list.getAdapter().getView(2, null, list)));
    }

    private static Store.MenuLine note(int day, int meal, String text) {
        // Builds a note line for the given day and meal. recipeId stays 0 unless the caller sets
        // it, so the line shows its note.
        Store.MenuLine line = new Store.MenuLine();
        // The meal number is appended as the last character, giving notes in different meals
        // different guids.
        line.guid = "5d0c6a10-0301-4000-8000-00000000010" + meal;
        line.day = day;
        line.meal = meal;
        line.note = text;
        return line;
    }

    @Test
    public void tappingADayOpensThatDaysRecipe() throws Exception {
        // A null note is passed because this line carries recipe 1011 instead. It is inserted
        // first, so day 1 holds two recipes.
        Store.MenuLine pancakes = note(1, 1, null); // day 1 gets a breakfast recipe before its dinner
        pancakes.recipeId = 1011;
        stub.store().menus.get(301).lines.add(0, pancakes);
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null);

        // Position 2 is day 2, since 0 is the header. A null view is enough for performItemClick
        // here.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2)); // day 2
        Idle.until("the recipe", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // The opened recipe arrives as JSON in "recipe_json". Its RecipeID shows that day 1's
        // extra recipe did not shift which recipe day 2 opens.
        String recipe = shadowOf(screen).getNextStartedActivity().getStringExtra("recipe_json");
        assertEquals(1009, new Gson().fromJson(recipe, RecipeExtended.class).RecipeID); // Lemon Garlic Salmon
    }

    @Test
    public void aMenuTheServerNoLongerHasIsNotAddedAndTheScreenSaysSo() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301);
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.menu_single_list);
        Idle.until("the menu", () -> list.getAdapter() != null);
        // The menu is removed only after the screen has loaded it, so the screen still offers the
        // add action.
        stub.store().menus.remove(301); // deleted by its cook meanwhile

        shadowOf(screen).clickMenuItem(R.id.menu_add_to_my_menus);
        Idle.until("the answer", () -> ShadowToast.getLatestToast() != null);
        // The failed add shows an error toast, and account 101's My Menus stays without the menu.
        assertEquals("An error occurred while adding to My Menus.", ShadowToast.getTextOfLatestToast());
        assertFalse(anasMenus().contains(301));
    }
}
