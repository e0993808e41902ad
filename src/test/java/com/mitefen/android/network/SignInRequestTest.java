package com.mitefen.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubs.server.StubApiServer;

/** The app's request layer: Volley over OkHttp to the API server on this machine, answers parsed with the app's Gson. */
@RunWith(RobolectricTestRunner.class)
public class SignInRequestTest {

    private StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.prefs_api_environment), server.authority()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInReachesTheServerAndTheUserIsSavedToPreferences() throws Exception {
        RequestFuture<User> future = RequestFuture.newFuture();
        GsonRequest<User> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST, "user/token",
                User.class, future, future)
                .setJson("{\"username\":\"ana_cooks\",\"password\":\"basil-and-tomato\"}")
                .buildMiteFen());
        MiteFenApplication.addToRequestQueue(request);
        for (int i = 0; i < 200 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        User user = future.get();
        assertEquals("ana_cooks", user.getUserName());
        assertFalse(user.miteFenAuthToken.isEmpty());

        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        assertEquals(101, Preferences.INSTANCE.getUserId());
        assertEquals(user.miteFenAuthToken, Preferences.INSTANCE.getAuthToken());
        assertEquals("ana@example.com", Preferences.INSTANCE.getEmail());
    }
}
