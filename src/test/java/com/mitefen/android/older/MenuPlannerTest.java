/*
 * Robolectric tests for the menu planner screen hosted by SearchResults. Each test seeds plan
 * items straight into the stub server's store, opens the screen by intent, and waits with
 * Idle.until for the views to catch up. It then acts through taps, the host's options menu,
 * dialogs or drag events, and checks both the shown texts and what the stub store or the app's
 * local menu plan holds. Screens that the planner starts are not run for it: a test takes the
 * started intent and builds that activity itself, pausing the host controller around it. Tests
 * without a qualifier get the linear planner, and the xlarge-land ones get the two-week planner.
 */
package com.mitefen.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.PlannerAddNoteActivity;
import com.mitefen.android.PlannerAddRecipeActivity;
import com.mitefen.android.PlannerSaveMenuActivity;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.grocery.Item;
import com.mitefen.android.dialogs.GroceryListAddRecipeIngredients;
import com.mitefen.android.dialogs.PlannerAddRecipe;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;
import com.mitefen.android.fragments.MenuPlannerLinearFragment;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.SavedState;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.intent.IntentActivity;
import com.mitefen.android.utilities.Intents;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.server.Store;

/** The older menu planner (MenuPlannerLinearFragment in SearchResults; MenuPlannerAddMenuFragment to place a saved menu), started by intent against the stub server; signed in as ana_cooks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MenuPlannerTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own stub server and
     * store. The tests read and change that store directly through stub.store().
     */
    @Rule
    public final StubServer stub = new StubServer("ana_cooks");
    /** Ana's entries that the stub's data already holds (in 2024, outside the weeks shown). */
    private final List<String> before = new ArrayList<>();

    /**
     * Signing in and taking the snapshot run before any test seeds items, so the snapshot holds
     * only what the stub started with. A test's own planned() items therefore always show up in
     * held().
     */
    @Before
    public void setUp() {
        stub.signInOlder("ana_cooks");
        // At this point before is still empty, so held() removes nothing and returns every entry
        // the stub holds for this account.
        before.addAll(held());
    }

    /**
     * Gives the yyyy-MM-dd form that Store.PlanItem.date uses and that held() entries begin with,
     * for example "2024-03-06".
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Ana's entries in the stub (but those it held before the test), as "date meal recipe-or-text". */
    private List<String> held() {
        // Only items with userId 101 are collected, which is the user id that planned() gives.
        // Items that a test moves to user 102 never appear here.
        List<String> out = new ArrayList<>();
        // The loop walks a copy of the store's list rather than the list itself.
        for (Store.PlanItem p : new ArrayList<>(stub.store().planItems)) {
            // A recipe entry reads like "2024-03-06 5 recipe 1001" and a note reads like
            // "2024-03-06 5 Pizza night". The recipeId of 0 is what marks an item as a note.
            if (p.userId == 101) out.add(p.date + " " + p.meal + " " + (p.recipeId != 0 ? "recipe " + p.recipeId : p.text));
        }
        // removeAll drops every equal string, not just one. A new entry that reads exactly like a
        // pre-existing one is therefore hidden too.
        out.removeAll(before);
        return out;
    }

    private static ActivityController<SearchResults> open(Intent intent) {
        // Setting the class overrides any component already in the intent. A menu-planner view
        // link, a custom add-recipe action or an intent captured from another screen all open
        // SearchResults this way.
        intent.setClass(ApplicationProvider.getApplicationContext(), SearchResults.class);
        // setup() takes the activity through create, start and resume, so its first fragment
        // transaction has been requested by the time the controller is returned.
        return Robolectric.buildActivity(SearchResults.class, intent).setup();
    }

    private static MenuPlannerLinearFragment planner(SearchResults home) throws Exception {
        // The content fragment can be swapped in after setup returns, so the helper waits for it
        // before casting. The cast on the next line cannot fail once the wait ends.
        Idle.until("the planner", () -> home.getSupportFragmentManager().findFragmentById(R.id.search_results_content) instanceof MenuPlannerLinearFragment);
        return (MenuPlannerLinearFragment) home.getSupportFragmentManager().findFragmentById(R.id.search_results_content);
    }

    /** The clickable planner row that shows this text. */
    private static View row(View view, String text) {
        // Matches on the exact full text only, so "Pizza" would not find a row that shows "Pizza
        // night".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // The matched TextView is often not the clickable view itself. The walk goes up to the
            // nearest ancestor that has a click listener, which is the row the planner wires up.
            View v = view;
            while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        // The search is depth-first and returns the first match in child order. With two rows of
        // the same text, the earlier one in the layout wins, which is why rowOf matches by GUID
        // instead.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A plan item of ana's on the day, in the stub's store. */
    private Store.PlanItem planned(int id, Calendar day, int meal) {
        // The item is added to the live list and then returned. Fields that callers set
        // afterwards, such as text, recipeId or servings, still reach the stub, because the list
        // holds this same object.
        Store.PlanItem item = new Store.PlanItem();
        item.userId = 101;
        item.id = id;
        // Appending the id keeps the GUIDs of items with different ids distinct, and rowOf relies
        // on that to find one exact row.
        item.guid = "0b7e4f52-6d1a-4f7e-8c3a-00000000" + id;
        item.date = day(day);
        item.meal = meal;
        stub.store().planItems.add(item);
        return item;
    }

    @Test
    public void plannerShowsThePlan() throws Exception {
        // In the linear planner, three days after the start date is the day these tests call
        // Wednesday. Its offsets follow from that: Monday is +1 and Thursday is +4.
        Calendar wednesday = MenuPlannerLinearFragment.getPlannerStartDate();
        wednesday.add(Calendar.DATE, 3);
        // Meal 5 is the meal that the planner shows under "Dinner", and meal 1 shows under
        // "Breakfast", as the expected texts below confirm.
        Store.PlanItem recipe = planned(9001, wednesday, 5);
        recipe.recipeId = 1001;
        recipe.servings = 4;
        planned(9002, wednesday, 1).text = "Bake bread first";

        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        MenuPlannerLinearFragment planner = planner(home);
        String title = stub.store().recipes.get(1001).title;
        Idle.until("the plan", () -> FeedsStub.texts(planner.getView()).contains(title));

        List<String> shown = FeedsStub.texts(planner.getView());
        String header = header(wednesday);
        int at = shown.indexOf(header);
        assertTrue(shown.toString(), at >= 0);
        // The dinner recipe was seeded before the breakfast note, yet it is expected after it.
        // Rows within a day follow meal order, not insertion order. The servings line shows the
        // planned value of 4.
        assertEquals(List.of(header, "Add a note", "Breakfast", "Bake bread first", "Dinner", title, "4 servings"), shown.subList(at, at + 7));
    }

    @Test
    public void selectedDaysAreSharedFromTheMenu() throws Exception {
        Calendar wednesday = MenuPlannerLinearFragment.getPlannerStartDate();
        wednesday.add(Calendar.DATE, 3);
        planned(9003, wednesday, 1).text = "Bake bread first";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        MenuPlannerLinearFragment planner = planner(home);
        Idle.until("the plan", () -> FeedsStub.texts(planner.getView()).contains("Bake bread first"));

        // Share days, tick Wednesday, Done: the host's menu runs the planner's day selection
        menu(home, R.id.action_planner_share);
        pickDay(home, wednesday);

        // The share is sent wrapped in a chooser, so the text sits on the inner intent found in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String day = new SimpleDateFormat("EEEE (d MMMM)", Locale.getDefault()).format(wednesday.getTime());
        assertEquals("My menu plan:\n\n" + day + "\nBreakfast:\n- Bake bread first\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
        // Done must also leave selection mode, so the planner is back to normal rows after the
        // share.
        assertFalse(planner.isInSelectionMode);
    }

    @Test
    public void selectedDaysGoToTheGroceryListForTheirPlannedServings() throws Exception {
        Calendar wednesday = MenuPlannerLinearFragment.getPlannerStartDate();
        wednesday.add(Calendar.DATE, 3);
        Store.PlanItem recipe = planned(9004, wednesday, 5);
        // The grocery list scales each ingredient by the planned servings over the yield. With 2
        // servings of 4, the 8 oz of mozzarella gives 8 × 2 / 4 = 4 oz, as asserted below.
        recipe.recipeId = 1001; // the pizza yields 4, with 8 oz of mozzarella
        recipe.servings = 2;
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        MenuPlannerLinearFragment planner = planner(home);
        String title = stub.store().recipes.get(1001).title;
        Idle.until("the plan", () -> FeedsStub.texts(planner.getView()).contains(title));

        menu(home, R.id.action_planner_grocery_list);
        pickDay(home, wednesday);
        // The dialog fragment can exist before its ingredient list has loaded. Waiting until the
        // headers are shown makes sure there are items to add when the button is pressed.
        Idle.until("the pizza's ingredients", () -> dialog(home, GroceryListAddRecipeIngredients.class) != null && dialog(home, GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_list_headers).isShown());
        dialog(home, GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_items_to_grocery_list).performClick();
        Idle.until("the app's answer", () -> "Added to your grocery list.".equals(ShadowToast.getTextOfLatestToast()));

        List<String> stored = new ArrayList<>();
        // Reads the app's local database rather than the stub, since the ingredients are added to
        // the grocery list stored on the device.
        for (Item item : ((MiteFenApplication) home.getApplication()).getDatabase().getGroceryListItems()) stored.add(item.DisplayQuantity + " " + item.Name);
        assertTrue(stored.toString(), stored.contains("4 oz fresh mozzarella"));
    }

    @Test
    public void aSavedMenuIsPlacedOnTheChosenDay() throws Exception {
        Calendar day = MenuPlannerLinearFragment.getPlannerStartDate();
        day.add(Calendar.DATE, 6);
        // This note on the last day of the shown week is only a marker. Waiting for it to appear
        // proves the stub's week has loaded before a day is picked.
        planned(9005, day, 1).text = "Bake bread first";
        // the menu screen's add-to-planner: Quick Weeknight Week, recipes 1003, 1009, 1010 on days 1 to 3
        MenuDetailActivity screen = Robolectric.buildActivity(MenuDetailActivity.class, new Intent(ApplicationProvider.getApplicationContext(), MenuDetailActivity.class)
                .putExtra(MenuDetailActivity.EXTRA_MENU_ID, 301)).setup().get();
        Idle.until("the menu", () -> ((ListView) screen.findViewById(R.id.menu_single_list)).getChildCount() > 1);
        shadowOf(screen).clickMenuItem(R.id.menu_add_to_plan);
        // The add-to-planner item starts SearchResults with an intent that is captured here and
        // opened by hand. The planner it shows is already in day selection, so no menu item is
        // needed before pickDay.
        SearchResults home = open(shadowOf(screen).getNextStartedActivity()).get();
        View planner = home.findViewById(R.id.search_results_content);
        Idle.until("the week from the stub", () -> FeedsStub.texts(planner).contains("Bake bread first"));

        // Monday is picked and confirmed
        day.add(Calendar.DATE, -5);
        pickDay(home, day);

        String soup = stub.store().recipes.get(1010).title;
        // Four entries means the marker note plus the three recipes placed from the menu.
        Idle.until("the menu's recipes in the stub", () -> held().size() == 4);
        Idle.until("the menu's recipes on the planner", () -> FeedsStub.texts(planner).contains(soup));
        List<String> shown = FeedsStub.texts(planner);
        for (int recipeId : new int[] {1003, 1009, 1010}) {
            assertTrue(held().toString(), held().contains(day(day) + " 5 recipe " + recipeId));
            // Each day's header is followed directly by "Dinner" and the recipe title, so every
            // placed recipe lands under meal 5.
            int at = shown.indexOf(header(day));
            assertEquals(List.of("Dinner", stub.store().recipes.get(recipeId).title), shown.subList(at + 1, at + 3));
            // Moving to the next day also changes header(day), so each pass of the loop checks the
            // following day's header.
            day.add(Calendar.DATE, 1);
        }
    }

    /** The selection box on the header row of the day that shows this title. */
    private static View dayBox(View view, String header) {
        // findViewById searches the whole subtree, so the planner root would also find a checkbox.
        // Requiring the parent to be the ExpandableListView restricts the match to a single day
        // row.
        if (view.findViewById(R.id.checkbox) != null && view.getParent() instanceof android.widget.ExpandableListView
                && FeedsStub.texts(view).contains(header)) return view.findViewById(R.id.checkbox);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayBox(((ViewGroup) view).getChildAt(i), header);
            if (found != null) return found;
        }
        return null;
    }

    /** The title of the day's header row. */
    private static String header(Calendar day) {
        // Gives titles such as "6 Wednesday" in the default locale. This must match the planner's
        // own heading format exactly, or the searches by header find nothing.
        return new SimpleDateFormat("d EEEE", Locale.getDefault()).format(day.getTime());
    }

    /** In the planner's day selection, ticks the day's box once it shows and confirms with Done. */
    private static void pickDay(SearchResults home, Calendar day) throws Exception {
        View planner = home.findViewById(R.id.search_results_content);
        String header = header(day);
        // The box is looked for again on each poll, because list rows can be rebuilt while the
        // selection mode is entering.
        Idle.until("the day boxes", () -> dayBox(planner, header) != null && dayBox(planner, header).isShown());
        dayBox(planner, header).performClick();
        menu(home, R.id.action_planner_done);
    }

    /** Picks an item of SearchResults' options menu, as a tap on it does; the item must be shown. */
    private static void menu(SearchResults home, int id) {
        // A fresh menu is built and both create and prepare are run, so item visibility reflects
        // the current state of the activity, such as selection mode. A stale menu could show items
        // that are hidden.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        // A return value of true means the activity handled the item itself, rather than leaving
        // it unhandled.
        assertTrue(home.onOptionsItemSelected(menu.findItem(id)));
    }

    @Test
    public void aDayWithTwoNotesIsSavedAsAMenu() throws Exception {
        Calendar wednesday = MenuPlannerLinearFragment.getPlannerStartDate();
        wednesday.add(Calendar.DATE, 3);
        planned(9004, wednesday, 1).text = "Bake bread first";
        planned(9005, wednesday, 5).text = "Pizza night";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        MenuPlannerLinearFragment planner = planner(home);
        Idle.until("the plan", () -> FeedsStub.texts(planner.getView()).contains("Pizza night"));

        // The trailing ", " in "dinner, " is the category form that picking from the category
        // dialog produces, in contrast to the typed category in the next test.
        saveAsMenu(home, wednesday, "Bread and pizza", "A day of baking.", "dinner, ");
    }

    /** Save as menu, tick the day, Done, then name the menu on the save screen and wait for its "saved". */
    private void saveAsMenu(SearchResults home, Calendar day, String title, String description, String categories) throws Exception {
        menu(home, R.id.action_planner_save_menu);
        pickDay(home, day);
        // The save screen is started by the planner, but Robolectric does not launch it, so it is
        // built here from the captured intent.
        PlannerSaveMenuActivity save = Robolectric.buildActivity(PlannerSaveMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) save.findViewById(R.id.menu_title)).setText(title);
        ((EditText) save.findViewById(R.id.menu_description)).setText(description);
        ((EditText) save.findViewById(R.id.menu_allCategoriesText)).setText(categories);
        int toasts = ShadowToast.shownToastCount(); // the day selection's hint is one
        save.findViewById(R.id.button_done).performClick();
        // The count is taken before the click, so the wait only ends on a new toast. The earlier
        // hint toast from day selection cannot satisfy it.
        Idle.until("the menu's answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Menu has been successfully saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypedCategoryIsSavedWhole() throws Exception {
        Calendar wednesday = MenuPlannerLinearFragment.getPlannerStartDate();
        wednesday.add(Calendar.DATE, 3);
        planned(9005, wednesday, 5).text = "Pizza night";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        MenuPlannerLinearFragment planner = planner(home);
        Idle.until("the plan", () -> FeedsStub.texts(planner.getView()).contains("Pizza night"));

        // typed, not picked from the category dialog, so no ", " ends it
        saveAsMenu(home, wednesday, "Pizza", "A pizza night.", "dinner");
        Store.Menu saved = stub.store().menus.values().stream().filter(m -> "Pizza".equals(m.title)).findFirst().get();
        // The category list has exactly one entry, the typed word. Without a trailing separator,
        // the text must not be dropped or split.
        assertEquals(List.of("dinner"), saved.categories);
    }

    @Test
    public void recipeIsAddedToADayAndRemoved() throws Exception {
        String title = stub.store().recipes.get(1001).title;
        Intent add = new Intent(Intents.MENU_PLANNER_ADD_RECIPE)
                .putExtra(Intents.Extras.RECIPE, "{\"RecipeID\":1001,\"Title\":\"" + title + "\",\"YieldNumber\":4}");
        ActivityController<SearchResults> controller = open(add);
        SearchResults home = controller.get();
        MenuPlannerLinearFragment planner = planner(home);
        // The add dialog appears on top of the planner when the intent's action is the add-recipe
        // one. dialog() waits until its view exists before the form is used.
        Idle.until("the add dialog", () -> dialog(home, PlannerAddRecipe.class) != null);
        PlannerAddRecipe dialog = dialog(home, PlannerAddRecipe.class);
        View form = dialog.getView();
        ((Spinner) form.findViewById(R.id.spinner_meal)).setSelection(2); // dinner
        form.findViewById(R.id.servings_increment).performClick();
        assertEquals("5 servings", ((TextView) form.findViewById(R.id.servings)).getText().toString());
        form.findViewById(R.id.add_item).performClick();

        String today = day(Calendar.getInstance());
        // With no date chosen, the entry lands on today. Spinner position 2 is stored as meal 5.
        Idle.until("the recipe in the stub", () -> held().contains(today + " 5 recipe 1001"));
        Idle.until("the recipe on the planner", () -> FeedsStub.texts(planner.getView()).contains(title));
        Store.PlanItem stored = null;
        // When several items match, the last one with today's date for this user wins. After a
        // single add there is only one such item.
        for (Store.PlanItem p : stub.store().planItems) if (p.userId == 101 && p.date.equals(today)) stored = p;
        assertEquals(5.0, stored.servings, 0);

        row(planner.getView(), title).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(PlannerAddRecipeActivity.class.getName(), edit.getComponent().getClassName());
        // Pausing the host while the editor is built and resuming it afterwards follows what the
        // system does when another screen covers SearchResults and then closes.
        controller.pause();
        PlannerAddRecipeActivity editor = Robolectric.buildActivity(PlannerAddRecipeActivity.class, edit).setup().get();
        assertEquals(title, ((TextView) editor.findViewById(R.id.recipe_name)).getText().toString());
        editor.findViewById(R.id.remove).performClick();
        assertTrue(editor.isFinishing());
        controller.resume();

        // Removing the only entry the test added empties held(), because everything else was in
        // the snapshot.
        Idle.until("the recipe gone from the stub", () -> held().isEmpty());
        Idle.until("the recipe gone from the planner", () -> !FeedsStub.texts(planner.getView()).contains(title));
    }

    @Test
    public void recipeIsAddedFromAnAddDialogRebuiltAfterTheAppWasInTheBackground() throws Exception {
        String title = stub.store().recipes.get(1001).title;
        Intent add = new Intent(Intents.MENU_PLANNER_ADD_RECIPE)
                .putExtra(Intents.Extras.RECIPE, "{\"RecipeID\":1001,\"Title\":\"" + title + "\",\"YieldNumber\":4,"
                        + "\"Ingredients\":[{\"Name\":\"tomatoes\"}]}");
        ActivityController<SearchResults> controller = open(add);
        Idle.until("the add dialog", () -> dialog(controller.get(), PlannerAddRecipe.class) != null);
        // Servings go from 4 to 5 before the rebuild. The value is checked again afterwards to
        // prove the dialog's state went through the saved bundle.
        dialog(controller.get(), PlannerAddRecipe.class).getView().findViewById(R.id.servings_increment).performClick();

        // the system rebuilds the screen, with the dialog showing, from its saved state
        SearchResults home = Robolectric.buildActivity(SearchResults.class, controller.getIntent())
                .setup(SavedState.throughParcel(controller)).get();
        Idle.until("the add dialog rebuilt", () -> dialog(home, PlannerAddRecipe.class) != null);
        View form = dialog(home, PlannerAddRecipe.class).getView();
        assertEquals("5 servings", ((TextView) form.findViewById(R.id.servings)).getText().toString());
        ((Spinner) form.findViewById(R.id.spinner_meal)).setSelection(2); // dinner
        form.findViewById(R.id.add_item).performClick();

        String today = day(Calendar.getInstance());
        Idle.until("the recipe in the stub", () -> held().contains(today + " 5 recipe 1001"));
    }

    private static <T extends Fragment> T dialog(SearchResults home, Class<T> type) {
        // Returns the first fragment of the type whose view has been created. It returns null
        // while the dialog is not yet shown, which lets Idle.until poll on it.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void noteIsAddedToADayAndRemovedAndAnEmptyNoteIsNot() throws Exception {
        ActivityController<SearchResults> controller = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner")));
        SearchResults home = controller.get();
        MenuPlannerLinearFragment planner = planner(home);
        Calendar thursday = MenuPlannerLinearFragment.getPlannerStartDate();
        thursday.add(Calendar.DATE, 4);
        String header = header(thursday);
        Idle.until("the week", () -> FeedsStub.texts(planner.getView()).contains(header));

        // an empty note: Done closes the screen and nothing is kept
        Intent first = addNote(home, planner, header);
        controller.pause();
        PlannerAddNoteActivity empty = Robolectric.buildActivity(PlannerAddNoteActivity.class, first).setup().get();
        ((EditText) empty.findViewById(R.id.item_text)).setText("   ");
        empty.findViewById(R.id.button_done).performClick();
        assertTrue(empty.isFinishing());
        controller.resume();
        assertTrue(((MiteFenApplication) home.getApplication()).getMenuPlan().Notes.isEmpty());
        assertEquals(List.of(), held());

        Intent second = addNote(home, planner, header);
        controller.pause();
        PlannerAddNoteActivity note = Robolectric.buildActivity(PlannerAddNoteActivity.class, second).setup().get();
        assertEquals("Add a note", ((TextView) note.findViewById(R.id.title)).getText().toString());
        ((EditText) note.findViewById(R.id.item_text)).setText("Pizza night");
        note.findViewById(R.id.button_done).performClick();
        assertTrue(note.isFinishing());
        controller.resume();
        // A new note is saved under meal 5, which is the default meal when none is picked, on the
        // day whose "Add a note" was tapped.
        Idle.until("the note in the stub", () -> held().equals(List.of(day(thursday) + " 5 Pizza night")));
        Idle.until("the note on the planner", () -> FeedsStub.texts(planner.getView()).contains("Pizza night"));

        row(planner.getView(), "Pizza night").performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        controller.pause();
        PlannerAddNoteActivity editor = Robolectric.buildActivity(PlannerAddNoteActivity.class, edit).setup().get();
        // The same screen opened from an existing note shows "Edit note" and is prefilled with the
        // note's text, instead of showing "Add a note".
        assertEquals("Edit note", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals("Pizza night", ((EditText) editor.findViewById(R.id.item_text)).getText().toString());
        editor.findViewById(R.id.remove).performClick();
        assertTrue(editor.isFinishing());
        controller.resume();
        Idle.until("the note gone from the stub", () -> held().isEmpty());
        Idle.until("the note gone from the planner", () -> !FeedsStub.texts(planner.getView()).contains("Pizza night"));
    }

    /** Taps the day's "Add a note" and answers the screen it starts. */
    private static Intent addNote(SearchResults home, MenuPlannerLinearFragment planner, String header) throws Exception {
        // The day's heading may not be laid out yet, so the helper waits for its button before
        // clicking.
        Idle.until("the add-note button of " + header, () -> findAddNote(planner.getView(), header) != null);
        findAddNote(planner.getView(), header).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlannerAddNoteActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The add-note button of the day heading that shows this text. */
    private static View findAddNote(View view, String header) {
        if (view instanceof ViewGroup) {
            TextView title = view.findViewById(R.id.text_department);
            View button = view.findViewById(R.id.add_note);
            // The title must be a direct child of this group. Otherwise an ancestor, whose
            // findViewById returns the first title in its subtree, could pair the header check
            // with the wrong day's button.
            if (title != null && button != null && header.equals(title.getText().toString()) && ((ViewGroup) view).indexOfChild(title) >= 0) return button;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findAddNote(((ViewGroup) view).getChildAt(i), header);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPlannedRecipeOpensFromItsEditScreen() throws Exception {
        Recipe recipe = new Recipe();
        recipe.RecipeID = 1001;
        recipe.Title = stub.store().recipes.get(1001).title;
        MenuPlannerRecipe planned = MenuPlannerRecipe.newInstance();
        planned.RecipeID = 1001;
        // The planned entry is for today's dinner with 2 servings. The editor must show the
        // planned servings, not the recipe's yield.
        planned.Date = new MenuPlannerDate(Calendar.getInstance());
        planned.Meal = 5;
        planned.Servings = 2;
        Intent edit = new Intent(ApplicationProvider.getApplicationContext(), PlannerAddRecipeActivity.class)
                .putExtra(PlannerAddRecipeActivity.EXTRA_RECIPE, recipe).putExtra(PlannerAddRecipeActivity.EXTRA_MENU_RECIPE, planned);
        PlannerAddRecipeActivity editor = Robolectric.buildActivity(PlannerAddRecipeActivity.class, edit).setup().get();
        assertEquals("2 servings", ((TextView) editor.findViewById(R.id.servings)).getText().toString());

        editor.findViewById(R.id.view_recipe).performClick();
        Intent view = shadowOf(editor).getNextStartedActivity();
        // the link must reach a screen of the app (a "recipes:" link had none)
        ResolveInfo handler = editor.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen of the app opens " + view.getData(), handler);
        assertEquals(IntentActivity.class.getName(), handler.activityInfo.name);
        // Robolectric does not launch the resolved activity, so the router is built by hand with
        // the link made explicit.
        view.setClass(editor, IntentActivity.class);
        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, view).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName(), opened.getComponent().getClassName());
        // The router forwards the recipe id from the link as the "RecipeId" int extra. The default
        // of 0 would show if it were missing.
        assertEquals(1001, opened.getIntExtra("RecipeId", 0));
    }

    private static DragEvent drag(int action, ClipData data) {
        // Clip data is attached only to the drop event. This is the only action for which Android
        // gives listeners the ClipData, while all actions carry the description.
        return DragEventBuilder.newBuilder().setAction(action).setClipDescription(data.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? data : null).build();
    }

    /** The texts of a day of the tablet planner's two weeks. */
    private static List<String> dayTexts(SearchResults home, int week, int day) {
        // The week and day ids are layout ids. In the two-week layout, day_1 is the start Sunday
        // and day_7 is the following Saturday.
        return FeedsStub.texts(home.findViewById(R.id.search_results_content).findViewById(week).findViewById(day));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aProSharesADayOfTheSecondWeekPickedAfterTheSameDayOfTheFirst() throws Exception {
        // The second account's plan is used here, so the note is moved to user 102 below, and
        // held(), which only reads user 101, is not used.
        stub.signInOlder("ben_bakes");
        Calendar sunday = MenuPlannerFragmentBiweekly.getPlannerStartDate();
        // The two-week planner starts on a Sunday, so adding 7 gives the Sunday of the second
        // week.
        sunday.add(Calendar.DATE, 7);
        Store.PlanItem note = planned(9006, sunday, 1);
        note.userId = 102;
        note.text = "Bake bread first";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        Idle.until("the second week's note", () -> dayTexts(home, R.id.week_2, R.id.day_1).contains("Bake bread first"));

        // Share days: Sunday of the first week, then Sunday of the second, Done
        menu(home, R.id.action_planner_share);
        View planner = home.findViewById(R.id.search_results_content);
        // Each day cell's touch area toggles that day in selection mode. Both Sundays are ticked
        // in turn before Done.
        planner.findViewById(R.id.week_1).findViewById(R.id.day_1_touch).performClick();
        planner.findViewById(R.id.week_2).findViewById(R.id.day_1_touch).performClick();
        menu(home, R.id.action_planner_done);

        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String day = new SimpleDateFormat("EEEE (d MMMM)", Locale.getDefault()).format(sunday.getTime());
        // Only the second week's Sunday carries a note, and the expected text lists that day
        // alone. Picking the same weekday in the first week first must not displace it.
        assertEquals("My menu plan:\n\n" + day + "\nBreakfast:\n- Bake bread first\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aNoteDroppedOnAnotherDayLeavesTheSameTextOnAnEarlierDay() throws Exception {
        Calendar monday = MenuPlannerFragmentBiweekly.getPlannerStartDate();
        monday.add(Calendar.DATE, 1);
        // Wednesday is cloned from Monday and moved ahead by 2. Both are in week 1, as day_2 and
        // day_4.
        Calendar wednesday = (Calendar) monday.clone();
        wednesday.add(Calendar.DATE, 2);
        planned(9007, monday, 5).text = "Pizza night";
        planned(9008, wednesday, 5).text = "Pizza night";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        Idle.until("the notes", () -> dayTexts(home, R.id.week_1, R.id.day_2).contains("Pizza night")
                && dayTexts(home, R.id.week_1, R.id.day_4).contains("Pizza night"));

        // Wednesday's note is dragged, as its long click starts it, and dropped on Friday
        View week = home.findViewById(R.id.search_results_content).findViewById(R.id.week_1);
        // The row's text view carries the plan item as its tag. This is the object that the
        // planner's long click would wrap into a drag.
        MenuPlannerItem item = (MenuPlannerItem) row(week.findViewById(R.id.day_4), "Pizza night").findViewById(R.id.text).getTag();
        Intent drag = new Intent("com.mitefen.android.intent.MENU_PLANNER_EDIT_ITEM").putExtra("MenuPlannerItem", item);
        // The clip holds an edit-item intent with the item, matching what a drag started from the
        // planner carries.
        ClipData data = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_INTENT}, new ClipData.Item(drag));
        View screen = home.getWindow().getDecorView();
        // Start and end go to the whole window so that every day cell hears them, while the drop
        // goes only to Friday's cell (day_6 in week 1).
        screen.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, data));
        week.findViewById(R.id.day_6).dispatchDragEvent(drag(DragEvent.ACTION_DROP, data));
        screen.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, data));

        Idle.until("the note on Friday", () -> dayTexts(home, R.id.week_1, R.id.day_6).contains("Pizza night"));
        assertFalse(dayTexts(home, R.id.week_1, R.id.day_4).contains("Pizza night"));
        // Monday holds the same text, but it must stay where it is. The move is tied to the
        // dragged item, not to any item with the same text.
        assertTrue(dayTexts(home, R.id.week_1, R.id.day_2).contains("Pizza night"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void thePreviousWeekShowsItsPlan() throws Exception {
        Calendar sunday = MenuPlannerFragmentBiweekly.getPlannerStartDate();
        Calendar saturday = (Calendar) sunday.clone();
        // Saturday is the day before the start Sunday, so it is only shown once the planner has
        // gone back a week.
        saturday.add(Calendar.DATE, -1);
        planned(9011, sunday, 5).text = "Pizza night";
        planned(9012, saturday, 1).text = "Bake bread first";
        SearchResults home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner"))).get();
        Idle.until("this week's note", () -> dayTexts(home, R.id.week_1, R.id.day_1).contains("Pizza night"));

        // the previous-week arrow shows the week before this Sunday, Saturday last
        home.findViewById(R.id.search_results_content).findViewById(R.id.date_decrement).performClick();
        // After stepping back, the earlier week fills the same cells, and the Saturday before the
        // start ends up in week_1's day_7.
        Idle.until("last Saturday's note", () -> dayTexts(home, R.id.week_1, R.id.day_7).contains("Bake bread first"));
    }

    /** The clickable planner row of the plan item with this GUID. */
    private static View rowOf(View view, String guid) {
        // Matches on the plan item's GUID instead of its text, so between two notes with the same
        // text the wanted one is found.
        if (view.getId() == R.id.text && view.getTag() instanceof MenuPlannerItem && guid.equals(((MenuPlannerItem) view.getTag()).GUID)) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), guid);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aNoteEditedAndRemovedLeavesTheSameTextOnAnEarlierDay() throws Exception {
        Calendar monday = MenuPlannerLinearFragment.getPlannerStartDate();
        monday.add(Calendar.DATE, 1);
        Calendar thursday = (Calendar) monday.clone();
        thursday.add(Calendar.DATE, 3);
        planned(9009, monday, 5).text = "Pizza night";
        Store.PlanItem thursdays = planned(9010, thursday, 5);
        thursdays.text = "Pizza night";
        String guid = thursdays.guid;
        ActivityController<SearchResults> controller = open(new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://menu-planner")));
        SearchResults home = controller.get();
        MenuPlannerLinearFragment planner = planner(home);
        Idle.until("Thursday's note", () -> rowOf(planner.getView(), guid) != null);

        // Thursday's note is moved to breakfast on its edit screen
        rowOf(planner.getView(), guid).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        controller.pause();
        PlannerAddNoteActivity editor = Robolectric.buildActivity(PlannerAddNoteActivity.class, edit).setup().get();
        ((Spinner) editor.findViewById(R.id.meal_spinner)).setSelection(0);
        editor.findViewById(R.id.button_done).performClick();
        assertTrue(editor.isFinishing());

        List<String> notes = new ArrayList<>();
        // The app's local menu plan is read before the host resumes, so the edit is checked as it
        // was kept locally.
        for (MenuPlannerItem note : ((MiteFenApplication) home.getApplication()).getMenuPlan().Notes) notes.add(note.Date + " " + note.Meal);
        // Only Thursday's meal changed, from 5 to 1. Monday's note with the same text keeps meal
        // 5, and the order of the list is kept.
        assertEquals(List.of(day(monday) + " 5", day(thursday) + " 1"), notes);

        // then removed on its edit screen: Monday's note is not the one marked deleted
        controller.resume();
        Idle.until("Thursday's note again", () -> rowOf(planner.getView(), guid) != null);
        rowOf(planner.getView(), guid).performClick();
        Intent remove = shadowOf(home).getNextStartedActivity();
        controller.pause();
        PlannerAddNoteActivity remover = Robolectric.buildActivity(PlannerAddNoteActivity.class, remove).setup().get();
        remover.findViewById(R.id.remove).performClick();
        assertTrue(remover.isFinishing());
        notes.clear();
        // LocalStatus records what is still to be synced. Removing only marks the item as DELETED
        // instead of dropping it from the list.
        for (MenuPlannerItem note : ((MiteFenApplication) home.getApplication()).getMenuPlan().Notes) notes.add(note.Date + " " + note.LocalStatus);
        // Only Thursday is marked deleted. Monday's same-text note stays UNMODIFIED, so the
        // removal found the item by identity and not by its text.
        assertEquals(List.of(day(monday) + " " + MenuPlannerItem.LocalStatusTypes.UNMODIFIED, day(thursday) + " " + MenuPlannerItem.LocalStatusTypes.DELETED), notes);
    }
}
