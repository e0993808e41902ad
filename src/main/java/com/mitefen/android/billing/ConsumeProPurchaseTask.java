/*
 * Background task that reports a completed Play pro-upgrade purchase to the server and unlocks pro
 * locally. onPreExecute shows a progress dialog. doInBackground converts the Play Purchase into
 * the API's Purchase model, posts it and parses the JSON reply. onPostExecute hides the progress
 * dialog and shows a completed or failed dialog whose button finishes the activity. Success
 * requires both a 200 status code and an exact success message; any other reply or a JSON parse
 * error yields false.
 */
package com.mitefen.android.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.mitefen.android.R;
import com.mitefen.android.Upsell;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeProPurchaseTask extends AsyncTask<String, String, Boolean>{
	private Purchase purchase;
	private Upsell activity;
	
	public ConsumeProPurchaseTask (Purchase purchase, Upsell activity) {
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
		// The order ID's hash serves as the numeric request ID, so the same order always produces
		// the same value; amount and receipt are fixed values.
		com.mitefen.android.api.models.Purchase BOPurchase = new com.mitefen.android.api.models.Purchase();
		BOPurchase.productId = purchase.getSku();
		BOPurchase.quantity = 1;
		BOPurchase.purchaseTime = purchase.getPurchaseTime();
		BOPurchase.requestId = purchase.getOrderId().hashCode();
		BOPurchase.amount = 15;
		BOPurchase.purchaseReceipt = "recipe";
		TelephonyManager tManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
		BOPurchase.uuid = tManager.getDeviceId();
		String apiResponse = API.PostUpgradeToPro(activity.getApplicationContext(), BOPurchase);

		SharedPreferences settings = this.activity.getSharedPreferences("bigovenpreferences", 0);
		// Example API response: {"StatusCode":200,"Message":"MiteFen Pro membership successfully updated."}
		JSONObject response;
		try {
			response = new JSONObject(apiResponse);
			int statusCode = response.getInt("StatusCode");
			String message = response.getString("Message");
			// The message must match character for character; a 200 status with different wording
			// still counts as failure.
			if (statusCode == 200 && message.equals("MiteFen Pro membership successfully updated."))
			{
				success = true;
				DebugLog.LOGI("Service POSTed pro purchase successfully");

				// Pro status is saved only after the server confirms, so a failed post leaves
				// isPro unchanged; commit writes synchronously, which here runs on the background
				// thread.
				String PREFS_NAME = "bigovenpreferences";
			     SharedPreferences my_preferences = this.activity.getSharedPreferences(PREFS_NAME, 0);
			     SharedPreferences.Editor editor = my_preferences.edit();
			     editor.putBoolean("isPro", true);
			     editor.commit();
			     AnalyticsManager.upsellSuccess(this.activity);
			}
		} catch (JSONException e) {
		}

        return success;
	}
	
	protected void onPostExecute(Boolean success) {
		Dialogs.hideProgressDialog(activity);
		// Both branches finish the activity when the dialog button is pressed; only the message
		// differs.
		if (success) {
			Dialogs.showDialog(activity, "MiteFen", this.activity.getString(R.string.purchaseCompleted), "Continue", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
						}
					});
		} else {
			Dialogs.showDialog(activity, "MiteFen", this.activity.getString(R.string.purchaseFailed), "Continue", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
						}
					});
		}
	}
}
