/*
 * Checks the Preferences singleton against the default SharedPreferences it writes to. One test
 * toggles the view mode, finds it stored under a key taken from a string resource, and reads it
 * back after an outside write. The other shows clear() dropping the user while keeping the API
 * environment.
 */
package com.mitefen.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's preference store (application/Preferences.kt) over the default SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void viewModeToggledThroughPreferencesIsStoredAndReadBack() {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the view mode reads GRID_VIEW, so a single toggle gives LIST_VIEW.
        assertEquals("GRID_VIEW", Preferences.INSTANCE.getRecipesViewMode());

        Preferences.INSTANCE.toggleRecipesViewMode();

        assertEquals("LIST_VIEW", stored.getString(context.getString(R.string.prefs_recipes_view_mode), null));
        // commit() writes synchronously and the getter then returns the new value, so
        // getRecipesViewMode reads the stored preference rather than a value kept by the toggle.
        stored.edit().putString(context.getString(R.string.prefs_recipes_view_mode), "GRID_VIEW").commit();
        assertEquals("GRID_VIEW", Preferences.INSTANCE.getRecipesViewMode());
    }

    @Test
    public void clearSignsTheUserOutButKeepsTheApiEnvironment() {
        Context context = ApplicationProvider.getApplicationContext();
        String apiKey = context.getString(R.string.prefs_api_environment);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(apiKey, "localhost:8443").commit();
        Preferences.INSTANCE.setUserId(101);
        Preferences.INSTANCE.setUsername("ana_cooks");
        // save is called with false after the two setters, so the user id and name are in place
        // before clear().
        Preferences.INSTANCE.save(false);

        Preferences.INSTANCE.clear();

        // After clear() the user id reads -1 and the name null. The environment survives both in
        // Preferences and in the raw SharedPreferences.
        assertEquals(-1, Preferences.INSTANCE.getUserId());
        assertNull(Preferences.INSTANCE.getUsername());
        assertEquals("localhost:8443", Preferences.INSTANCE.getApiEnvironment());
        assertEquals("localhost:8443", PreferenceManager.getDefaultSharedPreferences(context).getString(apiKey, null));
    }
}
