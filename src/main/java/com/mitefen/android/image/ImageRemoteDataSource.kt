/*
 * Hands each kind of image upload to ImageUploadJobIntentService using the application instance as
 * context. It then calls onUploadStart on the caller's callback straight away. That callback
 * therefore signals only that the work was queued, never whether the upload succeeded.
 */
package com.mitefen.android.image

import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.recipe.model.api.RecipeSnapshot

import java.io.File

object ImageRemoteDataSource {

    fun uploadAvatar(image: File, callback: ImageDataSource.UploadCallback) {
        ImageUploadJobIntentService.startServiceToUploadAvatar(MiteFenApplication.INSTANCE, image)
        // Called after the service start request, on the same thread.
        callback.onUploadStart()
    }

    fun uploadRecipePhotos(
        images: ArrayList<File>,
        recipe: RecipeSnapshot,
        callback: ImageDataSource.UploadCallback
    ) {
        ImageUploadJobIntentService.startServiceToUploadRecipeImages(
            MiteFenApplication.INSTANCE,
            images,
            recipe
        )
        callback.onUploadStart()
    }

    fun uploadRecipeScan(
        images: ArrayList<File>,
        callback: ImageDataSource.UploadCallback
    ) {
        ImageUploadJobIntentService.startServiceToUploadRecipeScan(
            MiteFenApplication.INSTANCE,
            images
        )
        callback.onUploadStart()
    }
}
