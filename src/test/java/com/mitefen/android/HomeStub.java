package com.mitefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StubApiServer;

/** What the start and home tests share: the stub server, a signed-in user, Remote Config values. */
public final class HomeStub {

    private HomeStub() { }

    /** Starts the stub API server and points the app at it. */
    public static StubApiServer startServer() throws Exception {
        StubApiServer server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.prefs_api_environment), server.authority()).commit();
        // A device has an ANDROID_ID (the app's device id); the request headers are built afresh.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "home-test-device");
        VolleyUtils.resetMiteFenHeaders();
        VolleyUtils.resetAuthenticationHeader();
        return server;
    }

    /** Signs in through the app's request layer and stores the user as the sign-in screen does. */
    public static User signIn(String userName, String password) throws Exception {
        RequestFuture<User> future = RequestFuture.newFuture();
        MiteFenApplication.addToRequestQueue(new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
                "user/token", User.class, future, future)
                .setJson("{\"username\":\"" + userName + "\",\"password\":\"" + password + "\"}")
                .buildMiteFen()));
        idleUntil(future::isDone);
        User user = future.get();
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
        return user;
    }

    /** Runs the main looper (where the app's responses arrive) until the condition holds, at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on its own thread, as a JobIntentService does, while the main looper delivers responses. */
    public static void runInBackground(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work, "job-work");
        worker.start();
        idleUntil(() -> !worker.isAlive());
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Remote Config as the server would send it: the in-app defaults with these values on top. */
    public static void setRemoteConfig(String... keyValues) {
        FirebaseRemoteConfig config = MiteFenApplication.getRemoteConfig();
        Map<String, Object> values = new HashMap<>();
        for (String key : config.getKeysByPrefix("")) values.put(key, config.getString(key));
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        config.setDefaultsAsync(values);
    }

    /** Back to the in-app defaults (the Remote Config instance outlives a test). */
    public static void resetRemoteConfig() {
        MiteFenApplication.getRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
