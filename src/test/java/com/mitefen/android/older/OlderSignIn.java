package com.mitefen.android.older;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.PreferencesManager;
import com.mitefen.android.base.SignedInUser;

import stubs.server.Store;

/** The stub server with one of its users signed in, and that user's e-mail and password stored as the older sign-in stores them. */
final class OlderSignIn {

    final SignedInUser user;
    final Store.User stored;

    OlderSignIn(String userName) throws Exception {
        user = new SignedInUser(userName);
        stored = user.server.store().userByName(userName);
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_name", stored.userName).putString("user_email", stored.email)
                .putString("user_secure_pass", stored.password).putInt("user_id", stored.id).commit();
    }

    Store store() {
        return user.server.store();
    }

    void stop() {
        user.stop();
    }
}
