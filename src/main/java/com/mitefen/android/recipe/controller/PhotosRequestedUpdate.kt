/*
 * Sends a recipe's main image, image list and video details to the photo view fragment when
 * invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipePhotoViewFragment

/**
 * Updates request for photos was completed
 *
 */

internal class PhotosRequestedUpdate(private val recipe: RecipeDetail, private val activity: RecipeDetailTabsActivity) : Function1<RecipePhotoViewFragment, Unit> {
    override fun invoke(it: RecipePhotoViewFragment) {
        // The video image is used as the main image, falling back to recipeMainImage when
        // getVideoImage returns null; the has-video flag is true whenever video is non-null.
        it.onPhotosChanged(recipe.getVideoImage() ?: recipe.recipeMainImage, recipe.images,
            recipe.video != null, recipe.video, activity.recipeId)
    }
}
