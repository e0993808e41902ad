/*
 * Joins the shared camera view and presenter contracts with the recipe-scan operations: credit
 * balance display, add-photo visibility, purchase, upsell screens started with a request code, and
 * dismissal.
 */
package com.mitefen.android.recipescan.model

import com.mitefen.android.BasePresenter
import com.mitefen.android.image.CameraContract

interface RecipeScanContract {

	interface View : CameraContract.View, RecipeScanView

	interface Presenter : CameraContract.Presenter, RecipeScanPresenter

	interface RecipeScanPresenter : BasePresenter {
		fun onPurchaseCreditsClicked()
	}

	interface RecipeScanView {
		fun showRecipeScanCreditBalance(count: Int)
		fun showAddPhotoOption()
		fun hideAddPhotoOption()
		fun showPurchaseOptions()
		fun showProUpsell(requestCode: Int)
		fun showAccountUpsell(requestCode: Int)
		fun dismissView()
	}
}
