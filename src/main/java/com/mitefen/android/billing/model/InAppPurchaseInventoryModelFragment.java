/*
 * Acts as a headless billing model for a host activity. On creation it builds an IabHelper and
 * starts setup. When setup succeeds, it registers for external purchase-update broadcasts and
 * queries inventory for the SKU sets chosen by purchaseType. The inventory callback gathers the
 * available SkuDetails into purchasableItems. While the application's consumed flag is unset, it
 * also sends verified owned subscriptions to the processing service and consumes owned credit
 * packs, whose consume callback then posts them as well. Results and failures reach the host
 * through PurchaseListener, which is bound in onAttach and cleared in onDetach.
 */
package com.mitefen.android.billing.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.billing.IabBroadcastReceiver;
import com.mitefen.android.billing.IabHelper;
import com.mitefen.android.billing.IabResult;
import com.mitefen.android.billing.Inventory;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.PurchaseListener;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.util.logging.ServerLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class InAppPurchaseInventoryModelFragment extends BaseFragment implements
    IabBroadcastReceiver.IabBroadcastListener, IabHelper.QueryInventoryFinishedListener,
    IabHelper.OnIabSetupFinishedListener, IabHelper.OnConsumeFinishedListener {

  /**
   * Consumable credit-pack SKUs, queried as in-app items when purchaseType is 0 or 2.
   * onConsumeFinished recognizes exactly these three strings in its switch, so a new pack must be
   * added in both places.
   */
  public static final String[] RECIPESCAN_SKUS = {"com.mitefen.12recipescancredits",
      "com.mitefen.40recipescancredits", "com.mitefen.100recipescancredits"};

  public IabHelper iabHelper;
  public IabBroadcastReceiver mBroadcastReceiver;
  public ArrayList<SkuDetails> purchasableItems;
  public PurchaseListener listener;
  public boolean inAppBillingAvailable = true;
  /**
   * Subscription SKUs are the keys of a JSON object read from remote config key pro_upsell_skus;
   * the map values are not read anywhere here. If Gson yields null,
   * getSubscriptionSkusForPurchaseType falls back to an empty list.
   */
  public final Map<String, String> PRO_SKUS = new Gson().fromJson(
      MiteFenApplication.getRemoteConfig().getString("pro_upsell_skus"),
      new TypeToken<Map<String, String>>() {
      }.getType());
  // 0 = all, 1 = subscriptions only, 2 = recipe scan credits only
  public int purchaseType = 0;

  /**
   * Receives the outcome of purchase processing. An intent without extras is ignored, and a
   * missing PurchaseSuccessful flag counts as a failure.
   */
  public final BroadcastReceiver miteFenPurchaseProcessBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getExtras() != null) {
        final Purchase purchase = intent.getParcelableExtra("Purchase");
        final SkuDetails skuDetails = intent.getParcelableExtra("SkuDetails");
        final boolean success = intent.getBooleanExtra("PurchaseSuccessful", false);
        if (success) {
          onPurchaseSucceeded(purchase, skuDetails);
        } else {
          final String errorMsg = intent.getStringExtra("ErrorMessage");
          onPurchaseFailed(errorMsg, purchase);
        }
      }
    }
  };

  /**
   * Creates new Fragment. No arguments needed.
   *
   * @return new instance of InAppPurchaseInventoryModelFragment.
   */
  public static InAppPurchaseInventoryModelFragment newInstance() {
    return new InAppPurchaseInventoryModelFragment();
  }

  @Override
  public void receivedBroadcast() {
    // Received a broadcast notification that the inventory of items has changed
    Timber.tag("In-App Billing").d(
        "Received broadcast notification of change in inventory. Querying inventory.");
    // Re-queries with the same SKU selection used at setup, so onQueryInventoryFinished rebuilds
    // purchasableItems from scratch.
    iabHelper.queryInventoryAsync(true, getInAppSkusForPurchaseType(),
        getSubscriptionSkusForPurchaseType(), this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that does not implement PurchaseListener leaves listener null. Every callback below
    // checks for null, so the fragment still runs but reports nothing.
    try {
      listener = (PurchaseListener) activity;
    } catch (ClassCastException e) {
      Timber.w("%s should implement PurchaseListener.", activity
          .toString());
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // PurchaseType selects the SKU sets. Without arguments it stays 0, which queries both
    // subscriptions and credit packs.
    if (getArguments() != null) {
      purchaseType = getArguments().getInt("PurchaseType");
    }
    String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART_1"
        + getString(R.string.iab_pt_2);

    Timber.tag("In-App Billing").d(
        "Creating IAB helper.");
    iabHelper = new IabHelper(base64EncodedPublicKey);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    Timber.tag("In-App Billing").d("Starting setup.");
    // Setup must start after iabHelper is assigned, because onIabSetupFinished and every later
    // callback read that field.
    startInAppBillingSetup();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered as not exported, so only broadcasts sent from within the app reach it. Each
    // registration here pairs with the unregister in onPause.
    ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(),
        miteFenPurchaseProcessBroadcastReceiver, new IntentFilter(
            "PurchaseProcessed"),
        ContextCompat.RECEIVER_NOT_EXPORTED);
  }


  @Override
  public void onPause() {
    super.onPause();
    MiteFenApplication.getINSTANCE().unregisterReceiver(miteFenPurchaseProcessBroadcastReceiver);
  }

  public void onPurchaseSucceeded(final Purchase purchase, final SkuDetails skuDetails) {
    if (listener != null) {
      listener.onPurchaseCompletedSuccessfully(purchase, skuDetails);
    }
  }

  public void onPurchaseFailed(final String errorMsg, final Purchase purchase) {
    if (listener != null) {
      listener.onPurchaseFailed(errorMsg, purchase);
    }
  }

  /**
   * Returns a fresh mutable list on each call. purchaseType 2, or a null PRO_SKUS map, gives an
   * empty list.
   */
  public List<String> getSubscriptionSkusForPurchaseType() {
    if ((purchaseType == 0
        || purchaseType == 1) && null != PRO_SKUS) {
      return new ArrayList<String>(PRO_SKUS.keySet());
    }
    return new ArrayList<String>();
  }

  public List<String> getInAppSkusForPurchaseType() {
    if (purchaseType == 0
        || purchaseType == 2) {
      // Arrays.asList returns a fixed-size view of the shared static array, so callers must not
      // add to or remove from the result.
      return Arrays.asList(RECIPESCAN_SKUS);
    }
    return new ArrayList<String>();
  }

  public void startInAppBillingSetup() {
    iabHelper.startSetup(this);
  }

  @Override
  public void onIabSetupFinished(IabResult result) {
    Timber.tag("In-App Billing").d("Setup finished.");

    // On setup failure the helper is disposed and set to null. That null is what makes the later
    // callbacks return early.
    if (!result.isSuccess()) {
      // Billing can't be used, so release the helper.
      if (iabHelper != null) {
        iabHelper.dispose();
        iabHelper = null;
      }
      inAppBillingAvailable = false;
      if (listener != null) {
        listener.onInAppBillingUnavailable(null);
      }
      return;
    }

    // Have we been disposed of in the meantime? If so, quit.
    if (iabHelper == null) {
      return;
    }

    // Listen for purchase updates made outside the app so the inventory gets refreshed.
    mBroadcastReceiver = new IabBroadcastReceiver(this);
    IntentFilter broadcastFilter = new IntentFilter(
        "com.android.vending.billing.PURCHASES_UPDATED");
    ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), mBroadcastReceiver,
        broadcastFilter, ContextCompat.RECEIVER_EXPORTED);

    Timber.tag("In-App Billing").d("Setup successful. Querying inventory.");
    iabHelper.queryInventoryAsync(true, getInAppSkusForPurchaseType(),
        getSubscriptionSkusForPurchaseType(), this);
  }


  // Listener that's called when we finish querying the items and
  // subscriptions we own
  @Override
  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    Timber.tag("In-App Billing").d("Query inventory finished.");

    // Have we been disposed of in the meantime? If so, quit.
    if (iabHelper == null) {
      return;
    }

    // Is it a failure?
    if (result.isFailure()) {
      Timber.tag("In-App Billing").d("Failed to query inventory: %s",
          result);
      inAppBillingAvailable = false;
      if (listener != null) {
        listener.onInAppBillingUnavailable(null);
      }
      return;
    }

    Timber.tag("In-App Billing").d(
        "Query inventory was successful.");
    // Reset before both consumePurchases passes, which append to it: subscription details first,
    // then credit packs.
    purchasableItems = new ArrayList<SkuDetails>();

    // Owned subscriptions are not consumed through the helper. They go straight to server
    // processing, with no notification.
    consumePurchases(getSubscriptionSkusForPurchaseType(), inventory, new InventoryConsumer() {
      @Override
      public void consume(Purchase purchase) {
        ServerLog.inform("In-App Billing",
            "Posting purchase to server for sku: " + purchase.getSku()
                + " in consumePurchases after onQueryInventoryFinished.");
        Timber.tag("In-App Billing").d(
            "In onQueryInventoryFinished(): Consuming purchase and posting to server for sku %1$s",
            purchase.getSku());
        processPurchaseOnServer(purchase, false);
      }
    });

    // Credit packs are consumed first. Posting them to the server happens later, in
    // onConsumeFinished, with a notification.
    consumePurchases(getInAppSkusForPurchaseType(), inventory, new InventoryConsumer() {
      @Override
      public void consume(Purchase purchase) {
        iabHelper.consumeAsync(purchase, InAppPurchaseInventoryModelFragment.this);
      }
    });

    // Set after both passes, so later inventory queries, such as those from receivedBroadcast,
    // only refresh purchasableItems. They do not consume or post again while the flag stays set.
    MiteFenApplication.setHasConsumedPurchases(true);

    // Empty means none of the requested SKUs returned details. That case is reported the same way
    // as a failed query.
    if (purchasableItems.isEmpty()) {
      inAppBillingAvailable = false;
      if (listener != null) {
        listener.onInAppBillingUnavailable(null);
      }
      return;
    }
    requestPurchasableItems();
  }

  /**
   * Walks the SKUs in order. For each one it adds the details if present, then, unless purchases
   * were already consumed, passes an owned purchase with a valid payload to the consumer. Details
   * are collected even when the skip flag is set. Example: SKUs [a, b] where only b is owned with
   * a good payload adds details for both and calls consume once, for b.
   */
  public void consumePurchases(List<String> skusToConsume, Inventory inventory,
      InventoryConsumer consumer) {
    for (String sku : skusToConsume) {
      SkuDetails details = inventory.getSkuDetails(sku);
      if (details != null) {
        purchasableItems.add(details);
      }

      if (MiteFenApplication.getHasConsumedPurchases()) {
        //skip, since the purchases were already consumed
        continue;
      }

      Purchase purchase = inventory.getPurchase(sku);
      if (purchase == null) {
        continue;
      }

      if (!verifyDeveloperPayload(purchase)) {
        continue;
      }

      consumer.consume(purchase);
    }
  }

  /**
   * Accepts a payload in one of two shapes. A payload containing userId= must equal sku + userId=
   * + the stored user ID exactly. Otherwise, the text left after removing the SKU must parse as an
   * int equal to String.hashCode of the stored email or username. Example: SKU s with payload s123
   * leaves 123, which passes only if the email or username hashes to 123.
   */
  public boolean verifyDeveloperPayload(Purchase p) {
    final String payload = p.getDeveloperPayload();

    if (TextUtils.isEmpty(payload)) {
      Timber.tag("In-App Billing").e(
          "In verifyDeveloperPayload(): for sku %1$s, Developer Payload was empty.", p.getSku());
      return false;
    }
    // replace removes every occurrence of the SKU, not just a prefix. A payload that is only the
    // SKU leaves an empty string and fails the next check.
    final String payloadHashCode = payload.replace(p.getSku(), "");
    if (payloadHashCode.length() <= 0) {
      Timber.tag("In-App Billing").e(
          "In verifyDeveloperPayload(): Developer Payload = %1$s for sku = %2$s did not contain a hashCode.",
          payload, p.getSku());
      return false;
    }

    //Payload of the form <sku>userId=<userId>
    if (payload.contains("userId=")) {
      // getDeveloperPayload builds the expected value from the user ID stored now, so a purchase
      // made under a different login fails here.
      if (!payload.equals(getDeveloperPayload(p.getSku()))) {
        ServerLog.error("Purchase",
            "Verification failed for SKU: " + p.getSku() + " developer payload: " + payload
                + " expected: " + getDeveloperPayload(p.getSku()));
        Timber.tag("In-App Billing").e(
            "In verifyDeveloperPayload(): Developer Payload = %1$s for sku = %2$s should match %3$s.",
            payload, p.getSku(), getDeveloperPayload(p.getSku()));
        return false;
      }
      return true;
    }
    //Otherwise the payload holds the hash code of the user's email or username
    Integer storedHashCode;
    try {
      storedHashCode = Integer.parseInt(payloadHashCode);
    } catch (NumberFormatException e) {
      Timber.tag("In-App Billing").e(
          "In verifyDeveloperPayload(): Developer Payload = %1$s for sku = %2$s did not contain a hashCode.",
          payload, p.getSku());
      return false;
    }

    Preferences preferences = Preferences.INSTANCE;
    String email = preferences.getEmail();
    String username = preferences.getUsername();
    // storedHashCode is an Integer, so comparing it with == against an int unboxes it and compares
    // values.
    if (email != null && storedHashCode == email.hashCode()) {
      return true;
    }
    if (username != null && storedHashCode == username.hashCode()) {
      return true;
    }

    if (p.isSubscription()) {
      ServerLog.inform("Purchase",
          "Consuming Pro subscription purchase that was erroneous due to lack of static hashCode for UserID: "
              + preferences.getUserId() + "; ProductID (SKU): " + p.getSku() + "; OrderID: "
              + p.getOrderId() + "; PurchaseTime: " + p.getPurchaseTime()
              + "; Please confirm this user is not exploiting this security vulnerability.");
      return true;
    }

    Timber.tag("In-App Billing").e(
        "In verifyDeveloperPayload(): Developer Payload = %1$s for sku = %2$s did not contain a hashCode matching either the user's email, username, or user ID.",
        payload, p.getSku());
    return false;
  }

  @Override
  public void onConsumeFinished(Purchase purchase, IabResult result) {
    // Returns early once the helper has been disposed and set to null.
    if (iabHelper == null) {
      return;
    }

    if (result.isFailure()) {
      Timber.tag("In-App Billing").d(
          "Error while consuming; result: %1$s; sku: %2$s", result,
          (null != purchase) ? purchase.getSku() : "undefined");

    } else {
      // purchase is dereferenced only on success; the failure branch above guards against null.
      final String sku = purchase.getSku();
        switch (sku) {
          case "com.mitefen.100recipescancredits":
          case "com.mitefen.12recipescancredits":
          case "com.mitefen.40recipescancredits":
            // Only a purchase reporting success is posted, with a notification. Any other consumed
            // credit pack is only broken out of, without posting.
            if (purchase.wasSuccessful()) {
              ServerLog.inform("In-App Billing",
                  "Posting purchase to server for sku: " + purchase.getSku()
                      + " in onConsumeFinished.");
              Timber.tag("In-App Billing").d(
                  "In onConsumeFinished(): Posting purchase to server for sku: %s",
                  purchase.getSku());
              processPurchaseOnServer(purchase, true);
              Timber.tag("In-App Billing").d(
                  "Consumption finished. Purchase: %1$s; result: %2$s", purchase, result);
            }
            break;
          // Unrecognized SKUs are logged locally and to the server but never sent for processing.
          default:
            Timber.tag("In-App Billing").e(
                "Inventory for consumption was received but the SKU: %s was not recognized.",
                purchase.getSku());
            ServerLog.error("In-App Billing",
                "Inventory for consumption was received but the SKU : " + purchase.getSku()
                    + " was not recognized.");
            break;
        }
    }
  }


  /**
   * Example: SKU com.x with user ID 42 gives com.xuserId=42, the exact string
   * verifyDeveloperPayload compares against.
   */
  public String getDeveloperPayload(String sku) {
    String developerPayload = sku + "userId=" + Preferences.INSTANCE.getUserId();
    return developerPayload;
  }

  public void processPurchaseOnServer(final Purchase purchase, boolean showNotification) {
    // Returns quietly until an inventory query has created purchasableItems, since there are no
    // details to match against yet.
    if (null == purchase || null == purchasableItems) {
      return;
    }

    Timber.tag("In-App Billing").d("Purchase completed from Google's end; details: %s",
        purchase);

    SkuDetails matchingDetails = findMatchingSkuDetails(purchase);

    // A purchase whose SKU was not among the queried details is not sent to the processing
    // service.
    if (matchingDetails == null) {
      return;
    }

    MiteFenPurchaseProcessingJobIntentService.startServiceToProcessPurchase(purchase,
        matchingDetails, showNotification);
  }

  public SkuDetails findMatchingSkuDetails(Purchase purchase) {
    SkuDetails matchingDetails = null;
    for (SkuDetails details : purchasableItems) {
      // The match ignores case, and the first hit wins.
      if (details.getSku().equalsIgnoreCase(purchase.getSku())) {
        matchingDetails = details;
        break;
      }
    }
    return matchingDetails;
  }

  public void requestPurchasableItems() {
    if (null != purchasableItems && null != listener) {
      listener.onPurchasableItemsChanged(purchasableItems);
    }
  }

  public static void logError(final VolleyError volleyError, final String productId,
      final String orderId, final String purchaseState) {
    // A null error, or one missing a message or network response, falls back to Unknown error and
    // status code 0 for the local log line.
    String errMsg = "Unknown error";
    int statusCode = 0;
    if (null != volleyError) {
      errMsg = (null != volleyError.getMessage()) ? volleyError.getMessage() : errMsg;
      if (null != volleyError.networkResponse) {
        statusCode = volleyError.networkResponse.statusCode;
      }
    }
    Timber.tag("In-App Billing").e("Purchase consumption failed at server for userId: %1$d; Transaction ID from Google Play is: %2$s; error message is: %3$s; status code is: %4$d",
        Preferences.INSTANCE.getUserId(), orderId, errMsg, statusCode);
    ServerLog.error(productId,
        "Purchase consumption failed at server for userId: " + Preferences.INSTANCE.getUserId()
            + "; Transaction ID from Google Play is: " + orderId + "; error message is: "
            + ((null != volleyError) ? volleyError.getMessage() : " Unknown error.")
            + "; purchaseState: " + purchaseState);
  }


  /**
   * Strategy that consumePurchases applies to each owned purchase that passed payload
   * verification.
   */
  public interface InventoryConsumer {
    void consume(Purchase purchase);
  }

}
