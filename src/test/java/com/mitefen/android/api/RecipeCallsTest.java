/*
 * Drives the recipe calls of API and the Uploader photo upload against the StubServer store,
 * signed in before each test as the account the store calls 101. The first test works through one
 * recipe's detail, its reviews, a private note's add, list, update and delete, and then a photo
 * upload, checking each write in the store. The second test shows that the detail call and the
 * reviews call return null for an id absent from the store. It also shows that the detail call
 * returns null for recipe 1012 once that recipe's posterId is set to 103.
 */
package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.Image;
import com.mitefen.android.api.models.PrivateNote;
import com.mitefen.android.api.models.PrivateNoteResults;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.Review;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.server.Store;

/** A recipe and what hangs off it through api.API: detail, reviews, private notes, photos. */
@RunWith(RobolectricTestRunner.class)
public class RecipeCallsTest {

    /**
     * JUnit applies the rule around each test method, and its store() is read to confirm each
     * write.
     */
    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signIn() {
        stub.signInOlder("ana_cooks");
    }

    @Test
    public void recipeReviewsNotesAndPhotosReachTheStore() throws Exception {
        // The title, the six ingredients, the poster's user name and the image URL are checked
        // against the store's seeded recipe 1001. A null first argument is accepted.
        RecipeExtended recipe = API.GetRecipeByID(null, 1001, context);
        assertEquals("Classic Margherita Pizza", recipe.Title);
        assertEquals(6, recipe.Ingredients.size());
        assertEquals("ana_cooks", recipe.Poster.UserName);
        assertNotNull(recipe.ImageURL);

        // Page number and page size are passed as strings, and page 1 of size 10 holds both of the
        // recipe's reviews.
        List<Review> reviews = API.GetReviewsByRecipeID(context, 1001, "1", "10");
        assertEquals(2, reviews.size());
        // The reply text is only checked for containing Date. The review itself is confirmed by
        // finding user 101's entry among recipe 1003's reviews with four stars.
        assertTrue(API.PostAddReviewToRecipe(1003, 4, "Yes", "Good on a weeknight.", context).contains("Date"));
        Store.Review stored = stub.store().reviewsOf(1003).stream().filter(v -> v.posterId == 101).findFirst().get();
        assertEquals(4, stored.stars);

        PrivateNote note = new PrivateNote();
        note.RecipeID = 1003;
        note.UserID = 101;
        note.Notes = "Double the ginger.";
        note.Date = "2024-06-01";
        // A null Message on the returned note marks success. Its ID is never set on the request,
        // so it comes from the reply, and the update and delete below use it.
        PrivateNote added = API.PostPrivateNoteToRecipe(note, context);
        assertNull(added.Message);
        PrivateNoteResults notes = API.GetPrivateNotesByRecipeID(context, 1003, "1", "50");
        assertEquals(1, notes.ResultCount);
        added.Notes = "Triple the ginger.";
        // The new text is checked both in the reply and in the stored note, so a reply that only
        // echoed the request would not pass on its own.
        assertEquals("Triple the ginger.", API.updatePrivateNote(added.ID, added, context).Notes);
        assertEquals("Triple the ginger.", stub.store().notes.stream().filter(n -> n.id == added.ID).findFirst().get().notes);
        // The delete's reply must contain OK, and afterwards no stored note keeps that ID.
        assertTrue(API.deletePrivateNote(added.ID, added, context).contains("OK"));
        assertTrue(stub.store().notes.stream().noneMatch(n -> n.id == added.ID));

        // Uploader takes a file path and an Activity, so a temp file is written with a few bytes
        // and a bare Activity is built through Robolectric.
        File photo = File.createTempFile("stir-fry", ".jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The upload URL is API_RECIPE_PHOTO_FULL formatted with recipe id 1003, and the boolean
        // result reports success.
        assertTrue(Uploader.doFileUpload(photo.getPath(), activity, String.format(APIConstants.API_RECIPE_PHOTO_FULL, 1003)));
        List<Image> images = API.GetImagesByRecipeID(context, 1003, "1", "10");
        // The image list must match the store's photo list in count. The photo at the last listed
        // index must belong to user 101, which shows the upload was appended at the end.
        assertEquals(stub.store().recipes.get(1003).photoList.size(), images.size());
        assertEquals(101, stub.store().recipes.get(1003).photoList.get(images.size() - 1).posterId);
    }

    @Test
    public void anUnknownOrSomeoneElsesPrivateRecipeComesBackNull() {
        // Id 9999 is not in the store, so both the detail call and the reviews call give null
        // rather than throwing.
        assertNull(API.GetRecipeByID(null, 9999, context));
        assertNull(API.GetReviewsByRecipeID(context, 9999, "1", "10"));
        // Changing posterId on the stored recipe object is enough for the next fetch to be
        // refused, because the stub serves from this same store.
        Store.Recipe secret = stub.store().recipes.get(1012);
        secret.posterId = 103;
        assertNull(API.GetRecipeByID(null, 1012, context));
    }
}
