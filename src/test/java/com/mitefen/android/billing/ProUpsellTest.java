/*
 * Drives the Pro upsell screen under Robolectric, against the stub server and a billing service
 * bound through Robolectric's shadow application. One test makes the bind fail, so the screen
 * falls back to a web plan page. Another binds PaidStore, which hands back a buy intent and
 * reports owned subscriptions with signatures. The helpers do the shared steps: openWithOffers
 * waits until the offer rows have loaded, buy clicks a row by its text, and snackbar waits for the
 * error snackbar and reads it. purchaseProcessingQueued scans the JobScheduler, so every failing
 * path can assert that nothing reached purchase processing.
 */
package com.mitefen.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.billing.model.MiteFenPurchaseProcessingJobIntentService;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** The upgrade-to-Pro screen over the store's billing service (unpaid unless a test binds a paid one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class ProUpsellTest {

    /**
     * This is the action the app binds the billing service with, which the shadow application
     * either refuses or routes to PaidStore.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The guest test expects this SKU in the account creation extra, and PaidStore owns it before
     * the paid test opens the screen.
     */
    private static final String MONTHLY = "com.mitefen.android.monthly.1";

    /** A store where the user pays: it sells, and reports what was bought, signed with the store's own key. */
    static class PaidStore extends IInAppBillingService.UnpaidStore {
        /**
         * Purchase records and their Base64 signatures are kept at matching indexes, and
         * getPurchases hands them back together.
         */
        final ArrayList<String> owned = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        /**
         * This holds the developer payload from the last getBuyIntent call, which the paid test
         * echoes into the purchase it reports.
         */
        String payload;

        /**
         * Builds one purchase record for the SKU and payload, signs it with SHA1withRSA, and
         * appends the record and signature at the same index. Every call generates a new 2048-bit
         * key pair and keeps none of them, and the paid test expects the app to reject the
         * signature.
         */
        String buy(String sku, String developerPayload) throws Exception {
            String data = "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.mitefen.android\",\"productId\":\"" + sku
                    + "\",\"purchaseTime\":1797000000000,\"purchaseState\":0,\"developerPayload\":\"" + developerPayload
                    + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
            keys.initialize(2048);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.generateKeyPair().getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            owned.add(data);
            // NO_WRAP keeps the Base64 signature on one line, with no trailing newline.
            signatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            return data;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The payload is kept so the test can build the reported purchase with the exact
            // payload the app sent.
            payload = developerPayload;
            Bundle answer = new Bundle();
            // 0 is the billing API's OK code, so the caller goes on to use the buy intent.
            answer.putInt("RESPONSE_CODE", 0);
            // A real PendingIntent is needed because the activity launches it as an intent sender,
            // and the test reads that launch back.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(MiteFenApplication.getINSTANCE(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The answer starts from the unpaid store's reply and adds the owned lists only for
            // subscription queries, so in-app queries still report nothing owned.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (type.equals("subs")) {
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return answer;
        }
    }

    @Rule
    public final StubServer stub = new StubServer();

    /**
     * Waiting for the last offer's title means every offer row has been bound before anything
     * clicks it.
     */
    private ProUpsellActivity openWithOffers() throws InterruptedException {
        ProUpsellActivity activity = Robolectric.buildActivity(ProUpsellActivity.class).setup().get();
        Idle.until("the offers", () -> FeedsStub.texts(activity.contentView).contains("Pro, yearly"));
        return activity;
    }

    /**
     * Only rows the RecyclerView has as children are searched, so the offer must be laid out. The
     * tall h720dp qualifier gives the list room for every row. A title matching no row fails the
     * test.
     */
    private static void buy(ProUpsellActivity activity, String title) {
        RecyclerView list = ((RecyclerViewFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("UpsellViewFragmentTag")).recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FeedsStub.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no offer " + title);
    }

    /**
     * Message and action text are joined with " / ", so one assert checks both.
     */
    private static String snackbar(ProUpsellActivity activity) throws InterruptedException {
        Idle.until("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText() + " / "
                + ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_action)).getText();
    }

    /**
     * A pending job for the purchase processing service is what this looks for, and every failed
     * purchase here must leave none.
     */
    private static boolean purchaseProcessingQueued(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(MiteFenPurchaseProcessingJobIntentService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void proScreenListsTheOffersAndAnUnpaidPurchaseEndsOnTheSnackbar() throws Exception {
        stub.signIn("ana_cooks");
        ProUpsellActivity activity = openWithOffers();

        // The screen lists the headline, the description, the four features and each offer's title
        // and price, in screen order.
        assertEquals(List.of("MiteFen Pro", "No ads, nutrition facts, notes and unlimited recipes.", "• No ads",
                "• Nutrition facts for every recipe", "• Private recipe notes", "• Unlimited recipe storage",
                "Pro, monthly", "$2.99", "Pro, yearly", "$19.99"), FeedsStub.texts(activity.contentView));
        buy(activity, "Pro, monthly");
        // The unpaid store refuses the item, so the screen ends on the error snackbar with a "Pay
        // online" action.
        assertEquals("Error purchasing: IabResult: Unable to buy item (response: 4) / Pay online", snackbar(activity));
        assertFalse(purchaseProcessingQueued(activity));
    }

    @Test
    public void withoutAStoreTheProScreenOpensTheWebPlanPage() throws Exception {
        stub.signIn("ana_cooks");
        // Binding the billing action now fails, as on a device with no store.
        shadowOf(MiteFenApplication.getINSTANCE()).declareActionUnbindable(BIND);
        ProUpsellActivity activity = Robolectric.buildActivity(ProUpsellActivity.class).setup().get();
        // No offers load without a store, so the wait is for the web view to become visible.
        Idle.until("the web page", () -> activity.webContentView.getVisibility() == View.VISIBLE);

        assertEquals("https://app.example/account/chooseplan",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aGuestIsSentToCreateAnAccountBeforeBuying() throws Exception {
        // Passing null leaves nobody signed in.
        stub.signIn(null);
        ProUpsellActivity activity = openWithOffers();
        // A guest's click starts account creation for a result instead of the store flow.
        buy(activity, "Pro, monthly");

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountCreationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(MONTHLY, next.intent.getStringExtra("PurchaseSku"));
        // Cancelling account creation finishes the upsell screen with RESULT_CANCELED as well.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPaidPurchaseFailsTheSignatureCheckAndIsNotPosted() throws Exception {
        stub.signIn("ana_cooks");
        PaidStore store = new PaidStore();
        // The payload joins the SKU, "userId=" and the stub user's id, so the store reports a
        // monthly subscription before the screen opens.
        store.buy(MONTHLY, MONTHLY + "userId=" + stub.store().userByName("ana_cooks").id);   // owned from before
        // Bind requests for the billing action aimed at the store package now reach this
        // PaidStore.
        shadowOf(MiteFenApplication.getINSTANCE()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Store"), store);
        MiteFenApplication.setHasConsumedPurchases(false);   // a new process checks what the store says is owned
        ProUpsellActivity activity = openWithOffers();
        // The flag being set again shows the screen handled what the store reported owned while it
        // opened.
        assertTrue(MiteFenApplication.getHasConsumedPurchases());

        buy(activity, "Pro, yearly");
        // For a signed-in user, buy() launches the store's PendingIntent as an intent sender, and
        // its request code routes the result back.
        ShadowActivity.IntentSenderRequest flow = shadowOf(activity).getLastIntentSenderRequest();
        // The reported yearly purchase carries the payload the app sent and signature index 1, the
        // second record this store signed.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", store.buy("com.mitefen.android.yearly.2", store.payload))
                .putExtra("INAPP_DATA_SIGNATURE", store.signatures.get(1));
        shadowOf(activity).callOnActivityResult(flow.requestCode, Activity.RESULT_OK, result);

        // The yearly purchase's signature does not verify, so it ends on the error snackbar
        // instead of being processed.
        assertEquals("Error purchasing: IabResult: Signature verification failed for sku com.mitefen.android.yearly.2 (response: -1003) / Pay online",
                snackbar(activity));
        assertFalse(purchaseProcessingQueued(activity));
        // Neither the app's local state nor the stub server's user record was upgraded.
        assertFalse(MiteFenAccountUtils.isProUser());
        // Reading under the store's monitor orders this read with any other code that synchronizes
        // on the same store.
        synchronized (stub.store()) {
            assertEquals("Free", stub.store().userByName("ana_cooks").level);
        }
    }
}
