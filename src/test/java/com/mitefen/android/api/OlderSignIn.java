package com.mitefen.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;

import java.nio.file.Paths;

import stubs.server.Store;
import stubs.server.StubApiServer;

/**
 * The stub API server with the app pointed at it (the API environment preference), and a stored
 * user signed in as the older Login dialog leaves one: e-mail and password in the older preferences.
 */
public final class OlderSignIn {

    public final StubApiServer server;
    public final Context context = ApplicationProvider.getApplicationContext();

    /** @param userName a stored user, or null to stay signed out */
    public OlderSignIn(String userName) throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.prefs_api_environment), server.authority()).commit();
        if (userName != null) {
            signIn(userName);
        }
    }

    /** Stores the user's credentials as the older Login dialog does. */
    public void signIn(String userName) {
        Store.User u = server.store().userByName(userName);
        SharedPreferences prefs = context.getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE);
        PreferencesManager manager = new PreferencesManager();
        MiteFenPreferences p = manager.getPreferences(prefs);
        p.username = u.userName;
        p.email = u.email;
        p.password_secure = u.password;
        p.userId = u.id;
        manager.savePreferences(prefs, p);
    }

    public Store store() {
        return server.store();
    }

    public void stop() {
        server.stop();
    }
}
