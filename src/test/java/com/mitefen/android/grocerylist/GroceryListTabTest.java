/*
 * Tests drive the home screen's grocery list tab under Robolectric against a stub server and check
 * each user action in three places: the stub's store, the local item table read through
 * GroceryListItem, and the texts the tab shows. openGroceryListTab comes first in every test that
 * uses the tab. It runs the populate job, builds the home activity and waits until the list shows.
 * Each action is followed by JobWork.runAll or runUntil so that queued work finishes before the
 * asserts. stubItems and the local lists write an item as its name plus " checked" when marked, so
 * one list equality checks names, checked state and order together.
 */
package com.mitefen.android.grocerylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.view.GroceryListEditDialogFragment;
import com.mitefen.android.grocerylist.view.GroceryListViewFragment;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import com.veldarix.android.sdk.core.atl.AddToListContent;
import com.veldarix.android.sdk.core.atl.AddToListItem;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The grocery list tab on the home screen, signed in as ana_cooks (milk, ripe tomatoes) against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the whole list lies below the home app bar
public class GroceryListTabTest {

    /**
     * JUnit builds a new test instance for each test, and with it a new StubServer signed in as
     * ana_cooks.
     */
    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /**
     * The populate job is queued and drained before the activity is built, so the first list the
     * tab loads already holds the stub's items. The pager then moves to page 5, and runUntil keeps
     * running queued work until the grocery fragment exists and shows "milk".
     */
    private HomescreenActivity openGroceryListTab() throws Exception {
        GroceryListSyncJobIntentService.startServiceToPopulateGroceryList();
        JobWork.runAll();
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5);
        // view(home) is checked first because tab(home) dereferences the fragment and would throw
        // while it is not yet added; the && short-circuits before that.
        JobWork.runUntil("the grocery list", () -> view(home) != null && FeedsStub.texts(tab(home)).contains("milk"));
        return home;
    }

    /**
     * Throws a NullPointerException while no fragment carries the tag, so callers that poll check
     * view(home) first.
     */
    private static View tab(HomescreenActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("GroceryListViewFragmentTag").getView();
    }

    /**
     * Takes a snapshot of user 101's stub items in store order, with " checked" appended to marked
     * ones; the seeded list reads ["milk", "ripe tomatoes checked"]. The loop runs under the
     * store's monitor, so it does not interleave with any other code that locks the same store.
     */
    private List<String> stubItems() {
        List<String> out = new ArrayList<>();
        synchronized (stub.store()) {
            for (Store.GroceryItem g : stub.store().groceryItems) {
                if (g.userId == 101) out.add(g.name + (g.isChecked ? " checked" : ""));
            }
        }
        return out;
    }

    @Test
    public void itemAddedOnTheHomeScreenReachesTheStubAndTheList() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        home.setToolbarMode(1001);
        ((EditText) home.findViewById(R.id.groceryListIngredientAutocomplete)).setText("eggs");
        // Called directly rather than through a click. The job run after it is what carries "eggs"
        // to the stub, appended after the two seeded items as the assert expects.
        home.addItemToGroceryList();
        JobWork.runAll();

        assertEquals(List.of("milk", "ripe tomatoes checked", "eggs"), stubItems());
        List<String> shown = FeedsStub.texts(tab(home));
        // The contains checks keep a missing "eggs" from passing the order test with an index of
        // -1. Unchecked items sit above the "Marked" header, and checked ones below it.
        assertTrue(shown.contains("milk") && shown.contains("eggs") && shown.indexOf("eggs") < shown.indexOf("Marked"));
        assertTrue(shown.indexOf("ripe tomatoes") > shown.indexOf("Marked"));
    }

    @Test
    public void tappingAnItemChecksItHereAndOnTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so index 0 is the first view
        // whose text contains "milk"; in the seeded list only the milk row does.
        tab(home).findViewsWithText(found, "milk", View.FIND_VIEWS_WITH_TEXT);
        ((TextView) found.get(0)).performClick();
        // Polls until the stub holds both items as checked, because the click only starts the
        // sync.
        JobWork.runUntil("the milk checked on the stub", () -> stubItems().equals(List.of("milk checked", "ripe tomatoes checked")));

        assertEquals(List.of("milk checked", "ripe tomatoes checked"), stubItems());
        List<String> local = new ArrayList<>();
        // Local order is not asserted, so the names are sorted in natural String order first, for
        // example "milk checked" before "ripe tomatoes checked".
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name + (i.isChecked ? " checked" : ""));
        local.sort(null);
        assertEquals(List.of("milk checked", "ripe tomatoes checked"), local);
        List<String> shown = FeedsStub.texts(tab(home));
        // Once checked, milk moves below the "Marked" header.
        assertTrue(shown.indexOf("milk") > shown.indexOf("Marked"));
    }

    @Test
    public void removingAnItemTakesItOffHereAndOnTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        GroceryListViewFragment view = (GroceryListViewFragment) home.getSupportFragmentManager().findFragmentByTag("GroceryListViewFragmentTag");
        GroceryListItem milk = null;
        // Takes the very object the adapter holds, so onItemRemoved gets the same instance a row
        // would pass it.
        for (GroceryListItem i : view.itemAdapter.list) if ("milk".equals(i.name)) milk = i;
        // what an edit-mode row's delete button hands its listener
        home.onItemRemoved(milk);
        // Polls until the stub's list has lost milk; the removal reaches the stub only through
        // queued work.
        JobWork.runUntil("the milk gone from the stub", () -> stubItems().equals(List.of("ripe tomatoes checked")));

        assertEquals(List.of("ripe tomatoes checked"), stubItems());
        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name);
        assertEquals(List.of("ripe tomatoes"), local);
        // The removed item must also be gone from the tab's shown texts.
        assertTrue(!FeedsStub.texts(tab(home)).contains("milk"));
    }

    @Test
    public void removingAnItemThatNeverReachedTheServerTellsTheListeners() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        GroceryListItem milk = null;
        for (GroceryListItem i : view(home).itemAdapter.list) if ("milk".equals(i.name)) milk = i;
        // as an add whose post failed leaves it: still ADDED
        milk.setLocalStatus("ADDED");
        GroceryListItem.updateOrCreate(milk);
        home.onItemRemoved(milk);
        JobWork.runAll();

        List<String> local = new ArrayList<>();
        // Reads getItems rather than getNonDeletedItems, so milk must be absent from what getItems
        // returns, not merely marked deleted.
        for (GroceryListItem i : GroceryListItem.getItems()) local.add(i.name);
        assertEquals(List.of("ripe tomatoes"), local);
        boolean told = false;
        // Any one broadcast suffices: told turns true once a RemoveItemFromGroceryList intent
        // carries ActionStatus true. A missing extra reads as false.
        for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents()) {
            told |= "RemoveItemFromGroceryList".equals(sent.getAction()) && sent.getBooleanExtra("ActionStatus", false);
        }
        assertTrue(told);
    }

    /** An unchecked item another device put on ana_cooks' list on the stub. */
    private void addToTheStub(int n, int recipeId, String name, String department) {
        Store.GroceryItem g = new Store.GroceryItem();
        g.userId = 101;
        g.itemId = n;
        // The item number is appended to a fixed prefix, so each number gives its own guid.
        g.guid = "6f1c2b1e-0a11-4c1d-9a51-00000000000" + n;
        g.recipeId = recipeId;
        g.name = name;
        // department may be null, as for the cucumber, which has no department.
        g.department = department;
        // Both dates are the same instant, as ISO-8601 text in UTC.
        g.creationDate = g.lastModified = Instant.now().toString();
        stub.store().groceryItems.add(g);
    }

    /**
     * Returns null until the fragment is added; the polls below rely on that.
     */
    private static GroceryListViewFragment view(HomescreenActivity home) {
        return (GroceryListViewFragment) home.getSupportFragmentManager().findFragmentByTag("GroceryListViewFragmentTag");
    }

    /**
     * findViewsWithText also returns views whose text merely contains the target, in any case. The
     * loop therefore keeps the first TextView whose text equals it exactly and that isShown,
     * meaning it and every ancestor are visible. Searching "milk" while "oat milk" is also on
     * screen returns only the "milk" view. If none matches, the AssertionError fails the test and
     * names the missing text.
     */
    private static TextView shownText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        throw new AssertionError("\"" + text + "\" is not shown");
    }

    @Test
    public void choosingSortByRecipeRegroupsTheList() throws Exception {
        // Added before the tab opens, so the first populate brings basil in with recipe 1002.
        addToTheStub(3, 1002, "fresh basil", "Produce");
        HomescreenActivity home = openGroceryListTab();
        // Index 0 is left out of the comparison. In the default grouping each department header
        // precedes its items and each item's quantity follows its name. The checked tomatoes sit
        // under "Marked" whatever their department.
        assertEquals(List.of("Dairy", "milk", "1 gallon", "Produce", "fresh basil", "Marked", "ripe tomatoes", "3 lb, halved"),
                FeedsStub.texts(view(home).recyclerView).subList(1, 9));

        // Spinner position 2 is the choice that, by the asserts below, groups the list by recipe.
        view(home).spinner.setSelection(2);
        JobWork.runUntil("the list by recipe", () -> FeedsStub.texts(view(home).recyclerView).contains("Tomato Basil Soup"));

        // Basil moves under its recipe, recipe 1002, shown as "Tomato Basil Soup". Milk has no
        // recipe and falls under "Other", and "Marked" still closes the list.
        assertEquals(List.of("Tomato Basil Soup", "fresh basil", "Other", "milk", "1 gallon", "Marked", "ripe tomatoes", "3 lb, halved"),
                FeedsStub.texts(view(home).recyclerView).subList(1, 9));

        // another device adds a Greek Salad ingredient; that recipe reaches the device with the refresh
        addToTheStub(4, 1007, "cucumber", null);
        // Called directly, as the pull-to-refresh callback would be.
        view(home).onRefresh();
        JobWork.runUntil("the refreshed list", () -> FeedsStub.texts(view(home).recyclerView).contains("Greek Salad"));
        // The new recipe's group is placed before "Tomato Basil Soup".
        assertEquals(List.of("Greek Salad", "cucumber", "Tomato Basil Soup", "fresh basil", "Other", "milk"),
                FeedsStub.texts(view(home).recyclerView).subList(1, 7));
    }

    @Test
    public void editingAnItemChangesItHereInRoomAndOnTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        // The exact-match lookup makes the long click land on the milk row itself.
        shownText(tab(home), "milk").performLongClick();
        Idle.until("the edit dialog", () -> home.getSupportFragmentManager().findFragmentByTag("GroceryListItemEditFragment") != null);
        GroceryListEditDialogFragment dialog = (GroceryListEditDialogFragment) home.getSupportFragmentManager().findFragmentByTag("GroceryListItemEditFragment");
        // The dialog opens already filled with the item's current quantity.
        assertEquals("1 gallon", dialog.quantityEditText.getText().toString());
        dialog.nameEditText.setText("oat milk");
        dialog.quantityEditText.setText("2 cartons");
        dialog.departmentEditText.setText("Beverages");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobWork.runUntil("the edit on the stub and the list", () -> stubItems().get(0).equals("oat milk")
                && FeedsStub.texts(view(home).recyclerView).contains("oat milk"));

        // Index 0 is still milk's record, so the edit changed the stub's record in place rather
        // than adding one.
        Store.GroceryItem milk = stub.store().groceryItems.get(0);
        assertEquals("oat milk 2 cartons Beverages", milk.name + " " + milk.displayQuantity + " " + milk.department);
        // After the edit the Beverages group heads the list (asserted below), so the adapter's
        // first item is the edited one; findInDatabase reads its stored copy.
        GroceryListItem local = GroceryListItem.findInDatabase(view(home).itemAdapter.list.get(0));
        assertEquals("oat milk 2 cartons Beverages", local.name + " " + local.displayQuantity + " " + local.department);
        // The new department becomes its own header at the top, ahead of "Marked".
        assertEquals(List.of("Beverages", "oat milk", "2 cartons", "Marked"), FeedsStub.texts(view(home).recyclerView).subList(1, 5));
    }

    @Test
    public void sharingTheListSendsItAsText() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        // Taps the share action through the activity's options menu, as a user would.
        shadowOf(home).clickMenuItem(R.id.action_grocery_list_share);
        Idle.until("the share chooser", () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Handles both a chooser that wraps the send intent in EXTRA_INTENT and a send intent
        // started bare.
        Intent share = Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected text has a title line, then each section's header followed by "quantity
        // name" lines and blank lines. The tomatoes go out as "3 lb ripe tomatoes", without the ",
        // halved" the list shows.
        assertEquals("Grocery List:\n\nDairy\n1 gallon milk\n\n\nMarked\n3 lb ripe tomatoes\n\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editModeRemovesASectionClearsMarkedThenAll() throws Exception {
        addToTheStub(3, 1002, "fresh basil", "Produce");
        HomescreenActivity home = openGroceryListTab();
        shadowOf(home).clickMenuItem(R.id.action_grocery_list_edit);
        // Waits until edit mode has put at least one section remove button into the view tree.
        Idle.until("the edit mode", () -> home.findViewById(R.id.remove_items_from_grocery_list_action) != null);

        // The Dairy header's parent is its section row. Searching from that row finds Dairy's own
        // remove button rather than the first one in the tab.
        View dairy = (View) shownText(tab(home), "Dairy").getParent();
        dairy.findViewById(R.id.remove_items_from_grocery_list_action).performClick();
        // Removing the Dairy section takes milk off the stub and leaves the other items in their
        // order.
        JobWork.runUntil("the dairy section gone", () -> stubItems().equals(List.of("ripe tomatoes checked", "fresh basil"))
                && !FeedsStub.texts(tab(home)).contains("milk"));
        assertEquals(List.of("ripe tomatoes checked", "fresh basil"), stubItems());
        assertTrue(!FeedsStub.texts(tab(home)).contains("milk"));

        // "Clear marked" and "Clear all" are searched from the window's decor view, so they are
        // found anywhere in the window, not only inside the tab.
        View decor = home.getWindow().getDecorView();
        shownText(decor, "Clear marked").performClick();
        JobWork.runUntil("the marked items gone", () -> stubItems().equals(List.of("fresh basil"))
                && !FeedsStub.texts(tab(home)).contains("ripe tomatoes"));
        assertEquals(List.of("fresh basil"), stubItems());
        // Only basil remains undeleted locally.
        assertEquals(1, GroceryListItem.getNonDeletedItems().size());
        assertTrue(!FeedsStub.texts(tab(home)).contains("ripe tomatoes") && FeedsStub.texts(tab(home)).contains("fresh basil"));

        shownText(decor, "Clear all").performClick();
        JobWork.runUntil("the list emptied", () -> stubItems().isEmpty()
                && FeedsStub.texts(tab(home)).contains(home.getString(R.string.empty_grocery_list)));
        assertEquals(List.of(), stubItems());
        // getItems is empty as well, so nothing is left even among deleted rows.
        assertEquals(0, GroceryListItem.getItems().size());
        assertTrue(FeedsStub.texts(tab(home)).contains(home.getString(R.string.empty_grocery_list)));
    }

    @Test
    public void pullToRefreshMergesWithTheServerWhereTheNewerCopyWins() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        // changes a failed post left unsent: milk renamed an hour ago, the tomatoes unmarked just now
        for (GroceryListItem i : GroceryListItem.getItems()) {
            i.name = "milk".equals(i.name) ? "skim milk" : i.name;
            i.isChecked = false;
            i.lastModified = "skim milk".equals(i.name) ? DateTime.now().minusHours(1) : DateTime.now();
            i.setLocalStatus("MODIFIED");
            GroceryListItem.updateOrCreate(i);
        }
        // meanwhile another device renamed the milk and added basil
        Store.GroceryItem milk = stub.store().groceryItems.get(0);
        milk.name = "whole milk";
        milk.lastModified = Instant.now().minusSeconds(60).toString();
        addToTheStub(3, 1002, "fresh basil", "Produce");

        view(home).onRefresh();
        // The stub has taken the local unmark, so "ripe tomatoes" carries no " checked" suffix.
        JobWork.runUntil("the merged list", () -> stubItems().equals(List.of("whole milk", "ripe tomatoes", "fresh basil"))
                && FeedsStub.texts(tab(home)).contains("fresh basil"));

        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name + (i.isChecked ? " checked" : ""));
        local.sort(null);
        // The local table agrees with the stub, and the sorted names carry no " checked" suffix.
        assertEquals(List.of("fresh basil", "ripe tomatoes", "whole milk"), local);
        List<String> shown = FeedsStub.texts(tab(home));
        // The unmarked tomatoes now sit above "Marked".
        assertTrue(shown.containsAll(local) && shown.indexOf("ripe tomatoes") < shown.indexOf("Marked"));
    }

    @Test
    public void itemsTheAdSdkHandsInReachTheListAndTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        // Calls the application's add-to-list listener directly with one item. By the asserts, the
        // third argument ends up in the item's notes and the fourth in its department.
        MiteFenApplication.getINSTANCE().getAddToListListener().onContentAvailable(new AddToListContent(List.of(
                new AddToListItem("track-1", "sparkling water", "Fizz Co", "Beverages", "012345678905", "", "", ""))));
        // Polls until a third item is on the stub and on screen, since the hand-in only starts the
        // sync.
        JobWork.runUntil("the water on the stub and the list", () -> stubItems().size() == 3 && FeedsStub.texts(tab(home)).contains("sparkling water"));

        assertEquals(List.of("milk", "ripe tomatoes checked", "sparkling water"), stubItems());
        // Index 2 is the newly appended record after the two seeded ones.
        Store.GroceryItem water = stub.store().groceryItems.get(2);
        assertEquals("Fizz Co Beverages", water.notes + " " + water.department);
        assertEquals("Added 1 item to the grocery list", ShadowToast.getTextOfLatestToast());
        List<String> shown = FeedsStub.texts(tab(home));
        // The Beverages header sits directly above the item, one index earlier, and the notes text
        // is shown as well.
        assertTrue(shown.indexOf("Beverages") == shown.indexOf("sparkling water") - 1 && shown.contains("Fizz Co"));
    }

    @Test
    public void autocompleteSuggestsIngredientsAndAddsTheChosenOneWithItsDepartment() throws Exception {
        // Only queued here; the JobWork.runAll inside openGroceryListTab runs it, so the
        // ingredient suggestions are stored before the tab opens.
        MyRecipesJobIntentService.startServiceToPopulateAutocompleteIngredients();
        HomescreenActivity home = openGroceryListTab();
        home.setToolbarMode(1001);
        MultiAutoCompleteTextView field = home.findViewById(R.id.groceryListIngredientAutocomplete);
        // The field is focused and text is appended, as typing does, so that its filtering starts.
        field.requestFocus();
        field.getText().append("moz");
        Idle.until("suggestions", () -> field.getAdapter().getCount() > 0); // the field filters after a delay

        // the ad stand-in fills no sponsored slot, so the ingredients alone are offered
        assertEquals(1, field.getAdapter().getCount());
        // The single suggestion is the stored ingredient matching "moz".
        assertEquals("fresh mozzarella", ((AutocompleteSuggestion) field.getAdapter().getItem(0)).getName());
        // Calls the field's item-click listener for position 0 directly; the view arguments are
        // passed as null.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        JobWork.runUntil("the mozzarella on the stub and the list", () -> stubItems().size() == 3 && FeedsStub.texts(tab(home)).contains("fresh mozzarella"));

        assertEquals(List.of("milk", "ripe tomatoes checked", "fresh mozzarella"), stubItems());
        // The department comes from the chosen suggestion, not from anything typed.
        assertEquals("Dairy", stub.store().groceryItems.get(2).department);
        List<String> shown = FeedsStub.texts(tab(home));
        // The item lands under the existing Dairy header, above "Marked".
        assertTrue(shown.indexOf("fresh mozzarella") > shown.indexOf("Dairy") && shown.indexOf("fresh mozzarella") < shown.indexOf("Marked"));
    }

    @Test
    public void aRecipesCheckedIngredientsAreAddedToTheList() throws Exception {
        // Opens the recipe screen for recipe 1001 straight from an intent, without the home
        // screen.
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), RecipeDetailTabsActivity.class).putExtra("RecipeId", 1001);
        RecipeDetailTabsActivity recipe = Robolectric.buildActivity(RecipeDetailTabsActivity.class, intent).setup().get();
        // The toolbar title fills in only once the recipe has loaded.
        Idle.until("the recipe", () -> ((TextView) recipe.findViewById(R.id.toolbarTitle)).getText().length() > 0);
        // The add button opens the choices, and the grocery list choice opens the add dialog.
        recipe.findViewById(R.id.addButton).performClick();
        recipe.findViewById(R.id.addToGroceryListButton).performClick();
        Idle.until("the add dialog", () -> recipe.getSupportFragmentManager().findFragmentByTag("GroceryListAddDialogFragmentTag") != null);
        View dialog = recipe.getSupportFragmentManager().findFragmentByTag("GroceryListAddDialogFragmentTag").getView();
        TextView add = dialog.findViewById(R.id.add_ingredients_button);
        // The dialog starts with all six ingredients selected.
        assertEquals("Add 6 ingredients", add.getText().toString());

        ((View) shownText(dialog, "1 lb pizza dough").getParent()).performClick();
        ((View) shownText(dialog, "1/2 tsp salt").getParent()).performClick();
        assertEquals("Add 4 ingredients", add.getText().toString());
        add.performClick();
        // The two seeded items plus the four added ingredients make 6.
        JobWork.runUntil("the ingredients on the stub", () -> stubItems().size() == 6);

        List<String> added = new ArrayList<>();
        // Only records tagged with recipe 1001 are kept, so the seeded items drop out.
        for (Store.GroceryItem g : stub.store().groceryItems) if (g.recipeId == 1001) added.add(g.name);
        added.sort(null);
        assertEquals(List.of("crushed tomatoes", "fresh basil leaves", "fresh mozzarella", "olive oil"), added);
        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) if (i.recipeId == 1001) local.add(i.name);
        local.sort(null);
        // The local table holds the same four names as the stub.
        assertEquals(added, local);
    }
}
