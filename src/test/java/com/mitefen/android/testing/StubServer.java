package com.mitefen.android.testing;

import android.preference.PreferenceManager;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import org.joda.time.DateTime;
import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

import stubs.server.Store;
import stubs.server.StubApiServer;
import stubs.server.Views;

/**
 * A JUnit rule ({@code @Rule public final StubServer stub = new StubServer("ana_cooks");}): the stub API
 * server for one test, the app pointed at it, and, if named, one of its users signed in as the app
 * saves a sign-in answer; the server stops after the test.
 */
public final class StubServer extends ExternalResource {

    private final String userName;
    private StubApiServer server;

    /** Signed out. */
    public StubServer() {
        this(null);
    }

    /** @param userName a stored user signed in before the test, or null for none */
    public StubServer(String userName) {
        this.userName = userName;
    }

    @Override
    public void before() throws Exception {
        server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        MiteFenApplication app = MiteFenApplication.getINSTANCE();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_api_environment), server.authority()).commit();
        if (userName != null) signIn(userName);
    }

    @Override
    public void after() {
        server.stop();
    }

    public StubApiServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    /** Signs a stored user (or, for null, a new guest) in, as the app saves a sign-in answer. */
    public void signIn(String name) {
        Store store = server.store();
        Store.User u = name == null ? store.newUser("Guest") : store.userByName(name);
        User user = NetworkUtils.getBasicGsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                .create().fromJson(Views.user(store, u, store.issueToken(u)), User.class);
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
    }

    /** Signs a stored user in as the older Login dialog leaves one: name, e-mail, password, id and Pro in the older preferences. */
    public void signInOlder(String name) {
        Store.User u = server.store().userByName(name);
        MiteFenApplication app = MiteFenApplication.getINSTANCE();
        PreferencesManager manager = new PreferencesManager();
        MiteFenPreferences p = manager.getPreferences(app);
        p.username = u.userName;
        p.email = u.email;
        p.password_secure = u.password;
        p.userId = u.id;
        p.isPro = u.isPro();
        manager.savePreferences(app, p);
    }
}
