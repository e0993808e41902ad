/*
 * Signs a user in with HomeStub and opens SettingsActivity under Robolectric against a StubServer
 * rule built with no user. One test finds the Sign Out row in the framework preference list,
 * clicks it, confirms the dialog and launches the started AuthenticationActivity until
 * MiteFenAccountUtils reports no login. The other marks the stored user an admin, waits for the
 * admin section, then pauses and resumes to check the test section is listed once. Idling the main
 * looper between steps lets queued fragment and dialog work run before each lookup.
 */
package com.mitefen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mitefen.android.HomeStub;
import com.mitefen.android.R;
import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings: a signed-in user signs out from the settings list, after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Built without a user name, so each test signs in itself before opening the screen.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void signOutFromSettingsSignsTheUserOut() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs posted work so the preference fragment has its view and list adapter.
        shadowOf(Looper.getMainLooper()).idle();

        // The settings list is a framework PreferenceFragment, found through getFragmentManager,
        // while the confirm dialog lives in the support manager.
        ListView list = settings.getFragmentManager().findFragmentByTag("SettingsViewFragment").getView().findViewById(android.R.id.list);
        // Scans every adapter item and keeps the index of the last Preference titled Sign Out;
        // contentEquals compares against the CharSequence title directly.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "Sign Out".contentEquals(((Preference) item).getTitle())) row = i;
        }
        // Position and id are both the row index; the view argument is null.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment tagged logOut exists only once the click has been handled on the
        // looper.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("logOut")).getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        Intent signOut = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signOut.getComponent().getClassName());
        // The sign-out happens when AuthenticationActivity starts from the intent it was given, so
        // the test launches it and waits for the login to clear.
        Robolectric.buildActivity(AuthenticationActivity.class, signOut).setup();
        Idle.until("the user signed out", () -> !MiteFenAccountUtils.isLoggedIn());
    }

    @Test
    public void anAdminSeesTheTestAndAdminSectionsOnceAfterLeavingAndComingBack() throws Exception {
        // The store is shared with the server thread, so it is changed while holding its lock.
        synchronized (stub.store()) {
            stub.store().userByName("ana_cooks").admin = true;
        }
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment settings = (PreferenceFragment) screen.get().getFragmentManager().findFragmentByTag("SettingsViewFragment");
        Idle.until("the admin section", () -> settings.findPreference(settings.getString(R.string.prefs_admin_settings)) != null);

        // Leaving and coming back must not add the sections again; the loop counts top-level
        // preferences keyed with the test-settings string and expects one.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen all = settings.getPreferenceScreen();
        int testSections = 0;
        for (int i = 0; i < all.getPreferenceCount(); i++) {
            if (settings.getString(R.string.prefs_test_settings).equals(all.getPreference(i).getKey())) testSections++;
        }
        assertEquals(1, testSections);
    }
}
