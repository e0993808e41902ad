package com.mitefen.android.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One Application runs: the manifest's current Application is also the older generation's, so
 * the older screens' casts of getApplication() find their members, set up by its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class OneApplicationTest {

    @Test
    public void theOlderScreensCastFindsTheRunningApplication() {
        MiteFenApplication app = ApplicationProvider.getApplicationContext();
        assertSame(app, MiteFenApplication.getINSTANCE());
        assertTrue(app instanceof com.mitefen.android.MiteFenApplication);

        com.mitefen.android.MiteFenApplication older = app;
        // the older onCreate ran: its request queue and image loader are there, one for the process
        assertNotNull(older.requestQueue);
        assertSame(older.getImageLoader(), older.getImageLoader());
        assertNotNull(older.getMenuPlan());
    }
}
