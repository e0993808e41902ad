/*
 * Runs the favourites, try-soon and My Recipes folder calls of api.API as the signed-in member 101
 * and checks the Store's folders after each. The one test walks a folder through create,
 * duplicate, add, count, rename, list, remove, delete and a second delete. The calls report in
 * different ways: raw response text, Result status codes where 0 or 200 means success, or counts
 * held as strings.
 */
package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.Result;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.utilities.ResultFactory;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.Store;

/** Favourites, try soon and My Recipes folders through api.API, on the folders the current app shows. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndFoldersCallsTest {

    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signIn() {
        // Every call below acts as member 101, whose folders the Store checks read.
        stub.signInOlder("ana_cooks");
    }

    @Test
    public void favouritesAndFoldersChangeTheStoredFolders() {
        // The first add answers with text holding a date, and adding the same recipe again answers
        // with a 400.
        assertTrue(API.PostAddFavoritesRecipe(1001, context).contains("Date"));
        assertTrue(API.PostAddFavoritesRecipe(1001, context).contains("400"));
        assertTrue(stub.store().folder(101, "Favorites").recipeIds.contains(1001));
        RecipeSearchParameters favs = new RecipeSearchParameters();
        favs.setType(RecipeSearchParameters.SearchGroup.FAVS);
        // The raw favourites answer is parsed through ResultFactory before the count is read.
        SearchResult listed = new ResultFactory(API.GetFavorites(context, favs)).getResultFactory();
        assertEquals(3, listed.ResultCount);
        // the current app's folder list (GET folders) counts it too
        assertEquals("3", API.getFolderCountList(context).stream().filter(f -> f.Name.equals("Favorites")).findFirst().get().Count);
        // Removing the favourite answers with text holding OK.
        assertTrue(API.deleteFavoritesRecipe(1001, context).contains("OK"));
        assertTrue(API.PostAddTrySoonRecipe(1007, context).contains("Date"));
        assertTrue(stub.store().folder(101, "Try").recipeIds.contains(1007));

        // A new folder gives 0; the same name again gives 409.
        assertEquals(0, API.createFolder(context, "Weeknight").getStatusCode());
        Result again = API.createFolder(context, "Weeknight");
        assertEquals(409, again.getStatusCode());
        assertEquals(200, API.addToFolder(context, 1009, "Weeknight").getStatusCode());
        List<FolderProperty> folders = API.getFolderCountList(context);
        FolderProperty weeknight = folders.stream().filter(f -> f.Name.equals("Weeknight")).findFirst().get();
        // The folder count is a string, here "1" after one recipe was added.
        assertEquals("1", weeknight.Count);
        // The arguments are the new name, the old name and the folder's id; 0 means renamed.
        assertEquals(0, API.renameFolder(context, "Fish Nights", "Weeknight", weeknight.FolderId).getStatusCode());
        // Listing by the new name finds recipe 1009, so the rename kept its contents.
        RecipeSearchResult inFolder = API.getRecipesFromFolder(context, "Fish Nights", 101, 1, 25);
        assertEquals("Lemon Garlic Salmon", inFolder.Results.get(0).Title);
        assertEquals(200, API.removeFromFolder(context, 1009, "Fish Nights").getStatusCode());
        // Removing the recipe leaves the folder empty but still present.
        assertTrue(stub.store().folder(101, "Fish Nights").recipeIds.isEmpty());
        assertEquals(200, API.deleteFolder(context, "Fish Nights").getStatusCode());
        assertNull(stub.store().folder(101, "Fish Nights"));
        // Deleting a folder that no longer exists gives 404.
        assertEquals(404, API.deleteFolder(context, "Fish Nights").getStatusCode());
    }
}
