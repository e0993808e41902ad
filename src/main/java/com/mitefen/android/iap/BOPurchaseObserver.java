/*
 * Receives callbacks from the Amazon in-app purchasing SDK and writes them to the debug log. When
 * the SDK reports it is available, the observer asks for the current user id, so the user-id
 * callback follows that one. The item-data and purchase callbacks report their status and request
 * id, or just their arrival. No state is kept between callbacks.
 */
package com.mitefen.android.iap;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.mitefen.android.utilities.DebugLog;

/**
 * Purchasing observer that requests the user id once the SDK is available and
 * logs the responses it receives.
 */
public class BOPurchaseObserver extends BasePurchasingObserver {

	/**
	 * The context goes straight to the base observer; this class stores nothing itself.
	 */
	public BOPurchaseObserver(final Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean)
	 */
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		// The flag passed in tells whether the SDK runs in sandbox mode; it is logged only.
		DebugLog.LOGI("onSdkAvailable recieved: Response -" + isSandboxMode);
		// Starts an asynchronous user-id request whose answer arrives in onGetUserIdResponse
		// below.
		PurchasingManager.initiateGetUserIdRequest();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse(
	 * com.amazon.inapp.purchasing.GetUserIdResponse)
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		// The response is used without a null check, so it must be non-null; request id and status
		// are logged on separate lines.
		DebugLog.LOGI("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		DebugLog.LOGI("RequestId:" + getUserIdResponse.getRequestId());
		DebugLog.LOGI("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(
	 * com.amazon.inapp.purchasing.ItemDataResponse)
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {

		// Only the status and request id are logged; the item data in the response is not read.
		DebugLog.LOGI("onItemDataResponse recieved");
		DebugLog.LOGI("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		DebugLog.LOGI("ItemDataRequestId" + itemDataResponse.getRequestId());

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse(
	 * com.amazon.inapp.purchasing.PurchaseResponse)
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		purchaseResponse.getReceipt();
		purchaseResponse.getRequestId();
		purchaseResponse.getUserId();
		purchaseResponse.getPurchaseRequestStatus();
		
		// Nothing from the response above reaches the log; only this arrival message does.
		DebugLog.LOGI("purchaseResponse recieved");
	}
	
	
}
