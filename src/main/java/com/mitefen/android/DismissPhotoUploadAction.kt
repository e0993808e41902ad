/*
 * Dismisses the given photo upload fragment when invoked.
 */
package com.mitefen.android

import com.mitefen.android.image.PhotoUploadFragment

internal object DismissPhotoUploadAction : (PhotoUploadFragment) -> Unit {

    override fun invoke(it: PhotoUploadFragment) {
        it.dismiss()
    }
}
