/*
 * Exercises the Activity tab, the fifth tab of HomescreenActivity, against a StubServer rule for
 * ana_cooks, user 101 in its store. Tests seed the store's inbox under its lock, open the tab and
 * use row to wait until the InboxNotificationsAdapter holds a notification starting with a text,
 * scroll it into view and return its row view. Assertions then read texts, drawables, started
 * intents or the store: the unseen badge, follow marks, seen flags written on pause, recovery
 * after a connectivity broadcast, refresh on an inbox push, and where each kind of row leads when
 * tapped.
 */
package com.mitefen.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.notifications.InboxSilentNotification;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipescan.controller.RecipeScanActivity;
import com.mitefen.android.social.inbox.InboxNotificationsAdapter;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class ActivityTabTest {

    /**
     * The store behind the rule is shared with the server thread; tests lock on it when reading or
     * seeding.
     */
    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /**
     * Collects every visible TextView's text depth first, Buttons included as TextView subclasses;
     * a view that is not VISIBLE drops its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void theActivityTabListsTheStubsNotificationsMarksTheCooksIFollowAndTheBadgeCountsUnseenOnesUntilViewed() throws Exception {
        ActivityController<HomescreenActivity> screen = Robolectric.buildActivity(HomescreenActivity.class).setup();
        HomescreenActivity activity = screen.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab index 4 carries a custom view whose count text serves as the badge.
        TextView badge = tabs.getTabAt(4).getCustomView().findViewById(R.id.textCount);
        // The badge turns visible only once the unseen count has arrived; it must then read 3.
        Idle.until("the unseen badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        tabs.getTabAt(4).select();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The view pager follows the selected tab to the same index.
        assertEquals(4, pager.getCurrentItem());
        Idle.until("the notifications", () -> {
            // The fragment, its list or the adapter may not exist yet, and any of these missing
            // counts as not loaded; four items are expected.
            RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag") == null ? null
                    : activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").requireView().findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
        });
        List<String> shown = texts(activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").requireView());
        // Joining the texts lets a failed contains print everything shown as its message.
        String all = String.join("\n", shown);
        assertTrue(all, all.contains("chen_wok rated Tomato Basil Soup."));
        assertTrue(all, all.contains("chen_wok started following you."));
        assertTrue(all, all.contains("New: send photos of a recipe page with RecipeScan."));

        // Runs the queued JobWork jobs; the follow marks on the rows are checked only after them.
        JobWork.runAll();
        Idle.until("the cook I follow marked", () -> followIcon(activity, "chen_wok started") == R.drawable.ic_done_white_24dp);
        // ben_bakes's row must keep another icon, since only chen_wok's row is expected to be
        // marked.
        assertNotEquals(R.drawable.ic_done_white_24dp, followIcon(activity, "ben_bakes started"));

        // Pausing the screen is what marks the notifications seen; the wait checks every inbox
        // entry for user 101 on the stub.
        screen.pause();
        Store store = stub.store();
        Idle.until("the notifications seen on the stub", () -> {
            synchronized (store) {
                return store.inbox.stream().filter(i -> i.userId == 101).allMatch(i -> i.seen);
            }
        });
        screen.resume();
        // On resume the badge must hide with GONE once no unseen notifications remain.
        Idle.until("the badge cleared", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theActivityTabOpenedOfflineFillsOnceTheConnectionComesBack() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network and sending a sticky CONNECTIVITY_ACTION makes the app start
        // offline; a sticky broadcast also reaches receivers registered after it was sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        Idle.until("the Activity tab", () -> activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag") != null
                && activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").isResumed());
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").requireView().findViewById(R.id.recycler_view);
        // Offline, the list has no adapter yet or fewer than the four notifications.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() < 4);

        // Restoring the saved network info and broadcasting again must make the tab load without
        // being reopened.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle.until("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aPushThatTheInboxChangedShowsTheNewestNotificationsAgainAfterOlderOnesWereLoaded() throws Exception {
        Store store = stub.store();
        synchronized (store) {
            // Twenty seen notifications make a list long enough that some are reached only by
            // scrolling.
            for (int i = 1; i <= 20; i++) store.notify(101, "FollowedYou", 102, "ben_bakes waved " + i + ".").seen = true;
        }
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        // Waits for the first-seeded waved row to be in the adapter and in view.
        row(activity, "ben_bakes waved 1.");
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").requireView().findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // The large scroll reaches the end of the list, so the older notifications, such as the
        // follow from ben_bakes, get loaded.
        list.scrollBy(0, 100_000);
        row(activity, "ben_bakes started following you.");

        synchronized (store) {
            store.notify(101, "FollowedYou", 103, "chen_wok waved back.");
        }
        // Consuming the silent inbox push must show the newest notification again even though
        // older pages were loaded.
        new InboxSilentNotification().consume();
        row(activity, "chen_wok waved back.");
    }

    /** The drawable a follower row's follow button shows. */
    private static int followIcon(HomescreenActivity activity, String text) {
        // getCreatedFromResId gives the resource the drawable was made from, so icons compare by
        // resource id.
        ImageButton button = row(activity, text).findViewById(R.id.follow_button);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The Activity tab's row whose notification text starts so, scrolled into view once the list holds it. */
    private static View row(HomescreenActivity activity, String text) {
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag").requireView().findViewById(R.id.recycler_view);
        // A one-element array lets the lambda record the position; the last matching notification
        // wins, and it stays -1 while none matches.
        int[] at = { -1 };
        try {
            Idle.until(text, () -> {
                InboxNotificationsAdapter adapter = (InboxNotificationsAdapter) list.getAdapter();
                for (int i = 0; adapter != null && adapter.list != null && i < adapter.list.size(); i++) {
                    // Adapter positions count the header rows before the notifications, so the
                    // list index is offset by getHeaderCount.
                    if (adapter.list.get(i).actionText.startsWith(text)) at[0] = adapter.getHeaderCount() + i;
                }
                return at[0] >= 0;
            });
        } catch (InterruptedException e) {
            // Rethrown unchecked so row carries no checked exception and followIcon can be called
            // inside an Idle.until condition.
            throw new AssertionError(e);
        }
        // Scrolling and then idling the main looper lays the row out, so
        // findViewHolderForAdapterPosition can return its holder.
        list.scrollToPosition(at[0]);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    @Test
    public void openingANotificationShowsTheRecipeTheQuickReplyTheFollowerOrTheSystemLink() throws Exception {
        Store store = stub.store();
        synchronized (store) {
            // The seeded Recipe notification carries recipe id 1002, which the preview click must
            // pass on as RecipeId.
            store.notify(101, "Recipe", 103, "chen_wok saved Tomato Basil Soup.").recipeId = 1002;
        }
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();

        row(activity, "chen_wok saved Tomato Basil Soup.").findViewById(R.id.notification_preview).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap below is checked
        // against the activity it started.
        Intent recipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(1002, recipe.getIntExtra("RecipeId", 0));

        // Tapping the actor's avatar opens that cook's profile with a UserSnapshot extra.
        row(activity, "chen_wok started following you.").findViewById(R.id.actor_avatar).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("chen_wok", ((UserSnapshot) profile.getParcelableExtra("UserSnapshotKey")).getUserName());

        // The system notification opens RecipeScanActivity.
        row(activity, "New: send photos").performClick();
        assertEquals(RecipeScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The rating row opens the quick reply fragment on this screen rather than starting an
        // activity.
        row(activity, "chen_wok rated Tomato Basil Soup.").performClick();
        Idle.until("the quick reply", () -> activity.getSupportFragmentManager().findFragmentByTag("RecipeReviewQuickReply") != null
                && activity.getSupportFragmentManager().findFragmentByTag("RecipeReviewQuickReply").isResumed());
    }
}
