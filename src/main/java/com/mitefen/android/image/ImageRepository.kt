/*
 * Lazily created singleton that forwards each upload request unchanged to ImageRemoteDataSource,
 * passing the callback through. The single instance lives in the companion object until
 * destroyInstance clears it.
 */
package com.mitefen.android.image

import com.mitefen.android.recipe.model.api.RecipeSnapshot

import java.io.File

class ImageRepository private constructor(
    private val remoteDataSource: ImageRemoteDataSource
) {

    fun uploadAvatar(image: File, callback: ImageDataSource.UploadCallback) {
        remoteDataSource.uploadAvatar(image, callback)
    }

    fun uploadRecipePhotos(
        images: ArrayList<File>,
        recipe: RecipeSnapshot,
        callback: ImageDataSource.UploadCallback
    ) {
        remoteDataSource.uploadRecipePhotos(images, recipe, callback)
    }

    fun uploadRecipeScan(images: ArrayList<File>, callback: ImageDataSource.UploadCallback) {
        remoteDataSource.uploadRecipeScan(images, callback)
    }

    companion object {
        private var INSTANCE: ImageRepository? = null

        /**
         * Only the first call's remoteDataSource is used, and later arguments are ignored while an
         * instance exists.
         */
        fun getInstance(remoteDataSource: ImageRemoteDataSource): ImageRepository {
            if (INSTANCE == null) {
                INSTANCE = ImageRepository(remoteDataSource)
            }
            return INSTANCE!!
        }

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
