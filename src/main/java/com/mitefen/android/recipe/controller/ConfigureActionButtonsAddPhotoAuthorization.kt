/*
 * Handles the three outcomes of an account authorization check for adding a recipe photo. When the
 * user is authorized, it logs an analytics event and opens the photo upload screen with the recipe
 * attached. When an account or a pro level is required, it forwards the add-photo upgrade code and
 * an empty Intent to the recipe detail activity. None of the callbacks reads the config string it
 * is given.
 */
package com.mitefen.android.recipe.controller

import android.content.Intent
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.image.PhotoUploadActivity
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.util.MiteFenAccountUtils

class ConfigureActionButtonsAddPhotoAuthorization(
    private val activity: RecipeDetailTabsActivity,
    private val recipe: RecipeDetail
) : MiteFenAccountUtils.AuthorizationListener {
    override fun onAuthorized(remoteConfigParameterString: String) {
        Analytics.trackEvent("RecipeDetails", "AddPhotoClickedAction")
        val intent = Intent(activity, PhotoUploadActivity::class.java).apply {
            // The extras use plain string keys, so the upload screen can only receive them by
            // reading the same "from" and "recipe" keys.
            putExtra("from", "recipe")
            putExtra("recipe", recipe)
        }
        activity.startActivity(intent)
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        activity.onAccountRequired(R.integer.add_photo_upgrade_required, Intent())
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        activity.onProRequired(R.integer.add_photo_upgrade_required,"AddRecipePhoto",Intent())
    }
}
