package com.mitefen.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.mitefen.android.HomeStub;
import com.mitefen.android.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubApiServer;

/** Push registration: the device's token reaches the server for the signed-in user, and unregistering removes it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationRegistrationJobIntentServiceTest {

    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeStub.startServer();
    }

    @After
    public void tearDown() {
        InstanceID.setTokenForTests(null);
        server.stop();
    }

    @Test
    public void pushRegistrationSendsTheTokenAndUnregisteringRemovesTheDevice() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        InstanceID.setTokenForTests("gcm-token-1");
        PushNotificationRegistrationJobIntentService service =
                Robolectric.buildService(PushNotificationRegistrationJobIntentService.class).create().get();

        HomeStub.runInBackground(() -> service.onHandleWork(new Intent("RegisterDevice")));
        HomeStub.idleUntil(() -> "gcm-token-1".equals(Preferences.INSTANCE.getGcmRegistrationId()));

        JsonObject device;
        synchronized (server.store()) {
            device = server.store().devices.get("home-test-device");
        }
        assertEquals("gcm-token-1", device.get("token").getAsString());
        assertEquals(101, device.get("UserID").getAsInt());
        assertEquals("InspireAndroid", device.get("appName").getAsString());
        assertEquals("gcm-token-1", Preferences.INSTANCE.getGcmRegistrationId());

        HomeStub.runInBackground(() -> service.onHandleWork(new Intent("UnregisterDevice")));
        HomeStub.idleUntil(() -> server.store().devices.isEmpty());
        assertTrue(server.store().devices.isEmpty());
        assertFalse(Preferences.INSTANCE.isGcmTokenSentToServer());
    }
}
