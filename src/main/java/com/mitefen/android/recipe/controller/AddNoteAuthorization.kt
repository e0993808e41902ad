/*
 * Responds to the access check run before the add-note dialog opens. On success the activity shows
 * the dialog. Otherwise it asks for an account or Pro upgrade with an empty Intent, since no text
 * exists yet.
 */
package com.mitefen.android.recipe.controller

import android.content.Intent

import com.mitefen.android.R
import com.mitefen.android.util.MiteFenAccountUtils

class AddNoteAuthorization(private val activity: RecipeDetailTabsActivity) : MiteFenAccountUtils.AuthorizationListener {

    override fun onAuthorized(remoteConfigParameterString: String) {
        activity.showAddNoteDialog()
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        activity.onAccountRequired(R.integer.add_note_upgrade_required, Intent())
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        activity.onProRequired(R.integer.add_note_upgrade_required, "Notes", Intent())
    }
}
