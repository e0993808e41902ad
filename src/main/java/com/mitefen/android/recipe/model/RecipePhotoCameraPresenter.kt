/*
 * Camera presenter for recipe photos: it registers itself on the view at construction, shows an
 * upload confirmation pluralized by maxAllowedPerUpload, and hands the collected image files plus
 * the recipe snapshot to the image repository. The presenter passes itself to the repository as
 * the upload callback.
 */
package com.mitefen.android.recipe.model

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.image.BaseCameraPresenter
import com.mitefen.android.image.CameraContract
import com.mitefen.android.image.ImageRepository
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.util.ui.Utils

class RecipePhotoCameraPresenter(
    imageRepository: ImageRepository,
    view: CameraContract.View,
    private val recipe: RecipeSnapshot
) : BaseCameraPresenter(imageRepository, view) {

    init {
        view.presenter = this
    }

    override fun onUploadStart() {
        view.showPhotoUploadConfirmation(
                Utils.getQuantityString(
                        MiteFenApplication.INSTANCE,
                        R.plurals.uploading_recipe_photos,
                        maxAllowedPerUpload), true)
    }

    override fun onSubmitPhotosClicked() {
        // The files are copied into a new list, so later changes to imageFiles do not alter the
        // batch being uploaded.
        imageRepository.uploadRecipePhotos(ArrayList(imageFiles), recipe, this)
    }
}
