/*
 * Checks that Robolectric starts the manifest's application as the MiteFenApplication singleton.
 * It also checks that Remote Config answers with its defaults: the version-disabled flag is off
 * and ad_free_requirement is pro.
 */
package com.mitefen.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's Application starts under Robolectric with its SDKs and the Remote Config defaults. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsWithTheRemoteConfigDefaults() {
        MiteFenApplication app = ApplicationProvider.getApplicationContext();
        // The static instance is the same object as the test context, so start-up set it.
        assertSame(app, MiteFenApplication.getINSTANCE());
        assertFalse(MiteFenApplication.getRemoteConfig().getBoolean("app_version_disabled"));
        assertEquals("pro", MiteFenApplication.getRemoteConfig().getString("ad_free_requirement"));
    }
}
