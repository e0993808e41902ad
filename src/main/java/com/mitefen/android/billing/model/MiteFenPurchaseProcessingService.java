/*
 * Turns a completed billing purchase into a result that the app broadcasts, with optional user
 * notifications. start passes a Purchase, its SkuDetails and a notification flag to the service
 * through a plain startService call. handleIntent checks the inputs and builds a Purchasable
 * through PurchasableFactory. It then broadcasts a local "PurchaseProcessed" intent with
 * PurchaseSuccessful set. Only purchases in state 0 with the flag set get the ongoing foreground
 * notification and then a completion or failure notification. The same action string names both
 * the incoming request and the outgoing result broadcast.
 */
package com.mitefen.android.billing.model;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.billing.Purchasable;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.PurchasableFactory;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.util.BaseIntentService;

public class MiteFenPurchaseProcessingService extends BaseIntentService {
    /**
     * Id of the ongoing progress notification; the final result notifications use id 0, so each
     * new result replaces the previous one rather than this one.
     */
    private static final int NOTIFICATION_ID = 100;

    public MiteFenPurchaseProcessingService() {
        super("MiteFenPurchaseProcessingService");
    }

    /**
     * Both outcome broadcasts start from this intent, so receivers always get the purchase and its
     * details to match the result to an order.
     */
    private Intent createProcessedIntent(Purchase purchase, SkuDetails skuDetails) {
        Intent intent = new Intent("PurchaseProcessed");

        intent.putExtra("Purchase", purchase);
        intent.putExtra("SkuDetails", skuDetails);

        return intent;
    }

    private void broadcastFailure(Purchase purchase, SkuDetails skuDetails, String errorMessage) {

        Intent intent = createProcessedIntent(purchase, skuDetails);
        intent.putExtra("PurchaseSuccessful", false);
        intent.putExtra("ErrorMessage", errorMessage);

        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSuccess(Purchase purchase, SkuDetails skuDetails) {

        Intent intent = createProcessedIntent(purchase, skuDetails);
        intent.putExtra("PurchaseSuccessful", true);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {

        // Intents built by start always pass this check, since they carry extras and the
        // "PurchaseProcessed" action.
        if (intent == null || intent.getExtras() == null || !"PurchaseProcessed".equals(intent.getAction())) {
            return;
        }

        final Purchase purchase = intent.getParcelableExtra("Purchase");
        final SkuDetails skuDetails = intent.getParcelableExtra("SkuDetails");
        final boolean showNotification = intent.getBooleanExtra("ShowNotificationKey", false);

        // If either parcel is missing, the method returns before any broadcast, so listeners
        // waiting for a result receive none.
        if (purchase == null || skuDetails == null) {
            return;
        }

        // Purchase state 0: purchased.
        if (purchase.getState() == 0 && showNotification) {
            final String notificationText = getString(R.string.purchase_processing_message, skuDetails.getDescription());

            // Puts the service in the foreground with an ongoing notification while the purchase
            // is processed, showing the description and order id in expanded form.
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                    .setContentTitle(getString(R.string.purchase_processing_title))
                    .setContentText(notificationText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                            getString(R.string.purchase_processing_message_big_text, skuDetails.getDescription(), purchase.getOrderId())
                    ))
                    .build()
            );
        }

        // Create a purchasable instance based on the purchase.
        final Purchasable purchasable = PurchasableFactory.create(purchase, skuDetails);

        // A null Purchasable means the factory could not map this purchase; receivers get a
        // failure carrying the purchase_unknown message.
        if (purchasable == null) {
            broadcastFailure(purchase, skuDetails, getString(R.string.purchase_unknown));
            return;
        }

        // Broadcast the result of processing the purchase.
        final boolean isSuccess = purchasable.isSuccessful();

        // The broadcast is sent for every purchase state, before the state-0 checks below decide
        // about notifications.
        if (isSuccess) {
            broadcastSuccess(purchase, skuDetails);
        } else {
            broadcastFailure(purchase, skuDetails, getString(R.string.purchase_failed_unknown_error));
        }

        // Only purchases in state 0 go on to the notification steps; other states finish after the
        // broadcast.
        if (purchase.getState() != 0) {
            return;
        }

        // Removes the ongoing progress notification; this also runs when showNotification was
        // false and startForeground was never called.
        stopForeground(true);

        if (!showNotification) {
            return;
        }

        if (isSuccess) {
            // The success notification has no content intent, so tapping it opens nothing.
            NotificationManagerCompat.from(this).notify(0, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                    .setContentTitle(getString(R.string.mitefen_purchase_completed_notification_title))
                    .setContentText(getString(R.string.mitefen_purchase_successful, skuDetails.getDescription()))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.mitefen_purchase_successful_big_text, skuDetails.getDescription(), purchase.getOrderId())))
                    .build());
        } else {
            // ACTION_SENDTO with a "mailto:" URI opens an email composer already filled with the
            // support recipient, a subject, and the product description and order id. Calling
            // setData after setType clears the type, so the intent resolves by the mailto scheme.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@help.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cookbook Purchase Processing Error");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Product description: " + skuDetails.getDescription() + "\nOrder ID: " + purchase.getOrderId());
            emailIntent.setData(Uri.parse("mailto:"));

            emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent be sent only once, so a second tap on the same
            // notification does nothing.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, emailIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManagerCompat.from(this).notify(0,
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                            .setContentTitle(getString(R.string.mitefen_purchase_failed_notification_title))
                            .setContentText(getString(R.string.mitefen_purchase_failed_notification_message, skuDetails.getDescription(), purchase.getOrderId()))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.mitefen_purchase_failed_notification_big_message, skuDetails.getDescription(), purchase.getOrderId())))
                            .setContentIntent(contentIntent)
                            .build()
            );
        }
    }

    /**
     * The action has to be "PurchaseProcessed", because handleIntent ignores any other.
     * showNotification false skips every notification step but keeps the broadcast.
     */
    public static void start(Purchase purchase, SkuDetails skuDetails, boolean showNotification) {

        Intent intent = new Intent(MiteFenApplication.getAppContext(), MiteFenPurchaseProcessingService.class);
        intent.setAction("PurchaseProcessed");
        intent.putExtra("Purchase", purchase);
        intent.putExtra("SkuDetails", skuDetails);
        intent.putExtra("ShowNotificationKey", showNotification);

        MiteFenApplication.getAppContext().startService(intent);
    }
}
