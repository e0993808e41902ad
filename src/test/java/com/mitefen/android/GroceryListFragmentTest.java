/*
 * Robolectric tests that start SearchResults with the grocery list action and wait until its
 * GroceryListFragment shows the items the stub server holds for the signed-in user. They then
 * drive the list through the options menu, its dialogs and taps on its rows. The helpers turn the
 * expandable list into "Header: quantity name" strings, or read the stub's store back, and compare
 * the result with fixed lists. Every test calls open() first, which sets controller and home.
 * After controller.recreate() the tests must reassign home and call list() again, because the
 * activity and fragment are new instances.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.dialogs.GroceryAddItem;
import com.mitefen.android.dialogs.GroceryListAddRecipeIngredients;
import com.mitefen.android.fragments.GroceryListFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.utilities.Intents;

import org.junit.After;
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
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.Store;

/**
 * The older grocery list (GroceryListFragment in SearchResults, opened by the GROCERY_LIST intent)
 * for ana_cooks against the stub server, which holds her milk and ripe tomatoes (checked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroceryListFragmentTest {

    /**
     * The stub server the app talks to during each test; stubItems reads its store back to check
     * what was synced.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @Before
    public void setUp() {
        // Runs before each test, so the list that open() waits for already holds her milk and
        // tomatoes.
        stub.signInOlder("ana_cooks");
    }

    /**
     * controller stays null when a test fails before open(), so the null check keeps teardown from
     * throwing over the real failure.
     */
    @After
    public void tearDown() {
        // pausing ends the list's ad rotation timer
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Set only by open(); tests that recreate the activity replace home with the new instance so
     * menu() and dialog() see it.
     */
    private ActivityController<SearchResults> controller;
    private SearchResults home;

    /** SearchResults started by the grocery list intent, once the list shows ana's stored items. */
    private GroceryListFragment open() throws Exception {
        // The GROCERY_LIST action is what makes SearchResults put the grocery list into its
        // content container.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResults.class).setAction(Intents.GROCERY_LIST);
        // setup() takes the activity through create, start, resume and visible, so fragments can
        // attach and lay out.
        controller = Robolectric.buildActivity(SearchResults.class, intent).setup();
        home = controller.get();
        // The fragment and its view arrive after setup returns, so this polls until both exist.
        Idle.until("the grocery list", () -> list() != null && list().getView() != null);
        GroceryListFragment list = list();
        // The adapter fills only once the stored items load, so the test waits for the milk row
        // before going on.
        Idle.until("ana's items", () -> shown(list).contains("Dairy: 1 gallon milk"));
        return list;
    }

    private GroceryListFragment list() {
        // Any other fragment, or none, gives null, which the waits read as "not ready yet".
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.search_results_content);
        return f instanceof GroceryListFragment ? (GroceryListFragment) f : null;
    }

    private static ExpandableListView listView(GroceryListFragment list) {
        return list.getView().findViewById(R.id.grocery_list_expandable_items);
    }

    /** "Header: quantity name" of each item shown, "(checked)" after a checked one. */
    private static List<String> shown(GroceryListFragment list) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        // A null adapter counts as an empty list, so shown can be polled before the adapter is
        // set.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                MyGroceryListItem item = (MyGroceryListItem) adapter.getChild(g, c);
                // trim drops the leading space when DisplayQuantity is empty; milk gives "Dairy: "
                // + "1 gallon milk". IsChecked is an int and only 1 adds the checked mark.
                out.add(adapter.getGroup(g) + ": " + (item.DisplayQuantity + " " + item.Name).trim() + (item.IsChecked == 1 ? " (checked)" : ""));
            }
        }
        return out;
    }

    /** Picks an item of SearchResults' options menu, as a tap on it does; the item must be shown. */
    private void menu(int id) {
        // Builds a fresh menu each call, so the activity's create and prepare steps decide the
        // item's current visibility.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        // A true result means SearchResults handled the selection itself.
        assertTrue(home.onOptionsItemSelected(menu.findItem(id)));
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // A dismissed dialog is no longer added, so null from here means the dialog has closed.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    private void addItem(GroceryListFragment list, String name, String quantity, String department) throws Exception {
        menu(R.id.action_grocery_add);
        Idle.until("the add item dialog", () -> dialog(GroceryAddItem.class) != null);
        // The dialog's own view is where the form fields live; the fields are filled before the
        // submit tap reads them.
        View form = dialog(GroceryAddItem.class).getView();
        ((EditText) form.findViewById(R.id.item_edit)).setText(name);
        ((EditText) form.findViewById(R.id.item_quantity_edit)).setText(quantity);
        ((EditText) form.findViewById(R.id.item_department_edit)).setText(department);
        // The dialog closes only on a valid entry, and the wait below depends on that;
        // anItemWithoutANameIsNotAdded shows it stays open otherwise.
        form.findViewById(R.id.add_item).performClick();
        Idle.until("the dialog closed", () -> dialog(GroceryAddItem.class) == null);
    }

    private List<String> stubItems() {
        List<String> out = new ArrayList<>();
        for (Store.GroceryItem g : stub.store().groceryItems) {
            // 101 is the id of ana_cooks's items in the stub store; other users' rows are skipped.
            if (g.userId == 101) out.add(g.name + (g.isChecked ? " (checked)" : ""));
        }
        // Natural order, so the comparison does not depend on the store's order.
        out.sort(null);
        return out;
    }

    /** The group titles shown, in order. */
    private static List<String> groups(GroceryListFragment list) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        // Unlike shown, this needs the adapter set; callers use it only after shown has seen
        // items.
        for (int g = 0; g < adapter.getGroupCount(); g++) out.add((String) adapter.getGroup(g));
        return out;
    }

    @Test
    public void twoItemsAreAddedAndOneChecked() throws Exception {
        GroceryListFragment list = open();
        AtomicBoolean stored = new AtomicBoolean();
        // Flipped by the fragment's adapter once a sync answer is written to the device's list.
        list.db_adapter.addOnGroceryListUpdateListener(() -> stored.set(true));
        addItem(list, "eggs", "12", "dairy");
        // the eggs' sync answer is stored before the next item: stored later, it drops an item added meanwhile
        Idle.until("the eggs' sync answer stored", stored::get);
        addItem(list, "basil", "1 bunch", "");
        // Four rows: the two stored items plus eggs and basil.
        Idle.until("both new items", () -> shown(list).size() == 4);
        // The lowercase "dairy" lands in the existing Dairy group, and the empty department lands
        // in Other.
        assertEquals(List.of("Dairy: 12 eggs", "Dairy: 1 gallon milk", "Other: 1 bunch basil", "Produce: 3 lb ripe tomatoes (checked)"),
                shown(list));

        // a tap on the eggs' row checks them, on the screen and in the device's list
        ExpandableListView view = listView(list);
        MyGroceryListItem eggs = null;
        // Only rows currently laid out are children of the view; the tall screen qualifier on the
        // class leaves room for every row.
        for (int i = 0; i < view.getChildCount(); i++) {
            CheckBox box = view.getChildAt(i).findViewById(R.id.isChecked);
            // Group header rows have no checkbox and are skipped. Each item row's checkbox carries
            // its MyGroceryListItem as its tag.
            if (box != null && "eggs".equals(((MyGroceryListItem) box.getTag()).Name)) {
                eggs = (MyGroceryListItem) box.getTag();
                view.getChildAt(i).performClick();
            }
        }
        assertEquals(List.of("Dairy: 12 eggs (checked)", "Dairy: 1 gallon milk", "Other: 1 bunch basil", "Produce: 3 lb ripe tomatoes (checked)"),
                shown(list));
        // Reads the device's stored copy by GUID, so the check shows the tap reached storage as
        // well as the screen.
        assertEquals(1, list.db_adapter.getItemByGUID(eggs.GUID).IsChecked);
    }

    @Test
    public void anItemIsEditedFromADialogRebuiltWithTheScreen() throws Exception {
        GroceryListFragment list = open();
        ExpandableListView view = listView(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            // The row's edit control is tagged with its item, like the checkbox.
            View edit = view.getChildAt(i).findViewById(R.id.item_edit);
            if (edit != null && "milk".equals(((MyGroceryListItem) edit.getTag()).Name)) edit.performClick();
        }
        Idle.until("the edit item dialog", () -> dialog(GroceryAddItem.class) != null);

        // the device turned while the dialog shows
        home = controller.recreate().get();
        // The recreated activity rebuilds both the dialog and the list, so the test waits for new
        // instances and reads both through dialog() and list(), not the old references.
        Idle.until("the edit item dialog rebuilt", () -> dialog(GroceryAddItem.class) != null
                && dialog(GroceryAddItem.class).getView() != null && list() != null && list().getView() != null);
        View form = dialog(GroceryAddItem.class).getView();
        // The restored dialog still holds milk's name.
        assertEquals("milk", ((EditText) form.findViewById(R.id.item_edit)).getText().toString());
        ((EditText) form.findViewById(R.id.item_quantity_edit)).setText("2 gallon");
        form.findViewById(R.id.add_item).performClick();

        Idle.until("the dialog closed", () -> dialog(GroceryAddItem.class) == null);
        Idle.until("the edited milk in the list", () -> shown(list()).contains("Dairy: 2 gallon milk"));
        assertEquals(List.of("Dairy: 2 gallon milk", "Produce: 3 lb ripe tomatoes (checked)"), shown(list()));
    }

    @Test
    public void theListIsGroupedByDepartmentAndByRecipe() throws Exception {
        GroceryListFragment list = open();
        // Tomato Basil Soup's ingredients at its yield (6), as the recipe screen adds them
        home.showAddToGroceryList(1002, 6);
        // The headers view showing means the recipe's ingredients have loaded into the dialog.
        Idle.until("the soup's ingredients", () -> dialog(GroceryListAddRecipeIngredients.class) != null
                && dialog(GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_list_headers).isShown());
        dialog(GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_items_to_grocery_list).performClick();
        Idle.until("the dialog closed", () -> dialog(GroceryListAddRecipeIngredients.class) == null);
        // The refresh rereads the list; ten rows means the two stored items plus eight
        // ingredients.
        list.refresh();
        Idle.until("the soup's ingredients in the list", () -> shown(list).size() == 10);
        assertEquals(List.of("Canned Goods", "Condiments", "Dairy", "Produce", "Spices"), groups(list));
        assertTrue(shown(list).contains("Produce: 1 cup fresh basil leaves"));

        // Switching the mode and refreshing regroups the same items. The soup's items sit under
        // its recipe id, 1002, and items with no recipe sit under Other, with milk last.
        list.currentMode = GroceryListFragment.orderMode.RECIPE_NAME;
        list.refresh();
        Idle.until("grouped by recipe", () -> groups(list).size() == 2);
        assertEquals(List.of("1002", "Other"), groups(list));
        assertEquals("Other: 1 gallon milk", shown(list).get(shown(list).size() - 1));
        assertTrue(shown(list).contains("1002: 1 cup fresh basil leaves"));
    }

    @Test
    public void aRecipesIngredientsAreAddedFromADialogRebuiltWithTheScreen() throws Exception {
        open();
        home.showAddToGroceryList(1002, 6);
        Idle.until("the soup's ingredients", () -> dialog(GroceryListAddRecipeIngredients.class) != null
                && dialog(GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_list_headers).isShown());

        // the device turned while the dialog shows
        home = controller.recreate().get();
        Idle.until("the soup's ingredients rebuilt", () -> dialog(GroceryListAddRecipeIngredients.class) != null
                && dialog(GroceryListAddRecipeIngredients.class).getView() != null
                && dialog(GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_list_headers).isShown());
        dialog(GroceryListAddRecipeIngredients.class).getView().findViewById(R.id.add_items_to_grocery_list).performClick();
        Idle.until("the dialog closed", () -> dialog(GroceryListAddRecipeIngredients.class) == null);

        Idle.until("the rebuilt list", () -> list() != null && list().getView() != null);
        // Refreshes the rebuilt fragment, since the one open() returned belonged to the old
        // activity.
        list().refresh();
        Idle.until("the soup's ingredients in the list", () -> shown(list()).size() == 10);
        assertTrue(shown(list()).contains("Produce: 1 cup fresh basil leaves"));
    }

    @Test
    public void theListIsSyncedWithTheStub() throws Exception {
        GroceryListFragment list = open();
        addItem(list, "eggs", "12", "Dairy");
        // Sync with the stub happens after the dialog closes, so the test polls the store.
        Idle.until("eggs on the stub", () -> stubItems().contains("eggs"));
        // The stub keeps the tomatoes checked alongside the new eggs.
        assertEquals(List.of("eggs", "milk", "ripe tomatoes (checked)"), stubItems());
    }

    @Test
    public void theListIsSentByEmail() throws Exception {
        GroceryListFragment list = open();
        menu(R.id.action_grocery_email);
        // The email action starts a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My grocery list", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each department is followed by tab-bulleted items and a blank line, and the footer comes
        // last. The checked state does not appear in the text.
        assertEquals("Dairy\n\t* 1 gallon milk\n\nProduce\n\t* 3 lb ripe tomatoes\n\nSent from MiteFen", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anItemWithoutANameIsNotAdded() throws Exception {
        GroceryListFragment list = open();
        menu(R.id.action_grocery_add);
        Idle.until("the add item dialog", () -> dialog(GroceryAddItem.class) != null);
        // Submits with every field left empty.
        dialog(GroceryAddItem.class).getView().findViewById(R.id.add_item).performClick();

        assertEquals("Please enter a name for the item", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the entry can be corrected.
        assertTrue(dialog(GroceryAddItem.class).isAdded());
        // The list is unchanged, so nothing reached the adapter.
        assertEquals(List.of("Dairy: 1 gallon milk", "Produce: 3 lb ripe tomatoes (checked)"), shown(list));
    }
}
