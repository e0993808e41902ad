/*
 * Checks that the favourites and try-soon fetch tasks hand their callback every recipe of a stored
 * folder, signed in as the older Login dialog leaves a user. It covers two cases: a folder that
 * spans two 50-recipe pages, and one that fills exactly one page. Each test fills a folder in the
 * stub server's store, runs the task with an AtomicReference setter as its callback, and waits
 * with Idle.until for that callback to fire.
 */
package com.mitefen.android.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Store;

/** The favourites and try-soon lists that RecipeDetailActivity keeps: fetched page by page, 50 a page. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesListTaskTest {

    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * JUnit runs this after the rule has started the server, so the named stored user exists when
     * its credentials are written to the app's older preferences.
     */
    @Before
    public void signIn() {
        stub.signInOlder("ana_cooks");
    }

    @Test
    public void moreThanOnePageOfFavouritesAllArrive() throws Exception {
        Store.Folder favourites = stub.store().folder(101, "Favorites");
        for (int i = 0; i < 52; i++) {
            Store.Recipe r = stub.store().newRecipe(102);
            r.title = "Bake " + i;
            favourites.recipeIds.add(r.id);
        }
        // Counted after the loop, so any recipe the folder already held is expected too; 52 added
        // to an empty folder gives 52, two past one 50-recipe page.
        int stored = favourites.recipeIds.size();
        AtomicReference<SearchResult> answer = new AtomicReference<>();
        new GetFavoritesTask(context, answer::set).execute();
        Idle.until("the favourites", () -> answer.get() != null);
        assertEquals(stored, answer.get().Results.size());
        assertEquals(stored, answer.get().ResultCount);
    }

    @Test
    public void exactlyOneFullPageOfTrySoonsEnds() throws Exception {
        Store.Folder trySoon = stub.store().folder(101, "Try");
        // Fills the folder to exactly 50 whatever it started with, so the list ends on a page
        // boundary and the task must still finish.
        while (trySoon.recipeIds.size() < 50) {
            Store.Recipe r = stub.store().newRecipe(102);
            r.title = "Try " + trySoon.recipeIds.size();
            trySoon.recipeIds.add(r.id);
        }
        AtomicReference<SearchResult> answer = new AtomicReference<>();
        new GetTrySoonsTask(context, answer::set).execute();
        Idle.until("the try-soon list", () -> answer.get() != null);
        assertEquals(50, answer.get().Results.size());
    }
}
