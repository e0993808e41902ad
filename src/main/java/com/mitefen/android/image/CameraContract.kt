package com.mitefen.android.image

import android.app.Activity
import android.content.Intent

import com.mitefen.android.BasePresenter
import com.mitefen.android.BaseView

import java.io.File

/**
 * Pairs the photo-selection view and presenter contracts. The presenter receives user and activity
 * events and drives the view through CameraView calls. View joins CameraView with BaseView bound
 * to this Presenter.
 */
interface CameraContract {

    interface CameraView {
        fun showPermissionsCheck()
        fun cancelDueToLackOfPermission()
        fun setMaxPhotosPerUpload(maxAllowedPerUpload: Int)
        fun showPhotoSelector(canSelectMultiple: Boolean)
        /**
         * BaseCameraPresenter passes its own imageFiles list here, not a copy.
         */
        fun showPhotosReadyForUpload(imagePartsForUpload: ArrayList<File>)
        fun showPhotoUploadConfirmation(recipeTitle: String, uploadSuccessful: Boolean)
        fun showCameraOptions()
        fun hideCameraOptions()
        fun showExternalStorageAccessError(message: String)
    }

    interface Presenter : BasePresenter {
        /**
         * Holds the photos chosen so far, and the presenter mutates it as picks and removals
         * arrive.
         */
        var imageFiles: ArrayList<File>
        fun onChoosePhotoSelected()
        fun onPermissionGranted()
        fun onPermissionNotGranted()
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity)
        fun onPhotoRemoved(image: File)
        fun onAddImageClicked()
        fun onSubmitPhotosClicked()
    }

    interface View : CameraView, BaseView<Presenter>
}
