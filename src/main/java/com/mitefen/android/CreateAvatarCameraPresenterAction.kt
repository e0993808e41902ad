/*
 * Builds a user avatar camera presenter from the injected image repository and the given photo
 * upload fragment; the new presenter is not stored here.
 */
package com.mitefen.android

import com.mitefen.android.image.Injection
import com.mitefen.android.image.PhotoUploadFragment
import com.mitefen.android.social.personalization.profile.UserAvatarCameraPresenter

internal object CreateAvatarCameraPresenterAction : (PhotoUploadFragment) -> Unit {

    override fun invoke(it: PhotoUploadFragment) {
        UserAvatarCameraPresenter(Injection.provideImageRepository(), it)
    }
}
