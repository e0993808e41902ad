/*
 * Shared presenter logic for gathering photos from the camera or gallery through EasyImage and
 * showing them on the view. Files accumulate in imageFiles, capped at maxAllowedPerUpload. start
 * runs a permission check, except when it runs again after onResult. onResult routes the activity
 * result through EasyImage, which calls back onImagesPicked, onCanceled or onImagePickerError.
 * Subclasses supply submission and onUploadStart.
 */
package com.mitefen.android.image

import android.app.Activity
import android.content.Intent

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication

import java.io.File

import pl.aprilapps.easyphotopicker.EasyImage

abstract class BaseCameraPresenter(
    val imageRepository: ImageRepository,
    val view: CameraContract.CameraView
) : CameraContract.Presenter, ImageDataSource.UploadCallback, EasyImage.Callbacks {

    /**
     * Set by onResult so the next start skips the permission check once, then resets it.
     */
    private var handlingResult = false
    override var imageFiles: ArrayList<File> = arrayListOf()
    open val maxAllowedPerUpload: Int = 1 // Subclasses may override the max

    override fun start() {
        if (!handlingResult) {
            view.showPermissionsCheck()
        } else {
            handlingResult = false
            view.setMaxPhotosPerUpload(maxAllowedPerUpload)
        }
    }

    override fun onChoosePhotoSelected() {
        view.showPhotoSelector(maxAllowedPerUpload > 1)
    }

    override fun onPermissionGranted() {
        view.setMaxPhotosPerUpload(maxAllowedPerUpload)
        view.showPhotosReadyForUpload(imageFiles)
    }

    override fun onPermissionNotGranted() {
        view.cancelDueToLackOfPermission()
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
        handlingResult = true
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, this)
    }

    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
        // Falls back to a string resource when the exception carries no message.
        view.showExternalStorageAccessError(
            e.message
                ?: MiteFenApplication.INSTANCE.getString(R.string.external_storage_access_error)
        )
    }

    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
        if (source == EasyImage.ImageSource.CAMERA) {
            // Deletes the file EasyImage prepared for a camera shot the user abandoned.
            EasyImage.lastlyTakenButCanceledPhoto(MiteFenApplication.INSTANCE)?.delete()
        }
    }

    override fun onImagesPicked(
        files: List<File>,
        source: EasyImage.ImageSource,
        type: Int
    ) {
        // If the list is ready for upload (more or less), wipe out the old list
        if (this.imageFiles.size == maxAllowedPerUpload) {
            this.imageFiles.clear()
        }
        // Example: max 3 with 1 file held gives remaining 2. Picking 4 files adds the first two,
        // and the loop breaks at index 1. A full list of 3 is cleared first, so remaining becomes
        // 3.
        val remaining = maxAllowedPerUpload - this.imageFiles.size
        // Stays false when files is empty or nothing fits, leaving the view untouched.
        var showingCameraOptions = false
        if (remaining > 0) {
            for ((index, file) in files.withIndex()) {
                showingCameraOptions = true
                this.imageFiles.add(file)
                // If we take the total allowed (minus remaining) after adding a file, stop
                if (index + 1 == remaining) {
                    break
                }
            }
        }
        if (showingCameraOptions) {
            view.showPhotosReadyForUpload(this.imageFiles)
            view.hideCameraOptions()
        }
    }

    override fun onPhotoRemoved(image: File) {
        imageFiles.remove(image)
        view.showPhotosReadyForUpload(imageFiles)
    }

    override fun onAddImageClicked() {
        view.showCameraOptions()
    }

}
