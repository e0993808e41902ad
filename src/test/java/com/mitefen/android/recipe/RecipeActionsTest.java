/*
 * Drives the recipe detail screen by clicks, as a user would, against a stub server signed in as
 * ben_bakes, then checks the intents the screen starts or the records left in the stub's store.
 * Each test opens the screen through open, which waits for the toolbar title to get text, and
 * reaches dialogs, sheets and tabs by fragment tag through shown, which waits until the fragment
 * has a view. Lists are measured and laid out by hand before their rows are searched, because find
 * and row walk only child views that already exist. Background work is run through JobWork, and
 * every read of the stub's store holds the store's lock.
 */
package com.mitefen.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.image.PhotoUploadActivityTest.PickedPhotos;
import com.mitefen.android.image.PhotoUploadFragment;
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.view.RecipeNutritionViewFragment;
import com.mitefen.android.recipe.view.RecipeReviewDetailRecyclerViewDialogFragment;
import com.mitefen.android.recipe.view.RecipeReviewQuickReplyRecyclerViewDialogFragment;
import com.mitefen.android.social.UserProfileActivity;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The recipe screen's header buttons, tabs, add menu and review replies (and the quick reply from a rating notification), driven as a user does against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class, qualifiers = "h2000dp")
public class RecipeActionsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own stub
     * server, signed in as ben_bakes, whose store the assertions read.
     */
    @Rule
    public final StubServer stub = new StubServer("ben_bakes");

    /**
     * System properties outlive the test instance, so clearing the one that addToTodaysMealPlan
     * sets keeps real spinner selection from carrying into the tests that run after it.
     */
    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Builds the recipe screen for the id through its full lifecycle. It returns only once the
     * toolbar title holds text, which the screen shows once the recipe has loaded, so callers can
     * look up the recipe's views right away.
     */
    private static RecipeDetailTabsActivity open(int recipeId) throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RecipeDetailTabsActivity.class)
                .putExtra("RecipeId", recipeId);
        RecipeDetailTabsActivity activity = Robolectric.buildActivity(RecipeDetailTabsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.toolbarTitle);
        Idle.until("the recipe", () -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Waits until the fragment under the tag is added and has created its view, so callers can use
     * requireView at once. The cast is unchecked, so a wrong T fails with ClassCastException at
     * the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(Activity activity, String tag) throws Exception {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // findFragmentByTag is called twice because the first call guards the second against null.
        Idle.until(tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    /** Lays a list out on a phone-sized screen, so its rows exist to be clicked. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 720 by 4000 pixel specs make the measure ignore any parent. The tall height lets
        // many rows bind in one pass, so rows far down a list can still be found by their text.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** The text view showing the text (or starting or ending with it, a space apart), inside the view. */
    private static TextView find(View view, String text) {
        // Matches the exact text or a whole word at either end. For "salt", "1 tsp salt" matches
        // by its end and "salt to taste" by its start, but "salted butter" does not match.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText()) || ((TextView) view).getText().toString().endsWith(" " + text)
                || ((TextView) view).getText().toString().startsWith(text + " "))) return (TextView) view;
        // Searches depth-first in child order, so the first match in layout order wins. The
        // instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Climbs from the matching text view to the list's direct child, the row view the list
        // binds. If nothing matches, find returns null and the loop throws a NullPointerException.
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /**
     * Returns the first RecyclerView found depth-first, or null if there is none. It is laid out
     * on the way out, so every call also binds the rows for the data present at that moment.
     */
    private static RecyclerView listIn(View view) {
        if (view instanceof RecyclerView) return laidOut((RecyclerView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Copies the recipe ids of user 102's folder with that name while the store lock is held, so
     * the caller can read them after the lock is released. It returns null when no such folder
     * exists; the new-folder check compares with List.equals, so a missing folder reads as false
     * there instead of throwing.
     */
    private List<Integer> folder(String name) {
        synchronized (stub.store()) {
            return stub.store().folders.stream().filter(f -> f.userId == 102 && name.equals(f.name))
                    .findFirst().map(f -> new ArrayList<>(f.recipeIds)).orElse(null);
        }
    }

    @Test
    public void shareAndPrintTheRecipeAndOpenItsPoster() throws Exception {
        // Registers an app that handles plain-text ACTION_SEND, so the package manager has a share
        // target to resolve.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "Share";
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        RecipeDetailTabsActivity activity = open(1001);
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.shareButton).performClick();
        // The share button wraps the send intent in a chooser, so the shared text is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the recipe's web address, built from id 1001 and its title in lower
        // case with hyphens.
        assertEquals("https://localhost/recipe/1001/classic-margherita-pizza", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.printRecipeButton).performClick();
        Intent print = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        // The print button opens the print page as a VIEW intent. The custom tabs session extra
        // shows the page opens in a Custom Tab.
        assertEquals("https://localhost/recipe/1001/classic-margherita-pizza/print?resizeTo=1", print.getDataString());
        assertTrue(print.hasExtra("android.support.customtabs.extra.SESSION"));

        activity.findViewById(R.id.recipePosterName).performClick();
        Intent profile = screen.getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The poster's name opens the profile with a parcelled snapshot. ana_cooks is the user the
        // stub holds as the poster of recipe 1001.
        assertEquals("ana_cooks", ((UserSnapshot) profile.getParcelableExtra("UserSnapshotKey")).getUserName());
    }

    @Test
    public void relatedRecipesShowAndOpen() throws Exception {
        RecipeDetailTabsActivity activity = open(1001);
        // The related recipes sit in the overview tab's list. laidOut runs inside each poll, so
        // rows that arrive after the first pass are bound before the search.
        RecyclerView list = ((Fragment) shown(activity, "OverviewViewFragmentTag")).requireView().findViewById(R.id.list);
        Idle.until("the related recipes", () -> find(laidOut(list), "Tomato Basil Soup") != null);

        find(list, "Tomato Basil Soup").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailTabsActivity.class.getName(), next.getComponent().getClassName());
        // The related recipe opens with a parcelled RecipeInfo extra, not the RecipeId extra that
        // open passes.
        assertEquals(1002, ((RecipeInfo) next.getParcelableExtra("RecipeInfoKey")).id);
    }

    /**
     * Selecting tab index 2 shows Nutrition. The wait on the calories text makes sure the facts
     * are bound, not just that the fragment exists.
     */
    private static RecipeNutritionViewFragment nutritionTab(RecipeDetailTabsActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        RecipeNutritionViewFragment tab = shown(activity, "NutritionViewFragmentTag");
        Idle.until("the nutrition facts", () -> tab.caloriesTextView.getText().length() > 0);
        return tab;
    }

    @Test
    public void nutritionIsBlurredWithAnUpsellUnlessPro() throws Exception {
        // ben_bakes is Pro, so the facts show without the blur and the insights button is visible.
        RecipeNutritionViewFragment pro = nutritionTab(open(1001));
        assertEquals(View.GONE, pro.nutritionFactsBlur.getVisibility());
        assertEquals(View.VISIBLE, pro.insightsButton.getVisibility());
        assertEquals("520", pro.caloriesTextView.getText().toString());
        assertEquals("28.2%", ((TextView) pro.totalFatLayout.findViewById(R.id.nutrition_percent)).getText().toString()); // 22 g of 78

        // After signing in as ana_cooks, who is not Pro, the same recipe opens again with the
        // facts blurred and an upsell button in place of insights.
        stub.signIn("ana_cooks");
        RecipeDetailTabsActivity activity = open(1001);
        RecipeNutritionViewFragment free = nutritionTab(activity);
        assertEquals(View.VISIBLE, free.nutritionFactsBlur.getVisibility());
        assertEquals(View.GONE, free.insightsButton.getVisibility());
        assertEquals(activity.getString(R.string.see_more_nutrition_facts_pro), free.proUpsellButton.getText().toString());
        free.proUpsellButton.performClick();
        // The upsell starts an activity for a result, so it shows up only in the
        // started-for-result queue.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Opens the recipe with a photo the picker hands back. */
    private static RecipeDetailTabsActivity openWithAPickedPhoto(int recipeId) throws Exception {
        // Writes a real 60 by 60 PNG to a temp file, so the upload flow gets bytes it can decode.
        File photo = File.createTempFile("loaf", ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider reports this size for the picked photo, so it must match the file written
        // above.
        PickedPhotos.size = photo.length();
        // Registers the PickedPhotos provider under the photo uri's authority, so queries on the
        // picked uri get an answer.
        Robolectric.setupContentProvider(PickedPhotos.class, PickedPhotos.PHOTO.getAuthority());
        Application app = ApplicationProvider.getApplicationContext();
        // A supplier instead of a single stream, so every open of the uri reads the file from its
        // start. The checked IOException is rewrapped because the supplier cannot throw it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PickedPhotos.PHOTO, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The media images permission is granted before the screen opens, so no permission prompt
        // stops the pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return open(recipeId);
    }

    /** The header's add-photo button, the photo library, then upload; the dialog shown. */
    private static PhotoUploadFragment uploadAPhoto(RecipeDetailTabsActivity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.addPhotoButton).performClick();
        PhotoUploadFragment dialog = shown(activity, "AddPhotoDialog");
        dialog.requireView().findViewById(R.id.addButton).performClick();
        dialog.getOptionsView().findViewById(R.id.photosLibraryOption).performClick();
        // The library option starts the picker for a result. Answering it with RESULT_OK and the
        // PHOTO uri delivers that photo back to the dialog.
        Intent picker = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedPhotos.PHOTO));
        // Clicking the action button is held back until the dialog has taken in the photo and
        // enabled the button.
        Idle.until("the photo ready", () -> dialog.requireView().findViewById(R.id.actionButton).isEnabled());
        dialog.requireView().findViewById(R.id.actionButton).performClick();
        // The upload runs as scheduled job work, and runAll finishes it, so the stub holds the
        // photo when this returns.
        JobWork.runAll();
        return dialog;
    }

    @Test
    public void uploadAPhotoToTheRecipe() throws Exception {
        uploadAPhoto(openWithAPickedPhoto(1005));

        synchronized (stub.store()) {
            List<Store.Photo> photos = stub.store().recipes.get(1005).photoList;
            // Recipe 1005 starts with one photo, so one upload makes two, and the new one at index
            // 1 has ben_bakes (102) as its poster.
            assertEquals(2, photos.size());
            assertEquals(102, photos.get(1).posterId);
        }
    }

    @Test
    public void aSecondPhotoUploadsAfterTheFirstDialogIsClosed() throws Exception {
        RecipeDetailTabsActivity activity = openWithAPickedPhoto(1005);
        PhotoUploadFragment first = uploadAPhoto(activity);
        // Dismissing and waiting for the tag to clear makes the second upload open a new dialog
        // instead of finding the first one by the same tag.
        first.dismiss();
        Idle.until("the first dialog closed", () -> activity.getSupportFragmentManager().findFragmentByTag("AddPhotoDialog") == null);
        uploadAPhoto(activity);

        synchronized (stub.store()) {
            // Two uploads on top of the one photo the recipe started with make three.
            assertEquals(3, stub.store().recipes.get(1005).photoList.size());
        }
    }

    @Test
    public void addToAFolderAndToANewFolder() throws Exception {
        // Syncs ben_bakes's folders into the app before the screen opens, so the folder sheet has
        // them to list.
        MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        JobWork.runAll();
        RecipeDetailTabsActivity activity = open(1006);

        activity.findViewById(R.id.addToFolderButton).performClick();
        Fragment sheet = shown(activity, "FolderSelectionViewFragment");
        // runUntil keeps running scheduled jobs while it polls, because the folders show up only
        // through that work.
        JobWork.runUntil("the folders", () -> find(listIn(sheet.requireView()), "Weekend Bakes") != null);
        row(listIn(sheet.requireView()), "Weekend Bakes").performClick();
        // Picking an existing folder adds recipe 1006 to it in the stub.
        JobWork.runUntil("the recipe in the folder", () -> folder("Weekend Bakes").contains(1006));

        activity.findViewById(R.id.addToFolderButton).performClick();
        Fragment again = shown(activity, "FolderSelectionViewFragment");
        // The field for a new folder's name sits inside the sheet's list, so it is found through
        // listIn.
        EditText name = listIn(again.requireView()).findViewById(R.id.clearable_edit_text);
        name.setText("Cookies");
        // The Done action submits the name. The new folder must then hold only this recipe.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobWork.runUntil("the new folder", () -> List.of(1006).equals(folder("Cookies")));
    }

    @Test
    public void addChosenIngredientsToTheGroceryList() throws Exception {
        RecipeDetailTabsActivity activity = open(1001);

        activity.findViewById(R.id.addToGroceryListButton).performClick();
        Fragment dialog = shown(activity, "GroceryListAddDialogFragmentTag");
        RecyclerView list = listIn(dialog.requireView());
        ((View) find(list, "salt").getParent()).performClick();
        dialog.requireView().findViewById(R.id.add_ingredients_button).performClick();
        JobWork.runAll();

        synchronized (stub.store()) {
            List<String> names = new ArrayList<>();
            for (Store.GroceryItem g : stub.store().groceryItems) if (g.userId == 102 && g.recipeId == 1001) names.add(g.name);
            // Sorted so the check does not depend on the order in which the stub stored the items.
            names.sort(null);
            assertEquals(List.of("crushed tomatoes", "fresh basil leaves", "fresh mozzarella", "olive oil", "pizza dough"), names);
        }
    }

    @Test
    public void addToTodaysMealPlan() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a device tells the spinner's listener on layout, not inside setSelection
        RecipeDetailTabsActivity activity = open(1009);

        activity.findViewById(R.id.addToMealPlannerButton).performClick();
        MealPlannerAddDialogFragment dialog = shown(activity, "MealPlannerAddDialogFragment");
        Toolbar bar = dialog.requireView().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu has the add item and handles it.
        // The dialog's default date is today, which the store check compares with LocalDate.now()
        // in ISO yyyy-MM-dd form.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_meal_planner_add_add, 0));
        JobWork.runUntil("the recipe in today's plan", () -> {
            synchronized (stub.store()) {
                return stub.store().planItems.stream().anyMatch(p -> p.userId == 102 && p.recipeId == 1009
                        && p.date.equals(LocalDate.now().toString()));
            }
        });
    }

    /** Opens recipe 1001's reviews and the replies of its garlic review, once they have loaded. */
    private RecipeReviewDetailRecyclerViewDialogFragment garlicReviewsReplies() throws Exception {
        RecipeDetailTabsActivity activity = open(1001);

        activity.findViewById(R.id.ratingView).performClick();
        Fragment sheet = shown(activity, "ReviewViewFragment");
        Idle.until("the reviews", () -> find(listIn(sheet.requireView()), "Great, I added a little garlic.") != null);
        RecyclerView reviews = listIn(sheet.requireView());
        // The quick_action view inside the garlic review's row opens that review's replies dialog.
        row(reviews, "Great, I added a little garlic.").findViewById(R.id.quick_action).performClick();
        RecipeReviewDetailRecyclerViewDialogFragment detail = shown(activity, "RecipeReviewDetail");
        // The dialog's private list field is read by reflection. It stays null until the replies
        // have loaded.
        Idle.until("the review's replies", () -> org.robolectric.util.ReflectionHelpers.getField(detail, "list") != null);
        return detail;
    }

    @Test
    public void replyToAReview() throws Exception {
        RecipeReviewDetailRecyclerViewDialogFragment detail = garlicReviewsReplies();
        detail.replyText.setText("Garlic is a good call.");
        detail.replyText.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Idle.until("the reply on the stub", () -> {
            synchronized (stub.store()) {
                // 7002 is the garlic review's id in the stub. The wait passes once it holds
                // exactly one reply, posted by ben_bakes (102) with the typed text.
                List<Store.Reply> replies = stub.store().reviewsOf(1001).stream().filter(r -> r.id.equals("7002")).findFirst().get().replies;
                return replies.size() == 1 && replies.get(0).posterId == 102 && replies.get(0).comment.equals("Garlic is a good call.");
            }
        });
    }

    @Test
    public void doneOnAnEmptyReplyFieldAddsNoReply() throws Exception {
        RecipeReviewDetailRecyclerViewDialogFragment detail = garlicReviewsReplies();
        // The loaded list is kept before Done is pressed. The equality check then shows that Done
        // on an empty field leaves the replies unchanged.
        List<?> replies = org.robolectric.util.ReflectionHelpers.getField(detail, "list");

        detail.replyText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(replies, org.robolectric.util.ReflectionHelpers.getField(detail, "list"));
    }

    @Test
    @Config(qualifiers = "w800dp-h2000dp")
    public void closingTheReviewDialogOnATabletAfterReplyingLeavesTheKeyboardClosed() throws Exception {
        RecipeReviewDetailRecyclerViewDialogFragment detail = garlicReviewsReplies();
        FragmentManager fm = detail.getParentFragmentManager();
        InputMethodManager keyboard = (InputMethodManager) ApplicationProvider.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        detail.replyText.setText("Garlic is a good call.");
        detail.replyText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Sending the reply must leave the soft keyboard hidden.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // the user closes the dialog
        detail.requireDialog().cancel();
        // The cancel is followed by a wait for the tag to clear, so the keyboard is checked only
        // after the dialog is gone.
        Idle.until("the dialog closed", () -> fm.findFragmentByTag("RecipeReviewDetail") == null);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void quickReplyToARatingFromItsNotification() throws Exception {
        stub.signIn("ana_cooks");
        // The home screen is opened signed in as ana_cooks, since the rating notification is in
        // her inbox.
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(4).select();
        Fragment inbox = shown(home, "ActivityViewFragmentTag");
        Idle.until("the rating notification", () -> find(listIn(inbox.requireView()), "chen_wok rated Tomato Basil Soup.") != null);

        row(listIn(inbox.requireView()), "chen_wok rated Tomato Basil Soup.").performClick();
        // Clicking the rating notification opens the quick reply dialog for that review, right on
        // the home screen.
        RecipeReviewQuickReplyRecyclerViewDialogFragment reply = shown(home, "RecipeReviewQuickReply");
        Idle.until("the review's replies", () -> org.robolectric.util.ReflectionHelpers.getField(reply, "list") != null);
        reply.replyText.setText("Glad you liked it!");
        reply.replyText.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Idle.until("the reply on the stub", () -> {
            synchronized (stub.store()) {
                // Review 7003 on recipe 1002 is chen_wok's rating. The reply must be its only one,
                // posted under 101, the id ana_cooks posts under in the stub.
                List<Store.Reply> replies = stub.store().reviewsOf(1002).stream().filter(r -> r.id.equals("7003")).findFirst().get().replies;
                return replies.size() == 1 && replies.get(0).posterId == 101 && replies.get(0).comment.equals("Glad you liked it!");
            }
        });
    }
}
