/*
 * Sends a sign-in POST through the app's Volley request queue to the stub server and waits on a
 * RequestFuture for the parsed User. It then saves that user through Preferences and reads the
 * stored id, token and e-mail back.
 */
package com.mitefen.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's request layer: Volley over OkHttp to the API server on this machine, answers parsed with the app's Gson. */
@RunWith(RobolectricTestRunner.class)
public class SignInRequestTest {

    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void signInReachesTheServerAndTheUserIsSavedToPreferences() throws Exception {
        // One future serves as both the success and the error listener. If the request fails,
        // get() throws an ExecutionException instead of returning.
        RequestFuture<User> future = RequestFuture.newFuture();
        GsonRequest<User> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST, "user/token",
                User.class, future, future)
                .setJson("{\"username\":\"ana_cooks\",\"password\":\"basil-and-tomato\"}")
                .buildMiteFen());
        MiteFenApplication.addToRequestQueue(request);
        // The label names the wait. The future is polled until it is done, so get() below returns
        // without blocking.
        Idle.until("the sign-in answer", future::isDone);

        User user = future.get();
        assertEquals("ana_cooks", user.getUserName());
        assertFalse(user.miteFenAuthToken.isEmpty());

        // The User is converted with Me.fromUser before saving. The later reads show which of its
        // fields Preferences persists.
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        assertEquals(101, Preferences.INSTANCE.getUserId());
        assertEquals(user.miteFenAuthToken, Preferences.INSTANCE.getAuthToken());
        assertEquals("ana@example.com", Preferences.INSTANCE.getEmail());
    }
}
