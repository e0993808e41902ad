/*
 * Robolectric tests of the all-recipes screen, driven against the stub server. setUp syncs the
 * stub's folders into the local database through MyRecipesJobIntentService, opens
 * MyRecipesActivity with "isAll" set, drains the queued job work again and waits until the list
 * shows a known recipe. The helpers find and tap views by their shown text, enter selection mode,
 * and reach the folder picker dialog. Each test then checks the screen and the stub's store, which
 * it can also edit directly. JobWork.runAll or Idle.until sits between an action and its check,
 * because the work runs off the main flow.
 */
package com.mitefen.android.myrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitefen.android.R;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.myrecipes.controller.MyRecipesActivity;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.MyRecipesDatabase;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipeclipper.RecipeClipperActivity;
import com.mitefen.android.recipescan.controller.RecipeScanActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.widgets.LabeledFloatingActionButton;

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

/** All My Recipes (MyRecipesActivity), signed in as ben_bakes (Pro) with his folders downloaded from the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyRecipesActivityTest {

    /**
     * A fresh StubServer rule is built for each test with the account the class doc names. Tests
     * read and change its store() to set up data and to see what the app sent.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    /**
     * Built anew in setUp for each test. selectionModeOutlivesARotation builds its own instance
     * instead.
     */
    private MyRecipesActivity activity;

    @Before
    public void setUp() throws Exception {
        // The sync must be queued and drained before the activity is built, so that the local
        // database already holds the folders when the screen first queries it.
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        activity = Robolectric.buildActivity(MyRecipesActivity.class, new Intent().putExtra("isAll", true)).setup().get();
        // Drains job work queued while the activity was created and resumed.
        JobWork.runAll();
        // The label names what is awaited. The condition is polled until the first saved recipe
        // appears in the list.
        Idle.until("the saved recipes", () -> shown().contains("Banana Bread"));
    }

    /**
     * Returns the texts under the results view in the order FeedsStub.texts yields them. Tests
     * compare whole lists, so the "Posted by" lines and the order both count.
     */
    private List<String> shown() {
        return FeedsStub.texts(activity.findViewById(R.id.rvFolderSearchResults));
    }

    /** Clicks the nearest clickable view around the shown text, as a tap on it would. */
    static void tap(View root, String text) {
        // Takes the first match, found depth-first. It fails loudly rather than returning quietly
        // when no visible view shows the text.
        View v = find(root, text);
        if (v == null) throw new AssertionError("No \"" + text + "\" shown");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View view, String text) {
        // An INVISIBLE or GONE view is skipped along with its whole subtree, so text in a closed
        // panel or hidden dialog part never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so a styled or spanned CharSequence still matches
        // plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first hit wins. For example, if two
            // rows both read "Breads", the earlier child is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void allMyRecipesTogglesGridAndListAndOpensARecipe() throws Exception {
        // Each recipe contributes two texts, its title and then its "Posted by" line, so three
        // recipes give six entries.
        assertEquals(List.of("Banana Bread", "Posted by ben_bakes", "Classic Margherita Pizza", "Posted by ana_cooks",
                "Country Sourdough Bread", "Posted by ben_bakes"), shown());
        RecyclerView list = activity.findViewById(R.id.recyclerview_results);
        // The screen opens as a staggered grid.
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The change-view menu item swaps the layout manager. Idling the main looper applies
        // anything the switch posted before the check.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_change_view));
        ShadowLooper.idleMainLooper();
        assertFalse(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        tap(list, "Classic Margherita Pizza");
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void filterDrawerNarrowsTheList() throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuFilter));
        // Drains any job work the filter menu queued before the drawer is awaited.
        JobWork.runAll();
        // The drawer slides open as frames are drawn (computeScroll); Robolectric draws none
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Each poll steps the drawer's slide by one call, until the END drawer reports itself
        // open.
        Idle.until("the open drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
        View filters = activity.findViewById(R.id.filterDrawer);
        // Filters toggle on each tap. Selecting Breads leaves only the two breads.
        tap(filters, "Breads");
        // The wait targets the one recipe the new filter drops, because the list updates
        // asynchronously.
        Idle.until("the breads", () -> !shown().contains("Classic Margherita Pizza"));
        assertEquals(List.of("Banana Bread", "Posted by ben_bakes", "Country Sourdough Bread", "Posted by ben_bakes"), shown());

        // Breads is tapped again to clear it before Favorites is chosen, so that only one filter
        // is active for each check.
        tap(filters, "Breads");
        tap(filters, "Favorites");
        Idle.until("the favorites", () -> !shown().contains("Banana Bread"));
        assertEquals(List.of("Classic Margherita Pizza", "Posted by ana_cooks"), shown());
        tap(filters, "Favorites");
        // The Weekend Bakes folder happens to hold the same two breads that the Breads filter
        // kept.
        tap(filters, "Weekend Bakes");
        Idle.until("the weekend bakes", () -> !shown().contains("Classic Margherita Pizza"));
        assertEquals(List.of("Banana Bread", "Posted by ben_bakes", "Country Sourdough Bread", "Posted by ben_bakes"), shown());
    }

    /** Selects the recipe at the list position (menu Select, then its check circle), then taps an action of the bar. */
    static void selectAndTap(Activity screen, int position, int action) {
        // menuSelect enters selection mode. Idling lets the mode and its check circles appear
        // before the item is touched.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menuSelect));
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recyclerview_results);
        // findViewHolderForAdapterPosition gives null for a row that has no bound holder, so the
        // position must be laid out on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_selected_indicator).performClick();
        // The action is looked up on the activity, because the selection bar lives there and not
        // in the row.
        screen.findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View folderSheet() {
        // The picker is a DialogFragment whose window is outside the activity's view tree. Its
        // decor view is returned so tap and findViewById can search inside it. This only works
        // while the fragment with that tag is showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FolderSelectionViewFragment"))
                .getDialog().getWindow().getDecorView();
    }

    @Test
    public void selectionModeOutlivesARotation() throws Exception {
        // A separate controller is built here, because recreate() is needed, and setUp's instance
        // is left untouched.
        ActivityController<MyRecipesActivity> screen = Robolectric.buildActivity(MyRecipesActivity.class, new Intent().putExtra("isAll", true)).setup();
        assertTrue(shadowOf(screen.get()).clickMenuItem(R.id.menuSelect));
        // recreate() destroys the activity and builds a new one, as a rotation does. get() then
        // returns the new instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // The action-mode close button exists only while selection mode is active, so finding it
        // proves the mode was restored.
        assertNotNull(screen.get().findViewById(androidx.appcompat.R.id.action_mode_close_button));
    }

    @Test
    public void selectedRecipesGoToAFolderOrANewOneOrAreRemoved() throws Exception {
        // Classic Margherita Pizza (1001) into Weekend Bakes
        selectAndTap(activity, 1, R.id.menuAddToFolder);
        tap(folderSheet(), "Weekend Bakes");
        JobWork.runAll();
        // The picked recipe is appended after the folder's existing ids 1004 and 1005.
        assertEquals(List.of(1004, 1005, 1001), stub.store().folder(102, "Weekend Bakes").recipeIds);

        // Banana Bread (1005) into a new folder
        selectAndTap(activity, 0, R.id.menuAddToFolder);
        // The sheet's text field is used to name a new folder. IME_ACTION_DONE submits the name
        // with the selected recipe.
        EditText name = folderSheet().findViewById(R.id.clearable_edit_text);
        name.setText("Loaves");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobWork.runAll();
        assertEquals(List.of(1005), stub.store().folder(102, "Loaves").recipeIds);
        // Closing the action mode ends the first selection, so that the next selectAndTap starts
        // from none.
        activity.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();

        // Remove Classic Margherita Pizza from My Recipes: out of every folder
        selectAndTap(activity, 1, R.id.deleteAction);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the removal job before the list and the store are checked.
        JobWork.runAll();
        Idle.until("the removal", () -> !shown().contains("Classic Margherita Pizza"));
        // Removing a recipe from My Recipes takes it out of each folder: Favorites ends up empty,
        // and Weekend Bakes drops back to 1004 and 1005.
        assertEquals(List.of(), stub.store().folder(102, "Favorites").recipeIds);
        assertEquals(List.of(1004, 1005), stub.store().folder(102, "Weekend Bakes").recipeIds);
    }

    @Test
    public void addRecipeButtonsOpenTheClipperScanAndTypeItInScreens() throws Exception {
        // The main button opens the three labeled add buttons. Each one's inner
        // floatingActionButton carries the click.
        activity.findViewById(R.id.fab).performClick();
        ((LabeledFloatingActionButton) activity.findViewById(R.id.recipeClipperButton)).floatingActionButton.performClick();
        assertEquals(RecipeClipperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((LabeledFloatingActionButton) activity.findViewById(R.id.recipeScanButton)).floatingActionButton.performClick();
        assertEquals(RecipeScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((LabeledFloatingActionButton) activity.findViewById(R.id.typeItInButton)).floatingActionButton.performClick();
        // The type-it-in screen starts only after the main looper runs what the click posted.
        ShadowLooper.idleMainLooper();
        Intent typeItIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), typeItIn.getComponent().getClassName());
        // The web view screen is opened on the server's recipe-posting page.
        assertEquals("http://www.recipes.example/recipe/post", typeItIn.getDataString());
    }

    @Test
    public void refreshDownloadsAgainWithTheProgressPanel() throws Exception {
        // Adding a recipe to a stub folder gives the refresh something new to download.
        stub.store().folder(102, "Weekend Bakes").recipeIds.add(1006);
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the refresh is confirmed in the dialog, the progress panel appears before any job
        // has run.
        ShadowLooper.idleMainLooper();
        TextView progress = activity.findViewById(R.id.tvProgress);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relProgress).getVisibility());
        assertEquals("Downloading offline data", progress.getText().toString());

        // Runs the download work. The list is then awaited until the added recipe shows.
        JobWork.runAll();
        Idle.until("the refreshed list", () -> shown().contains("Chocolate Chip Cookies"));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // one step per saved recipe of the stub's folders: 1 in Favorites, 3 in Weekend Bakes
        assertEquals("Download Finished", progress.getText().toString());
        // Progress equals its maximum, so every step of the download has been counted.
        assertEquals(List.of(4, 4), List.of(bar.getProgress(), bar.getMax()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDone).getVisibility());
        // The "Posted by" lines are filtered out so that only the titles are compared. The
        // expected titles are listed alphabetically.
        assertEquals(List.of("Banana Bread", "Chocolate Chip Cookies", "Classic Margherita Pizza", "Country Sourdough Bread"),
                shown().stream().filter(t -> !t.startsWith("Posted by")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void aFolderGoneFromTheDeviceWhileItsLastPageLoadsEndsTheDownload() throws Exception {
        // the folder leaves the device (removed, or signed out) while its last page of recipes is fetched
        Folder weekendBakes = Folder.findInDatabase("Weekend Bakes");
        // The folder is taken out of the local database first, so the completion call sees it
        // already gone.
        MyRecipesDatabase.removeFolder(weekendBakes);
        // A one-element array lets the background lambda hand its result back, because a captured
        // local must be effectively final.
        boolean[] allDownloaded = new boolean[1];
        JobWork.inBackground("the end of the folder's download", () -> allDownloaded[0] = MyRecipesJobIntentService.onFolderDownloadComplete(weekendBakes));
        // True means the download is treated as finished rather than left waiting on the missing
        // folder.
        assertTrue(allDownloaded[0]);
    }
}
