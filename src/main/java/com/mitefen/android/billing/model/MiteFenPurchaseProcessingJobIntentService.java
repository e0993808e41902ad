/*
 * Processes a finished purchase on a background worker and reports the result.
 * startServiceToProcessPurchase packs the Purchase, SkuDetails and a notification flag into an
 * intent and queues it. onHandleWork checks that intent, turns the purchase into a Purchasable
 * with PurchasableFactory and makes the matching PurchasesNetworkLayer call. The outcome goes out
 * as a broadcast to this app's own package. For purchase state 0 the service also shows a progress
 * notification in the foreground while the flag is set, then stops the foreground and may post a
 * result notification.
 */
package com.mitefen.android.billing.model;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.billing.ProSubscription;
import com.mitefen.android.billing.Purchasable;
import com.mitefen.android.billing.PurchasableFactory;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.RecipeScanCreditBundle;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.billing.network.PurchasesNetworkLayer;

/**
 * Service that processes completed purchases in the background.
 */
@SuppressLint("Registered")
public class MiteFenPurchaseProcessingJobIntentService extends JobIntentService {

    /**
     * Used as the action of queued work and of the result broadcasts, so receivers of the result
     * filter on the same string that onHandleWork requires.
     */
    private static final String ACTION = "PurchaseProcessed";
    /**
     * These extra keys are shared by startServiceToProcessPurchase, onHandleWork and the broadcast
     * builders, so renaming one breaks both sides.
     */
    private static final String PURCHASE = "Purchase";
    private static final String SKU_DETAILS = "SkuDetails";
    private static final String PURCHASE_SUCCESS_KEY = "PurchaseSuccessful";
    private static final String ERROR_MESSAGE = "ErrorMessage";
    private static final String SHOW_NOTIFICATION = "ShowNotificationKey";
    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 6;

    /**
     * JobIntentService needs one fixed job ID for each service class, so every caller goes through
     * JOB_ID here.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MiteFenPurchaseProcessingJobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // Work that has no extras or a different action is dropped silently, with no broadcast, so
        // nothing is told the purchase went unprocessed.
        if (intent.getExtras() == null || !ACTION.equals(intent.getAction())) return;

        final Purchase purchase = intent.getParcelableExtra(PURCHASE);
        final SkuDetails skuDetails = intent.getParcelableExtra(SKU_DETAILS);
        final boolean showNotification = intent.getBooleanExtra(SHOW_NOTIFICATION, false);

        // A missing Purchase or SkuDetails also ends the work without a broadcast.
        if (purchase == null || skuDetails == null) return;

        // Foreground mode needs both state 0 and the caller's flag; with any other state or the
        // flag false the network call runs with no visible notification.
        if (purchase.getPurchaseState() == 0 && showNotification) {
            // Below API 26 no channel is created and the method returns an empty ID, because
            // channels exist only from API 26.
            String channelId = createNotificationChannel("MiteFenPurchaseProcessingService_channel", "Processing MiteFen Purchase");
            Notification not = new NotificationCompat.Builder(this, channelId).setOngoing(true)
                    .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                    .setContentTitle(getString(R.string.purchase_processing_title))
                    .setContentText(getString(R.string.purchase_processing_message, skuDetails.getTitle()))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.purchase_processing_message_big_text, skuDetails.getTitle(), purchase.getOrderId())))
                    .build();

            // Before Android Q startForeground takes no service type, so 0 is kept there; from Q
            // the data-sync type is declared.
            int serviceType = 0;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            }

            // Notification ID 100 differs from ID 0, which the result notifications use below, so
            // the progress and result notifications are tracked apart.
            ServiceCompat.startForeground(this, 100, not, serviceType);
        }

        // A purchase the factory cannot map is reported as a failure with the "unknown purchase"
        // message and gets no network call.
        Purchasable purchasable = PurchasableFactory.create(purchase, skuDetails);
        if (purchasable == null) {
            sendFailureIntent(purchase, skuDetails, getString(R.string.purchase_unknown));
            return;
        }

        boolean successful;

        // The network call runs on the service's worker thread and returns a boolean that alone
        // picks the success or failure broadcast below; any Purchasable other than these two types
        // fails as unknown.
        if (purchasable instanceof ProSubscription) {
            PurchasesNetworkLayer networkLayer = PurchasesNetworkLayer.INSTANCE;
            ProSubscription proSubscription = (ProSubscription) purchasable;
            successful = networkLayer.makeProSubscriptionCall(proSubscription, proSubscription.purchaseState, proSubscription.productId, proSubscription.orderId);
        } else if (purchasable instanceof RecipeScanCreditBundle) {
            PurchasesNetworkLayer networkLayer = PurchasesNetworkLayer.INSTANCE;
            RecipeScanCreditBundle bundle = (RecipeScanCreditBundle) purchasable;
            successful = networkLayer.makeRecipeScanBundleCall(bundle, bundle.purchaseState, bundle.sku, bundle.orderId);
        } else {
            sendFailureIntent(purchase, skuDetails, getString(R.string.purchase_unknown));
            return;
        }

        // The broadcast is sent before any notification work and whatever the flag says, so
        // listeners learn the result even when no notification is shown.
        if (successful) {
            sendSuccessIntent(purchase, skuDetails);
        } else {
            sendFailureIntent(purchase, skuDetails, getString(R.string.purchase_failed_unknown_error));
        }

        // This repeats the earlier state-0 check, so the progress notification that may have been
        // started above is removed (true) before any result notification.
        if (purchase.getPurchaseState() == 0) {

            stopForeground(true);

            if (!showNotification) return;

            if (successful) {
                // Result notifications all use ID 0, so a later result replaces an earlier one
                // still on screen.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                        .setContentTitle(getString(R.string.mitefen_purchase_completed_notification_title))
                        .setContentText(getString(R.string.mitefen_purchase_successful, skuDetails.getTitle()))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.mitefen_purchase_successful_big_text, skuDetails.getTitle(), purchase.getOrderId())));

                NotificationManagerCompat.from(this).notify(0, builder.build());
            } else {
                // On failure the notification opens a mail composer filled in with the product
                // title and order ID, so the user can contact support about that order.
                Intent mailto = new Intent(Intent.ACTION_SENDTO);
                mailto.setType("text/plain");
                mailto.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
                mailto.putExtra(Intent.EXTRA_SUBJECT, "MiteFen Purchase Processing Error");
                mailto.putExtra(Intent.EXTRA_TEXT, "Product description: " + skuDetails.getTitle() + "\nOrder ID: " + purchase.getOrderId());
                mailto.setData(Uri.parse("mailto:"));

                mailto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent;

                // From API 23 FLAG_IMMUTABLE is added, which newer platforms require to be stated.
                // FLAG_ONE_SHOT lets the mail intent fire only once.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(
                            this,
                            0,
                            mailto,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(
                            this,
                            0,
                            mailto,
                            PendingIntent.FLAG_ONE_SHOT);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_credit_card_white_24dp)
                        .setContentTitle(getString(R.string.mitefen_purchase_failed_notification_title))
                        .setContentText(getString(R.string.mitefen_purchase_failed_notification_message, skuDetails.getTitle(), purchase.getOrderId()))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.mitefen_purchase_failed_notification_big_message, skuDetails.getTitle(), purchase.getOrderId())))
                        .setContentIntent(pendingIntent);

                // Build notification and issues it with notification manager.
                NotificationManagerCompat.from(this).notify(0, builder.build());
            }
        }
    }

    /**
     * On API 26 and above this registers a silent channel (IMPORTANCE_NONE, private on the lock
     * screen) and returns its ID. It returns an empty ID on older versions or when no
     * NotificationManager is available.
     */
    @NonNull
    public final String createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            Object s = getSystemService(Context.NOTIFICATION_SERVICE);
            if (s == null || !(s instanceof NotificationManager)) return "";
            NotificationManager service = (NotificationManager) s;
            if (service == null) return "";
            service.createNotificationChannel(chan);
            return channelId;
        }
        return "";
    }

    /**
     * Sets the package so the result broadcast goes only to receivers in this app, and copies the
     * purchase and SKU details so receivers can tell which order the result is for.
     */
    public final Intent getBaseIntent(Purchase purchase, SkuDetails skuDetails) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(PURCHASE, purchase);
        intent.putExtra(SKU_DETAILS, skuDetails);
        return intent;
    }

    /**
     * Marks the broadcast as failed and attaches the localized error text for receivers to show.
     */
    public final void sendFailureIntent(Purchase purchase, SkuDetails skuDetails, String errorMessage) {
        Intent baseIntent = getBaseIntent(purchase, skuDetails);
        baseIntent.putExtra(PURCHASE_SUCCESS_KEY, false);
        baseIntent.putExtra(ERROR_MESSAGE, errorMessage);
        MiteFenApplication.getINSTANCE().sendBroadcast(baseIntent);
    }

    /**
     * Success broadcasts carry no error message, only the flag set to true.
     */
    public final void sendSuccessIntent(Purchase purchase, SkuDetails skuDetails) {
        Intent baseIntent = getBaseIntent(purchase, skuDetails);
        baseIntent.putExtra(PURCHASE_SUCCESS_KEY, true);
        MiteFenApplication.getINSTANCE().sendBroadcast(baseIntent);
    }

    /**
     * Uses the application instance as context, so it can be called without an Activity. It sets
     * the action that onHandleWork checks for, without which the queued work would be ignored.
     */
    public static void startServiceToProcessPurchase(Purchase purchase, SkuDetails skuDetails, boolean showNotification) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MiteFenPurchaseProcessingJobIntentService.class);
        intent.setAction(ACTION);
        intent.putExtra(PURCHASE, purchase);
        intent.putExtra(SKU_DETAILS, skuDetails);
        intent.putExtra(SHOW_NOTIFICATION, showNotification);
        MiteFenPurchaseProcessingJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }
}
