/*
 * UI-thread callbacks that report billing being unavailable, failed or completed purchases, and
 * changes to the list of purchasable items.
 */
package com.mitefen.android.billing

import androidx.annotation.UiThread

interface PurchaseListener {
	@UiThread
	fun onInAppBillingUnavailable(reason: String?)

	@UiThread
	fun onPurchaseFailed(reason: String, upSellPro: Purchase?)

	@UiThread
	fun onPurchaseCompletedSuccessfully(purchase: Purchase, skuDetails: SkuDetails)

	@UiThread
	fun onPurchasableItemsChanged(newInventory: ArrayList<SkuDetails>)
}
