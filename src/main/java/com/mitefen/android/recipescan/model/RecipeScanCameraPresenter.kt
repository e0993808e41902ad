/*
 * Runs the recipe-scan camera screen. It loads the user's profile to get the scan credit balance,
 * gates adding photos on credits and on feature authorization, and uploads up to three picked
 * images. start() reloads the profile, and onLoadFinished pushes the balance to the view. The
 * add-photo option is shown or hidden as the base presenter's imageFiles reaches
 * maxAllowedPerUpload. An add-image click opens the purchase options when stored credits are zero;
 * otherwise remote config authorizes it and calls back onAuthorized, onAccountRequired or
 * onProRequired, and the upsell outcome returns through onResult.
 */
package com.mitefen.android.recipescan.model

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.image.BaseCameraPresenter
import com.mitefen.android.image.ImageRepository
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.profile.MyProfileLoader
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.firebase.RemoteConfigRepository
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError
import java.io.File
import pl.aprilapps.easyphotopicker.EasyImage

class RecipeScanCameraPresenter(
	imageRepository: ImageRepository,
	private val myView: RecipeScanContract.View,
	private val remoteConfigRepository: RemoteConfigRepository,
	private val loaderManager: LoaderManager,
	private val profileLoader: MyProfileLoader) :
	BaseCameraPresenter(imageRepository, myView),
	RecipeScanContract.Presenter,
	MiteFenAccountUtils.AuthorizationListener,
	LoaderManager.LoaderCallbacks<Catchable<Me, LoaderError>> {

	/**
	 * Cap on images per upload, compared against imageFiles in start, onImagesPicked and
	 * onPhotoRemoved.
	 */
	override val maxAllowedPerUpload = 3
	/**
	 * Balance shown in the view. It is seeded from Preferences, replaced by the loaded profile and
	 * lowered by one on each upload start.
	 */
	private var recipeScanCreditBalance = 0

	init {
		myView.presenter = this
		recipeScanCreditBalance = Preferences.recipeScanCreditBalance
	}

	override fun start() {
		// Destroying an existing loader first makes initLoader create a new one, so every start
		// triggers a fresh profile load instead of reusing the last result.
		if (loaderManager.getLoader<Catchable<Me, LoaderError>>(R.id.myProfileLoaderId) != null) {
			loaderManager.destroyLoader(R.id.myProfileLoaderId)
		}
		loaderManager.initLoader(R.id.myProfileLoaderId, null, this)
		super.start()
		// With 3 images picked the size equals 3 and the add option is hidden; with 2 it is shown.
		if (maxAllowedPerUpload == imageFiles.size) {
			myView.hideAddPhotoOption()
		} else {
			myView.showAddPhotoOption()
		}
	}

	override fun onCreateLoader(id: Int, args: Bundle?): Loader<Catchable<Me, LoaderError>> {
		return profileLoader
	}

	override fun onLoadFinished(loader: Loader<Catchable<Me, LoaderError>>, data: Catchable<Me, LoaderError>?) {
		try {
			// A null result, missing value or missing accounting data all give a balance of 0.
			recipeScanCreditBalance = data
				?.value?.accounting?.recipeScanCreditBalance
				?: 0

			myView.showRecipeScanCreditBalance(recipeScanCreditBalance)
		} catch (error: LoaderError) {
			// Profile could not be loaded; the current balance is kept
		}
	}

	override fun onLoaderReset(loader: Loader<Catchable<Me, LoaderError>>) {
		// no - op
	}

	override fun onAuthorized(remoteConfigParameterString: String) {
		// Reached only once authorizeFeatureAccess grants access; it calls the base add-image
		// behaviour directly because this class's override does the credit check.
		super.onAddImageClicked()
		Analytics.trackEvent("RecipeScan", "AddPhotoActionBarClicked")
	}

	override fun onResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
			// Handles the upsell screens started with this request code: an OK result opens the
			// camera options and any other result closes the screen. All other request codes go to
			// the base presenter.
			if (requestCode == R.integer.recipescan_upgrade_required) {
				if (resultCode == Activity.RESULT_OK) {
					view.showCameraOptions()
				} else {
					myView.dismissView()
				}
			} else {
				super.onResult(requestCode, resultCode, data, activity)
			}
		}

	override fun onAccountRequired(remoteConfigParameterString: String) {
		myView.showAccountUpsell(R.integer.recipescan_upgrade_required)
	}

	override fun onProRequired(remoteConfigParameterString: String) {
		myView.showProUpsell(R.integer.recipescan_upgrade_required)
	}

	override fun onAddImageClicked() {
		// Reads the stored balance, not the field. Any non-zero value, negative included, asks
		// remote config to authorize the "recipescan_requirement" feature with this presenter as
		// listener.
		if (Preferences.recipeScanCreditBalance == 0) {
			myView.showPurchaseOptions()
		} else {
			remoteConfigRepository.authorizeFeatureAccess("recipescan_requirement", this)
		}
	}

	override fun onUploadStart() {
		imageFiles.clear()
		view.showPhotosReadyForUpload(imageFiles)
		view.showPhotoUploadConfirmation(MiteFenApplication.INSTANCE.getString(R.string.uploading_recipescan_image), false)
		// Pre-decrement shows the balance one lower, e.g. 5 becomes 4. Only the local field
		// changes, not Preferences.
		myView.showRecipeScanCreditBalance(--recipeScanCreditBalance)
	}

	override fun onSubmitPhotosClicked() {
		imageRepository.uploadRecipeScan(imageFiles, this)
	}

	override fun onPurchaseCreditsClicked() {
		myView.showPurchaseOptions()
	}

	override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, requestId: Int) {
		super.onImagesPicked(imageFiles, source, requestId)
		// The >= check also hides the option if picking pushed the list past the cap.
		if (this.imageFiles.size >= maxAllowedPerUpload) {
			myView.hideAddPhotoOption()
		}
	}

	override fun onPhotoRemoved(image: File) {
		super.onPhotoRemoved(image)
		// Removing one of 3 images leaves 2, which brings the add option back.
		if (imageFiles.size < maxAllowedPerUpload) {
			myView.showAddPhotoOption()
		}
	}
}
