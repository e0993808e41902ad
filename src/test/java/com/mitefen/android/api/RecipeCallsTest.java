package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitefen.android.api.models.Image;
import com.mitefen.android.api.models.PrivateNote;
import com.mitefen.android.api.models.PrivateNoteResults;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.Review;

import org.junit.After;
import org.junit.Before;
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

    private OlderSignIn ana;

    @Before
    public void signIn() throws Exception {
        ana = new OlderSignIn("ana_cooks");
    }

    @After
    public void stop() {
        ana.stop();
    }

    @Test
    public void recipeReviewsNotesAndPhotosReachTheStore() throws Exception {
        RecipeExtended recipe = API.GetRecipeByID(null, 1001, ana.context);
        assertEquals("Classic Margherita Pizza", recipe.Title);
        assertEquals(6, recipe.Ingredients.size());
        assertEquals("ana_cooks", recipe.Poster.UserName);
        assertNotNull(recipe.ImageURL);

        List<Review> reviews = API.GetReviewsByRecipeID(ana.context, 1001, "1", "10");
        assertEquals(2, reviews.size());
        assertTrue(API.PostAddReviewToRecipe(1003, 4, "Yes", "Good on a weeknight.", ana.context).contains("Date"));
        Store.Review stored = ana.store().reviewsOf(1003).stream().filter(v -> v.posterId == 101).findFirst().get();
        assertEquals(4, stored.stars);

        PrivateNote note = new PrivateNote();
        note.RecipeID = 1003;
        note.UserID = 101;
        note.Notes = "Double the ginger.";
        note.Date = "2024-06-01";
        PrivateNote added = API.PostPrivateNoteToRecipe(note, ana.context);
        assertNull(added.Message);
        PrivateNoteResults notes = API.GetPrivateNotesByRecipeID(ana.context, 1003, "1", "50");
        assertEquals(1, notes.ResultCount);
        added.Notes = "Triple the ginger.";
        assertEquals("Triple the ginger.", API.updatePrivateNote(added.ID, added, ana.context).Notes);
        assertEquals("Triple the ginger.", ana.store().notes.stream().filter(n -> n.id == added.ID).findFirst().get().notes);
        assertTrue(API.deletePrivateNote(added.ID, added, ana.context).contains("OK"));
        assertTrue(ana.store().notes.stream().noneMatch(n -> n.id == added.ID));

        File photo = File.createTempFile("stir-fry", ".jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(Uploader.doFileUpload(photo.getPath(), activity, String.format(APIConstants.API_RECIPE_PHOTO_FULL, 1003)));
        List<Image> images = API.GetImagesByRecipeID(ana.context, 1003, "1", "10");
        assertEquals(ana.store().recipes.get(1003).photoList.size(), images.size());
        assertEquals(101, ana.store().recipes.get(1003).photoList.get(images.size() - 1).posterId);
    }

    @Test
    public void anUnknownOrSomeoneElsesPrivateRecipeComesBackNull() {
        assertNull(API.GetRecipeByID(null, 9999, ana.context));
        assertNull(API.GetReviewsByRecipeID(ana.context, 9999, "1", "10"));
        Store.Recipe secret = ana.store().recipes.get(1012);
        secret.posterId = 103;
        assertNull(API.GetRecipeByID(null, 1012, ana.context));
    }
}
