package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.Result;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.utilities.ResultFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.Store;

/** Favourites, try soon and My Recipes folders through api.API, on the folders the current app shows. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndFoldersCallsTest {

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
    public void favouritesAndFoldersChangeTheStoredFolders() {
        assertTrue(API.PostAddFavoritesRecipe(1001, ana.context).contains("Date"));
        assertTrue(API.PostAddFavoritesRecipe(1001, ana.context).contains("400"));
        assertTrue(ana.store().folder(101, "Favorites").recipeIds.contains(1001));
        RecipeSearchParameters favs = new RecipeSearchParameters();
        favs.setType(RecipeSearchParameters.SearchGroup.FAVS);
        SearchResult listed = new ResultFactory(API.GetFavorites(ana.context, favs)).getResultFactory();
        assertEquals(3, listed.ResultCount);
        // the current app's folder list (GET folders) counts it too
        assertEquals("3", API.getFolderCountList(ana.context).stream().filter(f -> f.Name.equals("Favorites")).findFirst().get().Count);
        assertTrue(API.deleteFavoritesRecipe(1001, ana.context).contains("OK"));
        assertTrue(API.PostAddTrySoonRecipe(1007, ana.context).contains("Date"));
        assertTrue(ana.store().folder(101, "Try").recipeIds.contains(1007));

        assertEquals(0, API.createFolder(ana.context, "Weeknight").getStatusCode());
        Result again = API.createFolder(ana.context, "Weeknight");
        assertEquals(409, again.getStatusCode());
        assertEquals(200, API.addToFolder(ana.context, 1009, "Weeknight").getStatusCode());
        List<FolderProperty> folders = API.getFolderCountList(ana.context);
        FolderProperty weeknight = folders.stream().filter(f -> f.Name.equals("Weeknight")).findFirst().get();
        assertEquals("1", weeknight.Count);
        assertEquals(0, API.renameFolder(ana.context, "Fish Nights", "Weeknight", weeknight.FolderId).getStatusCode());
        RecipeSearchResult inFolder = API.getRecipesFromFolder(ana.context, "Fish Nights", 101, 1, 25);
        assertEquals("Lemon Garlic Salmon", inFolder.Results.get(0).Title);
        assertEquals(200, API.removeFromFolder(ana.context, 1009, "Fish Nights").getStatusCode());
        assertTrue(ana.store().folder(101, "Fish Nights").recipeIds.isEmpty());
        assertEquals(200, API.deleteFolder(ana.context, "Fish Nights").getStatusCode());
        assertNull(ana.store().folder(101, "Fish Nights"));
        assertEquals(404, API.deleteFolder(ana.context, "Fish Nights").getStatusCode());
    }
}
