package com.mitefen.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubApiServer;

/** The home screen's tabs fill from the server through the activity's dispatch to each tab's view. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenActivityTest {

    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeStub.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Whether the tab whose view fragment has this tag shows the text. */
    private static boolean shows(HomescreenActivity home, String tabTag, String text) {
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag(tabTag);
        return tab != null && tab.getView() != null
                && HomeStub.visibleTexts(tab.getView()).stream().anyMatch(t -> t.contains(text));
    }

    private static void selectAndWait(HomescreenActivity home, int index, String tabTag, String text) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        HomeStub.idleUntil(() -> shows(home, tabTag, text));
        assertTrue(tabTag + " shows " + text, shows(home, tabTag, text));
    }

    @Test
    public void homeTabsShowTheServersContent() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomescreenActivity.class)).setup().get();

        selectAndWait(home, 0, "SpotlightViewFragmentTag", "How to Feed a Sourdough Starter");
        selectAndWait(home, 2, "VideosViewFragmentTag", "Cookies with soft middles");
        selectAndWait(home, 3, "EditorialsViewFragmentTag", "Five Ways with Summer Tomatoes");
        selectAndWait(home, 4, "ActivityViewFragmentTag", "chen_wok started following you.");
    }
}
