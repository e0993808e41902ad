/*
 * Runs the Pro subscription upsell screen, which offers two purchase paths. On first creation it
 * adds a purchase model fragment and an upsell view fragment under fixed tags, and every later
 * lookup depends on those tags; it also logs a promotion view. Google Play purchases go from the
 * view through onSubscriptionClicked to the model fragment, whose callbacks report the item list,
 * success and failure back here. Amazon responses arrive on the registered PurchasingListener,
 * which stores the product map and passes a "QUERIED" message to the handler built in onCreate, so
 * the Amazon view receives the list. Tapping an Amazon product opens a web checkout page for its
 * SKU instead.
 */
package com.mitefen.android.authentication.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.view.ProUpsellViewFragment;
import com.mitefen.android.authentication.view.ProUpsellViewFragmentAmazon;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.billing.controller.InAppPurchaseActivity;
import com.mitefen.android.billing.model.InAppPurchaseModelFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.social.follow.SocialFollowJobIntentService;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ProUpsellActivity
    extends InAppPurchaseActivity
    implements ProUpsellViewFragment.ProUpsellViewListener, ProUpsellViewFragmentAmazon.ProUpsellViewListener {


  /**
   * Created in onCreate. It acts only on messages whose obj is "QUERIED", and then pushes
   * subsAmazonList to the upsell view found by tag.
   */
  public Handler handler;
  /**
   * Products from the latest successful Amazon product-data response, keyed by SKU. The map starts
   * empty and is replaced as a whole on each success.
   */
  public Map<String, Product> subsAmazonList = new HashMap<>();

  /**
   * Both stay null until a successful user-data response sets them.
   */
  public String currentUserId;
  public String currentMarketplace;
  /**
   * Receives the Amazon IAP responses for this activity once registered in onCreate. Each callback
   * switches on the request status, and statuses without their own branch do nothing beyond
   * logging.
   */
  public final PurchasingListener purchasingListener = new PurchasingListener() {

    /**
     * Callback for {@link PurchasingService#getUserData}. On success the current Amazon user's id
     * and marketplace are stored.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
      final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();

      switch (status) {
        case SUCCESSFUL:
          // You can get the Amazon user's userId and marketplace from a
          // successful response.
          currentUserId = userDataResponse.getUserData().getUserId();
          currentMarketplace = userDataResponse.getUserData().getMarketplace();
          break;

        case FAILED:
        case NOT_SUPPORTED:
        default:
          break;
      }
    }

    /**
     * Callback for {@link PurchasingService#getProductData}. On success the products are stored,
     * the handler is notified and the unavailable SKUs are logged.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
      final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

      switch (status) {
        case SUCCESSFUL:
          final Map<String, Product> products = productDataResponse.getProductData();
          // The map is replaced rather than merged, so SKUs missing from this response drop out of
          // the list shown.
          subsAmazonList = products;
          for (final String key : products.keySet()) {
            final Product product = products.get(key);
            Timber.e("Product: %s\n Type: %s\n SKU: %s\nPrice: %s\n Description: %s\n",
                    product.getTitle(),
                    product.getProductType(),
                    product.getSku(),
                    product.getPrice(),
                    product.getDescription()
            );


          }
          // handleMessage is called directly here, so the view update runs synchronously inside
          // this callback.
          Message msg = new Message();
          msg.obj = "QUERIED";
          handler.handleMessage(msg);

          final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
          for (final String s : unavailableSkus) {
            Timber.e("Unavailable SKU:%s", s);
          }
          break;

        case FAILED:
          Timber.e("FAILED");

          break;
        default:
          Timber.e("!!!!");
          break;
      }
    }

    /**
     * Callback for {@link PurchasingService#purchase}. A successful purchase is reported as fulfilled.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
      final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();


      switch (status) {
        case SUCCESSFUL:


          // Tells the Amazon service that the receipt was delivered. Every other status leaves the
          // purchase without a fulfillment call.
          PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
          Timber.e("FULLFILL");
          break;
        case FAILED:
          break;
        case INVALID_SKU:
          break;
        case ALREADY_PURCHASED:
          break;
        case NOT_SUPPORTED:
          break;
        default:
          break;
      }


    }

    /**
     * Callback for {@link PurchasingService#getPurchaseUpdates}. Each receipt that is not canceled
     * is passed on to the handler, and further updates are requested while there are more.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
      final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();


      switch (status) {
        case SUCCESSFUL:

          for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
            // Canceled receipts are skipped. Each active receipt sends one "Subscribed" message,
            // but the handler from onCreate acts only on "QUERIED".
            if (!receipt.isCanceled()) {
              Message msg = new Message();
              msg.obj = "Subscribed";
              handler.handleMessage(msg);

            }
          }

          // Further receipts are requested page by page. Each page comes back through this same
          // callback, so the loop ends once hasMore is false.
          if (purchaseUpdatesResponse.hasMore()) {
            PurchasingService.getPurchaseUpdates(true);
          }


          Timber.e("FULLFILLED");


          break;
        case FAILED:
          Timber.e("FAILED");

          break;
        default:
          break;
      }


    }

  };


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    rootView.setBackgroundResource(R.drawable.pro_upsell_background);
    toolbar.setTitle(getString(R.string.pro_upgrade_title));
    // This runs only on first creation. After recreation the fragment manager restores both
    // fragments under the same tags, and adding them again would stack duplicates. The promotion
    // view is likewise logged once, with the caller's "Referrer" extra as the item id.
    if (null == savedInstanceState) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      // Add the fragment that handles the in-app purchases
      transaction.add(InAppPurchaseModelFragment.newInstance(1), "PurchaseModelFragment");

      // Add the fragment that shows the upsell options
      transaction.add(R.id.pro_upsell_content, ProUpsellViewFragment.newInstance(), "UpsellViewFragmentTag");

      transaction.commit();

      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getIntent().getStringExtra("Referrer"));
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ProSubscription");
      bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Subscriptions");
      MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, bundle);
    }
    PurchasingService.registerListener(this, purchasingListener);

    // Bound to the main looper. It finds the upsell view by tag and hands it the stored products
    // as a new list; if no fragment is attached under that tag, nothing happens.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.obj.equals("QUERIED")) {
          ProUpsellViewFragmentAmazon proUpsellViewFragmentAmazon = (ProUpsellViewFragmentAmazon) getSupportFragmentManager().findFragmentByTag("UpsellViewFragmentTag");
          if (null != proUpsellViewFragmentAmazon) {
            proUpsellViewFragmentAmazon.onListChanged(new ArrayList<>(subsAmazonList.values()));
          }
        }
      }
    };
  }

  /**
   * Builds a web checkout address for a SKU. The Google and the Amazon SKU of each plan share one
   * plan page, which is filled with the stored user id and email plus the first and last name; a
   * null name becomes an empty string. Any other SKU falls back to the general plan-choice page.
   */
  @Override
  public String getWebUrlForSku(String sku) {
    Preferences preferences = Preferences.INSTANCE;
    switch (sku) {
      case "com.mitefen.android.monthly.1":
      case "com.mitefen.android.amazon.monthly.1":
        return String.format("https://billing.example/subscribe/mitefen-pro-monthly-plan/%s?email=%s&first_name=%s&last_name=%s",
                preferences.getUserId(),
                preferences.getEmail(),
                preferences.getFirstName() != null ? preferences.getFirstName() : "",
                preferences.getLastName() != null ? preferences.getLastName() : "");
      case "com.mitefen.android.yearly.2":
      case "com.mitefen.android.amazon.yearly.1":
        return String.format("https://billing.example/subscribe/year-with-free-trial/%s?email=%s&first_name=%s&last_name=%s",
                preferences.getUserId(),
                preferences.getEmail(),
                preferences.getFirstName() != null ? preferences.getFirstName() : "",
                preferences.getLastName() != null ? preferences.getLastName() : "");
      default:
        return "https://app.example/account/chooseplan";
    }
  }

  @Override
  public String getAnalyticsScreen() {
    return "Pro Upgrade";
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The buy-Pro action is hidden because this screen is itself the upgrade flow.
    menu.findItem(R.id.action_buy_pro).setVisible(false);

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Google path: the model fragment starts the purchase by SKU. If that fragment is not attached,
   * the tap does nothing.
   */
  @Override
  public void onSubscriptionClicked(SkuDetails subscription) {
    InAppPurchaseModelFragment inAppPurchaseModelFragment = (InAppPurchaseModelFragment) getSupportFragmentManager()
            .findFragmentByTag("PurchaseModelFragment");
    if (null != inAppPurchaseModelFragment) {
      inAppPurchaseModelFragment.startPurchaseFlow(subscription.getSku());
    }
  }

  /**
   * Amazon path: asks for confirmation first, then opens the web checkout page for the product's
   * SKU in WebViewActivity rather than an in-app purchase. The remote-config message uses "_b" as
   * a line-break marker, and it is replaced with newlines here.
   */
  @Override
  public void onAmazonSubscriptionClicked(Product product) {


    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getResources().getString(R.string.upgrade_to_pro_text));


    alertDialogBuilder.setMessage(MiteFenApplication.getRemoteConfig().getString("upgrade_to_pro_message").replace("_b", "\n"));


    alertDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
      Intent intent = new Intent(this, WebViewActivity.class);
      intent.setData(Uri.parse(getWebUrlForSku(product.getSku())));
      intent.putExtra("Title", "Upgrade to Recipe Box Pro");
      intent.putExtra("AnalyticsScreenName", getAnalyticsScreen());
      startActivity(intent);
    });

    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
      dialog.dismiss();
    });
    android.app.AlertDialog dialog = alertDialogBuilder.create();

    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  @Override
  public void onSubscriptionOptionsRequested() {
    // Ask the purchase model fragment for the purchasable items
    InAppPurchaseModelFragment inAppPurchaseModelFragment = (InAppPurchaseModelFragment) getSupportFragmentManager()
            .findFragmentByTag("PurchaseModelFragment");
    if (null != inAppPurchaseModelFragment) {
      inAppPurchaseModelFragment.requestPurchasableItems();
    }
  }

  /**
   * Only subscription purchases are handled; any other purchase is ignored.
   */
  @Override
  public void onPurchaseCompletedSuccessfully(Purchase purchase, SkuDetails purchasedItem) {
    if (purchase.isSubscription()) {
      // Months covered by this purchase.
      long numMonthsActive = null != purchase.getSku() ? (purchase.getSku()
          .equals("com.mitefen.android.monthly.1") ? 1 : 12) : 0;
      // numMonthsActive is 1 for the Google monthly SKU, 12 for any other non-null SKU such as the
      // yearly one, and 0 if the SKU is null. It is passed as the value of the new analytics
      // session.
      Analytics.startNewAnalyticsSessionAfterUserLevelChange("Purchases",
          "Upgraded to Pro via Google",
          getIntent().getStringExtra("Referrer"),
          numMonthsActive);

      Bundle purchaseBundle = new Bundle();
      purchaseBundle.putString(FirebaseAnalytics.Param.CURRENCY, purchasedItem.getCurrencyCode());
      purchaseBundle.putDouble(FirebaseAnalytics.Param.VALUE, purchasedItem.getPrice());
      purchaseBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getOrderId());
      purchaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Subscriptions");
      purchaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, purchasedItem.getSku());
      purchaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, purchasedItem.getTitle());
      MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseBundle);
      Toast.makeText(this, getString(R.string.profile_upgrade_success), Toast.LENGTH_LONG).show();
      // The OK result is set now but only reaches the caller when the OK button in
      // presentInfoDialog finishes the activity.
      setResult(RESULT_OK, getIntent());
      // Optional caller extras ask for one follow-up sync. If both extras are set, the my-recipes
      // sync runs and the social-follow one does not.
      if (getIntent() != null) {
        if (getIntent().getBooleanExtra("StartMyRecipesService", false)) {
          MyRecipesJobIntentService.startServiceToSyncMyRecipes();
        } else if (getIntent().getBooleanExtra("StartSocialFollowService", false)) {
          SocialFollowJobIntentService.startServiceToGetListOfFollowed();
        }
      }
      presentInfoDialog();

    }
  }

  /**
   * Shows an info dialog that a tap outside cannot dismiss. Its OK button is the one way out, and
   * it dismisses the dialog and finishes the activity.
   */
  public final void presentInfoDialog() {


    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getResources().getString(R.string.upgrade_to_pro_text));


    alertDialogBuilder.setMessage(MiteFenApplication.getRemoteConfig().getString("pro_info"));


    alertDialogBuilder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
      dialog.dismiss();
      finish();
    });
    android.app.AlertDialog dialog = alertDialogBuilder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  @Override
  public void onPurchaseFailed(String errorMsg, Purchase purchase) {
    // Failures of non-subscription purchases are ignored. For a subscription the result becomes
    // canceled and an indefinite snackbar appears. It stays until its contact action runs, which
    // goes through the toolbar's contact menu item and then finishes the activity.
    if (purchase.isSubscription()) {
      setResult(RESULT_CANCELED, getIntent());
      Snackbar snackbar = Snackbar.make(rootView, getString(R.string.pro_upgrade_failed), Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(R.string.button_contact, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_contact));
          snackbar.dismiss();
          finish();
        }
      }).show();
    }
  }

  /**
   * The Google item list from the model fragment is handed to the upsell view, which is found by
   * its tag; if that view is not attached, nothing is updated.
   */
  @Override
  public void onPurchasableItemsChanged(ArrayList<SkuDetails> purchasableItems) {
    ProUpsellViewFragment proUpsellViewFragment = (ProUpsellViewFragment) getSupportFragmentManager().findFragmentByTag("UpsellViewFragmentTag");
    if (null != proUpsellViewFragment) {
      proUpsellViewFragment.onListChanged(purchasableItems);
    }
  }

  /**
   * The event value comes from the checkout URL: 12 months if the URL contains "year", as the
   * yearly plan page from getWebUrlForSku does, otherwise 1.
   */
  @Override
  public void trackWebPurchaseSuccess(String url) {
    Analytics.trackEvent(
            "Purchases",
            "Upgraded to Pro via web",
            getIntent().getStringExtra("Referrer"),
            url.contains("year") ? 12L : 1L);
  }

  /**
   * The model fragment gets first claim on every result. The upgrade-required request code is
   * checked only when the fragment reports the result as not handled.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    InAppPurchaseModelFragment inAppPurchaseModelFragment = (InAppPurchaseModelFragment) getSupportFragmentManager()
            .findFragmentByTag("PurchaseModelFragment");
    if (null != inAppPurchaseModelFragment) {
      if (inAppPurchaseModelFragment.handleActivityResult(requestCode, resultCode, data)) {
        return;
      }
    }

    // If the user is still not Pro after this request, the screen stays open and the result is not
    // changed.
    if (requestCode == getResources().getInteger(R.integer.purchase_upgrade_required)) {
      // If user is a pro user now, consider the user signed in and complete the activity.
      if (MiteFenAccountUtils.isProUser()) {
        Analytics.trackEvent("Purchases", "Signed In As Pro User", getIntent().getStringExtra("Referrer"));
        setResult(RESULT_OK, getIntent());
        finish();
      }
    }
  }
}
