/*
 * Runs FolderDetailActivity on ben_bakes's Weekend Bakes folder against the stub server. setUp
 * syncs the user's recipes into the local database before opening the screen, because the Folder
 * passed in the intent is read from that database. Tests change the folder through the row actions
 * and the refresh dialog, flush job work, and compare the shown titles with the stub's recipe-id
 * lists, including the order that Undo leaves behind.
 */
package com.mitefen.android.myrecipes;

import static com.mitefen.android.myrecipes.MyRecipesActivityTest.selectAndTap;
import static com.mitefen.android.myrecipes.MyRecipesActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.controller.FolderDetailActivity;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.search.FeedsStub;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** One folder's recipes (FolderDetailActivity), ben_bakes's Weekend Bakes as the folders tab opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FolderDetailActivityTest {

    /**
     * A new stub per test instance, signed in as ben_bakes; folders are read back from it as user
     * 102's.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    private FolderDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // The sync has to finish before findInDatabase so that the Weekend Bakes folder is present
        // in the database to put in the intent.
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        Intent open = new Intent().putExtra(FolderDetailActivity.Companion.getFOLDER_KEY(), Folder.findInDatabase("Weekend Bakes"));
        activity = Robolectric.buildActivity(FolderDetailActivity.class, open).setup().get();
        // Runs the job work the screen queued on start, which fetches the folder's recipes.
        JobWork.runAll();
        Idle.until("the folder's recipes", () -> titles().contains("Banana Bread"));
    }

    /**
     * Every card also shows a "Posted by" line, so filtering those out leaves only the recipe
     * titles, in row order.
     */
    private List<String> titles() {
        return FeedsStub.texts(activity.findViewById(R.id.rvFolderSearchResults)).stream()
                .filter(t -> !t.startsWith("Posted by")).collect(Collectors.toList());
    }

    private List<Integer> stubFolder(String name) {
        // refreshDownloadsTheFolderAgain changes the stub's folder by adding to the list this
        // returns.
        return stub.store().folder(102, name).recipeIds;
    }

    /** The snackbar's Undo, held as the user's finger would be while the change runs (the change's own snackbar follows it, once the one before it has left). */
    private View undoButton() throws InterruptedException {
        // The one-element array lets the polling lambda hand the found view back out.
        View[] undo = new View[1];
        Idle.until("the snackbar's Undo", () -> (undo[0] = MyRecipesActivityTest.find(activity.getWindow().getDecorView(), "Undo")) != null);
        return undo[0];
    }

    @Test
    public void recipesMoveOrAreRemovedAndUndoPutsThemBack() throws Exception {
        assertEquals(List.of("Banana Bread", "Country Sourdough Bread"), titles());

        // Banana Bread (1005) moves to Favorites; undo moves it back
        selectAndTap(activity, 0, R.id.moveToFolderItem);
        tap(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FolderSelectionViewFragment"))
                .getDialog().getWindow().getDecorView(), "Favorites");
        // Undo is found before the job runs, so the click below undoes this change and not a later
        // one.
        View undo = undoButton();
        JobWork.runAll();
        Idle.until("the move", () -> !titles().contains("Banana Bread"));
        // The move takes 1005 out of Weekend Bakes and appends it to Favorites after 1001.
        assertEquals(List.of(1004), stubFolder("Weekend Bakes"));
        assertEquals(List.of(1001, 1005), stubFolder("Favorites"));
        undo.performClick();
        JobWork.runAll();
        Idle.until("the move back", () -> titles().contains("Banana Bread"));
        // Undo restores both lists: 1005 goes back after 1004, and Favorites holds only 1001
        // again.
        assertEquals(List.of(1004, 1005), stubFolder("Weekend Bakes"));
        assertEquals(List.of(1001), stubFolder("Favorites"));

        // Country Sourdough Bread (1004) leaves the folder; undo adds it again
        selectAndTap(activity, 1, R.id.removeFromFolderItem);
        undo = undoButton();
        JobWork.runAll();
        Idle.until("the removal", () -> !titles().contains("Country Sourdough Bread"));
        assertEquals(List.of(1005), stubFolder("Weekend Bakes"));
        // the other recipes keep their photos (Classic Margherita Pizza has two)
        assertEquals(2, MiteFenApplication.getINSTANCE().getAppDatabase().imageDao().getImagesByRecipe(1001).size());
        undo.performClick();
        JobWork.runAll();
        Idle.until("the undone removal", () -> titles().contains("Country Sourdough Bread"));
        // Undoing the removal adds 1004 again at the end, so the stored order becomes 1005 then
        // 1004.
        assertEquals(List.of(1005, 1004), stubFolder("Weekend Bakes"));
    }

    @Test
    public void theFolderKeepsItsRecipesWhenTheUserComesBack() throws Exception {
        Folder weekend = Folder.findInDatabase("Weekend Bakes");
        // Stores the folder flagged as not downloaded, so the screen opens on a folder marked that
        // way.
        weekend.isDownloaded = false;
        MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(weekend);
        ActivityController<FolderDetailActivity> screen = Robolectric.buildActivity(FolderDetailActivity.class,
                new Intent().putExtra(FolderDetailActivity.Companion.getFOLDER_KEY(), weekend)).setup();
        activity = screen.get();
        JobWork.runAll();
        Idle.until("the folder's recipes", () -> titles().contains("Banana Bread"));
        List<String> shown = titles();
        // Takes the activity back through stop and restart to resumed, as when the user leaves and
        // returns.
        screen.pause().stop().restart().start().resume();
        JobWork.runAll();
        RecyclerView list = activity.findViewById(R.id.recyclerview_results);
        // The adapter must again hold as many recipes as were shown before the user left.
        Idle.until("the folder's recipes again", () -> list.getAdapter().getItemCount() == shown.size());
        // one recipe leaves the folder; the other stays on the screen
        selectAndTap(activity, 0, R.id.removeFromFolderItem);
        JobWork.runAll();
        Idle.until("the removal", () -> !titles().contains(shown.get(0)));
        // With two recipes and the first one removed, only the second title from before may
        // remain.
        assertEquals(shown.subList(1, 2), titles());
    }

    @Test
    public void refreshDownloadsTheFolderAgain() throws Exception {
        // 1006 is added on the stub only; the local database does not have it until the refresh.
        stubFolder("Weekend Bakes").add(1006);
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        // Running the main looper lets the confirmation dialog show before its positive button is
        // clicked.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobWork.runAll();
        Idle.until("the refreshed folder", () -> titles().contains("Chocolate Chip Cookies"));
        // After the download the new recipe appears between the two existing ones.
        assertEquals(List.of("Banana Bread", "Chocolate Chip Cookies", "Country Sourdough Bread"), titles());
    }
}
