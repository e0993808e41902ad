/*
 * Checks the use-up-leftovers search and the recipe collections screen against a stub server,
 * reading the shown texts with FeedsStub.texts and waiting for them with Idle.until. Ingredients
 * are typed through the field's InputConnection, as a keyboard would. Collections are shared and
 * opened by clicking views in the list's rows, and an opened collection is rebuilt as a
 * SearchResultsActivity from the intent the click starts. Tests that change the stub's store do so
 * under its lock before the screens are built.
 */
package com.mitefen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.search.controller.RecipeCollectionsActivity;
import com.mitefen.android.search.controller.SearchResultsActivity;
import com.mitefen.android.search.controller.UseUpLeftoversActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Use up leftovers (recipes with every ingredient typed) and the recipe collections (share, open). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LeftoversAndCollectionsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own stub server with
     * chen_wok signed in, and store changes don't carry over.
     */
    @Rule
    public final StubServer stub = new StubServer("chen_wok");

    @Test
    public void leftoversListRecipesWithEveryIngredientTyped() throws Exception {
        UseUpLeftoversActivity<?> activity = Robolectric.buildActivity(UseUpLeftoversActivity.class).setup().get();
        EditText ingredients = activity.findViewById(R.id.ingredient_token_complete_view);
        // typed on the keyboard: a comma ends each ingredient
        ingredients.requestFocus();
        // Text committed here takes the keyboard's path into the field, so the field's own
        // handling of typed commas is exercised.
        InputConnection keyboard = ingredients.onCreateInputConnection(new EditorInfo());
        View results = activity.getSupportFragmentManager().findFragmentById(R.id.searchResultsView).getView();
        keyboard.commitText("garlic", 1);
        // The comma ends the garlic token, which starts the first search.
        keyboard.commitText(",", 1);
        Idle.until("the garlic recipes", () -> FeedsStub.texts(results).contains("Lemon Garlic Salmon"));
        keyboard.commitText("onion", 1);
        keyboard.commitText(",", 1);
        // the list empties while the new search loads: wait for its results, not for the old ones to go
        Idle.until("the garlic and onion recipes", () -> FeedsStub.texts(results).contains("Tomato Basil Soup")
                && !FeedsStub.texts(results).contains("Lemon Garlic Salmon"));

        // The snapshot is taken once the garlic-and-onion results show, so the checks below see
        // only that search.
        List<String> shown = FeedsStub.texts(results);
        assertTrue(shown.contains("Beef Chili"));
        // garlic but no onion
        assertFalse(shown.contains("Chicken Stir-Fry with Broccoli"));
        // The intro is expected to be hidden once ingredients are entered.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_use_up_leftovers_intro).getVisibility());
    }

    @Test
    public void collectionsListSharesAndOpensOneWithItsRecipes() throws Exception {
        RecipeCollectionsActivity activity = Robolectric.buildActivity(RecipeCollectionsActivity.class).setup().get();
        View list = activity.findViewById(R.id.content_frame1);
        Idle.until("the collections", () -> FeedsStub.texts(list).contains("Weeknight Dinners"));
        assertTrue(FeedsStub.texts(list).containsAll(List.of("Bread Baking", "Vegetarian Favorites")));

        RecyclerView collections = list.findViewById(R.id.recyclerview_results);
        // Child 0 is the first laid-out row, expected to be Weeknight Dinners; the tall screen
        // qualifier keeps the rows laid out.
        collections.getChildAt(0).findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Weeknight Dinners", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link is built from the collection's id, 1, and its name in lower case with
        // hyphens.
        assertEquals("https://localhost/collection/1/weeknight-dinners", share.getStringExtra(Intent.EXTRA_TEXT));

        // A click on the same row's header image starts the activity that opens the collection.
        collections.getChildAt(0).findViewById(R.id.headerImageView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the results screen is
        // built from the recorded intent.
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, open).setup().get();
        View recipes = results.findViewById(R.id.searchResults);
        Idle.until("the collection's recipes", () -> FeedsStub.texts(recipes).contains("Lemon Garlic Salmon"));
        assertTrue(FeedsStub.texts(recipes).containsAll(List.of("Chicken Stir-Fry with Broccoli", "Vegetable Fried Rice", "Classic Margherita Pizza")));
        assertFalse(FeedsStub.texts(recipes).contains("Banana Bread"));
    }

    @Test
    public void aProCollectionShowsAFreeUserItsSneakPeekWithTheProUpsell() throws Exception {
        List<String> shown = breadBakingSneakPeek();
        // chen_wok is Free: three of the five, below and above them the Pro upsell
        assertEquals(List.of("Go Pro to see all the results", "Banana Bread", "Posted by ben_bakes", "Classic Margherita Pizza", "Posted by ana_cooks",
                "Tomato Basil Soup", "Posted by ana_cooks", "Go Pro to see all the results"), shown);
    }

    @Test
    public void aProCollectionWhoseFirstRecipeHasNoPhotoShowsAFreeUserItsSneakPeek() throws Exception {
        synchronized (stub.store()) {
            // With the first recipe's photos cleared, the sneak peek is expected to keep the
            // upsell at its top and bottom.
            stub.store().recipes.get(1004).photoList.clear(); // Bread Baking's first, whose photo heads the sneak peek
        }
        List<String> shown = breadBakingSneakPeek();
        assertEquals("Go Pro to see all the results", shown.get(0));
        assertEquals("Go Pro to see all the results", shown.get(shown.size() - 1));
    }

    /** Bread Baking (Pro), given five recipes, opened from the collections screen: the texts of its results once they show. */
    private List<String> breadBakingSneakPeek() throws Exception {
        synchronized (stub.store()) {
            // Recipes 1001 to 1003 are added to collection 2 before the screen loads, so the list
            // fetches the collection with them.
            stub.store().collections.get(2).recipeIds.addAll(List.of(1001, 1002, 1003));
        }
        RecipeCollectionsActivity activity = Robolectric.buildActivity(RecipeCollectionsActivity.class).setup().get();
        View list = activity.findViewById(R.id.content_frame1);
        Idle.until("the collections", () -> FeedsStub.texts(list).contains("Bread Baking"));
        ((RecyclerView) list.findViewById(R.id.recyclerview_results)).getChildAt(1).findViewById(R.id.headerImageView).performClick();
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View recipes = results.findViewById(R.id.searchResults);
        Idle.until("the Pro collection's sneak peek", () -> FeedsStub.texts(recipes).contains("Banana Bread"));
        // A fresh read is returned once Banana Bread shows, so callers compare the whole list in
        // its layout order.
        return FeedsStub.texts(recipes);
    }
}
