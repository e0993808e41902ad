package com.mitefen.android.base;

import android.preference.PreferenceManager;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import org.joda.time.DateTime;

import java.nio.file.Paths;

import stubs.server.Store;
import stubs.server.StubApiServer;
import stubs.server.Views;

/** The stub API server, the app pointed at it, and one of its users signed in as the app saves a sign-in answer. */
public final class SignedInUser {

    public final StubApiServer server;

    /** @param userName a stored user's name, or null for a new guest */
    public SignedInUser(String userName) throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        MiteFenApplication app = MiteFenApplication.getINSTANCE();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_api_environment), server.authority()).commit();
        Store store = server.store();
        Store.User u = userName == null ? store.newUser("Guest") : store.userByName(userName);
        User user = NetworkUtils.getBasicGsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                .create().fromJson(Views.user(store, u, store.issueToken(u)), User.class);
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
    }

    public void stop() {
        server.stop();
    }
}
