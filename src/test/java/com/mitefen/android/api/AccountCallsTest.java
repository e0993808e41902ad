package com.mitefen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitefen.android.api.models.Profile;
import com.mitefen.android.api.models.Purchase;
import com.mitefen.android.api.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Sign-in, registration, profiles, push registration and purchases through api.API. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    private OlderSignIn server;

    @Before
    public void start() throws Exception {
        server = new OlderSignIn(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInRegistrationAndProfiles() throws Exception {
        User ana = API.GetProfile(server.context, "ana@example.com", "basil-and-tomato");
        assertEquals("ana_cooks", ana.UserName);
        assertEquals(2, ana.FavoritesCount);

        User fresh = API.registerProfile(server.context, new Profile("olive_oyl", "olive@example.com", "spinach-1"));
        assertEquals("olive_oyl", fresh.UserName);
        assertEquals(fresh.UserID, server.store().userByName("olive_oyl").id);
        User taken = API.registerProfile(server.context, new Profile("ana_cooks", "other@example.com", "spinach-1"));
        assertTrue(taken.Message.contains("taken"));

        JSONObject reset = new JSONObject(API.resendPassword(server.context, "ben@example.com"));
        assertEquals(200, reset.getInt("StatusCode"));
        assertTrue(server.store().outbox.stream().anyMatch(m -> m.to.equals("ben@example.com")));
        assertEquals("ben_bakes", API.getUserProfileById(server.context, 102).UserName);
    }

    @Test
    public void aRefusedSignInHasNoUserName() {
        User refused = API.GetProfile(server.context, "ana_cooks", "wrong-password");
        assertNull(refused.UserName);
        assertEquals(401, refused.StatusCode);
        assertNull(API.getUserProfileById(server.context, 4242));
    }

    @Test
    public void pushRegistrationAndAnUnpaidProPurchase() throws Exception {
        server.signIn("chen_wok");
        JSONObject registered = new JSONObject(API.registerForPushNotifications(server.context, "gcm-token-1"));
        assertEquals("Device registered.", registered.getString("Message"));
        assertTrue(server.store().devices.values().stream().anyMatch(d -> d.get("token").getAsString().equals("gcm-token-1")
                && d.get("UserID").getAsInt() == 103));

        Purchase purchase = new Purchase();
        purchase.requestId = 77;
        purchase.productId = "com.mitefen.android.pro";
        JSONObject answer = new JSONObject(API.PostUpgradeToPro(server.context, purchase));
        assertEquals(400, answer.getInt("StatusCode"));
        Store.User chen = server.store().userByName("chen_wok");
        assertEquals("Free", chen.level);

        server.store().storeOrders.put("78", "com.mitefen.android.pro");
        purchase.requestId = 78;
        assertEquals(200, new JSONObject(API.PostUpgradeToPro(server.context, purchase)).getInt("StatusCode"));
        assertEquals("Pro", chen.level);
    }
}
