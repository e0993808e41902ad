/*
 * Calls the static account methods of api.API straight against the stub server and checks the
 * returned models and the server's Store. It covers sign-in by email, registration with a free or
 * taken name, password reset, profile lookup by id, push registration and the Pro upgrade.
 * Refusals come back as values (a User with a status or message, a null profile, a JSON status)
 * rather than as exceptions.
 */
package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.Profile;
import com.mitefen.android.api.models.Purchase;
import com.mitefen.android.api.models.User;
import com.mitefen.android.testing.StubServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Sign-in, registration, profiles, push registration and purchases through api.API. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void signInRegistrationAndProfiles() throws Exception {
        // Sign-in by email and password returns the full user, favourites count included.
        User ana = API.GetProfile(context, "ana@example.com", "basil-and-tomato");
        assertEquals("ana_cooks", ana.UserName);
        assertEquals(2, ana.FavoritesCount);

        User fresh = API.registerProfile(context, new Profile("olive_oyl", "olive@example.com", "spinach-1"));
        assertEquals("olive_oyl", fresh.UserName);
        // The returned id is the one the server stored for the new name.
        assertEquals(fresh.UserID, stub.store().userByName("olive_oyl").id);
        User taken = API.registerProfile(context, new Profile("ana_cooks", "other@example.com", "spinach-1"));
        // A taken name still gives a User, whose Message gives the reason.
        assertTrue(taken.Message.contains("taken"));

        // resendPassword answers with JSON text; a 200 status goes with a mail to that address in
        // the outbox.
        JSONObject reset = new JSONObject(API.resendPassword(context, "ben@example.com"));
        assertEquals(200, reset.getInt("StatusCode"));
        assertTrue(stub.store().outbox.stream().anyMatch(m -> m.to.equals("ben@example.com")));
        assertEquals("ben_bakes", API.getUserProfileById(context, 102).UserName);
    }

    @Test
    public void aRefusedSignInHasNoUserName() {
        // A wrong password gives a User with no name and status 401, not null, while an unknown
        // profile id gives null.
        User refused = API.GetProfile(context, "ana_cooks", "wrong-password");
        assertNull(refused.UserName);
        assertEquals(401, refused.StatusCode);
        assertNull(API.getUserProfileById(context, 4242));
    }

    @Test
    public void pushRegistrationAndAnUnpaidProPurchase() throws Exception {
        // Signing in first ties the device to that member, whose id is 103.
        stub.signInOlder("chen_wok");
        JSONObject registered = new JSONObject(API.registerForPushNotifications(context, "gcm-token-1"));
        assertEquals("Device registered.", registered.getString("Message"));
        // Each stored device is a JSON object holding the token and the UserID.
        assertTrue(stub.store().devices.values().stream().anyMatch(d -> d.get("token").getAsString().equals("gcm-token-1")
                && d.get("UserID").getAsInt() == 103));

        Purchase purchase = new Purchase();
        purchase.requestId = 77;
        purchase.productId = "com.mitefen.android.pro";
        // Request 77 has no matching store order, so the server answers 400 and the level stays
        // Free.
        JSONObject answer = new JSONObject(API.PostUpgradeToPro(context, purchase));
        assertEquals(400, answer.getInt("StatusCode"));
        Store.User chen = stub.store().userByName("chen_wok");
        assertEquals("Free", chen.level);

        // Orders are keyed by the request id as a string; with 78 recorded the same purchase gets
        // 200.
        stub.store().storeOrders.put("78", "com.mitefen.android.pro");
        purchase.requestId = 78;
        assertEquals(200, new JSONObject(API.PostUpgradeToPro(context, purchase)).getInt("StatusCode"));
        // chen is the Store's own object, read before the upgrade, so it shows the new level.
        assertEquals("Pro", chen.level);
    }
}
