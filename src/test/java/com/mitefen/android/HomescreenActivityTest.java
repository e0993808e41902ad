/*
 * Signs in through HomeStub, starts HomescreenActivity, then selects tabs one by one. After each
 * selection it waits until that tab's view fragment, found by tag, shows a text the stub server
 * serves. My Recipes goes last because its content comes from the scheduled offline download,
 * which runs only when JobWork.runAll() is called.
 */
package com.mitefen.android;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's tabs fill from the server (My Recipes through the offline download) through the activity's dispatch to each tab's view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class HomescreenActivityTest {

    /**
     * Serves the sign-in, the tab content and the offline download.
     */
    @Rule
    public final StubServer stub = new StubServer();

    /** Whether the tab whose view fragment has this tag shows the text. */
    private static boolean shows(HomescreenActivity home, String tabTag, String text) {
        // A tab not yet created, or without a view, gives false, so the wait keeps polling.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag(tabTag);
        return tab != null && tab.getView() != null
                && HomeStub.visibleTexts(tab.getView()).stream().anyMatch(t -> t.contains(text));
    }

    private static void selectAndWait(HomescreenActivity home, int index, String tabTag, String text) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        // Selecting only starts loading; the tab's text arrives later.
        Idle.until(tabTag + " showing " + text, () -> shows(home, tabTag, text));
    }

    @Test
    public void homeTabsShowTheServersContent() throws Exception {
        // Signing in before the activity starts means the tabs load as this user.
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomescreenActivity.class)).setup().get();

        selectAndWait(home, 0, "SpotlightViewFragmentTag", "How to Feed a Sourdough Starter");
        selectAndWait(home, 2, "VideosViewFragmentTag", "Cookies with soft middles");
        selectAndWait(home, 3, "EditorialsViewFragmentTag", "Five Ways with Summer Tomatoes");
        selectAndWait(home, 4, "ActivityViewFragmentTag", "chen_wok started following you.");

        JobWork.runAll();                                   // the offline download the home screen starts
        // Checked only after the download has run.
        selectAndWait(home, 1, "MyRecipesViewFragmentTag", "Try");
    }
}
