/*
 * Drives the recipe detail screen and the recipe clipper against a stub server signed in as
 * ben_bakes, then checks both the views shown and the records in the stub's store. open waits
 * until the toolbar title has text. shown waits only until the fragment under a tag is added, so
 * tests that need content then wait on the content itself. Store reads hold the store's lock and
 * return copies. Some tests stop the stub server partway through to check what the screen does
 * without a connection.
 */
package com.mitefen.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.R;
import com.mitefen.android.base.TextEntryDialogFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.notes.view.EditablePrivateNoteAdapter;
import com.mitefen.android.notes.view.RecipeNotesViewFragment;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.view.NumberPickerDialogFragment;
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment;
import com.mitefen.android.recipe.view.RecipeReviewBottomSheetDialogFragment;
import com.mitefen.android.recipeclipper.RecipeClipperActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The recipe screen and the recipe clipper against the stub, signed in as ben_bakes (Pro). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class RecipeScreenTest {

    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    /**
     * ben_bakes's user id in the stub's store, used to pick out his notes and his review.
     */
    private static final int BEN = 102;

    /**
     * Builds the screen for the id through its full lifecycle and returns once the toolbar title
     * shows the loaded recipe.
     */
    private static RecipeDetailTabsActivity open(int recipeId) throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RecipeDetailTabsActivity.class)
                .putExtra("RecipeId", recipeId);
        RecipeDetailTabsActivity activity = Robolectric.buildActivity(RecipeDetailTabsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.toolbarTitle);
        Idle.until("the recipe", () -> title.getText().length() > 0);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T> T shown(RecipeDetailTabsActivity activity, String tag) throws Exception {
        Idle.until(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Collects the text of every TextView depth-first, with parents before their children. Buttons
     * and edit fields count too, since they are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void openRecipe() throws Exception {
        RecipeDetailTabsActivity activity = open(1001);

        assertEquals("Classic Margherita Pizza", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // The header shows recipe 1001's review count in parentheses.
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.reviewCountText)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ingredients", tabs.getTabAt(0).getText().toString());
        assertEquals("Preparation", tabs.getTabAt(1).getText().toString());
        assertEquals("Nutrition", tabs.getTabAt(2).getText().toString());
        // The ingredients appear in the overview fragment, so the tag lookup also confirms the
        // first tab's content is shown.
        RecipeOverviewViewFragment overview = shown(activity, "OverviewViewFragmentTag");
        assertTrue(texts(overview.getView()).contains("pizza dough"));
    }

    @Test
    public void changeServings() throws Exception {
        RecipeDetailTabsActivity activity = open(1001);
        RecipeOverviewViewFragment overview = shown(activity, "OverviewViewFragmentTag");
        // The 4-serving base yield must be bound before the picker opens, so the picker starts at
        // 4.
        Idle.until("the yield", () -> overview.yieldsText.getText().toString().equals("4 servings"));

        overview.yieldsText.performClick();
        NumberPickerDialogFragment dialog = shown(activity, "ChangeServingsNumberPickerDialogFragmentTag");
        NumberPicker picker = dialog.numberPicker;
        assertEquals(4, picker.getValue());
        picker.setValue(8);
        // NumberPicker.setValue does not call the listener, so it is called by hand with the old
        // and new values, as a user's scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 4, 8);
        Idle.until("the new yield", () -> overview.yieldsText.getText().toString().equals("8 servings"));

        List<String> ingredients = texts(overview.getView());
        // Going from 4 to 8 servings scales every amount by 2: the stored 1 lb becomes 2 lb and 8
        // oz becomes 16 oz.
        assertTrue(ingredients.toString(), ingredients.contains("2 lb"));
        assertTrue(ingredients.toString(), ingredients.contains("16 oz"));
    }

    @Test
    public void aRecipeWithNoYieldShowsItsAmountsAsWritten() throws Exception {
        // The yield is changed under the store lock before the screen opens, so the first fetch
        // already sees it.
        synchronized (stub.store()) {
            // With a yield of 0 there is no base to scale from, so the amounts show as stored: 1
            // lb and 8 oz.
            stub.store().recipes.get(1001).yield = 0;
        }
        RecipeOverviewViewFragment overview = shown(open(1001), "OverviewViewFragmentTag");
        Idle.until("the ingredients", () -> texts(overview.getView()).contains("pizza dough"));

        List<String> ingredients = texts(overview.getView());
        assertTrue(ingredients.toString(), ingredients.contains("1 lb"));
        assertTrue(ingredients.toString(), ingredients.contains("8 oz"));
    }

    @Test
    public void reviewsOpenedWithoutAConnectionStopLoading() throws Exception {
        RecipeDetailTabsActivity activity = open(1005);
        // The server stops after the recipe has loaded, so only the reviews request meets the
        // missing connection.
        stub.server().stop();

        activity.findViewById(R.id.ratingView).performClick();
        RecipeReviewBottomSheetDialogFragment sheet = shown(activity, "ReviewViewFragment");
        // The sheet's list is set when loading ends, so the wait passing shows the sheet stopped
        // loading even without a connection.
        Idle.until("the reviews sheet done loading", () -> sheet.list != null);
    }

    /**
     * Copies the ids in the user's named folder, or returns an empty list when there is no such
     * folder, so contains checks read false instead of throwing.
     */
    private List<Integer> folder(int userId, String name) {
        synchronized (stub.store()) {
            for (Store.Folder f : stub.store().folders) {
                if (f.userId == userId && name.equals(f.name)) {
                    return new ArrayList<>(f.recipeIds);
                }
            }
            return new ArrayList<>();
        }
    }

    private static boolean shows(View button, int drawable) {
        // Tells the heart icons apart by the resource the shadow records the button's drawable was
        // created from.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void aRecipeInFavoritesShowsTheFullHeartOnOpening() throws Exception {
        // ben_bakes holds the reserved Try folder too, which the recipe screen reads the state with
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        RecipeDetailTabsActivity activity = open(1001);
        View favorite = activity.findViewById(R.id.favoriteButton);
        // runUntil keeps running jobs while it polls, because the heart's state comes from the
        // synced folders.
        JobWork.runUntil("the full heart of ben's favourite", () -> shows(favorite, R.drawable.ic_favorite_red_shadow_48dp));
    }

    @Test
    public void toggleFavorite() throws Exception {
        // ana_cooks has both the Favorites and the Try folder the recipe screen reads its state from.
        stub.signIn("ana_cooks");
        // After signing in, the app brings the user's folders into its database.
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        // ana_cooks posts under id 101, which the folder checks below use.
        RecipeDetailTabsActivity activity = open(1002);
        View favorite = activity.findViewById(R.id.favoriteButton);

        favorite.performClick();
        // The first click must both put recipe 1002 into Favorites in the stub and switch the
        // button to the full red heart.
        JobWork.runUntil("the recipe in Favorites", () -> folder(101, "Favorites").contains(1002) && shows(favorite, R.drawable.ic_favorite_red_shadow_48dp));

        favorite.performClick();
        // The second click must take the recipe back out and show the outline heart.
        JobWork.runUntil("the recipe out of Favorites", () -> !folder(101, "Favorites").contains(1002) && shows(favorite, R.drawable.ic_favorite));
    }

    /**
     * Copies ben_bakes's notes on the recipe under the lock, so callers can poll on their count
     * and text.
     */
    private List<Store.Note> notes(int recipeId) {
        synchronized (stub.store()) {
            List<Store.Note> out = new ArrayList<>();
            for (Store.Note n : stub.store().notes) {
                if (n.userId == BEN && n.recipeId == recipeId) {
                    out.add(n);
                }
            }
            return out;
        }
    }

    /**
     * Adding and editing both open the dialog under the same tag, so one helper serves both. It
     * types the text and presses the positive button.
     */
    private static void enterNote(RecipeDetailTabsActivity activity, String text) throws Exception {
        TextEntryDialogFragment dialog = shown(activity, "NoteEntryDialogFragmentTag");
        ((EditText) dialog.getDialog().findViewById(R.id.textEntry)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addEditAndDeleteNotes() throws Exception {
        RecipeDetailTabsActivity activity = open(1004);

        activity.findViewById(R.id.addNoteButton).performClick();
        // The add button opens the note entry dialog empty, and the new note is saved in the stub
        // for ben_bakes.
        enterNote(activity, "Longer proof in winter.");
        Idle.until("the new note", () -> notes(1004).size() == 1);
        assertEquals("Longer proof in winter.", notes(1004).get(0).notes);

        RecipeOverviewViewFragment overview = shown(activity, "OverviewViewFragmentTag");
        // The notes header opens the notes list fragment, where a row click edits the note.
        overview.notesHeaderView.performClick();
        RecipeNotesViewFragment notesView = shown(activity, "PrivateNotesView");
        Idle.until("the notes list", () -> notesView.getAdapter().getItemCount() == 1);
        RecyclerView list = notesView.requireView().findViewById(R.id.recyclerview);
        // Laid out by hand so the note row exists and can be clicked. The click reopens the entry
        // dialog with the note in it.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        enterNote(activity, "Longer proof in winter, shorter in summer.");
        // The stored note changes in place at index 0, and the wait checks the edit's new ending.
        Idle.until("the edited note", () -> notes(1004).get(0).notes.endsWith("summer."));

        // what a swipe on the row does
        ((EditablePrivateNoteAdapter) notesView.getAdapter()).onItemDismiss(0);
        // onItemDismiss(0) removes the first note, and the stub then holds none for recipe 1004.
        Idle.until("the note deleted", () -> notes(1004).isEmpty());
    }

    @Test
    public void aNoteThatCannotBeSentIsReportedAndTheOthersStayShown() throws Exception {
        RecipeDetailTabsActivity activity = open(1004);
        activity.findViewById(R.id.addNoteButton).performClick();
        enterNote(activity, "Longer proof in winter.");
        RecipeOverviewViewFragment overview = shown(activity, "OverviewViewFragmentTag");
        // Waits until the first note is on the overview, so the later count starts from 1.
        Idle.until("the note on the overview", () -> overview.notesAdapter.getListItemCount() == 1);
        // Stopping the server makes the next note's send fail.
        stub.server().stop();

        activity.findViewById(R.id.addNoteButton).performClick();
        enterNote(activity, "Less salt.");
        // The snackbar's text view exists only once the failure has been reported.
        Idle.until("the failure told", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        String told = ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        assertTrue(told, told.startsWith("Your note could not be saved."));
        // The note that failed is not added, and the saved one is still shown.
        assertEquals(1, overview.notesAdapter.getListItemCount());
    }

    @Test
    public void editingANoteOpensWithTheNoteAndTheEditHint() throws Exception {
        RecipeDetailTabsActivity activity = open(1004);
        activity.findViewById(R.id.addNoteButton).performClick();
        enterNote(activity, "Longer proof in winter.");
        Idle.until("the new note", () -> notes(1004).size() == 1);

        ((RecipeOverviewViewFragment) shown(activity, "OverviewViewFragmentTag")).notesHeaderView.performClick();
        RecipeNotesViewFragment notesView = shown(activity, "PrivateNotesView");
        Idle.until("the notes list", () -> notesView.getAdapter().getItemCount() == 1);
        RecyclerView list = notesView.requireView().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        // Clicking the row reopens the same tagged dialog, filled with the saved text and showing
        // the edit hint.
        EditText entry = ((TextEntryDialogFragment) shown(activity, "NoteEntryDialogFragmentTag")).getDialog().findViewById(R.id.textEntry);
        assertEquals("Longer proof in winter.", entry.getText().toString());
        assertEquals(activity.getString(R.string.recipe_note_edit_hint), String.valueOf(entry.getHint()));
    }

    @Test
    public void rateAndReview() throws Exception {
        RecipeDetailTabsActivity activity = open(1005);

        activity.findViewById(R.id.ratingView).performClick();
        RecipeReviewBottomSheetDialogFragment sheet = shown(activity, "ReviewViewFragment");
        Idle.until("the rating stars", () -> sheet.userRating != null && sheet.userRating.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // The touch lands at 70% of the bar's width, near its top edge. The assertions below
        // expect that spot to give 4 stars.
        float fourthStar = sheet.userRating.getWidth() * 0.7f;
        // A DOWN and an UP at the same time and place make a tap on the bar.
        sheet.userRating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fourthStar, 5, 0));
        sheet.userRating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, fourthStar, 5, 0));
        sheet.reviewEditText.setText("Moist and not too sweet.");
        // The click waits until the submit button is enabled, after both the rating and the text
        // are in.
        Idle.until("the submit button", () -> sheet.rateButton.isEnabled());
        sheet.rateButton.performClick();
        Idle.until("the review", () -> review(1005) != null);

        assertEquals(4, review(1005).stars);
        assertEquals("Moist and not too sweet.", review(1005).comment);
    }

    /**
     * Returns ben_bakes's review of the recipe, or null before one exists, which is what the wait
     * polls on.
     */
    private Store.Review review(int recipeId) {
        synchronized (stub.store()) {
            for (Store.Review r : stub.store().reviewsOf(recipeId)) {
                if (r.posterId == BEN) {
                    return r;
                }
            }
            return null;
        }
    }

    @Test
    public void clipRecipe() throws Exception {
        String page = "https://www.recipesite.example/recipes/garlic-knots";
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RecipeClipperActivity.class).setData(Uri.parse(page));
        RecipeClipperActivity activity = Robolectric.buildActivity(RecipeClipperActivity.class, intent).setup().get();
        // The page address passed as the intent's data appears in the clipper's address bar.
        assertEquals(page, ((TextView) activity.findViewById(R.id.clipper_address_bar)).getText().toString());

        activity.findViewById(R.id.clipper_clip_button).performClick();
        // The clip is done once the clipper starts the next screen. peek leaves that intent queued
        // for the assertion below.
        Idle.until("the clipped recipe", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(RecipeDetailTabsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        synchronized (stub.store()) {
            // The clipped recipe is found by the page address stored as its bookmark url. It must
            // have the page's title and ben_bakes as its poster.
            Store.Recipe clipped = stub.store().recipes.values().stream().filter(r -> page.equals(r.bookmarkUrl)).findFirst().get();
            assertEquals("Garlic Knots", clipped.title);
            assertEquals(BEN, clipped.posterId);
        }
    }
}
