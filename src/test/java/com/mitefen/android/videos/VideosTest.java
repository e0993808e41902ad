/*
 * Drives the home screen's videos tab against the stub server with a user signed in, and the video
 * player screen on its own. The tab tests select the third tab and wait through Idle.until for the
 * stub's titles to show. They then click rows of the tab's RecyclerView and read the intent the
 * home screen started. The player tests build VideoPlayerActivity from such an intent. They wait
 * for the player's source error, since nothing serves the stream, before checking its state.
 */
package com.mitefen.android.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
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

/** The videos tab: the promoted video above the list of videos, each opening its recipe; the promo's player opens full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideosTest {

    @Rule
    public final StubServer stub = new StubServer("chen_wok");

    @Test
    public void videosTabShowsThePromoAboveTheListAndOpensAVideosRecipe() throws Exception {
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("VideosViewFragmentTag");
        // Either of the two texts counts as the list having arrived; the promo's text is then
        // awaited on its own.
        Idle.until("the videos", () -> FeedsStub.texts(tab.getView()).contains("Stretching pizza dough")
                || FeedsStub.texts(tab.getView()).contains("Classic Margherita Pizza"));
        Idle.until("the promo", () -> FeedsStub.texts(tab.getView()).contains("Cookies with soft middles"));
        List<String> shown = FeedsStub.texts(tab.getView());
        // the promoted video heads the list, then every video in the list
        assertEquals("Cookies with soft middles", shown.get(0));
        // One of the two titles shows once ahead of the list rows. skip(1) drops that first match,
        // so what remains is the rows' titles in list order.
        assertEquals(List.of("Classic Margherita Pizza", "Chocolate Chip Cookies"),
                shown.stream().filter(s -> s.equals("Classic Margherita Pizza") || s.equals("Chocolate Chip Cookies")).skip(1).toList());

        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_results);
        // Child 0 is the promo row, so child 1 is the first video of the list; clicking its
        // container opens that video's recipe.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        Intent recipe = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName(), recipe.getComponent().getClassName());
        // 0 is getIntExtra's fallback, so a missing id fails rather than matching.
        assertEquals(1001, recipe.getIntExtra("RecipeId", 0));
    }

    @Test
    public void thePlayerScreenTurnedMidVideoGoesOnFromWhereItWas() throws Exception {
        // Opens the player with the promo's media id, starting at position 0, in full-screen-only
        // mode.
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .putExtra("mediaId", "cookie01").putExtra("currentPos", 0L).putExtra("isFullScreenOnly", true);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        PlayerView view = player.get().findViewById(R.id.video_view);
        // Waits until the player has tried the stream; nothing answers there, so the error marks
        // that attempt as done before the seek.
        Idle.until("the player's source error", () -> view.getPlayer().getPlayerError() != null);
        view.getPlayer().seekTo(42_000); // watched up to 0:42

        // recreate() destroys and rebuilds the activity as a configuration change does. The new
        // screen's player must resume at the 42 000 ms the old one was sought to.
        PlayerView turned = player.recreate().get().findViewById(R.id.video_view);
        assertEquals(42_000, turned.getPlayer().getCurrentPosition());
    }

    @Test
    public void promoVideoOpensThePlayerScreenWithoutARealStream() throws Exception {
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("VideosViewFragmentTag");
        Idle.until("the promo", () -> FeedsStub.texts(tab.getView()).contains("Cookies with soft middles"));

        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_results);
        // The promo row's full-screen icon starts the player screen for the promo's media id.
        list.getChildAt(0).findViewById(R.id.exo_fullScreenIcon).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cookie01", open.getStringExtra("mediaId"));

        // the player streams the video's HLS address; nothing answers there: a source error, and the screen stays up
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        // The player is built from the very intent the home screen started, so it gets the same
        // extras.
        PlayerView view = player.findViewById(R.id.video_view);
        Idle.until("the player's source error", () -> view.getPlayer().getPlayerError() != null);
        assertEquals("https://video-cdn.example/video/upload/sp_auto/cookie01.m3u8",
                view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // The source error leaves the activity running rather than finishing it.
        assertFalse(player.isFinishing());
    }
}
