/*
 * Specializes the shared camera presenter for the user's avatar. It registers itself with the
 * camera view, shows the localized avatar-uploading message when an upload starts, and passes the
 * chosen photo to the image repository's avatar upload with itself as the callback.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.image.BaseCameraPresenter
import com.mitefen.android.image.CameraContract
import com.mitefen.android.image.ImageRepository

class UserAvatarCameraPresenter(imageRepository: ImageRepository, view: CameraContract.View) :
    BaseCameraPresenter(imageRepository, view) {

    init {
        view.presenter = this
    }
    override fun onUploadStart() {
        view.showPhotoUploadConfirmation(MiteFenApplication.INSTANCE.getString(R.string.user_avatar_uploading), true)
    }

    override fun onSubmitPhotosClicked() {
        imageRepository.uploadAvatar(imageFiles[0], this) // Only the first image is used as the avatar
    }
}
