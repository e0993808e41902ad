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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubApiServer;

/** The older home, SearchResults, started by intent against the stub server: its searches, collections and side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchResultsTest {

    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_api_environment), server.authority()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user signed in as the older screens keep it (the older preferences file). */
    private static void signIn(String userName, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE).edit()
                .putString("user_name", userName).putString("user_email", userName)
                .putString("user_secure_pass", password).commit();
    }

    private static SearchResults start(Intent intent) {
        return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchResults.class);
    }

    /** The titles an adapter of recipes holds (the endless adapter's pending row left out). */
    private static List<String> titles(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) return out;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Recipe) out.add(((Recipe) adapter.getItem(i)).Title);
        }
        return out;
    }

    /** The titles the search results shown in SearchResults hold. */
    private static List<String> shown(SearchResults home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.search_results_content);
        if (!(content instanceof ResultListFragment) || content.getView() == null) return new ArrayList<>();
        return titles(content.getView().findViewById(R.id.search_list));
    }

    private static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /** Clicks the side menu entry titled by stringRes, opening its group first when it is a child. */
    private static void clickMenuEntry(ExpandableListView list, int stringRes) {
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            list.expandGroup(g);
        }
        ListAdapter flat = list.getAdapter();
        for (int i = 0; i < flat.getCount(); i++) {
            View row = flat.getView(i, null, list);
            if (Integer.valueOf(stringRes).equals(row.getTag())) {
                list.performItemClick(row, i, flat.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no side menu entry " + RuntimeEnvironment.getApplication().getString(stringRes));
    }

    @Test
    public void aWordSearchListsTheMatchingRecipes() throws Exception {
        SearchResults home = start(intent().setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bread"));

        Idle.until("the bread recipes", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Banana Bread", "Country Sourdough Bread")));
        assertEquals(SearchResults.CurrentDisplayType.CONTENT, home.getCurrentDisplayContent());
    }

    @Test
    public void aWordSearchPagesOnAtTheEndOfTheList() throws Exception {
        RecipeSearchParameters tomato = new RecipeSearchParameters();
        tomato.setType(RecipeSearchParameters.SearchGroup.SEARCH);
        tomato.addKeyword("tomato");
        tomato.setNumberOfResults(2);
        SearchResults home = start(intent().putExtra("com.mitefen.android.intent.SEARCH_PARAMETERS", tomato));

        // two a page: the list asks for the next pages as its end shows, until a page comes back empty
        Idle.until("every page", () -> shown(home).size() == 5);
        assertTrue(shown(home).containsAll(Arrays.asList("Tomato Basil Soup", "Greek Salad", "Ana's Secret Tomato Sauce")));
        assertFalse(shown(home).contains("Banana Bread"));
    }

    @Test
    public void anAdvancedSearchNarrowsTheResultsToACategory() throws Exception {
        SearchResults home = start(intent().setData(Uri.parse("mitefen://advanced-search")));
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        View form = shownFragment(home, AdvancedSearch.class).getView();

        ((EditText) form.findViewById(R.id.keyword_advancedsearch)).setText("tomato");
        form.findViewById(R.id.img_show_more).performClick();
        Spinner category = form.findViewById(R.id.category);
        category.setSelection(Arrays.asList(home.getResources().getStringArray(R.array.category_values)).indexOf("Soups"));
        form.findViewById(R.id.search_ingredients_button).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultListActivity.class.getName(), next.getComponent().getClassName());
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, next).setup().get();
        AdapterView<?> grid = results.findViewById(R.id.recipe_grid);
        Idle.until("the soups with tomato", () -> !titles(grid).isEmpty());
        assertEquals(Arrays.asList("Tomato Basil Soup"), titles(grid));
    }

    @Test
    public void aLeftoverSearchNarrowsToRecipesWithEveryIngredient() throws Exception {
        SearchResults home = start(intent().setData(Uri.parse("mitefen://leftovers")));
        Idle.until("the leftover search", () -> shownFragment(home, LeftoverSearch.class) != null);
        View form = shownFragment(home, LeftoverSearch.class).getView();

        ((EditText) form.findViewById(R.id.first_ingredient)).setText("tomato");
        ((EditText) form.findViewById(R.id.second_ingredient)).setText("garlic");
        form.findViewById(R.id.search_ingredients_button).performClick();

        Idle.until("the leftover recipes", () -> !shown(home).isEmpty());
        assertTrue(shown(home).containsAll(Arrays.asList("Tomato Basil Soup", "Beef Chili", "Ana's Secret Tomato Sauce")));
        // tomato without garlic, and garlic without tomato
        assertFalse(shown(home).contains("Greek Salad"));
        assertFalse(shown(home).contains("Lemon Garlic Salmon"));
    }

    @Test
    public void aCategoryOpensItsResults() throws Exception {
        // as the category browser outside SearchResults starts it
        RecipeSearchParameters categories = new RecipeSearchParameters();
        categories.setType(RecipeSearchParameters.SearchGroup.CATEGORIES);
        SearchResults home = start(intent().putExtra("com.mitefen.android.intent.SEARCH_PARAMETERS", categories)
                .putExtra("CATEGORY_NAME", "Breads").putExtra("from_collections", true));

        Idle.until("the breads", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Banana Bread", "Country Sourdough Bread")));
        // opened from the collections: back returns there
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCollectionListsItsRecipes() throws Exception {
        RecipeCollectionsActivity collections = Robolectric.buildActivity(RecipeCollectionsActivity.class).setup().get();
        AdapterView<?> grid = collections.findViewById(R.id.list);
        Idle.until("the collections", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int weeknight = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Weeknight Dinners".equals(((com.mitefen.android.api.models.RecipeCollection) grid.getAdapter().getItem(i)).Title)) weeknight = i;
        }
        grid.performItemClick(null, weeknight, 0);

        Intent next = shadowOf(collections).getNextStartedActivity();
        assertEquals(SearchResults.class.getName(), next.getComponent().getClassName());
        SearchResults home = start(next);
        Idle.until("the collection's recipes", () -> shown(home).size() == 4);
        assertTrue(shown(home).containsAll(Arrays.asList("Chicken Stir-Fry with Broccoli", "Lemon Garlic Salmon",
                "Vegetable Fried Rice", "Classic Margherita Pizza")));
    }

    @Test
    public void theSideMenusIdeasOpenWhatTheyName() throws Exception {
        SearchResults home = start(intent());
        home.findViewById(R.id.button_get_ideas).performClick();
        ExpandableListView menu = (ExpandableListView) ((android.view.ViewGroup) home.findViewById(R.id.splashLayout)).getChildAt(2);
        assertNotNull(menu);

        clickMenuEntry(menu, R.string.title_recipe_collections);
        assertEquals(RecipeCollectionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        clickMenuEntry(menu, R.string.search_title_long);
        Idle.until("the advanced search", () -> shownFragment(home, AdvancedSearch.class) != null);
        shownFragment(home, AdvancedSearch.class).dismiss();

        clickMenuEntry(menu, R.string.title_raves);
        Idle.until("the recent raves", () -> !shown(home).isEmpty());
    }

    @Test
    public void theSideMenusOwnListsShowTheSignedInUsersRecipes() throws Exception {
        signIn("ana_cooks", "basil-and-tomato");
        SearchResults home = start(intent());
        home.findViewById(R.id.button_my_recipes).performClick();
        ExpandableListView menu = (ExpandableListView) ((android.view.ViewGroup) home.findViewById(R.id.splashLayout)).getChildAt(2);

        clickMenuEntry(menu, R.string.title_favs);
        Idle.until("ana's favourites", () -> shown(home).size() == 2);
        assertTrue(shown(home).containsAll(Arrays.asList("Chicken Stir-Fry with Broccoli", "Chocolate Chip Cookies")));

        home.onBackPressed();
        Idle.until("the home again", () -> home.getCurrentDisplayContent() == SearchResults.CurrentDisplayType.HOME);
        home.findViewById(R.id.button_my_kitchen).performClick();
        clickMenuEntry(menu, R.string.title_my_menus);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MY_MENUS", next.getStringExtra(MenuListActivity.EXTRA_MENU_VALUE));
    }
}
