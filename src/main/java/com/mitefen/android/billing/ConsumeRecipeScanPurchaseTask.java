/*
 * Background task that reports a completed Play recipe-scan credit purchase to the server. The
 * Play SKU is translated to a server credits SKU and posted with the order details. The JSON reply
 * counts as success only when it has status 200 and the exact credits-updated message; parse
 * errors yield false. onPostExecute hides the progress dialog, calls the activity's credit update
 * and shows a result dialog that, unlike the pro task, leaves the activity open.
 */
package com.mitefen.android.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.mitefen.android.R;
import com.mitefen.android.RecipeScan;
import com.mitefen.android.api.API;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRecipeScanPurchaseTask extends AsyncTask<String, String, Boolean>{
	private Purchase purchase;
	private RecipeScan activity;

	public ConsumeRecipeScanPurchaseTask(Purchase purchase, RecipeScan activity) {
		this.purchase = purchase;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(activity);
	}

	@Override
	protected Boolean doInBackground(String... responses) {
		Boolean success = false;
		DebugLog.LOGD("Billing: consume successful!");
		com.mitefen.android.api.models.Purchase BOPurchase = new com.mitefen.android.api.models.Purchase();
		// The server is sent its own credit-pack SKU, not the Play SKU, so the raw SKU goes
		// through the mapping below.
		BOPurchase.productId = getBOSkuFromPlaySku(purchase.getSku());
		BOPurchase.quantity = 1;
		BOPurchase.purchaseTime = purchase.getPurchaseTime();
		// As in the pro task, the order ID's hash is the request ID, and amount and receipt are
		// fixed.
		BOPurchase.requestId = purchase.getOrderId().hashCode();
		BOPurchase.amount = 15;
		BOPurchase.purchaseReceipt = "recipe";
		TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		BOPurchase.uuid = tManager.getDeviceId();
		String apiResponse = API.PostRecipeScanPurchase(activity.getApplicationContext(), BOPurchase);

		// Example API response: {"StatusCode":200,"Message":"RecipeScan Credits successfully updated."}
		JSONObject response;
		try {
			response = new JSONObject(apiResponse);
			int statusCode = response.getInt("StatusCode");
			String message = response.getString("Message");
			// Logs the parsed reply before the check, which shows whether the status or the
			// wording caused a failure.
			DebugLog.LOGI("Status code: " + statusCode + " message: " + message);
			if (statusCode == 200 && message.equals("RecipeScan Credits successfully updated.")) {
				success = true;
			}
		} catch (JSONException e) {
		}

		return success;
	}

	protected void onPostExecute(Boolean success) {
		Dialogs.hideProgressDialog(activity);
		// Called in both outcomes, before the result dialog is shown.
		activity.updateCredits();
		if (success) {
			Dialogs.showDialog(activity, "MiteFen", activity.getString(R.string.purchaseCompleted), "Continue", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			Dialogs.showDialog(activity, "MiteFen", activity.getString(R.string.purchaseFailed), "Continue", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}
	
	// Maps a Google Play SKU to the matching MiteFen credits SKU; unknown SKUs map to ""
	private String getBOSkuFromPlaySku(String playSku) {
		String BOSku = "";
		// Only exact, case-sensitive matches count; playSku must not be null.
		if (playSku.equals("com.mitefen.12recipescancredits")) {
			BOSku = "mitefen.credits.set1";
		} else if (playSku.equals("com.mitefen.40recipescancredits")) {
			BOSku = "mitefen.credits.set2";
		} else if (playSku.equals("com.mitefen.100recipescancredits")) {
			BOSku = "mitefen.credits.set3";
		}
		return BOSku;
	}
}
