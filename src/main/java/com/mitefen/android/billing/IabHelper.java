/*
 * Wraps the version-3 in-app billing service. startSetup must run first and succeed: it binds
 * through the application context and, once the service connects, checks in-app support (required)
 * and subscription support (optional), then sets setupDone, which every query, consume and
 * purchase call checks. Queries and consumes run on a new thread with the service reference
 * captured at call time, and they post their results back through post, which drops them once
 * dispose has run. A purchase flow stores its request code, item type and listener;
 * handleActivityResult matches the returned activity result to them, parses the purchase and
 * verifies its signature before reporting success.
 */
package com.mitefen.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.mitefen.android.application.MiteFenApplication;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Talks to the store's in-app billing service (version 3): binds to it, queries what can be
 * bought and what is owned, runs purchase flows and consumes purchases. Every purchase the store
 * reports must carry a signature made with the key matching the app's public key; others are
 * dropped. Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Response codes as the billing service sends them; the helper's own codes below are negative,
     * apart from these.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes made by the helper itself, for failures on this side (remote call, parsing, signature,
     * intent, cancel) rather than ones reported by the store.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item types as the service's API spells them; they are sent in the service calls and stored
     * in each Purchase and SkuDetails.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;

    private final String signatureBase64;
    /**
     * Binding goes through the application instance, not an activity, so the binding outlives any
     * one screen.
     */
    private final Context context = MiteFenApplication.getINSTANCE();
    /**
     * Results from worker threads are posted here so that listeners run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * setupDone gates every operation through checkSetupDone. Once disposed is true, setup cannot
     * complete and posted results no longer reach listeners.
     */
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean subscriptionsSupported = false;
    private boolean debugLogging = false;

    /**
     * State of the one purchase flow in progress. A second launch overwrites it, so only the later
     * flow's result is matched.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's public key (Base64, X.509) that purchase signatures are
     *                        checked against
     */
    public IabHelper(String base64PublicKey) {
        signatureBase64 = base64PublicKey;
    }

    /** The older screens' form: the helper binds through the application context either way. */
    public IabHelper(Context ctx, String base64PublicKey) {
        this(base64PublicKey);
    }

    /** When enabled, each purchase flow's outcome is logged. */
    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Owned purchases only, without sku details (the older screens' form). */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Binds to the billing service. The listener hears once whether billing can be used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A call after a successful setup throws.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the listener is not called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // In-app support is mandatory: any code other than OK ends setup with that
                    // code and leaves setupDone false.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded. Its absence still lets setup succeed,
                    // but later subscription queries are skipped and subscription purchases fail
                    // with IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Reached only when both checks ran without an exception, so each connection calls
                // the listener exactly once.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding itself stays; the system may reconnect the service and call
                // onServiceConnected again.
                service = null;
            }
        };

        // setPackage makes the intent explicit, limiting the bind to the store app's package;
        // newer Android versions refuse implicit intents for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no service matches. The listener then hears
        // BILLING_UNAVAILABLE at once, on the calling thread.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service. The helper can't be used afterwards, and pending results are
     * dropped.
     */
    public void dispose() {
        // Cleared before unbinding so that checkSetupDone rejects any later call.
        setupDone = false;
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        // Without a listener, handleActivityResult returns false for a flow that is still open.
        purchaseListener = null;
    }

    /**
     * Queries the owned purchases and, if asked, the details of the given skus, off the main
     * thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        // Throws IllegalStateException before setup has succeeded or after dispose.
        checkSetupDone("queryInventory");
        // Captured at call time; the worker thread reads only this copy, not the field.
        final IInAppBillingService service = this.service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The steps run in order and stop at the first non-OK code: owned in-app
                    // items, their details, then owned subscriptions and their details. If
                    // getPurchases for subs answers 1, for example, the subs details step is
                    // skipped and the result carries 1, while the in-app purchases already
                    // gathered stay in the inventory.
                    int response = queryPurchases(service, inventory, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(service, inventory, ITEM_TYPE_INAPP, moreItemSkus);
                    }
                    // Without subscription support, the subs steps are skipped and the result can
                    // still be OK.
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(service, inventory, ITEM_TYPE_SUBS);
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(service, inventory, ITEM_TYPE_SUBS, moreSubsSkus);
                        }
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    // Either exception ends the query early, and the listener still gets the
                    // inventory filled so far.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                // Posted to the main thread; once the helper is disposed, the listener is not
                // called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned in-app purchase (not a subscription) off the main thread, so it can be
     * bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService service = this.service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Subscriptions can't be consumed. The check runs on the worker thread, so even
                // this error reaches the listener asynchronously.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else {
                    try {
                        // The purchase token tells the store which ownership to release.
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        // Any non-OK code from the store is passed through unchanged as the
                        // result's response.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for the buy screen of the sku and starts it; its result comes back through
     * {@link #handleActivityResult}. The payload is returned inside the purchase data.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // Checked before asking the store, so the listener hears
        // IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE on the calling thread, before this method returns.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            // Every failure below is reported to the listener before returning. The flow state is
            // then not stored, so handleActivityResult ignores the request code.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, just before starting it, so that
            // handleActivityResult can match the result by request code.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The activity's onActivityResult must pass its arguments to handleActivityResult. The
            // empty Intent and zero flags leave the buy intent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the store's buy screen.
     *
     * @return true when the result belongs to the purchase flow in progress
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow pending, is left to the caller's own result
        // handling.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so the same result can't be delivered twice and the
        // listener may start a new flow.
        purchaseListener = null;
        if (debugLogging) Timber.tag("IabHelper").d("Purchase flow result %d, data %s", resultCode, data);

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // getResponseCode treats a missing code as OK, so a RESULT_OK without a code goes down the
        // success path.
        int response = getResponseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Purchase purchase;
            try {
                // JSON or null-pointer failures while building the purchase both end the flow with
                // IABHELPER_BAD_RESPONSE and no purchase.
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Verified after parsing, so the failure can still hand over the parsed purchase and
            // name its sku.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled buy screen is reported as IABHELPER_USER_CANCELLED whatever
            // RESPONSE_CODE holds.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Pages through the owned items of one type: each call passes the previous page's continuation
     * token, and the loop ends when the store sends none or an empty one. Only entries whose
     * signature verifies go into the inventory, keyed by sku, so a later entry with the same sku
     * replaces an earlier one.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read by the same index; if either is missing, the whole reply is
            // rejected.
            if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    Purchase purchase = new Purchase(itemType, purchaseData, signature);
                    inventory.purchaseMap.put(purchase.getSku(), purchase);
                } else {
                    Timber.tag("In-App Billing").w("Purchase signature verification failed; not adding: %s", purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks for the details of every sku already owned in this inventory plus the extra ones,
     * without duplicates. Owned [a] and extra [a, b] query [a, b]; no owned skus and null extras
     * query nothing and return OK.
     */
    private int querySkuDetails(IInAppBillingService service, Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<>(inventory.purchaseMap.keySet());
        if (skus != null) {
            for (String sku : skus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // The service isn't called for an empty list.
        if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, querySkus);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) return IABHELPER_BAD_RESPONSE;
        // Each JSON entry becomes a SkuDetails keyed by its sku. A malformed entry throws
        // JSONException to the caller, which ends the whole query.
        for (String json : detailsList) {
            SkuDetails details = new SkuDetails(itemType, json);
            inventory.skuDetailsMap.put(details.getSku(), details);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the purchase data's signature (SHA1withRSA) against the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails verification before any key work runs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(signatureBase64)) {
            return false;
        }
        try {
            // The key is rebuilt from its Base64 X.509 form on every call; a bad key string lands
            // in the catch below and fails verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Timber.tag("In-App Billing").e("Signature verification failed: %s", e.toString());
            return false;
        }
    }

    /**
     * The store answers RESPONSE_CODE as an Integer or a Long; a missing one means OK.
     */
    private static int getResponseCode(Bundle bundle) {
        // Integer 0 or Long 0L gives 0, a String value gives IABHELPER_BAD_RESPONSE, and a null
        // bundle counts as OK.
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        // Throws rather than reporting through a listener, so calling before setup surfaces as an
        // exception, not as a billing result.
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Runs on the main thread unless the helper has been disposed by then.
     */
    private void post(final Runnable runnable) {
        // disposed is read when the runnable runs on the main thread, not when it is posted, so a
        // result queued just before dispose is still dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) runnable.run();
            }
        });
    }
}
