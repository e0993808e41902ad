package com.mitefen.android.tasks;

import static org.junit.Assert.assertEquals;

import com.mitefen.android.api.OlderSignIn;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.testing.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Store;

/** The favourites and try-soon lists that RecipeDetailActivity keeps: fetched page by page, 50 a page. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesListTaskTest {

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
    public void moreThanOnePageOfFavouritesAllArrive() throws Exception {
        Store.Folder favourites = ana.store().folder(101, "Favorites");
        for (int i = 0; i < 52; i++) {
            Store.Recipe r = ana.store().newRecipe(102);
            r.title = "Bake " + i;
            favourites.recipeIds.add(r.id);
        }
        int stored = favourites.recipeIds.size();
        AtomicReference<SearchResult> answer = new AtomicReference<>();
        new GetFavoritesTask(ana.context, answer::set).execute();
        Idle.until("the favourites", () -> answer.get() != null);
        assertEquals(stored, answer.get().Results.size());
        assertEquals(stored, answer.get().ResultCount);
    }

    @Test
    public void exactlyOneFullPageOfTrySoonsEnds() throws Exception {
        Store.Folder trySoon = ana.store().folder(101, "Try");
        while (trySoon.recipeIds.size() < 50) {
            Store.Recipe r = ana.store().newRecipe(102);
            r.title = "Try " + trySoon.recipeIds.size();
            trySoon.recipeIds.add(r.id);
        }
        AtomicReference<SearchResult> answer = new AtomicReference<>();
        new GetTrySoonsTask(ana.context, answer::set).execute();
        Idle.until("the try-soon list", () -> answer.get() != null);
        assertEquals(50, answer.get().Results.size());
    }
}
