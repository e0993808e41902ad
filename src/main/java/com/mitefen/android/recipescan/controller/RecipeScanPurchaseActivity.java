/*
 * Screen for buying recipe-scan credits through two purchase paths. On a fresh start it adds a
 * headless InAppPurchaseModelFragment and a RecipeScanPurchaseViewFragment, then relays the view's
 * bundle selections and item requests to the model fragment by tag and passes the model's results
 * back to the view. Separately it registers purchasingListener with the SDK's PurchasingService.
 * Product data from that listener replaces subsAmazonList and is handed to the handler, which
 * pushes the products into the view fragment. Successful SDK purchases are marked fulfilled by
 * receipt id, and the handler, created at the end of onCreate, is the bridge from those callbacks
 * to the view.
 */
package com.mitefen.android.recipescan.controller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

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
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.billing.controller.InAppPurchaseActivity;
import com.mitefen.android.billing.model.InAppPurchaseInventoryModelFragment;
import com.mitefen.android.billing.model.InAppPurchaseModelFragment;
import com.mitefen.android.recipescan.view.RecipeScanPurchaseViewFragment;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class RecipeScanPurchaseActivity extends InAppPurchaseActivity implements RecipeScanPurchaseViewFragment.RecipeScanPurchaseViewListener {

    /**
     * Set only by a successful user-data response and null until then.
     */
    public String currentUserId;
    public String currentMarketplace;
    /**
     * Starts as an empty map in the constructor, so the handler can list its values before any
     * product data arrives; a successful product-data response replaces it wholesale.
     */
    public Map<String, Product> subsAmazonList;
    /**
     * Bound to the main looper in onCreate.
     */
    public Handler handler;

    public RecipeScanPurchaseActivity() {
        super();
        subsAmazonList = new HashMap<>();

    }

    /**
     * Each callback switches on the response's request status and does nothing for statuses it has
     * no case for.
     */
    public final PurchasingListener purchasingListener = new PurchasingListener() {

        @Override
        public void onUserDataResponse(final UserDataResponse response) {

            final UserDataResponse.RequestStatus status = response.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    // Only the successful case stores anything; a failed request leaves both
                    // fields at their previous values.
                    currentUserId = response.getUserData().getUserId();
                    currentMarketplace = response.getUserData().getMarketplace();


                    break;

                case FAILED:

                    break;
            }
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {
            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    Map<String, Product> response_map = response.getProductData();

                    // The previous map is dropped rather than merged, so products missing from
                    // this response disappear from the list.
                    subsAmazonList = response_map;

                    Set<String> im_m = response_map.keySet();
                    for (String k : im_m) {
                        final Product product = response_map.get(k);
                        Timber.e("Product: %s\n Type: %s\n SKU: %s\nPrice: %s\n Description: %s\n", product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription());

                    }
                    // The message is passed straight to handleMessage instead of being sent
                    // through the looper, so the view fragment is updated during this callback.
                    Message m = new Message();
                    m.obj = "QUERIED";
                    handler.handleMessage(m);

                    // Unavailable SKUs are only logged and never enter subsAmazonList.
                    final Set<String> unavailableSkus = response.getUnavailableSkus();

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

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {

                case SUCCESSFUL:
                    final String recieptId = response.getReceipt().getReceiptId();

                    // Marks the receipt fulfilled as soon as the purchase succeeds; any other
                    // status does nothing here.
                    PurchasingService.notifyFulfillment(recieptId, FulfillmentResult.FULFILLED);
                    break;

                default:

                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {

                case SUCCESSFUL:


                    // One "Subscribed" message is produced per receipt that is not canceled, so
                    // three active receipts yield three messages; the handler acts only on
                    // "QUERIED", so these change nothing on screen.
                    for (final Receipt receipt : response.getReceipts()) {
                        if (!receipt.isCanceled()) {
                            Message m = new Message();
                            m.obj = "Subscribed";
                            handler.handleMessage(m);

                        }
                    }

                    // When the SDK reports more receipts, the next batch is requested and arrives
                    // in another call to this method.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(true);
                    }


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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(getString(R.string.recipescan_purchase_title));
        toolbar.setNavigationOnClickListener((v) -> IntentUtils.navigateUp(this));
        // On recreation the fragment manager restores both fragments by tag, so they are added
        // only on a fresh start to avoid duplicates.
        if (savedInstanceState == null) {
            //add the model fragment pointer
            final FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            // Added without a container, so it has no UI; its tag is how the callbacks below find
            // it.
            transaction.add(
                    InAppPurchaseModelFragment.newInstance(2),
                    "PurchaseModelFragment");
            //add main view fragment
            transaction.add(R.id.vg_fullscreen_container, RecipeScanPurchaseViewFragment.newInstance(), "RecipeScanPurchaseView").commit();
        }
        // In portrait, 8dp converted to pixels replaces the left and right padding while top and
        // bottom padding are kept.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Increase horizontal padding between cards
            int margin = Utils.convertDpToPixel(this, 8);
            contentView.setPadding(margin, contentView.getPaddingTop(), margin, contentView.getPaddingBottom());
        }

        PurchasingService.registerListener(this, purchasingListener);
        loadingView.setVisibility(View.GONE);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {


                // Only the "QUERIED" message is acted on; any other value, such as "Subscribed",
                // is ignored.
                if (inputMessage.obj.equals("QUERIED")){
                    RecipeScanPurchaseViewFragment ncvf = (RecipeScanPurchaseViewFragment) getSupportFragmentManager().findFragmentByTag("RecipeScanPurchaseView");
                    if (ncvf != null) {
                        // The products are copied into a new list, so the view gets a snapshot
                        // that a later replacement of subsAmazonList does not change.
                        ncvf.onAmazonCreditBundlesChanged(new ArrayList<>(subsAmazonList.values()));
                    }


                }



            }
        };
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreditBundleSelected(final SkuDetails skuDetails) {
        // findFragmentByTag returns null when the model fragment is not present, in which case the
        // selection is ignored.
        final InAppPurchaseModelFragment purchaseModel = (InAppPurchaseModelFragment) getSupportFragmentManager().findFragmentByTag("PurchaseModelFragment");
        if (purchaseModel != null) {
            purchaseModel.startPurchaseFlow(skuDetails.getSku());
        }
    }

    @Override
    public void onPurchasableItemsRequested() {
        // Uses the same tag as the purchase path; nothing is requested when no fragment is found.
        final InAppPurchaseInventoryModelFragment purchaseModel = (InAppPurchaseInventoryModelFragment) getSupportFragmentManager().findFragmentByTag("PurchaseModelFragment");
        if (purchaseModel != null) {
            purchaseModel.requestPurchasableItems();
        }
    }

    @Override
    public void onPurchasableItemsChanged(ArrayList<SkuDetails> purchasableItems) {
        RecipeScanPurchaseViewFragment ncvf = (RecipeScanPurchaseViewFragment) getSupportFragmentManager().findFragmentByTag("RecipeScanPurchaseView");
        if (ncvf != null) {
            ncvf.onCreditBundlesChanged(purchasableItems);
        }
    }

    @Override
    public void trackWebPurchaseSuccess(String url) {
        Analytics.trackEvent("Purchases", "Purchased RecipeScan Credits via Web", url);
    }

    @Override
    public void onPurchaseCompletedSuccessfully(Purchase purchase, SkuDetails skuDetails) {
        // Only the three listed credit SKUs are tracked and announced; any other SKU completes
        // silently. Example: buying the 40-credit SKU logs the quantity from its SkuDetails as a
        // long and shows that quantity in the snackbar.
        switch (purchase.getSku()) {
            case "com.mitefen.12recipescancredits":
            case "com.mitefen.40recipescancredits":
            case "com.mitefen.100recipescancredits":
                Analytics.trackEvent("RecipeScan Purchase",
                        "Purchased RecipeScan Credits via Google",
                        purchase.getSku(), (long)skuDetails.getQuantity());
                Utils.showSnackbar(contentView, getString(R.string.mitefen_recipescan_purchase_successful_temp, skuDetails.getQuantity()), Snackbar.LENGTH_LONG, null, null, null);
                break;
        }
    }

    @Override
    public void onPurchaseFailed(String errorMessage, Purchase purchase) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(errorMessage)) {
            final Snackbar snackbar = Snackbar.make(rootView,
                    errorMessage,
                    Snackbar.LENGTH_INDEFINITE);
            // The snackbar stays until dismissed; its action reuses the toolbar's menu handling by
            // passing the found item to onOptionsItemSelected, then dismisses the snackbar.
            snackbar.setAction(R.string.button_contact, view -> {
                        // We need to launch the overflow menu item for contact us
                        MenuItem contactItem = toolbar.getMenu().findItem(2131361892);
                        if (contactItem != null) {
                            onOptionsItemSelected(contactItem);
                        }
                        snackbar.dismiss();
                    }
            ).show();
        }
    }

    @Override
    public String getAnalyticsScreen() {
        return "Recipe Scan Purchase";
    }

    @Override
    public String getWebUrlForSku(String sku) {
        // Every SKU maps to the same page; the argument is not used.
        return "https://www.recipes.example/account/credits/purchase";
    }
}
