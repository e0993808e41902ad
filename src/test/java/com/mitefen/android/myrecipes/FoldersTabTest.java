/*
 * Exercises the home screen's Folders tab for ben_bakes against the stub server. openFoldersTab
 * syncs the recipes first, opens the home screen, moves its pager to page 1, and waits for the
 * folders; shown collects every text in the tab's fragment view in order, and the tests slice that
 * list by position. For Edit Folders, the home activity is paused and stopped while a second
 * controller runs the started intent. backToTheTab then delivers RESULT_OK and restarts the home
 * screen, after which the tab reads its folders again. Assertions cover both the stub's folders
 * and the visible text.
 */
package com.mitefen.android.myrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.myrecipes.controller.FolderDetailActivity;
import com.mitefen.android.myrecipes.editfoders.view.view.EditFoldersActivity;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The Folders tab on the home screen, signed in as ben_bakes (Pro) against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTabTest {

    /**
     * A new stub per test instance, signed in as ben_bakes; its folders are read as user 102's.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    /**
     * homeScreen, editScreen and edit are set by editFolders and used by backToTheTab, so
     * editFolders must run first.
     */
    private ActivityController<HomescreenActivity> homeScreen;
    private ActivityController<EditFoldersActivity> editScreen;
    private ShadowActivity.IntentForResult edit;

    private HomescreenActivity openFoldersTab() throws Exception {
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        homeScreen = Robolectric.buildActivity(HomescreenActivity.class).setup();
        HomescreenActivity home = homeScreen.get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Keeps running job work until the folder's name shows in the tab.
        JobWork.runUntil("the folders", () -> shown(home).contains("Weekend Bakes"));
        return home;
    }

    private static List<String> shown(HomescreenActivity home) {
        // Texts of the tab's fragment view in view order; each folder name is followed by its
        // count text.
        return FeedsStub.texts(home.getSupportFragmentManager().findFragmentByTag("MyRecipesViewFragmentTag").getView());
    }

    @Test
    public void foldersTabListsTheUsersFoldersWithCounts() throws Exception {
        HomescreenActivity home = openFoldersTab();
        List<String> shown = shown(home);
        // All my recipes: Favorites (1001) and Weekend Bakes (1004, 1005); then ben's own folder with its count
        assertEquals(List.of("All my recipes", "3 recipes"), shown.subList(0, 2));
        // The custom folders follow the "My folders" heading, each as a name followed by a count.
        int mine = shown.indexOf("My folders");
        assertEquals(List.of("Weekend Bakes", "2 recipes"), shown.subList(mine + 1, mine + 3));
    }

    @Test
    public void addingAFolderReachesTheStubAndTheTab() throws Exception {
        HomescreenActivity home = openFoldersTab();
        // After setToolbarMode(1002) the add-folder field is found on the home screen, and a name
        // is submitted with the IME Done action.
        home.setToolbarMode(1002);
        EditText name = home.findViewById(R.id.addFolderNameEditText);
        name.setText("Soups");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobWork.runAll();
        // The new folder must exist for user 102 in the stub and also appear in the tab.
        assertNotNull(stub.store().folder(102, "Soups"));
        assertTrue(shown(home).contains("Soups"));
    }

    @Test
    public void aRecipeAddedToAFolderShowsInTheTabsCount() throws Exception {
        HomescreenActivity home = openFoldersTab();
        // what the recipe screen's folder sheet does with Chocolate Chip Cookies
        MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(new ArrayList<>(List.of(new RecipeDetail(1006))), "Weekend Bakes");
        JobWork.runAll();
        // The added recipe is appended after the folder's existing ids.
        assertEquals(List.of(1004, 1005, 1006), stub.store().folder(102, "Weekend Bakes").recipeIds);
        Idle.until("Weekend Bakes with 3 recipes", () -> {
            List<String> shown = shown(home);
            // The count text sits right after the folder's name in the shown texts.
            return shown.get(shown.indexOf("Weekend Bakes") + 1).equals("3 recipes");
        });
    }

    /** The tab's Edit menu opens the Edit Folders screen (the home screen goes to the back); it lists the custom folders. */
    private EditFoldersActivity editFolders(HomescreenActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_edit);
        // The intent is kept in edit, since backToTheTab later hands the result back for it.
        edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditFoldersActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Home is stopped before Edit Folders starts, as a real switch of activities would do.
        homeScreen.pause().stop();
        editScreen = Robolectric.buildActivity(EditFoldersActivity.class, edit.intent).setup();
        return editScreen.get();
    }

    /** Back from Edit Folders to the tab, which reads the folders again. */
    private List<String> backToTheTab(HomescreenActivity home) throws Exception {
        // Clicks the toolbar's first child to leave Edit Folders, and then stops that screen.
        editScreen.get().getToolbar().getChildAt(0).performClick();
        editScreen.pause().stop();
        // Delivers RESULT_OK for the edit intent, then restarts the home screen; the job work that
        // follows lets the tab reload before its texts are read.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null);
        homeScreen.restart().resume();
        JobWork.runAll();
        return shown(home);
    }

    @Test
    public void renamingAFolderOnEditFoldersReachesTheStubAndTheTabKeepsItsRecipes() throws Exception {
        HomescreenActivity home = openFoldersTab();
        RecyclerView list = editFolders(home).findViewById(R.id.recyclerView_folders);
        // the reserved folders stand among ben's, empty
        assertEquals(List.of("Added", "0 recipes", "Favorites", "1 recipe", "Try", "0 recipes", "Weekend Bakes", "2 recipes",
                "Made", "0 recipes", "Grocery List", "0 recipes"), FeedsStub.texts(list));
        View row = row(list, "Weekend Bakes");
        // The edit button is clicked before and after the new title is typed; the rename then runs
        // as job work.
        row.findViewById(R.id.btnEdit).performClick();
        ((EditText) row.findViewById(R.id.title)).setText("Bread Days");
        row.findViewById(R.id.btnEdit).performClick();
        JobWork.runAll();
        // The renamed folder keeps recipes 1004 and 1005, and no folder is left under the old
        // name.
        assertEquals(List.of(1004, 1005), stub.store().folder(102, "Bread Days").recipeIds);
        assertNull(stub.store().folder(102, "Weekend Bakes"));

        List<String> tab = backToTheTab(home);
        int mine = tab.indexOf("My folders");
        assertEquals(List.of("Bread Days", "2 recipes"), tab.subList(mine + 1, mine + 3));
        // Tapping the renamed folder starts FolderDetailActivity, which is built from the captured
        // intent.
        MyRecipesActivityTest.tap(home.getSupportFragmentManager().findFragmentByTag("MyRecipesViewFragmentTag").getView(), "Bread Days");
        Intent open = shadowOf(home).getNextStartedActivity();
        FolderDetailActivity folder = Robolectric.buildActivity(FolderDetailActivity.class, open).setup().get();
        JobWork.runAll();
        Idle.until("the folder's recipes", () -> FeedsStub.texts(folder.findViewById(R.id.rvFolderSearchResults)).contains("Banana Bread"));
        // Each recipe row gives its title followed by its byline.
        assertEquals(List.of("Banana Bread", "Posted by ben_bakes", "Country Sourdough Bread", "Posted by ben_bakes"),
                FeedsStub.texts(folder.findViewById(R.id.rvFolderSearchResults)));
    }

    @Test
    public void removingAFolderOnEditFoldersReachesTheStubAndTheTab() throws Exception {
        HomescreenActivity home = openFoldersTab();
        RecyclerView list = editFolders(home).findViewById(R.id.recyclerView_folders);
        row(list, "Weekend Bakes").findViewById(R.id.btnDelete).performClick();
        JobWork.runAll();
        assertNull(stub.store().folder(102, "Weekend Bakes"));
        // After the delete, the reserved folders remain in their order with the custom folder
        // gone.
        assertEquals(List.of("Added", "0 recipes", "Favorites", "1 recipe", "Try", "0 recipes", "Made", "0 recipes", "Grocery List", "0 recipes"),
                FeedsStub.texts(list));
        assertFalse(backToTheTab(home).contains("Weekend Bakes"));
    }

    private static View row(RecyclerView list, String folder) {
        // Only rows currently attached to the RecyclerView are searched, so the folder's row must
        // be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title view is an EditText, and contentEquals compares its text with the folder's
            // name.
            if (folder.contentEquals(((EditText) row.findViewById(R.id.title)).getText())) return row;
        }
        // No attached row with that title fails the test at once.
        throw new AssertionError("No row for " + folder);
    }
}
