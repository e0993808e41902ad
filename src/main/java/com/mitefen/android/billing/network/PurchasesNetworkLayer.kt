package com.mitefen.android.billing.network

import androidx.annotation.WorkerThread

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService
import com.mitefen.android.billing.ProSubscription
import com.mitefen.android.billing.RecipeScanCreditBundle
import com.mitefen.android.billing.model.InAppPurchaseInventoryModelFragment
import com.mitefen.android.network.HandledRetryPolicy
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.network.response.GenericServerResponse
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.social.Me
import com.mitefen.android.social.User
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.logging.ServerLog

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

import timber.log.Timber

/**
 * Both calls block the calling thread for up to 30 seconds while they wait on the queued request,
 * so neither may run on the main thread.
 */
object PurchasesNetworkLayer {
	/**
	 * Performs a network request to BO's API, giving our server a chance to respond to a purchase (successful, refund,
	 * cancel).
	 *
	 * @param proSubscription  {@link ProSubscription} JellyBean representing this transaction
	 * @param state            "purchased", "refunded", or "cancelled"
	 * @param productId        Product ID from Google
	 * @param orderId          Order ID from Google.
	 * @return true if the server recognized the call; otherwise whether the user's Pro state is consistent with the passed in Purchase state
	 */
	@WorkerThread
	fun makeProSubscriptionCall(proSubscription: ProSubscription, state: String, productId: String, orderId: String): Boolean {
		// Submit the Pro change to server
		val proPurchasePostBody = NetworkUtils.getBasicGsonBuilder().create().toJson(proSubscription)
		val responseType = User::class.java
		val futureResponse = RequestFuture.newFuture<User>()
		val request = GsonRequest(
				RequestParameters.Builder(Request.Method.POST, "private/subscription/android", responseType, futureResponse, futureResponse)
						.setJson(proPurchasePostBody).buildMiteFenAuthenticated()
		)

		// The lambda reads the stored expiration date before asking for a profile update, then
		// compares it with the stored value afterwards. The result depends on the purchase state,
		// and any unknown state yields true.
		request.setRetryPolicy(HandledRetryPolicy {
			val recipeScanCreditBalanceBeforeServerRequest =
					Preferences.proExpirationDate
			UserProfileJobIntentService.updateUserProfile() // potentially update pro status in user model
			when (state) {
				"refunded" -> MiteFenAccountUtils.isProUser()
				"cancelled" -> when {
					// If the user's Pro Expiration date hasn't changed, we need to retry until it has
					recipeScanCreditBalanceBeforeServerRequest == null -> true
					Preferences.proExpirationDate!!.isAfter(recipeScanCreditBalanceBeforeServerRequest) -> true
					// edge-case: if the user has already expired, then BO won't be able to give an updated date
					recipeScanCreditBalanceBeforeServerRequest.isAfter(DateTime.now()) -> !MiteFenAccountUtils.isProUser()
					else -> false
				}
				"purchased" -> {
					!MiteFenAccountUtils.isProUser()
				}
				else -> true
			}
		})

		// The full JSON body is written to the debug log.
		Timber.tag("In-App Billing").d("Posting purchase for Pro Subscription with purchaseState: %1\$s. Json = %2\$s", state, proPurchasePostBody)
		MiteFenApplication.addToRequestQueue(request, "ProPurchaseRequest")

		try {
			// This waits at most 30 seconds. A timeout, an interruption or a Volley error all land
			// in the catch below.
			val user = futureResponse.get(
					30L, TimeUnit.SECONDS
			)
			Timber.tag("In-App Billing")
					.d("Received in-app post response for Pro Subscription; purchaseState = %1\$s", state)
			// A null body is turned into a 500 error so it takes the same failure path as a server
			// error.
			if (user == null) { // consider 'no user' the same as an error
				throw VolleyError(NetworkResponse(500, null, null, true))
			}
			Preferences.saveUserProfile(Me.CREATOR.fromUser(user))
		} catch (ie: Exception) {
			InAppPurchaseInventoryModelFragment.logError(VolleyError(ie), productId, orderId, state)
			
			ServerLog.error("Pro Purchase", "Purchase consumption failed at server for userId: " + Preferences.userId + "; Transaction ID from Google Play is: " + orderId + "; status code is: " + VolleyUtils.getStatusCode(ie))
			UserProfileJobIntentService.updateUserProfile() // potentially update pro status in user model
			// On failure, the result reports whether the locally known Pro state already matches
			// the requested state: not Pro after a refund or cancel, and Pro after a purchase.
			// Unknown states are treated like a refund.
			return when (state) {
				"refunded",
				"cancelled" -> !MiteFenAccountUtils.isProUser()
				
				"purchased" -> MiteFenAccountUtils.isProUser()
				else -> !MiteFenAccountUtils.isProUser()
			}
		}
		
		// Any returned user counts as success, whatever its Pro flag says.
		return true
	}
	
	/**
	 * Performs a request to the BO server, letting it know we bought a Recipe Scan credit bundle
	
	 * @param recipeScanCreditBundle {@link RecipeScanCreditBundle} JellyBean representing the purchase
	 * *
	 * @param state The state changed that registered with our listeners.  Basically, was the purchase purchased
	 * *                                by the user, cancelled, or refunded
	 * *
	 * @param sku The purchased product id
	 * *
	 * @param orderId The transaction id
	 * *
	 * @return true if successful; false otherwise.  If false, it'll be reattempted.  If your policy doesn't support retrying
	 * *         on failure, please adjust accordingly
	 */
	@WorkerThread
	fun makeRecipeScanBundleCall(recipeScanCreditBundle: RecipeScanCreditBundle, state: String, sku: String, orderId: String): Boolean {
		val recipeScanBundlePostBody = NetworkUtils.getBasicGsonBuilder().create().toJson(recipeScanCreditBundle)
		val requestResponseType = GenericServerResponse::class.java
		val futureResponse = RequestFuture.newFuture<GenericServerResponse>()
		val request = GsonRequest(RequestParameters.Builder(Request.Method.POST, "private/purchase/credits/android", requestResponseType, futureResponse, futureResponse)
				.setJson(recipeScanBundlePostBody)
				.buildMiteFenAuthenticated())
		// The balance is compared with the value read before the profile update. For a refund or
		// cancel, the check holds when the balance did not drop; for a purchase, it holds when the
		// balance did not rise.
		request.setRetryPolicy(HandledRetryPolicy {
			val recipeScanCreditBalanceBeforeServerRequest = Preferences.recipeScanCreditBalance
			UserProfileJobIntentService.updateUserProfile() // potentially update recipe scan credit balance in user model
			when (state) {
				"refunded", "cancelled" ->
					Preferences.recipeScanCreditBalance >= recipeScanCreditBalanceBeforeServerRequest
				"purchased" ->
					Preferences.recipeScanCreditBalance <= recipeScanCreditBalanceBeforeServerRequest
				else ->
					true
			}
		})
		MiteFenApplication.addToRequestQueue(request, "RecipeScanPurchaseRequest")

		try {
			// The response body is never read; only receiving one within 30 seconds matters.
			futureResponse.get(30L, TimeUnit.SECONDS)
			Timber.tag("In-App Billing").d("Received in-app post response for RecipeScan purchase; purchaseState = %1\$s", state)
			UserProfileJobIntentService.startServiceToUpdateUserProfile(MiteFenApplication.INSTANCE)
		} catch (ignore: Exception) {
			InAppPurchaseInventoryModelFragment.logError(VolleyError(ignore), sku, orderId, state)
			// Any failure, including a timeout, returns false, which the doc above says leads to a
			// reattempt.
			return false
		}

		return true
	}
}
