/*
 * Tests that LauncherActivity, started with the app's launch intent, finishes at once and starts
 * the next screen: sign-in when signed out, home when signed in, and the kill-switch screen when
 * remote config turns this version off. The start() helper builds the launcher and returns the
 * first intent it started. The kill-switch test also opens that screen and checks its texts, its
 * hidden second button and where its main button leads.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.onboarding.KillSwitchActivity;
import com.mitefen.android.testing.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes a start to sign-in, the kill switch or home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * A JUnit rule, so each test gets its own stub, set up and torn down around it.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @After
    public void tearDown() {
        // Remote config is reset after each test, so the kill switch one test sets does not block
        // the app in the next.
        HomeStub.resetRemoteConfig();
    }

    /**
     * Builds the launcher from the package's launch intent, as tapping the app icon would, checks
     * that it finished, and gives back the first intent it started.
     */
    private static Intent start() {
        Context context = ApplicationProvider.getApplicationContext();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void signedOutStartOpensSignIn() {
        assertEquals(AuthenticationActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void signedInStartOpensHome() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        assertEquals(HomescreenActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void killSwitchStopsSignedInStartAndShowsItsMessageAndLink() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        // Key and value pairs in turn: the disable flag as the string true, then the title and
        // message the kill-switch screen shows.
        HomeStub.setRemoteConfig("app_version_disabled", "true",
                "app_version_disabled_title", "Time to update",
                "app_version_disabled_message", "This version has stopped working.");

        Intent next = start();
        assertEquals(KillSwitchActivity.class.getName(), next.getComponent().getClassName());

        KillSwitchActivity killSwitch = Robolectric.buildActivity(KillSwitchActivity.class, next).setup().get();
        assertEquals("Time to update", ((TextView) killSwitch.findViewById(R.id.title)).getText().toString());
        assertEquals("This version has stopped working.", ((TextView) killSwitch.findViewById(R.id.message)).getText().toString());
        // With the second button gone, the update button is the only action offered.
        assertEquals(View.GONE, killSwitch.findViewById(R.id.secondaryButton).getVisibility());
        Button update = killSwitch.findViewById(R.id.primaryButton);
        update.performClick();
        Intent store = shadowOf(killSwitch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The exact market address with this package id, unlike the review-link test, which checks
        // only the ending.
        assertEquals("market://details?id=com.mitefen.android", store.getDataString());
        // The kill-switch screen stays open after sending the user to the store.
        assertTrue(!killSwitch.isFinishing());
    }
}
