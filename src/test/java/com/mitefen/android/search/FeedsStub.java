package com.mitefen.android.search;

import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.Store;
import stubs.server.StubApiServer;
import stubs.server.Views;

/** The stub API server for the search, spotlight, editorials and videos tests, and what they do with it. */
public final class FeedsStub {

    public final StubApiServer server;

    public FeedsStub() throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        MiteFenApplication app = MiteFenApplication.getINSTANCE();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_api_environment), server.authority()).commit();
        // a device has an id; the app's request headers carry it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feeds-test-device");
    }

    /** Signs the user in as the app does with a sign-in answer: the profile and token go to Preferences. */
    public void signIn(String userName) {
        Store store = server.store();
        Store.User u = store.userByName(userName);
        User user = NetworkUtils.getBasicGsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                .create().fromJson(Views.user(store, u, store.issueToken(u)), User.class);
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
