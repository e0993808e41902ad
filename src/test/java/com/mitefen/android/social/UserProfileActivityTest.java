/*
 * Opens UserProfileActivity from an intent against a StubServer rule for ana_cooks, id 101. One
 * test gives no cook id and a null user name and expects the activity to finish at once; the other
 * opens cook 102, waits for the header and the recipe grid to fill, then follows and unfollows
 * through the follow button. JobWork.runAll runs each queued follow job, so follows can check the
 * store's following map right after the click.
 */
package com.mitefen.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.social.personalization.profile.UserProfileRecipesViewFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class UserProfileActivityTest {

    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /**
     * A follower with no entry in the map counts as following nobody; the store is read under its
     * lock because the server thread writes it.
     */
    private boolean follows(int follower, int cook) {
        synchronized (stub.store()) {
            return stub.store().following.getOrDefault(follower, Set.of()).contains(cook);
        }
    }

    @Test
    public void aProfileOpenedWithNeitherACooksIdNorNameJustCloses() throws Exception {
        // The name extra is put with a null value and no UserIdKey is given, so there is no cook
        // to load.
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("UsernameKey", (String) null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCooksProfileOpensWithTheirRecipesAndFollowAndUnfollowReachTheStub() throws Exception {
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("UserIdKey", 102);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        UserProfileRecipesViewFragment profile = (UserProfileRecipesViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.my_profile_profile_recipes_grid_view_fragment_container_view);
        // The follow button turns visible only after the cook's profile has loaded.
        Idle.until("the profile header", () -> profile.followButton.getVisibility() == View.VISIBLE);
        assertEquals("ben_bakes", profile.usernameTextView.getText().toString());
        assertEquals("Follow", profile.followButton.getText().toString());
        Idle.until("the cook's recipes", () -> FeedsStub.texts(profile.getView()).containsAll(List.of("Country Sourdough Bread", "Banana Bread")));
        // Scrolling to the last adapter position makes the grid bind its last recipe; the adapter
        // then holds four items in all.
        profile.recyclerView.scrollToPosition(profile.recyclerView.getAdapter().getItemCount() - 1);
        Idle.until("the cook's last recipe", () -> FeedsStub.texts(profile.getView()).contains("Chocolate Chip Cookies"));
        assertEquals(4, profile.recyclerView.getAdapter().getItemCount());
        profile.recyclerView.scrollToPosition(0);

        profile.followButton.performClick();
        // runAll runs the follow job before the store and the button label are checked.
        JobWork.runAll();
        assertTrue(follows(101, 102));
        assertEquals("Following", profile.followButton.getText().toString());

        profile.followButton.performClick();
        JobWork.runAll();
        assertFalse(follows(101, 102));
        assertEquals("Follow", profile.followButton.getText().toString());
    }
}
