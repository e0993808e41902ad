/*
 * Runs the editorials screens under Robolectric against the stub server, with content arriving
 * asynchronously, so each step polls with Idle.until. The first test selects the fourth home tab
 * and waits for its articles. It then opens the explore dialog, expands a category and picks a
 * subcategory, and waits until the tab's list shows only that filter. The other two tests open
 * ArticleActivity with an article id and title and wait for the author field. They then check
 * either the shared link or that recreating the activity leaves exactly one photo gallery
 * fragment.
 */
package com.mitefen.android.editorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.editorials.view.dialog.ExploreEditorialsDialogFragment;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The editorials tab, its explore-categories dialog and the article reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class EditorialsTest {

    @Rule
    public final StubServer stub = new StubServer("chen_wok");

    @Test
    public void editorialsTabShowsArticlesAndACategoryPickedInExploreFiltersThem() throws Exception {
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        // The tab's fragment is found by tag, and its view is re-read after each step.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("EditorialsViewFragmentTag");
        Idle.until("the articles", () -> FeedsStub.texts(tab.getView()).contains("Dicing an Onion Without Tears"));
        // Before any filter, articles from several categories are listed.
        assertTrue(FeedsStub.texts(tab.getView()).containsAll(List.of("Five Ways with Summer Tomatoes", "How to Feed a Sourdough Starter")));

        tab.getView().findViewById(R.id.editorials_explore_button).performClick();
        // The dialog fragment is added after the click is handled, so the test waits for it by
        // tag.
        Idle.until("the explore dialog", () -> home.getSupportFragmentManager().findFragmentByTag("ExploreEditorialsDialogFragment") != null);
        // The dialog's decor view holds all its content, so text and views are searched from
        // there.
        View dialog = ((ExploreEditorialsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExploreEditorialsDialogFragment")).getDialog().getWindow().getDecorView();
        Idle.until("the categories", () -> FeedsStub.texts(dialog).contains("Techniques"));
        RecyclerView categories = dialog.findViewById(R.id.editorialRecyclerView);
        categories.getChildAt(0).performClick();            // Techniques opens
        // An expanded category lists its subcategories with article counts in brackets.
        Idle.until("its categories", () -> FeedsStub.texts(dialog).contains("Knife Skills (1)"));
        assertTrue(FeedsStub.texts(dialog).containsAll(List.of("Techniques - All", "Baking (1)", "In Season")));
        // Index 3 depends on the expanded order, and the click goes to the container view inside
        // the row.
        categories.getChildAt(3).findViewById(R.id.container).performClick();   // Knife Skills

        // An article from another category disappearing is the sign that the filter was applied.
        Idle.until("the knife skills articles", () -> !FeedsStub.texts(tab.getView()).contains("How to Feed a Sourdough Starter"));
        List<String> shown = FeedsStub.texts(tab.getView());
        // The filtered list starts with the chosen subcategory's name.
        assertEquals("Knife Skills", shown.get(0));
        assertTrue(shown.contains("Dicing an Onion Without Tears"));
        assertFalse(shown.contains("Five Ways with Summer Tomatoes"));
    }

    @Test
    public void anArticleShowsItsAuthorAndCategoriesAndSharesItsLink() throws Exception {
        // The id picks the article from the stub, and the title is passed alongside it.
        Intent open = new Intent().putExtra("ArticleId", "a1").putExtra("ArticleTitle", "How to Feed a Sourdough Starter");
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        // The author field is filled only once the article has loaded.
        Idle.until("the article", () -> "ben_bakes".contentEquals(((android.widget.TextView) article.findViewById(R.id.tvUser)).getText()));
        List<String> shown = FeedsStub.texts(article.findViewById(android.R.id.content));
        assertTrue(shown.containsAll(List.of("How to Feed a Sourdough Starter", "ben_bakes", "Baking")));

        shadowOf(article).clickMenuItem(R.id.action_toolbar_share);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        // The share text is the article's link, whose last part is the title in lower case with
        // hyphens.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.recipehub.example/article/details/how-to-feed-a-sourdough-starter", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anArticleTurnedSidewaysShowsAgainWithOneGallery() throws Exception {
        Intent open = new Intent().putExtra("ArticleId", "a1").putExtra("ArticleTitle", "How to Feed a Sourdough Starter");
        ActivityController<ArticleActivity> screen = Robolectric.buildActivity(ArticleActivity.class, open).setup();
        Idle.until("the article", () -> "ben_bakes".contentEquals(((TextView) screen.get().findViewById(R.id.tvUser)).getText()));
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does.
        screen.recreate();
        ArticleActivity article = screen.get();
        Idle.until("the article again", () -> "ben_bakes".contentEquals(((TextView) article.findViewById(R.id.tvUser)).getText()));
        // Running pending transactions makes the count below see every fragment the new instance
        // added.
        article.getSupportFragmentManager().executePendingTransactions();
        // Exactly one fragment may sit in the gallery container after recreation.
        assertEquals(1, article.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.article_photos).count());
    }
}
