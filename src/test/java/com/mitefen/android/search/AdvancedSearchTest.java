package com.mitefen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.search.controller.AdvancedSearchActivity;
import com.mitefen.android.search.controller.SearchResultsActivity;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.spotlight.model.api.RecipeTile;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.SavedState;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

/** Advanced search, and the results screen: its pages, and its sneak peek for users below the required level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AdvancedSearchTest {

    @Rule
    public final StubServer stub = new StubServer();

    private static List<String> results(FragmentActivity activity) {
        return FeedsStub.texts(activity.getSupportFragmentManager().findFragmentById(R.id.searchResults).getView());
    }

    @Test
    public void advancedSearchFiltersByKeywordCourseAndDiet() throws Exception {
        stub.signIn("ben_bakes");
        AdvancedSearchActivity advanced = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        // no suggestions asked for: Robolectric filters on the main thread, where their blocking request
        // can't be answered (and its clock stands), so a search answering after the 500 ms delay would hang
        ((AutoCompleteTextView) advanced.findViewById(R.id.text_entry)).setText("bread", false);
        // Breads, Vegetarian
        ((Spinner) advanced.findViewById(R.id.search_filter_courses_spinner)).setSelection(2);
        ((Spinner) advanced.findViewById(R.id.search_filter_dietary_routines_spinner)).setSelection(1);
        shadowOf(advanced).clickMenuItem(R.id.action_search);

        Intent next = shadowOf(advanced).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, next).setup().get();
        Idle.until("the results", () -> results(results).contains("Banana Bread"));
        // Country Sourdough Bread is a bread too, but not vegetarian-tagged
        assertFalse(results(results).contains("Country Sourdough Bread"));
        assertFalse(results(results).contains("Go Pro to see all the results"));
    }

    /** A free user's results for vegetarian recipes. */
    private FragmentActivity freeUsersVegetarianResults() {
        stub.signIn("chen_wok");
        FilterablePagingRequest vegetarian = new FilterablePagingRequest();
        vegetarian.addIncludedNutritionFilter("vegetarian");
        return Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("SearchRequest", vegetarian)).setup().get();
    }

    @Test
    public void aFreeUsersDietSearchShowsASneakPeekAndTheProUpsell() throws Exception {
        FragmentActivity results = freeUsersVegetarianResults();
        Idle.until("the sneak peek", () -> results(results).contains("Go Pro to see all the results"));

        List<String> shown = results(results);
        // the stub has 7 vegetarian recipes; the sneak peek limit (remote config) is 3
        assertEquals(3, shown.stream().filter(s -> s.startsWith("Posted by")).count());
        assertEquals("Go Pro to see all the results", shown.get(0));
        assertTrue(shown.contains("Tomato Basil Soup"));
    }

    @Test
    public void theProUpsellBelowASneakPeekKeepsItsTextWhenTheViewModeChanges() throws Exception {
        FragmentActivity results = freeUsersVegetarianResults();
        Supplier<Long> upsells = () -> results(results).stream().filter("Go Pro to see all the results"::equals).count();
        Idle.until("the upsell above and below the sneak peek", () -> upsells.get() == 2);

        // the user switches the recipes between grid and list (My Recipes' menu) while the results stay open
        Preferences.INSTANCE.toggleRecipesViewMode();
        Idle.until("the upsell above and below the sneak peek again", () -> upsells.get() == 2);
    }

    @Test
    public void aCoursesResultsKeepTheCourseAsTheirTitleWhenRebuiltFromSavedState() throws Exception {
        stub.signIn("chen_wok");
        // the course as the search screen's browse list makes it
        FilterablePagingRequest breads = new FilterablePagingRequest();
        breads.addCategory("Breads");
        breads.setTitle("Breads");
        Intent open = new Intent().putExtra("SearchRequest", breads);
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class, open).setup();
        Idle.until("the results", () -> results(controller.get()).contains("Banana Bread"));

        // the app goes to the background: its saved state is written to a parcel, then the screen is rebuilt from it
        Bundle restored = SavedState.throughParcel(controller);

        SearchResultsActivity again = Robolectric.buildActivity(SearchResultsActivity.class, open).setup(restored).get();
        assertEquals("Breads", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void searchResultsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        stub.signIn("chen_wok");
        // every recipe, five a page (more than the screen holds)
        FilterablePagingRequest all = new FilterablePagingRequest();
        all.setResultsPerPage(5);
        FragmentActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("SearchRequest", all)).setup().get();
        RecyclerViewFragment<?> shown = (RecyclerViewFragment<?>) results.getSupportFragmentManager().findFragmentById(R.id.searchResults);
        Supplier<List<String>> titles = () -> shown.list == null ? List.of()
                : shown.list.stream().map(t -> ((RecipeTile) t).recipeInfo.title).toList();
        Idle.until("the first page", () -> titles.get().contains("Banana Bread"));
        assertFalse(titles.get().contains("Chocolate Chip Cookies"));

        // the user scrolls to the end of the list: the stub's next five recipes come
        ((RecyclerView) results.findViewById(R.id.recyclerview_results)).scrollBy(0, 1_000_000);
        Idle.until("the second page", () -> titles.get().contains("Chocolate Chip Cookies"));
        assertTrue(titles.get().contains("Vegetable Fried Rice"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h600dp")
    public void onATabletTheSecondPageOfFortyJoinsTheFirst() throws Exception {
        stub.signIn("chen_wok");
        synchronized (stub.store()) {
            for (int i = 1; i <= 100; i++) stub.store().newRecipe(103).title = "Stew No. " + i;
        }
        FragmentActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("SearchRequest", new FilterablePagingRequest())).setup().get();
        RecyclerViewFragment<?> shown = (RecyclerViewFragment<?>) results.getSupportFragmentManager().findFragmentById(R.id.searchResults);
        Supplier<Long> recipes = () -> shown.list == null ? 0 : shown.list.stream().filter(t -> t instanceof RecipeTile).count();
        Idle.until("the first 40", () -> recipes.get() == 40);

        ((RecyclerView) results.findViewById(R.id.recyclerview_results)).scrollBy(0, 1_000_000);
        Idle.until("the second 40 below the first", () -> recipes.get() >= 80);
    }
}
