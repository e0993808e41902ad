package com.mitefen.android.spotlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.editorials.ArticleActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.spotlight.model.api.VideoHomeTile;
import com.mitefen.android.spotlight.view.SpotlightViewFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The spotlight home tab: the stub's feed, the next page at the end of the list, an article tile opening the article. */
@RunWith(RobolectricTestRunner.class)
public class SpotlightTabTest {

    @Rule
    public final StubServer stub = new StubServer("chen_wok");

    @Test
    public void spotlightShowsTheFeedLoadsMoreAndOpensAnArticle() throws Exception {
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        SpotlightViewFragment spotlight = (SpotlightViewFragment) home.getSupportFragmentManager().findFragmentByTag("SpotlightViewFragmentTag");
        Idle.until("the feed", () -> FeedsStub.texts(spotlight.getView()).contains("Five Ways with Summer Tomatoes"));
        // the stub's first page: 20 tiles (articles, reviews, a link, recipes, collections), no ad tiles
        assertEquals(20, spotlight.list.size());

        RecyclerView feed = spotlight.getView().findViewById(R.id.recyclerview_results);
        // the user scrolls to the end of the list
        feed.scrollBy(0, 1_000_000);
        Idle.until("the next page", () -> spotlight.list.size() > 20);
        // the feed runs newest first: page 2 ends with the oldest recipe's video
        Tile last = spotlight.list.get(spotlight.list.size() - 1);
        assertEquals("Stretching pizza dough", ((VideoHomeTile) last).promoTitle);

        feed.scrollToPosition(0);
        Idle.until("the list's start", () -> feed.getChildCount() > 0 && feed.getChildAdapterPosition(feed.getChildAt(0)) == 0);
        feed.getChildAt(0).findViewById(R.id.editorials_item_image).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a2", article.getStringExtra("ArticleId"));
        assertTrue(spotlight.list.stream().noneMatch(t -> t.getAdUnitIdRes() >= 0));
    }
}
