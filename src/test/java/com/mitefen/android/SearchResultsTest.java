/*
 * Drives the SearchResults activity and the screens it opens through Robolectric, with each test's
 * data served by the StubServer rule. Each test builds an activity from an intent with setup(),
 * acts on its views and polls with Idle.until until the asynchronous answers show. When a screen
 * starts another activity, Robolectric only records the intent, so a test reads it with
 * getNextStartedActivity, checks its class and extras, and builds the next activity from it by
 * hand. The helpers read recipe titles out of whichever adapter the shown results fragment holds,
 * find added fragments by type and click side-menu rows by their tags.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.dialogs.LeftoverSearch;
import com.mitefen.android.fragments.ResultListFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older home, SearchResults, started by intent against the stub server: its searches, collections and side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchResultsTest {

    /**
     * A JUnit rule wraps each test method, so every test gets this stub; signInOlder and store()
     * are used to set up its users and to hold back its answers.
     */
    @Rule
    public final StubServer stub = new StubServer();

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views and fragments exist when this returns.
     */
    private static SearchResults start(Intent intent) {
        return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
    }

    /**
     * An explicit intent for SearchResults; tests add an action, data or extras to choose what the
     * screen opens on.
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchResults.class);
    }

    /** The titles an adapter of recipes holds (the endless adapter's pending row left out). */
    private static List<String> titles(AdapterView<?> list) {
        // Filled in adapter order, so tests that compare with a fixed list also check the order
        // the server answered in.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // No adapter yet means no titles, so polling callers simply keep waiting instead of
        // failing on null.
        if (adapter == null) return out;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Recipe items count, so rows such as a loading or pending row are skipped.
            if (adapter.getItem(i) instanceof Recipe) out.add(((Recipe) adapter.getItem(i)).Title);
        }
        return out;
    }

    /** The titles the search results shown in SearchResults hold. */
    private static List<String> shown(SearchResults home) {
        // The results live in the fragment at search_results_content; the phone layout shows them
        // in search_list.
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.search_results_content);
        // Before results are shown the slot may hold another fragment or one without a view; both
        // give an empty list so Idle.until keeps polling.
        if (!(content instanceof ResultListFragment) || content.getView() == null) return new ArrayList<>();
        return titles(content.getView().findViewById(R.id.search_list));
    }

    private static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        // Only fragments of the activity's own manager are searched, and the first added one of
        // the wanted type is returned, or null when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /** The splash, whose buttons open the side menu's lists below them (the tablet sidebar holds the same buttons). */
    private static ViewGroup splash(SearchResults home) {
        // The side-menu tests take the ExpandableListView at child index 2 of this layout as the
        // list the splash buttons fill.
        return home.findViewById(R.id.splashLayout);
    }

    /** Clicks the side menu entry titled by stringRes, opening its group first when it is a child. */
    private static void clickMenuEntry(ExpandableListView list, int stringRes) {
        // Every group is expanded first because the flat adapter only holds visible rows, so a
        // child entry has no flat position while its group is closed.
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            list.expandGroup(g);
        }
        ListAdapter flat = list.getAdapter();
        for (int i = 0; i < flat.getCount(); i++) {
            // Rows are matched by their tag, which must equal the boxed string resource id of the
            // entry's title.
            View row = flat.getView(i, null, list);
            if (Integer.valueOf(stringRes).equals(row.getTag())) {
                // performItemClick goes through the list's click handling with the flat position
                // and id, as a tap on that row would.
                list.performItemClick(row, i, flat.getItemId(i));
                return;
            }
        }
        // Failing with the entry's title rather than returning makes a missing or renamed entry
        // stop the test here.
        throw new AssertionError("no side menu entry " + RuntimeEnvironment.getApplication().getString(stringRes));
    }

    @Test
    public void aWordSearchListsTheMatchingRecipes() throws Exception {
        // ACTION_SEARCH with a QUERY extra is how the platform search box hands a typed word to
        // the activity.
        SearchResults home = start(intent().setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bread"));

        Idle.until("the bread recipes", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Banana Bread", "Country Sourdough Bread")));
        // CONTENT confirms the home swapped its splash for the result list.
        assertEquals(SearchResults.CurrentDisplayType.CONTENT, home.getCurrentDisplayContent());
    }

    @Test
    public void aWordSearchPagesOnAtTheEndOfTheList() throws Exception {
        // The same parameters object the app passes between screens, serialized into the intent
        // extra below.
        RecipeSearchParameters tomato = new RecipeSearchParameters();
        tomato.setType(RecipeSearchParameters.SearchGroup.SEARCH);
        tomato.addKeyword("tomato");
        // With two results a page, the four tomato recipes need two full pages, so reaching four
        // titles proves the list asked for a second page.
        tomato.setNumberOfResults(2);
        SearchResults home = start(intent().putExtra("com.mitefen.android.intent.SEARCH_PARAMETERS", tomato));

        // two a page: the list asks for the next page as its end shows, until a page comes back empty
        Idle.until("both pages", () -> shown(home).size() == 4);
        assertTrue(shown(home).containsAll(Arrays.asList("Classic Margherita Pizza", "Tomato Basil Soup", "Greek Salad", "Beef Chili")));
        // A non-tomato title in the list would mean the keyword was dropped while paging on.
        assertFalse(shown(home).contains("Banana Bread"));
    }

    @Test
    public void anAdvancedSearchNarrowsTheResultsToACategory() throws Exception {
        // The advanced-search link makes the home open the AdvancedSearch dialog fragment, which
        // shows once its transaction runs.
        SearchResults home = start(intent().setData(Uri.parse("mitefen://advanced-search")));
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        View form = shownFragment(home, AdvancedSearch.class).getView();

        ((EditText) form.findViewById(R.id.keyword_advancedsearch)).setText("tomato");
        // The category spinner sits under the extra options, which show-more reveals.
        form.findViewById(R.id.img_show_more).performClick();
        Spinner category = form.findViewById(R.id.category);
        // The spinner position is the index of "Soups" in the category values array, so the test
        // keeps working if categories are reordered.
        category.setSelection(Arrays.asList(home.getResources().getStringArray(R.array.category_values)).indexOf("Soups"));
        form.findViewById(R.id.search_ingredients_button).performClick();

        // Searching from the dialog starts ResultListActivity rather than filling the home's own
        // list.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultListActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so the results screen is built from it
        // here.
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, next).setup().get();
        AdapterView<?> grid = results.findViewById(R.id.recipe_grid);
        Idle.until("the soups with tomato", () -> !titles(grid).isEmpty());
        // Among the tomato recipes only Tomato Basil Soup is in Soups, so exactly one title proves
        // the category narrowed the keyword search.
        assertEquals(Arrays.asList("Tomato Basil Soup"), titles(grid));
    }

    @Test
    public void aLeftoverSearchNarrowsToRecipesWithEveryIngredient() throws Exception {
        // The leftovers link opens the LeftoverSearch dialog, and its results then show in the
        // home itself.
        SearchResults home = start(intent().setData(Uri.parse("mitefen://leftovers")));
        Idle.until("the leftover search", () -> shownFragment(home, LeftoverSearch.class) != null);
        View form = shownFragment(home, LeftoverSearch.class).getView();

        ((EditText) form.findViewById(R.id.first_ingredient)).setText("tomato");
        ((EditText) form.findViewById(R.id.second_ingredient)).setText("garlic");
        form.findViewById(R.id.search_ingredients_button).performClick();

        Idle.until("the leftover recipes", () -> !shown(home).isEmpty());
        // Both recipes hold tomato and garlic; the exact list also fixes the order they arrive in.
        assertEquals(Arrays.asList("Tomato Basil Soup", "Beef Chili"), shown(home));
        // tomato without garlic, and garlic without tomato
        assertFalse(shown(home).contains("Greek Salad"));
        assertFalse(shown(home).contains("Lemon Garlic Salmon"));
    }

    @Test
    public void aCategoryOpensItsResults() throws Exception {
        // as the category browser outside SearchResults starts it
        RecipeSearchParameters categories = new RecipeSearchParameters();
        // CATEGORIES with CATEGORY_NAME is how a category browser asks for one category's recipes.
        categories.setType(RecipeSearchParameters.SearchGroup.CATEGORIES);
        SearchResults home = start(intent().putExtra("com.mitefen.android.intent.SEARCH_PARAMETERS", categories)
                .putExtra("CATEGORY_NAME", "Breads").putExtra("from_collections", true));

        Idle.until("the breads", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Banana Bread", "Country Sourdough Bread")));
        // opened from the collections: back returns there
        home.onBackPressed();
        // With from_collections set, back finishes the activity instead of returning to the home's
        // splash.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCollectionListsItsRecipes() throws Exception {
        // The collections screen is a separate activity that hands the picked collection to
        // SearchResults by intent.
        RecipeCollectionsActivity collections = Robolectric.buildActivity(RecipeCollectionsActivity.class).setup().get();
        AdapterView<?> grid = collections.findViewById(R.id.list);
        Idle.until("the collections", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int weeknight = -1;
        // The collection's position is looked up by title, so the test does not depend on the
        // order the stub lists collections in.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Weeknight Dinners".equals(((com.mitefen.android.api.models.RecipeCollection) grid.getAdapter().getItem(i)).Title)) weeknight = i;
        }
        // Only the position matters to the click handler here, so no row view is passed.
        grid.performItemClick(null, weeknight, 0);

        Intent next = shadowOf(collections).getNextStartedActivity();
        assertEquals(SearchResults.class.getName(), next.getComponent().getClassName());
        SearchResults home = start(next);
        // Weeknight Dinners holds four recipes, all expected in the list.
        Idle.until("the collection's recipes", () -> shown(home).size() == 4);
        assertTrue(shown(home).containsAll(Arrays.asList("Chicken Stir-Fry with Broccoli", "Lemon Garlic Salmon",
                "Vegetable Fried Rice", "Classic Margherita Pizza")));
    }

    @Test
    public void theSideMenusIdeasOpenWhatTheyName() throws Exception {
        // Started with a bare intent, the home shows its splash.
        SearchResults home = start(intent());
        // The Get Ideas button fills the side-menu list under the splash with its entries.
        splash(home).findViewById(R.id.button_get_ideas).performClick();
        ExpandableListView menu = (ExpandableListView) splash(home).getChildAt(2);
        assertNotNull(menu);

        clickMenuEntry(menu, R.string.title_recipe_collections);
        // The collections entry starts its own activity.
        assertEquals(RecipeCollectionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        clickMenuEntry(menu, R.string.search_title_long);
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        // The dialog is dismissed so the next entry is clicked with no dialog over the home.
        shownFragment(home, AdvancedSearch.class).dismiss();

        clickMenuEntry(menu, R.string.title_raves);
        // Recent raves fill the home's result list.
        Idle.until("the recent raves", () -> !shown(home).isEmpty());
    }

    @Test
    public void theSideMenusOwnListsShowTheSignedInUsersRecipes() throws Exception {
        // ana_cooks is signed in before the activity starts, so her own lists open without asking
        // for a sign-in.
        stub.signInOlder("ana_cooks");
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_my_recipes).performClick();
        ExpandableListView menu = (ExpandableListView) splash(home).getChildAt(2);

        clickMenuEntry(menu, R.string.title_favs);
        // ana's stubbed favourites are two recipes.
        Idle.until("ana's favourites", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Chicken Stir-Fry with Broccoli", "Chocolate Chip Cookies")));

        home.onBackPressed();
        // Back from a result list returns the home to its splash rather than finishing it.
        Idle.until("the home again", () -> home.getCurrentDisplayContent() == SearchResults.CurrentDisplayType.HOME);
        splash(home).findViewById(R.id.button_my_kitchen).performClick();
        // menu still refers to the list taken earlier; the kitchen button's entries are looked up
        // in it.
        clickMenuEntry(menu, R.string.title_my_menus);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        // The extra MY_MENUS picks the signed-in user's own menus in the menu list screen.
        assertEquals("MY_MENUS", next.getStringExtra(MenuListActivity.EXTRA_MENU_VALUE));
    }
    @Test
    public void theHomeShowsTheStubsPlacecard() throws Exception {
        SearchResults home = start(intent());
        View placecard = home.findViewById(R.id.placecard_background);
        // The placecard is fetched from the stub after start, so its view becomes visible only
        // once that answer arrives.
        Idle.until("the placecard", () -> placecard.getVisibility() == View.VISIBLE);
        // placecardFetched is set by the home when the fetch completes.
        assertTrue(home.placecardFetched);
        assertEquals(SearchResults.CurrentDisplayType.HOME, home.getCurrentDisplayContent());
    }

    @Test
    public void theSideMenusRandomRecipeOpensARecipe() throws Exception {
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_get_ideas).performClick();
        clickMenuEntry((ExpandableListView) splash(home).getChildAt(2), R.string.title_random_recipe);

        // A random recipe is fetched before the detail screen is started, so the test waits for a
        // recorded intent.
        Idle.until("a recipe screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(RecipeDetailActivity.EXTRA_IS_RANDOM_RECIPE, false));
        // The recipe is passed as JSON; its RecipeID key shows a whole recipe was sent rather than
        // only an id.
        assertTrue(next.getStringExtra(RecipeDetailActivity.EXTRA_RECIPE_JSON).contains("\"RecipeID\""));
    }

    @Test
    public void theSideMenusMenusListTheMenuCategories() throws Exception {
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_get_ideas).performClick();
        // The Menus entry opens a dialog of menu categories rather than a fragment or activity.
        clickMenuEntry((ExpandableListView) splash(home).getChildAt(2), R.string.title_menus);

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog is read through ShadowDialog, the latest shown, since it is no fragment of
        // the activity.
        ExpandableListView categories = dialog.findViewById(R.id.ExpList);
        Idle.until("the menu categories", () -> categories.getExpandableListAdapter() != null);
        ListAdapter flat = categories.getAdapter();
        int child = -1;
        // Flat positions are turned into packed positions to find the first child row, since
        // clicking a group row only opens or closes the group.
        for (int i = 0; i < flat.getCount() && child < 0; i++) {
            if (ExpandableListView.getPackedPositionType(categories.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) child = i;
        }
        // A category row is clicked with its own row view and id, as a tap would send them.
        categories.performItemClick(flat.getView(child, null, categories), child, flat.getItemId(child));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        // The chosen category travels as EXTRA_MENU_VALUE; its exact value depends on which
        // category is first.
        assertNotNull(next.getStringExtra(MenuListActivity.EXTRA_MENU_VALUE));
    }

    @Test
    public void theSideMenusKitchenOpensTheGroceryListAndThePlanner() throws Exception {
        stub.signInOlder("ana_cooks");
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_my_kitchen).performClick();
        ExpandableListView menu = (ExpandableListView) splash(home).getChildAt(2);

        // The grocery list and the planner show as fragments in the home.
        clickMenuEntry(menu, R.string.title_grocery_list);
        Idle.until("the grocery list", () -> shownFragment(home, com.mitefen.android.fragments.GroceryListFragment.class) != null);
        // Back returns to the splash so the kitchen button can be used again for the second entry.
        home.onBackPressed();
        Idle.until("the home again", () -> home.getCurrentDisplayContent() == SearchResults.CurrentDisplayType.HOME);

        splash(home).findViewById(R.id.button_my_kitchen).performClick();
        clickMenuEntry(menu, R.string.title_menu_planner);
        Idle.until("the menu planner", () -> shownFragment(home, com.mitefen.android.fragments.MenuPlannerLinearFragment.class) != null);
    }

    @Test
    public void aSignedOutUsersFavoritesAskForASignInFirst() throws Exception {
        // No sign-in here, unlike the favourites test above.
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_my_recipes).performClick();
        clickMenuEntry((ExpandableListView) splash(home).getChildAt(2), R.string.title_favs);

        // Asking for a signed-in user's list while signed out shows the sign-in or register
        // choice.
        Idle.until("the sign-in choice", () -> shownFragment(home, com.mitefen.android.dialogs.PreLoginRegisterDialogFragment.class) != null);
        // The list is not opened, so the home stays on its splash.
        assertEquals(SearchResults.CurrentDisplayType.HOME, home.getCurrentDisplayContent());
    }
    @Test
    public void anAdvancedSearchLooksForItsKeywordsInTheWholeRecipe() throws Exception {
        SearchResults home = start(intent().setData(Uri.parse("mitefen://advanced-search")));
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        View form = shownFragment(home, AdvancedSearch.class).getView();
        ((EditText) form.findViewById(R.id.keyword_advancedsearch)).setText("garlic");
        form.findViewById(R.id.search_ingredients_button).performClick();

        // The results activity is built from the recorded intent, as in the category search above.
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AdapterView<?> grid = results.findViewById(R.id.recipe_grid);
        // garlic is in one title, and in the ingredients of three more (the keyword was once sent as a title word too)
        Idle.until("the garlic recipes", () -> titles(grid).size() == 4);
        // Only three of the four titles are named: the three that hold garlic besides the title
        // match.
        assertTrue(titles(grid).containsAll(Arrays.asList("Lemon Garlic Salmon", "Beef Chili", "Tomato Basil Soup")));
    }

    @Test
    public void anAdvancedSearchsSwitchSaysWhereItsKeywordsAreLookedFor() throws Exception {
        SearchResults home = start(intent().setData(Uri.parse("mitefen://advanced-search")));
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        View form = shownFragment(home, AdvancedSearch.class).getView();
        CompoundButton whole = form.findViewById(R.id.switch_search);
        // The switch starts on, searching the whole recipe, which the earlier garlic test relies
        // on.
        assertTrue(whole.isChecked());
        assertEquals("Search the whole recipe", whole.getText().toString());
        // Clicking toggles it off, so the keyword below is sent as a title search.
        whole.performClick();
        ((EditText) form.findViewById(R.id.keyword_advancedsearch)).setText("garlic");
        form.findViewById(R.id.search_ingredients_button).performClick();

        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AdapterView<?> grid = results.findViewById(R.id.recipe_grid);
        // switched off, garlic is looked for in the titles alone
        Idle.until("the garlic title", () -> !titles(grid).isEmpty());
        // Lemon Garlic Salmon is the one recipe with garlic in its title.
        assertEquals(Arrays.asList("Lemon Garlic Salmon"), titles(grid));
    }

    @Test
    public void refiningAResultsListOffersProForItsProFilters() throws Exception {
        // No page size is set, so the stub's default page size applies.
        RecipeSearchParameters tomato = new RecipeSearchParameters();
        tomato.setType(RecipeSearchParameters.SearchGroup.SEARCH);
        tomato.addKeyword("tomato");
        // ResultListActivity takes its search as the parameters serialized to JSON under
        // EXTRA_PARAMETERS_JSON.
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                .putExtra(ResultListActivity.EXTRA_PARAMETERS_JSON, new Gson().toJson(tomato))).setup().get();
        // The refine menu item opens AdvancedSearch over the results, filled from the current
        // search.
        shadowOf(results).clickMenuItem(R.id.menu_refine_search);
        Idle.until("the refine search", () -> shownFragment(results, AdvancedSearch.class) != null
                && shownFragment(results, AdvancedSearch.class).getView() != null);
        View form = shownFragment(results, AdvancedSearch.class).getView();
        // The exclude field and the dietary button are among the extra options.
        form.findViewById(R.id.img_show_more).performClick();

        View exclude = form.findViewById(R.id.exclude_ingredients_advancedsearch);
        // Both events get the same down time, as one press; the touch lands at 5,5 inside the
        // field.
        long now = SystemClock.uptimeMillis();
        // The exclude field is touched rather than clicked because it reacts to touch events, and
        // a press is a down followed by an up.
        exclude.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        exclude.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // A pro-only filter starts the Upsell screen instead of taking input.
        assertEquals(Upsell.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.dietary_add).performClick();
        // The dietary button likewise starts Upsell.
        assertEquals(Upsell.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResultsListLeftBeforeItsSearchAnswersShowsNoError() throws Exception {
        RecipeSearchParameters none = new RecipeSearchParameters();
        none.setType(RecipeSearchParameters.SearchGroup.SEARCH);
        // marshmallow is matched by no recipe, so this search would raise the no-results alert.
        none.addKeyword("marshmallow"); // no recipe has it: the answer is the no-results alert
        org.robolectric.android.controller.ActivityController<ResultListActivity> left;
        // Holding the store's lock keeps the stub from answering, so the screen is torn down
        // before its answer comes.
        synchronized (stub.store()) { // the search has not answered yet
            left = Robolectric.buildActivity(ResultListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                    .putExtra(ResultListActivity.EXTRA_PARAMETERS_JSON, new Gson().toJson(none))).setup();
            // the user backs out
            left.get().onBackPressed();
            // Pausing, stopping and destroying finishes the lifecycle while the answer is still
            // held.
            left.pause().stop().destroy();
        }

        // a search made next answers after the first one
        RecipeSearchParameters tomato = new RecipeSearchParameters();
        tomato.setType(RecipeSearchParameters.SearchGroup.SEARCH);
        tomato.addKeyword("tomato");
        // This second search waits behind the first, so by the time its results show the first
        // answer has been delivered to a destroyed screen.
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                .putExtra(ResultListActivity.EXTRA_PARAMETERS_JSON, new Gson().toJson(tomato))).setup().get();
        AdapterView<?> grid = results.findViewById(R.id.recipe_grid);
        Idle.until("the tomato recipes", () -> !titles(grid).isEmpty());
        // No alert at all means the late no-results answer was not shown.
        assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRecipeLinkOpensThatRecipe() throws Exception {
        // ACTION_VIEW on a mitefen recipe link carries the recipe id in the path.
        SearchResults home = start(intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("mitefen://recipe/1002")));

        Idle.until("the recipe screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the recipe fetched by id; 1002 is Tomato Basil Soup in the stub.
        assertTrue(next.getStringExtra(RecipeDetailActivity.EXTRA_RECIPE_JSON).contains("Tomato Basil Soup"));
        // currentRecipeId holds the id parsed from the link: 1002 here.
        assertEquals(1002, home.currentRecipeId);
    }

    @Test
    public void theSideMenusAddByTypingSignsInOnTheWebPage() throws Exception {
        stub.signInOlder("ana_cooks");
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_my_recipes).performClick();
        // Add-by-typing opens a web page, so a web sign-in happens before it is shown.
        clickMenuEntry((ExpandableListView) splash(home).getChildAt(2), R.string.title_add_recipe_by_typing);

        Intent next = shadowOf(home).getNextStartedActivity();
        // The entry starts WebViewActivity rather than a fragment.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // the stub server's web sign-in answers, and its page is shown
        Idle.until("the signed-in page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // A signed-in page is shown with loadDataWithBaseURL; the stub's answer carries the text
        // Signed in.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Signed in."));
    }

    @Test
    public void aRefusedWebSignInStillOpensThePage() throws Exception {
        stub.signInOlder("ana_cooks");
        // Changing the stored password makes the web sign-in with the saved credentials fail.
        stub.store().userByName("ana_cooks").password = "changed-since"; // the password she signed in with is refused
        // The page is opened directly with the add-recipe url as extra_webview_url, as the side
        // menu would.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_webview_url", RuntimeEnvironment.getApplication().getString(R.string.url_add_recipe));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);

        Idle.until("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // A refused sign-in falls back to loading the url itself.
        assertEquals(page.getString(R.string.url_add_recipe), shadowOf(web).getLastLoadedUrl());
        // No loaded data means the sign-in page answer was never shown.
        assertEquals(null, shadowOf(web).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aWebPageLeftWhileSigningInIsShownOnReturn() throws Exception {
        stub.signInOlder("ana_cooks");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_webview_url", RuntimeEnvironment.getApplication().getString(R.string.url_add_recipe));
        org.robolectric.android.controller.ActivityController<WebViewActivity> screen;
        synchronized (stub.store()) { // the web sign-in has not answered yet
            // The page is created while its web sign-in is still held back by the store's lock.
            screen = Robolectric.buildActivity(WebViewActivity.class, open).setup();
            // the user steps away and comes back
            screen.pause().stop().restart().start().resume();
        }
        // The view is read after the lock is released, so the held-back sign-in can now answer.
        android.webkit.WebView web = screen.get().findViewById(R.id.webview);

        Idle.until("the signed-in page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The answer that came while the screen was away is still shown after it returns.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Signed in."));
    }
    /** Sends accelerometer samples 120 ms apart, as the device reports them while the home is shown. */
    private static void accelerometer(SearchResults home, float[]... samples) throws InterruptedException {
        // The manager is taken from the home so its shadow lists the home's listeners.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        for (float[] xyz : samples) {
            // The main looper's clock and real time both advance 120 ms, so a listener that reads
            // either sees the samples spaced apart.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120));
            Thread.sleep(120);
            // Exactly one listener must be registered: the home's, added when it resumed with an
            // accelerometer present.
            assertEquals(1, shadowOf(sensors).getListeners().size());
            // Each sample is sent as an accelerometer event with the x, y and z values given.
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                    .newBuilder(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), xyz).build());
        }
    }

    private static SearchResults startWithAccelerometer() throws InterruptedException {
        // The sensor is added before the activity starts, since the home looks up the
        // accelerometer when it starts listening.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        return start(intent());
    }

    @Test
    public void aShakeOpensARandomRecipe() throws Exception {
        SearchResults home = startWithAccelerometer();
        // rest and swing differ by 30 in x only.
        float[] rest = { 1, 1, 9 }, swing = { 31, 1, 9 };
        // Over ten samples there are nine changes: the first is 0, then each of the next eight
        // swings x by 30 one way or the other.
        accelerometer(home, rest, rest, swing, rest, swing, rest, swing, rest, swing, rest);

        Idle.until("a random recipe", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(RecipeDetailActivity.EXTRA_IS_RANDOM_RECIPE, false));
    }

    @Test
    public void aDeviceHeldTiltedIsNoShake() throws Exception {
        SearchResults home = startWithAccelerometer();
        // The same two readings as the shake test, but never swinging back.
        float[] flat = { 1, 1, 9 }, tilted = { 31, 1, 9 };
        // one move, then held still at another angle: each sample is compared with the one before it
        accelerometer(home, flat, flat, tilted, tilted, tilted, tilted, tilted, tilted, tilted, tilted);

        // Two seconds of looper time let any delayed reaction to a shake run before the test
        // checks nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }
    @Test
    public void aSearchWithoutMatchesSaysSoAndGoesBackHome() throws Exception {
        // quinoa is in no recipe, so the search comes back empty.
        SearchResults home = start(intent().setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quinoa"));

        // The no-results message is a BODialogFragment whose view shows once the dialog is
        // created.
        Idle.until("the no-results message", () -> shownFragment(home, com.mitefen.android.dialogs.BODialogFragment.class) != null
                && shownFragment(home, com.mitefen.android.dialogs.BODialogFragment.class).getView() != null);
        View alert = shownFragment(home, com.mitefen.android.dialogs.BODialogFragment.class).getView();
        assertEquals(home.getString(R.string.error_no_results_msg), ((android.widget.TextView) alert.findViewById(R.id.textMessage)).getText().toString());
        // Confirming the message is what leaves the search.
        alert.findViewById(R.id.buttonPositive).performClick();

        assertTrue(home.isFinishing());
        // The home finishes and starts a fresh SearchResults, returning the user to the splash.
        assertEquals(SearchResults.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletsSidebarOpensWhatItsEntriesName() throws Exception {
        SearchResults home = start(intent());
        // On tablets the side buttons sit in a visible sidebar instead of the splash.
        View sidebar = home.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, sidebar.getVisibility());

        sidebar.findViewById(R.id.button_get_ideas).performClick();
        // The ideas entries fill the first child of the sidebar's container_get_ideas rather than
        // the splash list.
        ExpandableListView ideas = (ExpandableListView) ((ViewGroup) sidebar.findViewById(R.id.container_get_ideas)).getChildAt(0);
        clickMenuEntry(ideas, R.string.title_leftovers);
        Idle.until("the leftover search", () -> shownFragment(home, LeftoverSearch.class) != null);
    }
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletPicksACollectionInADialogAndSeesItsRecipes() throws Exception {
        // On tablets the collections link shows the collections in a dialog over the home instead
        // of starting their activity.
        SearchResults home = start(intent().setData(Uri.parse("mitefen://collections")));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AdapterView<?> list = dialog.findViewById(R.id.list);
        // The collections are fetched after the dialog shows, so the list fills later.
        Idle.until("the collections", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int vegetarian = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Vegetarian Favorites".equals(((com.mitefen.android.api.models.RecipeCollection) list.getAdapter().getItem(i)).Title)) vegetarian = i;
        }
        list.performItemClick(null, vegetarian, 0);

        // On tablets the results show in a grid, so shownGrid reads recipe_grid instead of
        // search_list.
        Idle.until("the collection's recipes", () -> shownGrid(home).size() == 4);
        assertTrue(shownGrid(home).contains("Tomato Basil Soup"));
        // Picking a collection closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The titles the results grid (tablets) holds. */
    private static List<String> shownGrid(SearchResults home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.search_results_content);
        if (!(content instanceof ResultListFragment) || content.getView() == null) return new ArrayList<>();
        return titles(content.getView().findViewById(R.id.recipe_grid));
    }
    @Test
    public void afterSigningInTheFavoritesAskedForAreShown() throws Exception {
        SearchResults home = start(intent());
        splash(home).findViewById(R.id.button_my_recipes).performClick();
        clickMenuEntry((ExpandableListView) splash(home).getChildAt(2), R.string.title_favs);
        Idle.until("the sign-in choice", () -> shownFragment(home, com.mitefen.android.dialogs.PreLoginRegisterDialogFragment.class) != null);
        // Choosing sign in replaces the choice with the Login form, which shows once its view
        // exists.
        shownFragment(home, com.mitefen.android.dialogs.PreLoginRegisterDialogFragment.class).getView().findViewById(R.id.button_sign_in).performClick();

        Idle.until("the sign-in form", () -> shownFragment(home, com.mitefen.android.dialogs.Login.class) != null
                && shownFragment(home, com.mitefen.android.dialogs.Login.class).getView() != null);
        View form = shownFragment(home, com.mitefen.android.dialogs.Login.class).getView();
        ((EditText) form.findViewById(R.id.username_edit)).setText("ana_cooks");
        ((EditText) form.findViewById(R.id.password_edit)).setText("basil-and-tomato");
        form.findViewById(R.id.login_button).performClick();

        // the sign-in closes, and the list asked for before it shows
        Idle.until("ana's favourites", () -> shown(home).size() == 2);
        // The same two favourites as for ana when signed in from the start.
        assertTrue(shown(home).containsAll(Arrays.asList("Chicken Stir-Fry with Broccoli", "Chocolate Chip Cookies")));
    }
}
