package com.mitefen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mitefen.android.HomeStub;
import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: a signed-in user signs out from the settings list, after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void signOutFromSettingsSignsTheUserOut() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = settings.getFragmentManager().findFragmentByTag("SettingsViewFragment").getView().findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "Sign Out".contentEquals(((Preference) item).getTitle())) row = i;
        }
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("logOut")).getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        Intent signOut = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signOut.getComponent().getClassName());
        Robolectric.buildActivity(AuthenticationActivity.class, signOut).setup();
        Idle.until("the user signed out", () -> !MiteFenAccountUtils.isLoggedIn());
    }
}
