/*
 * Tests push registration. Sign-in comes first, then an InstanceID token is set, then the
 * service's onHandleWork runs on a background thread with a register intent and later with an
 * unregister intent. The device record written into the stub's store is checked after the first
 * step. The emptied store and the cleared Preferences flag are checked after the second.
 */
package com.mitefen.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.mitefen.android.HomeStub;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push registration: the device's token reaches the server for the signed-in user, and unregistering removes it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationRegistrationJobIntentServiceTest {

    @Rule
    public final StubServer stub = new StubServer();

    @After
    public void tearDown() {
        // Clears the token after each test so that it cannot carry into a later one.
        InstanceID.setTokenForTests(null);
    }

    @Test
    public void pushRegistrationSendsTheTokenAndUnregisteringRemovesTheDevice() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        // Must be set before registration runs, because that is the token the service reads and
        // sends.
        InstanceID.setTokenForTests("gcm-token-1");
        PushNotificationRegistrationJobIntentService service =
                Robolectric.buildService(PushNotificationRegistrationJobIntentService.class).create().get();

        // The intent's action selects the work: "RegisterDevice" here and "UnregisterDevice"
        // below.
        JobWork.inBackground("the registration", () -> service.onHandleWork(new Intent("RegisterDevice")));
        Idle.until("the token saved", () -> "gcm-token-1".equals(Preferences.INSTANCE.getGcmRegistrationId()));

        JsonObject device;
        // The devices map is read under the store's monitor, so that the lookup does not overlap
        // the stub's own handling of a request.
        synchronized (stub.store()) {
            device = stub.store().devices.get(MiteFenAccountUtils.getDeviceId());
        }
        assertEquals("gcm-token-1", device.get("token").getAsString());
        // The record is stored under this device's id and tied to the signed-in account's id, 101.
        assertEquals(101, device.get("UserID").getAsInt());
        assertEquals("InspireAndroid", device.get("appName").getAsString());
        assertEquals("gcm-token-1", Preferences.INSTANCE.getGcmRegistrationId());

        JobWork.inBackground("the unregistration", () -> service.onHandleWork(new Intent("UnregisterDevice")));
        Idle.until("the device gone from the stub", () -> stub.store().devices.isEmpty());
        // Unregistering also clears the Preferences flag that says the token reached the server.
        assertFalse(Preferences.INSTANCE.isGcmTokenSentToServer());
    }
}
