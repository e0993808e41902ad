/*
 * Each test runs against the StubServer rule. setUp signs in ana_cooks and adds her Weeknight
 * folder to the stub's store. The test then builds the activity, waits with Idle.until for each
 * asynchronous result, and checks both the screen and the ids the stub stored. The helpers read
 * folder rows as "name count" strings, scroll to and tap rows by name, and find added fragments by
 * class. Some tests recreate the activity while a dialog is open. Others hold the store's monitor
 * so a request stays unanswered across a pause, stop or cancel.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.dialogs.FolderCreate;
import com.mitefen.android.dialogs.FolderRename;
import com.mitefen.android.dialogs.ShowFoldersDialogFragment;
import com.mitefen.android.fragments.FolderResultListFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.utilities.Dialogs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The older folders screen, FoldersActivity, started by intent for ana_cooks against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FoldersActivityTest {

    /** ana's folders as the list shows them: the stub's order, her stored Favorites and Try, the reserved ones every user holds, then hers. */
    private static final List<String> ANAS_FOLDERS =
            List.of("Favorites 2", "Try 1", "Added 0", "Made 0", "Grocery List 0", "Weeknight 1");

    /**
     * JUnit makes a new test instance for each method, so this rule field, and the store setUp
     * changes, is created anew for each test.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @Before
    public void setUp() {
        // This runs before any activity is built, so the screen's first requests already go out
        // for ana_cooks.
        stub.signInOlder("ana_cooks");
        // one folder of her own, holding her Greek Salad
        Store.Folder weeknight = new Store.Folder();
        weeknight.id = "f-101-9";
        // 101 must match the user id stubFolder looks folders up by, or every stored-id assertion
        // reads null.
        weeknight.userId = 101;
        weeknight.name = "Weeknight";
        // 1007 is the recipe the tests read back as Greek Salad, which is why Weeknight shows with
        // count 1.
        weeknight.recipeIds.add(1007);
        // Added after the folders the stub already holds, which is why "Weeknight 1" is the last
        // entry of ANAS_FOLDERS.
        stub.store().folders.add(weeknight);
    }

    /**
     * Runs the full create, start and resume setup, then blocks until rows exist, so callers never
     * see the empty first frame.
     */
    private static FoldersActivity start() throws Exception {
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup().get();
        Idle.until("the folders", () -> !shownFolders(folders).isEmpty());
        return folders;
    }

    private static ListView folderList(FoldersActivity folders) {
        return folders.findViewById(R.id.folder_list);
    }

    /** "name count" of each folder row. */
    private static List<String> shownFolders(FoldersActivity folders) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = folderList(folders).getAdapter();
        // The adapter is null until the first load sets one, and that gives an empty list; start
        // keeps waiting on exactly that.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FolderProperty f = (FolderProperty) adapter.getItem(i);
            // For example, Weeknight with one recipe gives "Weeknight 1", the form ANAS_FOLDERS
            // and the assertions use.
            out.add(f.Name + " " + f.Count);
        }
        return out;
    }

    /**
     * Returns null when user 101 has no folder of that name, as after a rename or delete. It
     * returns an empty list when the folder exists with no recipes.
     */
    private List<Integer> stubFolder(String name) {
        Store.Folder f = stub.store().folder(101, name);
        return f == null ? null : f.recipeIds;
    }

    private static <T extends Fragment> T shown(FoldersActivity folders, Class<T> type) {
        for (Fragment f : folders.getSupportFragmentManager().getFragments()) {
            // The isAdded check lets a wait end on a dialog being dismissed, because this then
            // returns null.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /** Taps the folder's row; its recipes open over the list. */
    private static FolderResultListFragment open(FoldersActivity folders, String name) throws Exception {
        tapRow(folderList(folders), name);
        // Looked up right after the tap, without waiting, so this relies on the row click adding
        // the fragment at once. A null here would make titles throw inside the wait.
        FolderResultListFragment recipes = shown(folders, FolderResultListFragment.class);
        Idle.until("the folder's recipes", () -> !titles(recipes).isEmpty());
        return recipes;
    }

    private static List<String> titles(FolderResultListFragment recipes) {
        List<String> out = new ArrayList<>();
        GridView grid = recipes.getGridView();
        // Before the folder's recipes load, the grid or its adapter can be missing; both give an
        // empty list, which open keeps waiting on.
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not Recipe are skipped, so only recipe titles are compared.
            if (adapter.getItem(i) instanceof Recipe) out.add(((Recipe) adapter.getItem(i)).Title);
        }
        return out;
    }

    /** The add-to-folder dialog's list, once it offers every folder. */
    private static ListView choices(ShowFoldersDialogFragment dialog) throws Exception {
        // The dialog reuses the folder_list id in its own view, so the lookup goes through the
        // dialog's view and not the activity.
        ListView choices = dialog.getView().findViewById(R.id.folder_list);
        // Waits for all six rows, not just a non-empty adapter, so a test cannot tap into a
        // partial list.
        Idle.until("the folders to choose from",
                () -> choices.getAdapter() != null && choices.getAdapter().getCount() == ANAS_FOLDERS.size());
        return choices;
    }

    /** Scrolls to the row showing the folder's name (folders_list_item, in the folder list and the add-to-folder dialog) and taps it. */
    private static void tapRow(ListView list, String name) throws Exception {
        // The loop does not stop at the first match, so with duplicate names the last matching
        // position is the one selected.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (name.equals(((FolderProperty) list.getAdapter().getItem(p)).Name)) list.setSelection(p);
        }
        // setSelection takes effect only after the next layout, so the wait is for a laid-out
        // child actually showing the name.
        Idle.until("a row for " + name, () -> rowIndex(list, name) >= 0);
        int i = rowIndex(list, name);
        // rowIndex counts visible children, so the first visible position is added to get the
        // adapter position. For example, child 2 with the list scrolled to 3 is position 5.
        int position = list.getFirstVisiblePosition() + i;
        // Passes the item click listener the same view, position and id a real tap would.
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
    }

    private static int rowIndex(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the bound folder_name text, so only rows already laid out on screen are
            // found; -1 means none of them is.
            TextView shown = list.getChildAt(i).findViewById(R.id.folder_name);
            if (shown != null && name.equals(shown.getText().toString())) return i;
        }
        return -1;
    }

    /** Types a name into the open create or rename dialog and confirms it. */
    private static void typeAndConfirm(DialogFragment dialog, String name) {
        ((EditText) dialog.getView().findViewById(R.id.folder_rename)).setText(name);
        // The create and rename dialogs share the folder_rename field and the
        // folder_rename_button, which is why one helper serves both.
        dialog.getView().findViewById(R.id.folder_rename_button).performClick();
    }

    @Test
    public void aFolderIsCreated() throws Exception {
        FoldersActivity folders = start();
        assertEquals(ANAS_FOLDERS, shownFolders(folders));

        shadowOf(folders).clickMenuItem(R.id.menu_add_folder);
        Idle.until("the new folder dialog", () -> shown(folders, FolderCreate.class) != null);
        typeAndConfirm(shown(folders, FolderCreate.class), "Soups");

        // A new folder is listed with count 0.
        Idle.until("the new folder in the list", () -> shownFolders(folders).contains("Soups 0"));
        // An empty list, not null, shows the stub stored the folder, with no recipe ids.
        assertEquals(List.of(), stubFolder("Soups"));
        assertEquals("Folder Created! Soups", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderCreatedFromADialogRebuiltWithTheScreenShowsInTheList() throws Exception {
        ActivityController<FoldersActivity> controller = Robolectric.buildActivity(FoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup();
        Idle.until("the folders", () -> !shownFolders(controller.get()).isEmpty());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_add_folder);
        Idle.until("the new folder dialog", () -> shown(controller.get(), FolderCreate.class) != null);

        // the device turned while the dialog shows
        FoldersActivity turned = controller.recreate().get();
        // Waits for the view as well as the fragment, because typeAndConfirm reads getView() and a
        // restored fragment can be found before its view exists.
        Idle.until("the new folder dialog rebuilt", () -> shown(turned, FolderCreate.class) != null
                && shown(turned, FolderCreate.class).getView() != null);
        // The new folder can only appear if the rebuilt dialog's confirm still reaches the new
        // activity's list.
        typeAndConfirm(shown(turned, FolderCreate.class), "Soups");

        Idle.until("the new folder in the list", () -> shownFolders(turned).contains("Soups 0"));
        assertEquals(List.of(), stubFolder("Soups"));
    }

    @Test
    public void theFoldersLoadWhenTheScreenIsPausedWhileLoading() throws Exception {
        ActivityController<FoldersActivity> controller;
        // paused (screen off) while the user's profile is still unanswered (the stub answers once
        // its store is free), then back
        synchronized (stub.store()) {
            // While this thread holds the store's monitor the stub cannot answer, so setup and
            // pause both finish with the profile request still open.
            controller = Robolectric.buildActivity(FoldersActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup().pause();
        }
        // The lock is released by now, so the held answers arrive while the screen is resuming;
        // the list must still fill with all six folders.
        controller.resume();
        Idle.until("the folders", () -> !shownFolders(controller.get()).isEmpty());
        assertEquals(ANAS_FOLDERS, shownFolders(controller.get()));
    }

    @Test
    public void aFolderIsFilledFromTheAddToFolderDialog() throws Exception {
        FoldersActivity folders = start();
        // what the recipe screen's folder button opens, for ana's Tomato Basil Soup
        Dialogs.showDialogFragment(folders, new ShowFoldersDialogFragment(1002));
        Idle.until("the add-to-folder dialog", () -> shown(folders, ShowFoldersDialogFragment.class) != null);
        ShowFoldersDialogFragment dialog = shown(folders, ShowFoldersDialogFragment.class);
        // Tapping the row selects Weeknight, and the add button below acts on that selection.
        tapRow(choices(dialog), "Weeknight");
        dialog.getView().findViewById(R.id.button_add_recipe).performClick();

        // Waits on the stub's stored ids, not the screen, so the add request itself is checked.
        Idle.until("the recipe in the stub's folder", () -> stubFolder("Weeknight").contains(1002));
        // The toast is read only after the dialog has closed on the answer.
        Idle.until("the dialog closed on the answer", () -> !dialog.isAdded());
        assertEquals("Recipe added Successfully!", ShadowToast.getTextOfLatestToast());
        // The stub stores [1007, 1002], as the rebuilt-dialog test asserts, while the folder lists
        // Tomato Basil Soup (1002) first. So the shown order is the reverse of the stored one.
        assertEquals(List.of("Tomato Basil Soup", "Greek Salad"), titles(open(folders, "Weeknight")));
    }

    @Test
    public void aFolderIsFilledFromAnAddToFolderDialogRebuiltWithTheScreen() throws Exception {
        ActivityController<FoldersActivity> controller = Robolectric.buildActivity(FoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup();
        Idle.until("the folders", () -> !shownFolders(controller.get()).isEmpty());
        Dialogs.showDialogFragment(controller.get(), new ShowFoldersDialogFragment(1002));
        Idle.until("the add-to-folder dialog", () -> shown(controller.get(), ShowFoldersDialogFragment.class) != null);

        // the device turned while the dialog shows
        FoldersActivity turned = controller.recreate().get();
        Idle.until("the add-to-folder dialog rebuilt", () -> shown(turned, ShowFoldersDialogFragment.class) != null
                && shown(turned, ShowFoldersDialogFragment.class).getView() != null);
        // Taken from the recreated activity, since the instance seen before recreate is not the
        // one now attached.
        ShowFoldersDialogFragment dialog = shown(turned, ShowFoldersDialogFragment.class);
        tapRow(choices(dialog), "Weeknight");
        dialog.getView().findViewById(R.id.button_add_recipe).performClick();

        Idle.until("the dialog closed on the answer", () -> !dialog.isAdded());
        assertEquals("Recipe added Successfully!", ShadowToast.getTextOfLatestToast());
        // The added id is appended after 1007 in the stub's folder.
        assertEquals(List.of(1007, 1002), stubFolder("Weeknight"));
    }

    @Test
    public void anAddToFolderDialogLeftWhileItsFoldersLoadShowsThemOnReturn() throws Exception {
        ActivityController<FoldersActivity> controller = Robolectric.buildActivity(FoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup();
        Idle.until("the folders", () -> !shownFolders(controller.get()).isEmpty());
        // While the lock is held, the dialog's folder request stays unanswered through the whole
        // stop and restart.
        synchronized (stub.store()) { // the dialog's folder list has not answered yet
            Dialogs.showDialogFragment(controller.get(), new ShowFoldersDialogFragment(1002));
            // Idling here lets the dialog attach and send its request before the lifecycle steps
            // run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the user steps away and comes back
            controller.pause().stop().restart().start().resume();
        }
        // The wait inside choices is the check here: after the return, the dialog must reach all
        // six folders.
        choices(shown(controller.get(), ShowFoldersDialogFragment.class));
    }

    @Test
    public void anAddToFolderDialogCancelledBeforeTheAnswerLeavesTheScreenWorking() throws Exception {
        FoldersActivity folders = start();
        Dialogs.showDialogFragment(folders, new ShowFoldersDialogFragment(1002));
        Idle.until("the add-to-folder dialog", () -> shown(folders, ShowFoldersDialogFragment.class) != null);
        ShowFoldersDialogFragment dialog = shown(folders, ShowFoldersDialogFragment.class);
        tapRow(choices(dialog), "Weeknight");
        // Add and cancel both run while the stub is held, so the add's answer arrives after the
        // dialog is gone.
        synchronized (stub.store()) { // the add has not answered yet
            dialog.getView().findViewById(R.id.button_add_recipe).performClick();
            dialog.getView().findViewById(R.id.button_cancel).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // opened again, the dialog loads its folders after the add has answered
        Dialogs.showDialogFragment(folders, new ShowFoldersDialogFragment(1002));
        // Comparing with the old instance makes the wait end only on a newly shown dialog, not on
        // the cancelled one.
        Idle.until("the add-to-folder dialog again", () -> shown(folders, ShowFoldersDialogFragment.class) != null
                && shown(folders, ShowFoldersDialogFragment.class) != dialog);
        // The new dialog must still load all six folders after the late answer reached a closed
        // dialog.
        choices(shown(folders, ShowFoldersDialogFragment.class));
    }

    @Test
    public void anOpenFolderIsRenamed() throws Exception {
        FoldersActivity folders = start();
        // Weeknight starts with Greek Salad alone.
        assertEquals(List.of("Greek Salad"), titles(open(folders, "Weeknight")));

        // The rename acts on the open folder, which is why it is opened first.
        shadowOf(folders).clickMenuItem(R.id.menu_rename_folder);
        Idle.until("the rename dialog", () -> shown(folders, FolderRename.class) != null);
        typeAndConfirm(shown(folders, FolderRename.class), "Weeknights");

        // "Weeknights 1" keeps the count, so the rename did not drop the recipe.
        Idle.until("the renamed folder in the list", () -> shownFolders(folders).contains("Weeknights 1"));
        assertEquals(List.of(1007), stubFolder("Weeknights"));
        // Null for the old name shows the stub renamed the folder in place rather than adding a
        // second one.
        assertEquals(null, stubFolder("Weeknight"));
    }

    @Test
    public void aFolderIsRenamedFromADialogRebuiltWithTheScreen() throws Exception {
        ActivityController<FoldersActivity> controller = Robolectric.buildActivity(FoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)).setup();
        Idle.until("the folders", () -> !shownFolders(controller.get()).isEmpty());
        // Opened before the rename, so after recreate the rename still has an open folder to act
        // on.
        open(controller.get(), "Weeknight");
        shadowOf(controller.get()).clickMenuItem(R.id.menu_rename_folder);
        Idle.until("the rename dialog", () -> shown(controller.get(), FolderRename.class) != null);

        // the device turned while the dialog shows
        FoldersActivity turned = controller.recreate().get();
        Idle.until("the rename dialog rebuilt", () -> shown(turned, FolderRename.class) != null
                && shown(turned, FolderRename.class).getView() != null);
        typeAndConfirm(shown(turned, FolderRename.class), "Weeknights");

        Idle.until("the renamed folder in the list", () -> shownFolders(turned).contains("Weeknights 1"));
        assertEquals(List.of(1007), stubFolder("Weeknights"));
        assertEquals(null, stubFolder("Weeknight"));
    }

    @Test
    public void anEmptiedFolderClosesUnderItsNotice() throws Exception {
        FoldersActivity folders = start();
        FolderResultListFragment recipes = open(folders, "Weeknight");

        // After the remove item is chosen, tapping grid position 0, Greek Salad and the only
        // recipe, removes it from the folder.
        shadowOf(folders).clickMenuItem(R.id.menu_remove_recipe);
        shadowOf(recipes.getGridView()).performItemClick(0);
        Idle.until("the stub's folder emptied", () -> stubFolder("Weeknight").isEmpty());
        // The count drops from 1 to 0 on the screen as well as in the stub.
        Idle.until("the folder's count", () -> shownFolders(folders).contains("Weeknight 0"));
        assertEquals("Removed Greek Salad Successfully!", ShadowToast.getTextOfLatestToast());
        // the emptied folder's reload finds no recipes: the notice shows and the folder closes
        Idle.until("the empty folder notice", () -> shown(folders, BODialogFragment.class) != null);
        BODialogFragment notice = shown(folders, BODialogFragment.class);
        assertEquals("There are no recipes in this folder yet.",
                ((TextView) notice.getView().findViewById(R.id.textMessage)).getText().toString());
        // isShown is false once the holder or any ancestor is hidden, so this waits for the
        // folder's pane to close.
        Idle.until("the folder closed", () -> !folders.findViewById(R.id.folders_fragment_holder).isShown());
        assertEquals(null, shown(folders, FolderResultListFragment.class));
    }

    @Test
    public void anOpenFolderIsDeleted() throws Exception {
        FoldersActivity folders = start();
        open(folders, "Weeknight");

        shadowOf(folders).clickMenuItem(R.id.menu_delete_folder);
        Idle.until("the delete confirmation", () -> shown(folders, BODialogFragment.class) != null);
        // The positive button of the BODialogFragment confirms the delete.
        shown(folders, BODialogFragment.class).getView().findViewById(R.id.buttonPositive).performClick();

        Idle.until("the folder gone from the list", () -> !shownFolders(folders).contains("Weeknight 1"));
        assertEquals(null, stubFolder("Weeknight"));
        // Checked without waiting: the pane must already be closed once the list has dropped the
        // folder.
        assertFalse(folders.findViewById(R.id.folders_fragment_holder).isShown());
        // subList(0, 5) is ANAS_FOLDERS without its last entry, "Weeknight 1", so the other five
        // keep their order and counts.
        assertEquals(ANAS_FOLDERS.subList(0, 5), shownFolders(folders));
    }

    @Test
    public void aFolderNameAlreadyTakenIsRefusedWithTheServersMessage() throws Exception {
        FoldersActivity folders = start();
        shadowOf(folders).clickMenuItem(R.id.menu_add_folder);
        Idle.until("the new folder dialog", () -> shown(folders, FolderCreate.class) != null);
        // ana already has a folder named Weeknight, so the stub refuses this name.
        typeAndConfirm(shown(folders, FolderCreate.class), "Weeknight");

        // The dialog closes even when the name is refused.
        Idle.until("the dialog closed", () -> shown(folders, FolderCreate.class) == null);
        // The toast carries the server's message text.
        assertEquals("A folder named Weeknight already exists.", ShadowToast.getTextOfLatestToast());
        // The list is unchanged, still six folders with the same counts.
        assertEquals(ANAS_FOLDERS, shownFolders(folders));
    }

    @Test
    public void addingToNoChosenFolderAsksForOne() throws Exception {
        FoldersActivity folders = start();
        Dialogs.showDialogFragment(folders, new ShowFoldersDialogFragment(1002));
        Idle.until("the add-to-folder dialog", () -> shown(folders, ShowFoldersDialogFragment.class) != null);
        ShowFoldersDialogFragment dialog = shown(folders, ShowFoldersDialogFragment.class);
        // Waits for the choices to load but taps no row, so no folder is selected.
        choices(dialog);
        dialog.getView().findViewById(R.id.button_add_recipe).performClick();
        // No answer is expected, so the test waits a fixed second before checking that nothing
        // changed.
        long later = System.currentTimeMillis() + 1000;
        Idle.until("a second for any request to be answered", () -> System.currentTimeMillis() > later);

        assertEquals("Please choose a folder", ShadowToast.getTextOfLatestToast());
        // The dialog stays open so a folder can still be chosen.
        assertTrue(dialog.isAdded());
        // Weeknight still holds only 1007, so recipe 1002 was not added.
        assertEquals(List.of(1007), stubFolder("Weeknight"));
    }
}
