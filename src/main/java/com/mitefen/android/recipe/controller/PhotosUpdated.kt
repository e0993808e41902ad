/*
 * Sends a recipe's updated photos to the photo view fragment when invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipePhotoViewFragment

/**
 * Photos were updated
 *
 */

internal class PhotosUpdated(private val recipe: RecipeDetail, private val activity: RecipeDetailTabsActivity) : Function1<RecipePhotoViewFragment, Unit> {
    override fun invoke(it: RecipePhotoViewFragment) {
        // Same call as PhotosRequestedUpdate, except that the image list comes from
        // getRecipeImages() instead of the images field.
        it.onPhotosChanged(recipe.getVideoImage() ?: recipe.recipeMainImage, recipe.getRecipeImages(),
            recipe.video != null, recipe.video, activity.recipeId)
    }
}
