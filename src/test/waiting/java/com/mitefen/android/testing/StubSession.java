package com.mitefen.android.testing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.image.ImageRepository;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;
import com.mitefen.android.social.personalization.household.MyHouseholdRepository;
import com.mitefen.android.social.personalization.profile.MyProfileRepository;
import com.mitefen.android.social.personalization.profile.UserProfileRepository;
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsRepository;

import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.StubApiServer;

/**
 * The stub API server for a test, with the app pointed at it, and a signed-in user: the stub's
 * answer to POST user/token stored as the app's sign-in stores it (Me.fromUser into Preferences,
 * fresh request headers).
 */
public final class StubSession {

    private StubSession() { }

    public static StubApiServer start() throws IOException {
        ignoreFirebaseSessionsThreadCrash();
        StubApiServer server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        Context context = ApplicationProvider.getApplicationContext();
        // a device has one; Robolectric's starts empty, and the API headers carry it
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        for (SharedPreferences prefs : List.of(PreferenceManager.getDefaultSharedPreferences(context), appPreferences())) {
            prefs.edit().putString(context.getString(R.string.prefs_api_environment), server.authority()).commit();
        }
        return server;
    }

    public static User signIn(StubApiServer server, String username, String password) throws IOException {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + server.authority() + "/user/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String json;
        try (InputStream in = c.getInputStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        User user = NetworkUtils.getBasicGsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                .create().fromJson(json, User.class);
        // what the app's sign-out leaves behind: no cached profiles from an earlier test
        UserProfileRepository.destroyInstance();
        MyProfileRepository.destroyInstance();
        MyHouseholdRepository.destroyInstance();
        PreferenceOptionsRepository.destroyInstance();
        ImageRepository.destroyInstance();
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
        return user;
    }

    /**
     * The SharedPreferences the app's Preferences object reads. It is a Kotlin object made once
     * per test JVM, so after the first test it still holds the first Application's preferences.
     */
    private static SharedPreferences appPreferences() {
        try {
            Field field = Preferences.class.getDeclaredField("sharedPreferences");
            field.setAccessible(true);
            return (SharedPreferences) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Firebase's session client sends to a bound service that Robolectric never connects, so its
     * background thread throws a NullPointerException from Messenger.send; left to the default
     * handler that ends the test JVM. Only that crash is dropped here.
     */
    private static void ignoreFirebaseSessionsThreadCrash() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("com.google.firebase.sessions.")) return;
            }
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    /** Idles the main looper (and lets request threads run) until the condition holds; fails after 15 s. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
