/*
 * Drives the home screen's meal planner tab under Robolectric against a stub server, and checks
 * both what the tab shows and what the stub's store holds afterwards. Each test first calls
 * openTabPlannedNearToday, which moves the stub's plan items to today so that the tab's first load
 * covers them. Interactions then go through the real rows, dialogs, menus and calendar. Because
 * loads and syncs finish asynchronously, queued work is flushed with JobWork.runAll and results
 * are awaited with Idle.until, which polls a condition. stubPlan renders the stored items as
 * comparable strings, and select and indicator wait for a still list before tapping a row's
 * selection circle.
 */
package com.mitefen.android.mealplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.compactcalendarview.CompactCalendarView;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.mealplanner.model.MealPlanDay;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.view.MealPlannerEditDialogFragment;
import com.mitefen.android.mealplanner.view.MealPlannerViewFragment;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.widgets.LabeledFloatingActionButton;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The meal planner tab on the home screen, signed in as ana_cooks against the stub: edit, delete, select, calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the days lie below the home app bar
public class MealPlannerTabTest {

    /**
     * A new StubServer is built for each test instance and signs in as ana_cooks; stub.store() is
     * the server-side state that the assertions read and that setup code edits directly.
     */
    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /** ana's plan (the stub dates it 2024: a dinner recipe, a breakfast note) moved to today: the tab opens on today to its month's end. */
    private HomescreenActivity openTabPlannedNearToday() throws Exception {
        // Rewrites the dates of user 101's stored items before the activity is built, so the very
        // first fetch already returns them dated today; items of other users keep their dates.
        for (Store.PlanItem p : stub.store().planItems) {
            if (p.userId == 101) p.date = LocalDate.now().toString();
        }
        // opened on the tab, as the recipe screen's "view meal plan" does (a pager swipe settles only when drawn)
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), HomescreenActivity.class).putExtra("InitTabIndex", 6);
        // setup() drives the activity through create, start and resume, so the tab's fragment
        // exists and has begun loading when this returns.
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class, open).setup().get();
        // The note's text appearing anywhere in the tab's view tree shows that the first load has
        // been bound to rows.
        Idle.until("the plan", () -> FeedsStub.texts(tab(home).getView()).contains("Leftover soup"));
        return home;
    }

    /**
     * Looked up by tag on every call, so callers get whichever fragment is attached at that
     * moment; an absent tag gives null, and casting null passes.
     */
    private static MealPlannerViewFragment tab(HomescreenActivity home) {
        return (MealPlannerViewFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag");
    }

    /** The shown row (its text view) of the item with this text. */
    private static TextView row(View view, String text) {
        // Depth-first search with exact text equality: "Soup and bread" never matches a search for
        // "Soup". The first match in child order wins, and null means no view holds that text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Renders user 101's stored items in store order as "id date meal N" followed by the note
     * text, or "recipe <id>" when the text is null. For example, note 4 with meal 3 renders as "4
     * <date> meal 3 Soup and bread".
     */
    private List<String> stubPlan() {
        List<String> out = new ArrayList<>();
        for (Store.PlanItem p : stub.store().planItems) {
            if (p.userId == 101) out.add(p.id + " " + p.date + " meal " + p.meal + " " + (p.text != null ? p.text : "recipe " + p.recipeId));
        }
        return out;
    }

    @Test
    public void editOneItemsTextDayAndMealThenDeleteOne() throws Exception {
        HomescreenActivity home = openTabPlannedNearToday();
        LocalDate later = LocalDate.now().plusDays(4);

        // A long click on a row opens the edit dialog for that item, which is then found by its
        // fragment tag.
        row(tab(home).getView(), "Leftover soup").performLongClick();
        Idle.until("the edit screen", () -> home.getSupportFragmentManager().findFragmentByTag("MealPlannerEditDialogFragment") != null);
        MealPlannerEditDialogFragment edit = (MealPlannerEditDialogFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerEditDialogFragment");
        edit.textEntryView.setText("Soup and bread");
        // clickDay must report that it tapped the day four days ahead in the dialog's own
        // calendar; otherwise the item's date would stay today.
        assertTrue(AddToMealPlanTest.clickDay(edit.calendarView, later));
        edit.spinner.setSelection(1); // lunch
        // Save only queues the update as job work, so runAll is needed before the stub sees the
        // change and the tab can show it.
        edit.toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        JobWork.runAll();
        Idle.until("the edited note", () -> FeedsStub.texts(tab(home).getView()).contains("Soup and bread"));
        // The note keeps its id 4 but now has the later date and meal 3 (spinner position 1),
        // while recipe item 3 stays unchanged on today.
        assertEquals(List.of("3 " + LocalDate.now() + " meal 5 recipe 1001", "4 " + later + " meal 3 Soup and bread"), stubPlan());

        row(tab(home).getView(), "Classic Margherita Pizza").performLongClick();
        Idle.until("the edit screen", () -> home.getSupportFragmentManager().findFragmentByTag("MealPlannerEditDialogFragment") != null);
        edit = (MealPlannerEditDialogFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerEditDialogFragment");
        // Deleting from the same dialog's toolbar also goes through job work; afterwards only the
        // edited note may remain, both in the store and in the tab.
        edit.toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        JobWork.runAll();
        Idle.until("the recipe gone", () -> !FeedsStub.texts(tab(home).getView()).contains("Classic Margherita Pizza"));
        assertEquals(List.of("4 " + later + " meal 3 Soup and bread"), stubPlan());
        assertTrue(FeedsStub.texts(tab(home).getView()).contains("Soup and bread"));
    }

    @Test
    public void refreshFromTheMenuShowsAnItemAddedOnAnotherDevice() throws Exception {
        HomescreenActivity home = openTabPlannedNearToday();
        // Adds a note straight into the store under its lock, as a write from another client would
        // arrive; the tab has not fetched it yet.
        synchronized (stub.store()) {
            Store.PlanItem note = new Store.PlanItem();
            note.userId = 101;
            // The id comes from the store's own counter, so it does not collide with the existing
            // items.
            note.id = stub.store().nextListItemId();
            note.creationDate = note.lastModified = Store.now();
            note.date = LocalDate.now().toString();
            note.meal = 3;
            note.text = "Tacos from the web";
            stub.store().planItems.add(note);
        }
        // The refresh is triggered only once the endless-scroll listener reports no load in
        // flight.
        Idle.until("the plan's first loads", () -> !tab(home).endlessScrollListener.loading);
        // clickMenuItem returns whether the menu item was handled, so a missing refresh entry
        // fails here rather than timing out below.
        assertTrue(shadowOf(home).clickMenuItem(R.id.refresh));
        // Checks the tab's list model rather than its views: the list may be null while reloading,
        // and any day may hold the new note.
        Idle.until("the item added on the web", () -> tab(home).list != null && tab(home).list.stream().flatMap(d -> d.items.stream())
                .anyMatch(i -> i instanceof MealPlanNoteItem && "Tacos from the web".equals(((MealPlanNoteItem) i).text)));
    }

    /** Taps the selection circle of the item's row, as in an action mode. */
    private static void select(HomescreenActivity home, String text) throws Exception {
        // the action mode rebinds the rows: a row's circle shows, and its holder has a position to
        // select, only once the list is laid out again. The list also loads earlier months while its
        // start shows, which moves every row: a selection is made once the list holds still.
        int[] size = {-1};
        // The condition only holds after two polls in a row see the same list size with no load
        // running, plus a visible circle; size starts at -1, so the first poll never counts. For
        // example, sizes 40 then 70 (earlier months prepended) fail, while 70 then 70 with the
        // circle shown pass.
        Idle.until("the row selectable", () -> {
            boolean still = size[0] == tab(home).list.size() && !tab(home).endlessScrollListener.loading;
            size[0] = tab(home).list.size();
            return still && indicator(home, text) != null;
        });
        // The circle is looked up again after the wait rather than reused from the poll, so the
        // click lands on the row as it is currently bound.
        indicator(home, text).performClick();
    }

    /**
     * Returns null while the adapter has pending updates or is animating, when no row has the
     * text, when the row's holder has no adapter position (such as a row being removed), or when
     * the circle is hidden. A non-null result therefore means a bound, selectable row.
     */
    private static View indicator(HomescreenActivity home, String text) {
        RecyclerView list = tab(home).recyclerView;
        if (list.hasPendingAdapterUpdates() || list.isAnimating()) return null;
        TextView row = row(list, text);
        RecyclerView.ViewHolder holder = row == null ? null : list.findContainingViewHolder(row);
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return null;
        View circle = holder.itemView.findViewById(R.id.meal_planner_item_selected_indicator);
        return circle.getVisibility() == View.VISIBLE ? circle : null;
    }

    @Test
    public void selectedItemsShareAsTextGoToTheGroceryListAndAreDeleted() throws Exception {
        HomescreenActivity home = openTabPlannedNearToday();

        // The overflow's share entry starts selection mode; the action mode's own share item then
        // starts an activity whose EXTRA_TEXT lists the chosen items.
        shadowOf(home).clickMenuItem(R.id.share);
        select(home, "Classic Margherita Pizza");
        select(home, "Leftover soup");
        tab(home).actionMode.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The note's line comes before the recipe's line, and the recipe's line continues after "
        // - ".
        assertTrue(text, text.contains("\nLeftover soup\nClassic Margherita Pizza - "));

        // The FAB opens its set of labelled buttons; the grocery-list button starts a second
        // selection in which only the pizza is picked.
        home.findViewById(R.id.fab).performClick();
        ((LabeledFloatingActionButton) home.findViewById(R.id.plusAddToGroceryList)).floatingActionButton.performClick();
        select(home, "Classic Margherita Pizza");
        tab(home).actionMode.getMenu().performIdentifierAction(R.id.addToGroceryList, 0);
        JobWork.runAll();
        List<String> groceries = new ArrayList<>();
        for (Store.GroceryItem g : stub.store().groceryItems) if (g.userId == 101) groceries.add(g.name);
        List<String> pizza = List.of("pizza dough", "crushed tomatoes", "fresh mozzarella", "fresh basil leaves", "olive oil", "salt");
        // Every ingredient must reach both the stub's grocery items for user 101 and the local
        // database's non-deleted items.
        assertTrue(groceries.toString(), groceries.containsAll(pizza));
        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name);
        assertTrue(local.toString(), local.containsAll(pizza));

        // The Edit menu entry starts a third selection; deleting both items must leave user 101
        // with an empty stored plan.
        shadowOf(home).clickMenuItem(R.id.edit);
        select(home, "Classic Margherita Pizza");
        select(home, "Leftover soup");
        tab(home).actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        JobWork.runAll();
        Idle.until("the plan emptied", () -> !FeedsStub.texts(tab(home).getView()).contains("Leftover soup"));
        assertEquals(List.of(), stubPlan());
        assertFalse(FeedsStub.texts(tab(home).getView()).contains("Classic Margherita Pizza"));
    }

    @Test
    public void aPlannedRecipeReachesTheGroceryListScaledToItsServings() throws Exception {
        // With servings 2 and a yield of 4, each ingredient's quantity is scaled by 2/4, which
        // gives the "4 oz" and "1/2 lb" display quantities asserted below.
        for (Store.PlanItem p : stub.store().planItems) if (p.recipeId == 1001) p.servings = 2; // the pizza yields 4
        HomescreenActivity home = openTabPlannedNearToday();
        home.findViewById(R.id.fab).performClick();
        ((LabeledFloatingActionButton) home.findViewById(R.id.plusAddToGroceryList)).floatingActionButton.performClick();
        select(home, "Classic Margherita Pizza");
        tab(home).actionMode.getMenu().performIdentifierAction(R.id.addToGroceryList, 0);
        JobWork.runAll();
        List<String> groceries = new ArrayList<>();
        // Reads the grocery items under the store's lock, the same lock used when notes are added
        // to the store directly.
        synchronized (stub.store()) {
            for (Store.GroceryItem g : stub.store().groceryItems) if (g.recipeId == 1001) groceries.add(g.displayQuantity + " " + g.name);
        }
        assertTrue(groceries.toString(), groceries.contains("4 oz fresh mozzarella") && groceries.contains("1/2 lb pizza dough"));
    }

    @Test
    public void calendarMarksPlannedDaysJumpsToAClickedDayTheListLoadsOnAndAPlannedRecipeOpens() throws Exception {
        HomescreenActivity home = openTabPlannedNearToday();
        CompactCalendarView calendar = home.findViewById(R.id.calendarView);
        // Both planned items now fall on today, so today carries two calendar events and yesterday
        // carries none.
        assertEquals(2, calendar.getEvents(LocalDate.now().toDate()).size());
        assertEquals(0, calendar.getEvents(LocalDate.now().minusDays(1).toDate()).size());
        // A plain click on a recipe row starts the recipe screen with the recipe's id in the
        // "RecipeId" extra.
        row(tab(home).getView(), "Classic Margherita Pizza").performClick();
        Intent recipe = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName() + " 1001", recipe.getComponent().getClassName() + " " + recipe.getIntExtra("RecipeId", 0));

        // the list's start was reached: it loaded months back, and more on the way down
        Idle.until("the earlier months", () -> !tab(home).endlessScrollListener.loading);
        // Reaching the start of the list loaded earlier months, so the first loaded day is no
        // later than three months before today.
        assertTrue(!tab(home).list.get(0).date.isAfter(LocalDate.now().minusMonths(3)));
        LocalDate end = tab(home).list.get(tab(home).list.size() - 1).date;
        // The list opens at its end, so scrolling up a little first and then down is what brings
        // the bottom into reach and triggers the next month's load.
        tab(home).recyclerView.scrollBy(0, -600); // the list opens at its end: up a little, then down
        Idle.until("earlier months, if near the start", () -> !tab(home).endlessScrollListener.loading);
        tab(home).recyclerView.scrollBy(0, 300);
        // Exactly one more month must be appended: the last loaded day becomes the old end plus
        // one month.
        Idle.until("the next month", () -> tab(home).list.get(tab(home).list.size() - 1).date.isEqual(end.plusMonths(1)));

        home.findViewById(R.id.dateSelector).performClick(); // the app bar opens on the calendar
        // appBarIsExpanded is a private field of the activity, read through reflection.
        Idle.until("the calendar opened", () -> ReflectionHelpers.<Boolean>getField(home, "appBarIsExpanded"));
        LocalDate shown = new LocalDate(calendar.getCurrentDate());
        calendar.scrollLeft(); // a swipe to the month before
        assertEquals(shown.minusMonths(1).toString("MMM YYYY"), ((TextView) home.findViewById(R.id.calendarDateHeader)).getText().toString());
        LocalDate clicked = tapMidMonth(calendar);
        assertEquals(shown.minusMonths(1).getMonthOfYear(), clicked.getMonthOfYear());
        // The tapped day becomes the tab's selected date.
        assertEquals(clicked, tab(home).getSelectedDate());
        // a day in the loaded months: the list scrolls to it
        Idle.until("the clicked day on top", () -> clicked.isEqual(((MealPlanDay) tab(home).sectionedRecyclerViewAdapter.getSectionForPosition(
                ((LinearLayoutManager) tab(home).layoutManager).findFirstVisibleItemPosition())).date));

        // a day past the loaded months: the plan loads from it to its month's end
        LocalDate loadedEnd = tab(home).list.get(tab(home).list.size() - 1).date;
        // Swipes forward until the calendar shows a date after the last loaded day; the cap of 24
        // swipes makes the loop end even if that never happens.
        for (int i = 0; i < 24 && !new LocalDate(calendar.getCurrentDate()).isAfter(loadedEnd); i++) {
            calendar.scrollRight();
        }
        LocalDate later = tapMidMonth(calendar);
        // The list is replaced: it starts on or before the tapped day and ends on the last day of
        // that day's month.
        Idle.until("the later day's plan", () -> tab(home).list != null && !tab(home).list.isEmpty() && !tab(home).list.get(0).date.isAfter(later)
                && tab(home).list.get(tab(home).list.size() - 1).date.isEqual(later.dayOfMonth().withMaximumValue()));
    }

    /** Taps the calendar's third week, middle column; the day tapped. */
    private static LocalDate tapMidMonth(CompactCalendarView calendar) {
        // Down and up events at one point, 50 ms apart, make a tap. x is half the width and y is
        // 3.5 day heights down, the middle of a row band; for a day height of 100 px that is y =
        // 350.
        long now = SystemClock.uptimeMillis();
        float x = calendar.getWidth() / 2f, y = calendar.getHeightPerDay() * 3.5f;
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap moves the calendar's current date, so reading it back gives the day that was
        // hit.
        return new LocalDate(calendar.getCurrentDate());
    }
}
