/*
 * Checks two parts of the build. A resource id kept as a literal number must still equal its R
 * field and resolve to the right resource name. The app's CountsDeserializer must turn JSON
 * counts, including a null one, into a Counts.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitefen.android.network.gson.CountsDeserializer;
import com.mitefen.android.social.Counts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's frame: ids the code holds as numbers resolve to their resources, and the app's own deserializers parse. */
@RunWith(RobolectricTestRunner.class)
public class BuildFrameTest {

    @Test
    public void numericViewIdsKeepTheirValuesAndNames() {
        Context context = ApplicationProvider.getApplicationContext();
        // If the resource table renumbers its ids, this line fails before any code holding the raw
        // number looks up the wrong view.
        assertEquals(2131362836, R.id.tile_collection_list_item);
        assertEquals("tile_collection_list_item", context.getResources().getResourceEntryName(2131362836));
        // Compares by name only, with no R field involved. getResourceEntryName throws for an id
        // with no resource.
        assertEquals("activity_force_update_continue", context.getResources().getResourceEntryName(2131361903));
    }

    @Test
    public void countsParseThroughTheAppsDeserializer() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Counts.class, new CountsDeserializer()).create();
        // The keys differ from the getters, for example TotalRecipes is read by
        // getTotalRecipeCount, so the deserializer does the mapping.
        Counts counts = gson.fromJson("{\"FollowingCount\":3,\"FollowersCount\":null,\"TotalRecipes\":12}", Counts.class);
        assertEquals(3, counts.getFollowingCount());
        // A JSON null count comes out as 0 rather than failing the parse.
        assertEquals(0, counts.getFollowersCount());
        assertEquals(12, counts.getTotalRecipeCount());
    }
}
