/*
 * Drives the older recipe screen, RecipeDetailActivity, and the older home screen, SearchResults,
 * against the stub server, and checks both what shows and what the server stored. Each test opens
 * a recipe fetched through API.GetRecipeByID, taps views and dialog buttons, and waits with
 * Idle.until for asynchronous answers before asserting. Helpers search the view tree for text,
 * find the showing dialog fragment of a type, and read reviews, notes, folders and photos from the
 * stub's store while holding its lock. Every activity goes through start(), which records its
 * controller so stop() can take it down after the test.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.dialogs.AddPrivateNote;
import com.mitefen.android.dialogs.AddReview;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.dialogs.EditPrivateNote;
import com.mitefen.android.dialogs.RecipeReviewDialogFragment;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.Store;

/** The older recipe screen (RecipeDetailActivity) started by intent with a recipe of the stub server, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecipeDetailActivityTest {

    /**
     * Built with the same user name that signInOlder below signs in.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    /** Ben (Pro) signed in, and his sign-in stored where the older screens read it (the older Login dialog's fields). */
    @Before
    public void signIn() {
        // Runs before every test, so each screen opens already signed in.
        stub.signInOlder("ben_bakes");
    }

    /** The screens a test opened: closed after it, so their timers (ad rotation, wallpaper) end with it. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stop() {
        // Each controller goes through pause, stop and destroy in lifecycle order; the list is
        // static and shared by all tests, so clear() keeps one test's screens from being destroyed
        // again after the next.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
    }

    /**
     * setup() brings the activity to created, started, resumed and visible; the controller is
     * recorded for stop() before the activity is handed back.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The recipe as the older screens fetch it (GetRecipe) and hand it to the recipe screen. */
    private static RecipeDetailActivity open(int recipeId) {
        Application app = ApplicationProvider.getApplicationContext();
        RecipeExtended recipe = API.GetRecipeByID(null, recipeId, app);
        // Fails here with the recipe id when the stub gave no recipe, rather than later with a
        // null pointer.
        assertNotNull("recipe " + recipeId + " from the stub", recipe);
        // The screen takes the whole recipe as a JSON string, so it is serialised with Gson rather
        // than passed by id.
        Intent intent = new Intent(app, RecipeDetailActivity.class)
                .putExtra(RecipeDetailActivity.EXTRA_RECIPE_JSON, new Gson().toJson(recipe));
        return start(RecipeDetailActivity.class, intent);
    }

    /** The text view showing exactly the text, inside the view. */
    private static TextView find(View view, String text) {
        // Depth-first: the view itself first, then each child in order, returning the first match
        // or null; contentEquals compares characters, so styled text still matches plain text with
        // the same letters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        // The loop condition also checks for ViewGroup, so a plain view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> ingredients(Activity activity) {
        LinearLayout rows = activity.findViewById(R.id.layout_ingredients);
        List<String> out = new ArrayList<>();
        // One row per ingredient in screen order, each holding one text view with quantity and
        // name, so index 0 is the first ingredient.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_ingredient_quantity_name)).getText().toString());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) throws Exception {
        // Polls until a dialog of this type shows, then looks it up again; the unchecked cast
        // holds because shownDialog returns only instances of the given type.
        Idle.until("a " + type.getSimpleName(), () -> shownDialog(activity, type) != null);
        return (T) shownDialog(activity, type);
    }

    private static DialogFragment shownDialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        DialogFragment last = null;
        // Keeps the last match in the manager's list, so with two of a type showing the later one
        // wins; a fragment counts only once its view exists and its dialog is showing, which
        // passes over dismissed dialogs the manager still holds.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) last = (DialogFragment) f;
        }
        return last;
    }

    private static void click(DialogFragment dialog, int button) {
        // requireView throws when the fragment has no view; callers pass fragments from dialog(),
        // which waits for one.
        dialog.requireView().findViewById(button).performClick();
    }

    @Test
    public void theRecipeShowsWithItsIngredientsAndDirections() {
        // Recipe 1001 is the stub recipe whose title, six ingredients and 520 calories the
        // assertions below expect.
        RecipeDetailActivity activity = open(1001);

        View screen = activity.findViewById(R.id.container);
        assertNotNull(find(screen, "Classic Margherita Pizza"));
        assertNotNull(find(screen, "Thin crust, bright tomato sauce and fresh mozzarella."));
        assertEquals("4 servings", ((TextView) activity.findViewById(R.id.txt_change_servings)).getText().toString());
        List<String> rows = ingredients(activity);
        assertEquals(6, rows.size());
        assertEquals("1 lb pizza dough", rows.get(0));
        assertEquals("8 oz fresh mozzarella sliced", rows.get(2));
        String directions = ((TextView) activity.findViewById(R.id.text_instructions)).getText().toString();
        assertTrue(directions, directions.contains("Stretch the dough into a thin round."));
        // Ben is Pro: the nutrition facts show
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nutrition_facts).getVisibility());
        assertEquals("520", ((TextView) activity.findViewById(R.id.calories)).getText().toString());
    }

    @Test
    public void servingsRescaleTheAmounts() throws Exception {
        RecipeDetailActivity activity = open(1001);

        activity.findViewById(R.id.txt_change_servings).performClick();
        BODialogFragment servings = dialog(activity, BODialogFragment.class);
        // The number field is the first child of the servings dialog's custom layout, and it
        // starts at the recipe's 4.
        EditText number = (EditText) ((ViewGroup) servings.requireView().findViewById(R.id.layoutCustom)).getChildAt(0);
        assertEquals("4", number.getText().toString());
        number.setText("8");
        click(servings, R.id.buttonPositive);

        // Going from 4 to 8 servings doubles each amount, so 1 lb of dough becomes 2 lb; the wait
        // is on this first row before the others are read.
        Idle.until("the amounts for 8", () -> ingredients(activity).get(0).equals("2 lb pizza dough"));
        List<String> rows = ingredients(activity);
        assertEquals("1/2 cup fresh basil leaves torn", rows.get(3));
        assertEquals("1 tsp salt", rows.get(5));
        assertEquals("8 servings", ((TextView) activity.findViewById(R.id.txt_change_servings)).getText().toString());
    }

    @Test
    public void reviewsListAndANewReviewWithStarsReachesTheServer() throws Exception {
        RecipeDetailActivity activity = open(1009);

        // The existing first review must show in the list before the list is dismissed and a new
        // review is written.
        reviewsShowing(activity, stub.store().reviewsOf(1009).get(0).comment);
        dialog(activity, RecipeReviewDialogFragment.class).dismiss();

        activity.findViewById(R.id.text_add_review).performClick();
        AddReview add = dialog(activity, AddReview.class);
        ((RatingBar) add.requireView().findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) add.requireView().findViewById(R.id.review_comment)).setText("Quick and good.");
        // The rating was set to four above; the add button posts it with the comment.
        click(add, R.id.add_item);

        // Posting is asynchronous, so the test waits on the store, looking for a review by poster
        // id 102.
        Idle.until("the review on the server", () -> review(1009, 102) != null);
        assertEquals(4, review(1009, 102).stars);
        assertEquals("Quick and good.", review(1009, 102).comment);
        // The dialog closes only after the answer, so this waits as well.
        Idle.until("the dialog to close", () -> shownDialog(activity, AddReview.class) == null);
    }

    /** Opens the recipe's reviews and gives their list once it shows the review with this comment. */
    private static ListView reviewsShowing(RecipeDetailActivity activity, String comment) throws Exception {
        activity.findViewById(R.id.txt_view_reviews).performClick();
        // dialog() has already waited for the fragment's view, so the list can be read right away.
        ListView list = dialog(activity, RecipeReviewDialogFragment.class).requireView().findViewById(R.id.review_list);
        Idle.until("the recipe's reviews", () -> {
            // Robolectric lays nothing out by itself, so on each poll the list is measured and
            // laid out at a fixed 720 by 4000; without this it makes no rows and find() sees none.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            return find(list, comment) != null;
        });
        return list;
    }

    @Test
    public void aReviewWrittenMomentsAgoSaysHowLongAgo() throws Exception {
        Store.Review first = stub.store().reviewsOf(1009).get(0);
        // The first review's creation time is set to now under the store's lock, as every store
        // access in these tests is.
        synchronized (stub.store()) {
            first.created = Store.now();
        }
        RecipeDetailActivity activity = open(1009);

        // The comment's text view sits in the row; the row's title view holds the name and the
        // age.
        View row = (View) find(reviewsShowing(activity, first.comment), first.comment).getParent();
        String nameAndDate = ((TextView) row.findViewById(R.id.title)).getText().toString();
        // The text ends in two spaces and an age in minutes, which matches both "  1 minute ago"
        // and "  3 minutes ago".
        assertTrue(nameAndDate, nameAndDate.matches(".*  \\d+ minutes? ago"));
    }

    @Test
    public void aRatingDraggedToNoStarsStaysAtOneStar() throws Exception {
        RecipeDetailActivity activity = open(1009);

        activity.findViewById(R.id.text_add_review).performClick();
        AddReview add = dialog(activity, AddReview.class);
        RatingBar bar = add.requireView().findViewById(R.id.ratingbar);
        // Zero is asked for here; the two assertions show the bar lands on one star with that
        // star's subtext.
        bar.setRating(0);

        assertEquals(1f, bar.getRating(), 0f);
        assertEquals("Would not make it again", ((TextView) add.requireView().findViewById(R.id.review_subtext)).getText().toString());
    }

    @Test
    public void aOneStarReviewAsksFirst() throws Exception {
        RecipeDetailActivity activity = open(1009);

        activity.findViewById(R.id.text_add_review).performClick();
        AddReview add = dialog(activity, AddReview.class);
        ((RatingBar) add.requireView().findViewById(R.id.ratingbar)).setRating(1);
        // With a one-star rating, the add button asks for confirmation before posting.
        click(add, R.id.add_item);

        BODialogFragment confirm = dialog(activity, BODialogFragment.class);
        assertEquals(activity.getString(R.string.submit_review_1star_msg),
                ((TextView) confirm.requireView().findViewById(R.id.textMessage)).getText().toString());
        // Checked before the answer is given, to show the post waits for it.
        assertNull("nothing posted before the answer", review(1009, 102));
        click(confirm, R.id.buttonPositive);

        Idle.until("the one-star review on the server", () -> review(1009, 102) != null);
        assertEquals(1, review(1009, 102).stars);
    }

    /**
     * Holds the store's lock and returns the first review of the recipe by that poster, or null
     * when there is none.
     */
    private Store.Review review(int recipeId, int posterId) {
        synchronized (stub.store()) {
            for (Store.Review v : stub.store().reviewsOf(recipeId)) if (v.posterId == posterId) return v;
            return null;
        }
    }

    @Test
    public void aPictureFromTheGalleryIsUploaded() throws Exception {
        RecipeDetailActivity activity = open(1002);
        ShadowActivity screen = shadowOf(activity);
        // Counted before the upload, so the wait at the end looks for exactly one more photo.
        int before = photos(1002);

        screen.clickMenuItem(R.id.menu_upload_photo);
        // The first dialog is confirmed; on the second, the negative button leads to
        // BrowsePicture, as the next assertion checks.
        click(dialog(activity, BODialogFragment.class), R.id.buttonPositive);
        BODialogFragment choose = dialog(activity, BODialogFragment.class);
        click(choose, R.id.buttonNegative);

        ShadowActivity.IntentForResult browse = screen.getNextStartedActivityForResult();
        assertEquals(BrowsePicture.class.getName(), browse.intent.getComponent().getClassName());
        BrowsePicture picker = start(BrowsePicture.class, browse.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery's answer is faked: an OK result whose data points at a temp file.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("soup"))));
        assertTrue(picker.isFinishing());
        // Robolectric does not pass the picker's result back by itself, so it is handed to the
        // recipe screen with the intent that started the picker.
        screen.receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Idle.until("the photo on the server", () -> photos(1002) == before + 1);
    }

    /** A picture file as the gallery would hand one over. */
    private static File picture(String name) throws Exception {
        // createTempFile adds its own characters to the name, so two pictures with the same name
        // never clash.
        File picture = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Four bytes of content; the test checks only that a photo reaches the server, not
            // what it holds.
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        }
        return picture;
    }

    private int photos(int recipeId) {
        synchronized (stub.store()) {
            // Reads the recipe's photo count while holding the store's lock.
            return stub.store().recipes.get(recipeId).photoList.size();
        }
    }

    @Test
    public void aNoteIsAddedEditedAndDeleted() throws Exception {
        RecipeDetailActivity activity = open(1004);
        TextView add = activity.findViewById(R.id.btn_add);
        // The notes card shows only after its own load, so the add button is waited for before the
        // tap.
        Idle.until("the notes card", () -> add.isShown());

        add.performClick();
        AddPrivateNote adding = dialog(activity, AddPrivateNote.class);
        ((EditText) adding.requireView().findViewById(R.id.review_comment)).setText("Less salt next time.");
        click(adding, R.id.add_item);
        // Server and screen are waited on separately, since the list on screen updates only after
        // the server's answer.
        Idle.until("the note on the server", () -> note(1004, "Less salt next time.") != null);
        LinearLayout list = activity.findViewById(R.id.private_notes_list);
        Idle.until("the note on screen", () -> find(list, "Less salt next time.") != null);

        // Tapping a note's text opens its edit dialog, which also holds the delete button used
        // below.
        find(list, "Less salt next time.").performClick();
        EditPrivateNote editing = dialog(activity, EditPrivateNote.class);
        ((EditText) editing.requireView().findViewById(R.id.review_comment)).setText("Half the salt.");
        click(editing, R.id.btn_update);
        Idle.until("the edit on the server", () -> note(1004, "Half the salt.") != null);
        Idle.until("the edit on screen", () -> find(list, "Half the salt.") != null);

        find(list, "Half the salt.").performClick();
        click(dialog(activity, EditPrivateNote.class), R.id.btn_delete);
        Idle.until("the note gone from the server", () -> note(1004, "Half the salt.") == null);
        Idle.until("the note gone from the screen", () -> find(list, "Half the salt.") == null);
    }

    @Test
    public void anEmptyNoteIsRefusedWithTheServersMessage() throws Exception {
        RecipeDetailActivity activity = open(1004);
        TextView add = activity.findViewById(R.id.btn_add);
        Idle.until("the notes card", () -> add.isShown());

        add.performClick();
        AddPrivateNote adding = dialog(activity, AddPrivateNote.class);
        // Add is tapped with the comment field left empty.
        click(adding, R.id.add_item);

        // The refusal's text comes from the server and is shown as a toast.
        Idle.until("the server's answer", () -> "A note needs some text.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the dialog stays open", adding.getDialog().isShowing());
        synchronized (stub.store()) {
            assertTrue("no note stored", stub.store().notes.stream().noneMatch(n -> n.recipeId == 1004 && n.userId == 102));
        }
        // No row was added for the refused note.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.private_notes_list)).getChildCount());
    }

    @Test
    public void notesPastTheFirstPageShowToo() throws Exception {
        synchronized (stub.store()) {
            // Fifty-one notes are put straight into the store under its lock, each with its own id
            // from nextNoteId, for this recipe and user 102; the wait below passes only once every
            // one of them shows.
            for (int i = 0; i < 51; i++) {
                Store.Note n = new Store.Note();
                n.id = stub.store().nextNoteId();
                n.recipeId = 1004;
                n.userId = 102;
                n.guid = "note-" + i;
                n.notes = "Note " + i;
                // Creation and edit times share one value.
                n.created = n.date = Store.now();
                stub.store().notes.add(n);
            }
        }
        RecipeDetailActivity activity = open(1004);
        LinearLayout list = activity.findViewById(R.id.private_notes_list);
        Idle.until("the 51 notes on screen", () -> list.getChildCount() == 51);
    }

    private Store.Note note(int recipeId, String text) {
        synchronized (stub.store()) {
            // Returns the first note on the recipe by user 102 whose text is exactly this, or
            // null.
            for (Store.Note n : stub.store().notes) if (n.recipeId == recipeId && n.userId == 102 && text.equals(n.notes)) return n;
            return null;
        }
    }

    /** The recipe's folder options (favourite, try soon), opened from its action bar. */
    private static View folderOptions(RecipeDetailActivity activity, int button) {
        // Opens the dropdown, then looks the button up inside its options holder.
        activity.findViewById(R.id.btn_dropdown).performClick();
        View options = activity.findViewById(R.id.menu_folder_options_holder);
        return options.findViewById(button);
    }

    private boolean inFolder(String name, int recipeId) {
        synchronized (stub.store()) {
            // folder() may give null when the user has no folder of that name, which counts as not
            // in it.
            Store.Folder f = stub.store().folder(102, name);
            return f != null && f.recipeIds.contains(recipeId);
        }
    }

    @Test
    public void favouriteToggles() throws Exception {
        RecipeDetailActivity activity = open(1009);
        ImageView favourite = (ImageView) folderOptions(activity, R.id.btn_add_fav);
        // getCreatedFromResId tells which drawable resource the icon was built from, here the
        // plain favourite icon.
        assertEquals(R.drawable.ic_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        favourite.performClick();
        Idle.until("the favourite on the server", () -> inFolder("Favorites", 1009));
        // the icon turns at the tap; the button asks before a removal only once the server's answer is in
        Idle.until("the favourite's answer", () -> activity.getString(R.string.recipe_added_favorite, activity.mRecipe.Title).equals(ShadowToast.getTextOfLatestToast()));
        // After the answer the icon shows the remove version.
        assertEquals(R.drawable.ic_favorite_remove, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        favourite.performClick();
        // Removing asks first; the positive button confirms.
        click(dialog(activity, BODialogFragment.class), R.id.buttonPositive);
        Idle.until("the favourite gone from the server", () -> !inFolder("Favorites", 1009));
    }

    @Test
    public void trySoonToggles() throws Exception {
        RecipeDetailActivity activity = open(1009);
        ImageView trySoon = (ImageView) folderOptions(activity, R.id.btn_try_soon);
        assertEquals(R.drawable.ic_try_soon, shadowOf(trySoon.getDrawable()).getCreatedFromResId());

        trySoon.performClick();
        Idle.until("try soon on the server", () -> inFolder("Try", 1009));
        Idle.until("try soon's answer", () -> activity.getString(R.string.recipe_added_trysoon, activity.mRecipe.Title).equals(ShadowToast.getTextOfLatestToast()));

        trySoon.performClick();
        click(dialog(activity, BODialogFragment.class), R.id.buttonPositive);
        Idle.until("try soon gone from the server", () -> !inFolder("Try", 1009));
    }

    @Test
    public void tenSecondsInPrepareModeCountTheRecipeAsMade() throws Exception {
        RecipeDetailActivity activity = open(1009);
        TextView prepare = activity.findViewById(R.id.text_prepare_mode);

        prepare.performClick();
        // Prepare mode hides the reviews section.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reviews).getVisibility());
        // Moves the main looper's clock on by ten seconds, running any tasks that were posted with
        // a delay up to then.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Idle.until("the recipe among those made", () -> inFolder("Made", 1009));
        // A second tap leaves prepare mode and brings the reviews back.
        prepare.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reviews).getVisibility());
    }

    @Test
    public void aReviewFromTheRecipeTabsHeaderReachesTheServer() throws Exception {
        SearchResults home = recipeTabs(1009);
        // The header's recipe info opens the add-review dialog directly.
        home.findViewById(R.id.recipe_info_layout).performClick();
        AddReview add = dialog(home, AddReview.class);
        ((EditText) add.requireView().findViewById(R.id.review_comment)).setText("Good on a weeknight.");
        click(add, R.id.add_item);

        Idle.until("the review on the server", () -> review(1009, 102) != null);
        // No rating was set in this dialog, and the posted review has three stars.
        assertEquals(3, review(1009, 102).stars);
        Idle.until("the dialog to close", () -> shownDialog(home, AddReview.class) == null);
    }

    @Test
    public void reviewsTabListsEachReviewOnce() throws Exception {
        SearchResults home = recipeTabs(1001);
        home.findViewById(R.id.vp_reviews_layout).performClick();

        List<String> comments = new ArrayList<>();
        synchronized (stub.store()) {
            for (Store.Review v : stub.store().reviewsOf(1001)) comments.add(v.comment);
        }
        // The list may not exist yet, so each poll looks it up again and lays it out at 720 by
        // 6000 before looking for every comment.
        Idle.until("the reviews", () -> {
            ListView list = home.findViewById(R.id.review_list);
            if (list == null) return false;
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 6000);
            return comments.stream().allMatch(c -> find(list, c) != null);
        });
        ListView list = home.findViewById(R.id.review_list);
        // The adapter's count must reach the number of reviews plus two before the counts are
        // checked.
        Idle.until("the next page asked for", () -> list.getAdapter().getCount() == 2 + comments.size());
        // Each comment must appear in exactly one text view, with no review shown twice.
        for (String c : comments) assertEquals(c, 1, count(list, c));
    }

    private static int count(View view, String text) {
        // Like find(), but it counts every matching text view in the tree instead of stopping at
        // the first.
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
    }

    /** The older home screen showing a recipe's tabs, as GetRecipe hands it the recipe and its tab bar opens the recipe tab. */
    private static SearchResults recipeTabs(int recipeId) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        SearchResults home = start(SearchResults.class, new Intent(app, SearchResults.class));
        // Home starts empty and is then handed the recipe as GetRecipe would hand it, with the
        // boolean arguments as they stand; tab 0 is then clicked.
        home.updateReceivedRecipe(true, API.GetRecipeByID(null, recipeId, app), false);
        home.tabClicked(0);
        Idle.until("the recipe tab's header", () -> home.findViewById(R.id.vp_photos_layout) != null);
        return home;
    }

    @Test
    public void photosListOnTheRecipesPhotosTabAndOneIsAdded() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The device is marked as having a camera before the screen opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SearchResults home = recipeTabs(1001);
        home.findViewById(R.id.vp_photos_layout).performClick();

        int before = photos(1001);
        Gallery[] gallery = new Gallery[1];
        Idle.until("the photos and the upload tile", () -> {
            gallery[0] = home.findViewById(R.id.photo_gallery);
            // The gallery must show every photo plus the upload tile, so its count is before + 1
            // and the tile sits at position before.
            return gallery[0] != null && gallery[0].isShown() && gallery[0].getAdapter() != null && gallery[0].getAdapter().getCount() == before + 1;
        });

        // Position before is the upload tile, the last item.
        gallery[0].performItemClick(null, before, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so the next dialog is showing before its item is clicked.
        ShadowLooper.idleMainLooper();
        // Item 1 of the latest dialog starts BrowsePicture, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowsePicture.class.getName(), browse.getComponent().getClassName());
        BrowsePicture picker = start(BrowsePicture.class, browse);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // Unlike the recipe screen, home is handed no result here; the photo reaches the server
        // after only the picker's answer.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pizza"))));

        Idle.until("the photo on the server", () -> photos(1001) == before + 1);
        // The picker finishes by itself once the upload is done.
        Idle.until("the picker to close", picker::isFinishing);
    }
}
