/*
 * Dismisses the given photo upload fragment; the body matches the plain dismiss action.
 */
package com.mitefen.android

import com.mitefen.android.image.PhotoUploadFragment

internal object DismissPhotoUploadOnCompletedAction : (PhotoUploadFragment) -> Unit {

    override fun invoke(it: PhotoUploadFragment) {
        it.dismiss()
    }
}
