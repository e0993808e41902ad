package com.mitefen.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.billing.model.MiteFenPurchaseProcessingJobIntentService;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Store;

/**
 * Posting a purchase to the server in the background. In the app only a purchase whose signature
 * matches the app's public key gets here (there is no key: see ProUpsellTest), so the purchase is
 * handed to the service as InAppPurchaseInventoryModelFragment.processPurchaseOnServer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class PurchaseProcessingTest {

    private static void process(String type, String sku, String title, String token) throws Exception {
        SkuDetails item = new SkuDetails(type, "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$2.99\","
                + "\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\",\"title\":\"" + title + "\"}");
        Purchase bought = new Purchase(type, "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1797000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "");
        MiteFenPurchaseProcessingJobIntentService.startServiceToProcessPurchase(bought, item, true);
        JobWork.runAll();
    }

    private static String notification() {
        NotificationManager manager = (NotificationManager) MiteFenApplication.getINSTANCE().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        return shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void aPurchaseIsPostedAndTheLevelAndCreditsComeFromTheServer() throws Exception {
        SignedInUser session = new SignedInUser("ana_cooks");
        Store store = session.server.store();
        synchronized (store) {
            store.storeOrders.put("t1", "com.mitefen.android.monthly.1");
            store.storeOrders.put("t2", "com.mitefen.12recipescancredits");
        }

        process("inapp", "com.mitefen.40recipescancredits", "40 RecipeScans", "t0");   // not sold by the store
        assertEquals("Purchase not processed: 40 RecipeScans (order GPA.t0) could not be processed.", notification());
        process("subs", "com.mitefen.android.monthly.1", "Pro, monthly", "t1");
        assertTrue(MiteFenAccountUtils.isProUser());
        process("inapp", "com.mitefen.12recipescancredits", "12 RecipeScans", "t2");
        assertEquals("Purchase complete: 12 RecipeScans is ready to use.", notification());
        assertEquals(12, Preferences.INSTANCE.getRecipeScanCreditBalance());
        synchronized (store) {
            assertEquals("Pro", store.userByName("ana_cooks").level);
            assertEquals(12, store.userByName("ana_cooks").credits);
        }
        session.stop();
    }
}
