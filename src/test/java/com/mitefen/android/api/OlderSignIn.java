package com.mitefen.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.testing.StubServer;

import stubs.server.Store;

/** Signs a stored user in as the older Login dialog leaves one: e-mail and password in the older preferences. */
public final class OlderSignIn {

    private OlderSignIn() {
    }

    public static void signIn(StubServer stub, String userName) {
        Store.User u = stub.store().userByName(userName);
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE);
        PreferencesManager manager = new PreferencesManager();
        MiteFenPreferences p = manager.getPreferences(prefs);
        p.username = u.userName;
        p.email = u.email;
        p.password_secure = u.password;
        p.userId = u.id;
        manager.savePreferences(prefs, p);
    }
}
