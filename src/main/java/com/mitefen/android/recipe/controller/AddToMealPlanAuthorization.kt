/*
 * Acts on the access check for adding a recipe to the meal plan. On success the activity's meal
 * plan controller starts adding the recipe detail for today. Otherwise the activity asks for an
 * account or a Pro upgrade.
 */
package com.mitefen.android.recipe.controller

import android.content.Intent

import com.mitefen.android.R
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.util.MiteFenAccountUtils

import org.joda.time.LocalDate

class AddToMealPlanAuthorization(private val activity: RecipeDetailTabsActivity,
                                 private val detail: RecipeDetail) : MiteFenAccountUtils.AuthorizationListener {

    override fun onAuthorized(remoteConfigParameterString: String) {
        // Joda's LocalDate.now() uses the device's default time zone, so the start day is the
        // local calendar date.
        activity.mealPlanController
            .startAddToMealPlan(detail, LocalDate.now())
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        activity.onAccountRequired(R.integer.add_to_meal_plan_upgrade_required, Intent())
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        activity.onProRequired(R.integer.add_to_meal_plan_upgrade_required, "MenuPlanner", Intent())
    }
}
