/*
 * Drives the search screen under Robolectric against a StubServer rule built with chen_wok: each
 * test builds SearchActivity in setUp, acts on the search bar or tabs, then polls with Idle.until
 * until the fragment found by tag shows the expected texts. Results and browse lists are read
 * through shownBy, which flattens a tagged fragment's view into its strings with FeedsStub.texts.
 * Follow actions and followed-user lists go through JobWork, whose scheduler shadow the config
 * installs, so tests call JobWork.runAll before waiting on their effects. Autocomplete runs
 * through filterOnAWorkerThread, which filters on one thread and publishes on the test's own.
 */
package com.mitefen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.R;
import com.mitefen.android.search.controller.SearchActivity;
import com.mitefen.android.search.view.autocomplete.SearchCooksAutocompleteAdapter;
import com.mitefen.android.search.view.autocomplete.SearchRecipesAutocompleteAdapter;
import com.mitefen.android.social.UserProfileActivity;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.follow.SocialModelFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The search screen: browse content, autocomplete, then results per tab (recipes, cooks). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = JobWork.Scheduler.class)
public class SearchActivityTest {

    /**
     * The rule's store is shared with the server's thread, so tests reach it through stub.store();
     * here it is built with chen_wok, whose follows the tests check in that store.
     */
    @Rule
    public final StubServer stub = new StubServer("chen_wok");

    private ActivityController<SearchActivity> controller;
    private SearchActivity<?> activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, so every test begins on a visible screen before
        // any request has necessarily been answered.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns an empty list while the fragment is not yet added, so an Idle.until condition keeps
     * polling instead of failing on null.
     */
    private List<String> shownBy(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? List.of() : FeedsStub.texts(f.getView());
    }

    @Test
    public void searchingAWordListsOnlyTheRecipesThatHaveIt() throws Exception {
        AutoCompleteTextView bar = activity.findViewById(R.id.searchBarText);
        // no suggestions asked for (see filterOnAWorkerThread): a search answering after their delay would hang
        bar.setText("basil", false);
        // The search action starts the query; results land in the fragment tagged
        // SearchAllFragment only after the stub answers, hence the wait.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Idle.until("the basil results", () -> shownBy("SearchAllFragment").contains("Tomato Basil Soup"));

        // Only titles containing the word may show: the soup and the pizza match basil, and the
        // bread must be absent.
        List<String> shown = shownBy("SearchAllFragment");
        assertTrue(shown.contains("Tomato Basil Soup"));
        assertTrue(shown.contains("Classic Margherita Pizza"));
        assertFalse(shown.contains("Banana Bread"));
    }

    @Test
    public void browseListsInspirationCoursesAndSuggestedCooksToFollow() throws Exception {
        Idle.until("the browse list", () -> shownBy("BrowseAllRecipesViewFragment").contains("Collections"));
        List<String> all = shownBy("BrowseAllRecipesViewFragment");
        // The header must come first in the flattened texts, ahead of the collection and course
        // rows.
        assertEquals("Get inspired", all.get(0));
        assertTrue(all.containsAll(List.of("Collections", "Recently viewed", "Use up leftovers", "Recent raves", "Course", "Appetizers", "Main Dish")));

        // The cooks tab fills separately from the browse list, so it is awaited on its own.
        Idle.until("the suggested cooks", () -> shownBy("Search Cooks").contains("ben_bakes"));
        List<String> cooks = shownBy("Search Cooks");
        // chen_wok already follows ana_cooks
        assertEquals(List.of("Popular cooks", "ben_bakes", "Follow"), cooks);

        Fragment cooksTab = activity.getSupportFragmentManager().findFragmentByTag("Search Cooks");
        // The click queues the follow as a JobWork job; runAll runs it, and the label turns to
        // Following once the answer is shown.
        cooksTab.getView().findViewById(R.id.follow_button).performClick();
        JobWork.runAll();
        Idle.until("the follow", () -> shownBy("Search Cooks").contains("Following"));
        // The store's following map is keyed by follower id; the signed-in cook's set must now
        // hold the id of the cook just followed.
        assertTrue(stub.store().following.get(103).contains(102));
    }

    @Test
    public void typingThreeLettersSuggestsMatchingRecipeTitles() throws Exception {
        AutoCompleteTextView bar = activity.findViewById(R.id.searchBarText);
        SearchRecipesAutocompleteAdapter adapter = (SearchRecipesAutocompleteAdapter) bar.getAdapter();
        // Three letters are typed so the adapter's filter asks for matching titles; count and item
        // are read only after publishResults has updated the adapter.
        filterOnAWorkerThread(adapter.getFilter(), "tom");

        assertEquals(1, adapter.getCount());
        assertEquals("Tomato Basil Soup", adapter.getItem(0));
    }

    @Test
    public void cookSearchAndAutocompleteFindCooksByName() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        AutoCompleteTextView bar = activity.findViewById(R.id.searchBarText);
        // Selecting the cooks tab swaps the bar's adapter later, so the test waits until the cooks
        // adapter is in place before filtering.
        Idle.until("the cooks tab's suggestions", () -> bar.getAdapter() instanceof SearchCooksAutocompleteAdapter);
        SearchCooksAutocompleteAdapter cooks = (SearchCooksAutocompleteAdapter) bar.getAdapter();
        // "an" must match exactly one cook, ana_cooks, whose profile the picked suggestion opens
        // below.
        filterOnAWorkerThread(cooks.getFilter(), "an");
        assertEquals(1, cooks.getCount());
        // the user picks the suggestion: the cook's profile opens
        bar.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // getNextStartedActivity removes the intent it returns, so the check sees the activity the
        // pick started.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ana_cooks", ((UserSnapshot) profile.getParcelableExtra("UserSnapshotKey")).getUserName());

        // setText with false skips filtering, so only the search action runs; the cook results
        // must hold ben_bakes without ana_cooks.
        bar.setText("ben", false);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Idle.until("the cook results", () -> shownBy("SearchCooksFragment").contains("ben_bakes"));
        assertFalse(shownBy("SearchCooksFragment").contains("ana_cooks"));
    }

    @Test
    public void leavingAndReopeningTheScreenTakesEachFollowedListOnce() throws Exception {
        // the user leaves the search screen and comes back before the followed cooks arrive
        controller.pause().resume();
        // Runs the jobs queued by the first resume and the second one, each of which may request
        // the followed list.
        JobWork.runAll();
        // followedUsers is read straight from the model fragment; the wait treats null as no list
        // arrived yet.
        SocialModelFragment cooks = (SocialModelFragment) activity.getSupportFragmentManager().findFragmentByTag("CookSearchModelFragment");
        Idle.until("the followed cooks", () -> cooks.followedUsers != null);

        // chen_wok follows ana_cooks alone: each list the service sends adds her once
        long lists = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "RetrieveListOfFollowedUsers".equals(i.getAction())).count();
        // With one cook followed, n broadcast lists should give exactly n entries; a list applied
        // twice or one dropped changes the size, so two broadcasts must leave a size of 2.
        assertEquals(lists, cooks.followedUsers.size());
    }

    /**
     * Android filters on a worker thread (Robolectric's Filter runs on the main one, where the
     * adapter's blocking request could not be answered): do as Android does.
     */
    private static void filterOnAWorkerThread(Filter filter, String typed) throws Exception {
        // performFiltering and publishResults are protected on Filter, so they are reached by
        // reflection; publishResults's second parameter type is taken from performFiltering's
        // return type, Filter.FilterResults.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, perform.getReturnType());
        perform.setAccessible(true);
        publish.setAccessible(true);
        // The FutureTask runs the filter on a plain thread; an exception there comes back from
        // results.get() wrapped in ExecutionException.
        FutureTask<Object> results = new FutureTask<>(() -> perform.invoke(filter, typed));
        new Thread(results).start();
        Idle.until("the autocomplete answer", results::isDone);
        // publishResults runs on the test's thread, as Android delivers filter results on the main
        // thread.
        publish.invoke(filter, typed, results.get());
    }
}
