package com.mitefen.android.billing.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.billing.IabHelper;
import com.mitefen.android.billing.IabResult;
import com.mitefen.android.billing.Inventory;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.billing.PurchaseListener;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.util.MiteFenAccountUtils;

import timber.log.Timber;

/**
 * Provides a headless fragment for MiteFen's In-App billing.
 */
public class InAppPurchaseModelFragment extends InAppPurchaseInventoryModelFragment {

	/**
	 * Callbacks the host activity gets about loading state, errors and guest users, on top of the
	 * PurchaseListener callbacks.
	 */
	public interface InAppPurchaseModelListener extends PurchaseListener
	{
		/**
		 * Indicates whether or not the model is in a loading state.
		 * @param isLoading True if the model is in a loading state. False otherwise.
		 * @param message The loading message, if loading is true. Otherwise null.
		 */
		void onLoadingStateChanged(boolean isLoading, String message);

		/**
		 * Notifies the listener that an error occurred during purchase.
		 * @param errorMessage The error message.
		 * @param sku the sku being purchased, or null if unknown.
		 */
		void onInAppPurchaseError(String errorMessage, String sku);

		/**
		 * Notifies the listener that an attempt was made to purchase an item while a guest user was logged in.
		 * @param sku the sku being purchased.
		 */
		void onAccountRequiredForPurchase(String sku);
	}

	public boolean isLoading = true;
	public String loadingMessage;
	public InAppPurchaseModelListener listener;
	/**
	 * Queued purchases keyed by request code. SparseArray keeps keys sorted, so a second sku with
	 * the same request code replaces the first, and keyAt(0) is the lowest code, not the oldest
	 * entry.
	 */
	public final SparseArray<String> purchaseQueue = new SparseArray<>();

	/**
	 * The purchase type is stored in the arguments under "PurchaseType" so it survives fragment
	 * recreation.
	 */
	public static InAppPurchaseModelFragment newInstance(int purchaseType)
	{
		final InAppPurchaseModelFragment fragment = new InAppPurchaseModelFragment();

		final Bundle args = new Bundle();
		args.putInt("PurchaseType", purchaseType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The listener is optional. If it stays null, startPurchaseFlow returns without doing
			// anything and other callbacks are skipped.
			listener  = (InAppPurchaseModelListener) activity;
		} catch (ClassCastException e) {
			Timber.w("It is recommended that %s implement InAppPurchaseModelListener", activity.toString());
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		super.onQueryInventoryFinished(result, inventory);
		Timber.tag("In-App Billing").d("Initial inventory query finished; enabling main UI.");

		onQueueReady();
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		// Update the listening activities
		super.onConsumeFinished(purchase, result);

		// Process this through the queue
		onQueueReady();
	}

	/**
	 * Sends the current state again to the listener, for example to an activity that has just
	 * attached.
	 */
	public void checkLoadingStatus()
	{
		if (listener != null)
		{
			listener.onLoadingStateChanged(isLoading, loadingMessage);

			if (!inAppBillingAvailable)
			{
				listener.onInAppBillingUnavailable(null);
			}
		}
	}

	/**
	 * Launches the purchase flow for a given sku. The request code is derived from the sku.
	 * @param sku the sku to purchase.
	 */
	public void startPurchaseFlow(String sku)
	{
		// The request code is whatever SkuDetails.getQuantity returns. Skus that share that value
		// also share a queue slot.
		startPurchaseFlow(sku, SkuDetails.getQuantity(sku));
	}

	/**
	 * Launches the purchase flow for a given sku. Pass the request code based on the item sku purchased.
	 * @param sku the sku to purchase.
	 * @param requestCode the request code to send with the purchase.
	 */
	public final void startPurchaseFlow(String sku, int requestCode)
	{
		if (TextUtils.isEmpty(sku))
			return;

		if (listener == null)
			return;

		// Guests are stopped before billing availability is checked, so they are always asked for
		// an account first.
		if (MiteFenAccountUtils.isGuestUser())
		{
			listener.onAccountRequiredForPurchase(sku);
			return;
		}

		if (!inAppBillingAvailable)
		{
			listener.onInAppBillingUnavailable(sku);
			return;
		}

		// Queue the purchase until loading has finished and purchasable items are known.
		if (isLoading || purchasableItems == null)
		{
			purchaseQueue.append(requestCode, sku);
			return;
		}

		// Stays true until onQueueReady runs after the flow finishes, so later requests queue up
		// and only one flow runs at a time.
		isLoading = true;
		loadingMessage = getString(R.string.connecting_to_google_play);
		listener.onLoadingStateChanged(true, loadingMessage);

		try
		{
			if (isSubscription(sku))
			{
				iabHelper.launchSubscriptionPurchaseFlow(getActivity(), sku, requestCode, mPurchaseFinishedListener, getDeveloperPayload(sku));
			}
			else
			{
				iabHelper.launchPurchaseFlow(getActivity(), sku, requestCode, mPurchaseFinishedListener, getDeveloperPayload(sku));
			}

			// The entry is removed only once the launch call returns. If it throws
			// IllegalStateException, the sku stays queued.
			purchaseQueue.remove(requestCode);
		}
		catch (IllegalStateException e)
		{
			// Ignore
		}
	}

	/**
	 * Callers must make sure purchasableItems is non-null. The match ignores case, and a sku that
	 * isn't listed is treated as a one-time purchase.
	 */
	public final boolean isSubscription(String sku)
	{
		for (SkuDetails skuDetails : purchasableItems)
		{
			if (skuDetails.getSku().equalsIgnoreCase(sku))
			{
				return skuDetails.isSubscription();
			}
		}

		// Assume false
		return false;
	}

	/**
	 * Passes an activity result to the IabUtil.
	 * @param requestCode the request code.
	 * @param resultCode the result code.
	 * @param data the result data.
	 * @return True if handled. False otherwise.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false once the helper has been disposed in onDestroy.
		return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.tag("In-App Billing").d("onActivityResult(requestCode = %1$d, resultCode = %2$d, data = %3$s", requestCode, resultCode, data);

		if (iabHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Timber.tag("In-App Billing").d("onActivityResult handled by IABUtil.");
		}
	}

	/* Called if the Queue is now able to process another item. */
	public final void onQueueReady()
	{
		// Clearing the loading state first lets the startPurchaseFlow call below launch instead of
		// queueing the same sku again.
		isLoading = false;
		loadingMessage = null;

		if (listener != null)
		{
			listener.onLoadingStateChanged(false, null);
		}

		// Only one entry is started per call. The next one runs when this purchase's callback
		// calls onQueueReady again.
		if (purchaseQueue.size() > 0)
		{
			final String nextSku = purchaseQueue.valueAt(0);
			final int requestCode = purchaseQueue.keyAt(0);

			startPurchaseFlow(nextSku, requestCode);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment holds no reference to a detached activity.
		listener = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mBroadcastReceiver != null)
		{
			// The receiver is registered on the application context, so it has to be unregistered
			// there.
			MiteFenApplication.getINSTANCE().unregisterReceiver(mBroadcastReceiver);
		}

		Timber.tag("In-App Billing").d("Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			// Set to null so a purchase callback that arrives late goes down the disposed branch.
			iabHelper = null;
		}
	}

	@Override
	public void onPurchaseSucceeded(Purchase purchase, SkuDetails skuDetails)
	{
		super.onPurchaseSucceeded(purchase, skuDetails);

		onQueueReady();
	}

	@Override
	public void onPurchaseFailed(String sku, Purchase purchase)
	{
		super.onPurchaseFailed(sku, purchase);

		onQueueReady();
	}

	/** Handles the result of a finished purchase flow. */
	public final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Timber.tag("In-App Billing").d("Purchase finished: result = %1$s; purchase = %2$s", result, purchase);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null)
				onQueueReady();
			else
			{
				if (result.isFailure()) {
					// Called before the early return on cancellation, so queued purchases still go
					// ahead.
					onQueueReady();

					if (result.getResponse() == -1005) return; // User intentionally cancelled out of the purchase flow.

					Timber.tag("In-App Billing").e("In onIabPurchaseFinished(): Purchase failed. Response code = %1$d", result.getResponse());

					if (listener != null)
					{
						listener.onInAppPurchaseError("Error purchasing: " + result, (purchase != null ? purchase.getSku() : null));
					}

					return;
				}

				if (!verifyDeveloperPayload(purchase)) {
					Timber.tag("In-App Billing").e("In onIabPurchaseFinished(): Purchase verification failed. Response code = %1$d", result.getResponse());

					if (listener != null)
					{
						listener.onInAppPurchaseError("Error purchasing. Authenticity verification failed.", (purchase != null ? purchase.getSku() : null));
					}

					onQueueReady();
				}
				else {
					Timber.tag("In-App Billing").d("Purchase successful.");

					if (purchase.isSubscription()) {
						Timber.tag("In-App Billing").d("In onIabPurchaseFinished(): Posting purchase to server for sku %1$s", purchase.getSku());
						isLoading = true;
						loadingMessage = getString(R.string.processing_purchase);

						if (listener != null)
						{
							listener.onLoadingStateChanged(true, loadingMessage);
						}

						processPurchaseOnServer(purchase, true);
					}
					else {
						// handle non-subscription item purchase
						iabHelper.consumeAsync(purchase, InAppPurchaseModelFragment.this);
					}

					// For consumables, onConsumeFinished calls onQueueReady again once consumption
					// completes.
					onQueueReady();
				}
			}
		}
	};
}
