package com.mitefen.android.myrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.JobWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Folders tab on the home screen, signed in as ben_bakes (Pro) against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTabTest {

    private SignedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new SignedInUser("ben_bakes");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private HomescreenActivity openFoldersTab() throws Exception {
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        FeedsStub.waitFor(() -> true);
        JobWork.runAll();
        return home;
    }

    private static List<String> shown(HomescreenActivity home) {
        return FeedsStub.texts(home.getSupportFragmentManager().findFragmentByTag("MyRecipesViewFragmentTag").getView());
    }

    @Test
    public void foldersTabListsTheUsersFoldersWithCounts() throws Exception {
        HomescreenActivity home = openFoldersTab();
        List<String> shown = shown(home);
        // All my recipes: Favorites (1001) and Weekend Bakes (1004, 1005); then ben's own folder with its count
        assertEquals(List.of("All my recipes", "3 recipes"), shown.subList(0, 2));
        int mine = shown.indexOf("My folders");
        assertEquals(List.of("Weekend Bakes", "2 recipes"), shown.subList(mine + 1, mine + 3));
    }

    @Test
    public void addingAFolderReachesTheStubAndTheTab() throws Exception {
        HomescreenActivity home = openFoldersTab();
        home.setToolbarMode(1002);
        EditText name = home.findViewById(R.id.addFolderNameEditText);
        name.setText("Soups");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobWork.runAll();
        assertNotNull(user.server.store().folder(102, "Soups"));
        assertTrue(shown(home).contains("Soups"));
    }
}
