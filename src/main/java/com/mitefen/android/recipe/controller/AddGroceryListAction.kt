/*
 * Opens the dialog for adding the recipe's ingredients to a grocery list when invoked with the
 * recipe model fragment. On phones the dialog is added as an animated fragment in the activity's
 * foreground frame and pushed on the back stack, so Back removes it. On tablets it is shown as an
 * ordinary dialog.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.grocerylist.view.GroceryListAddRecipeDialogFragment
import com.mitefen.android.recipe.model.RecipeModelFragment
import com.mitefen.android.util.ui.Utils

internal class AddGroceryListAction(private val activity: RecipeDetailTabsActivity) : Function1<RecipeModelFragment, Unit> {
    override fun invoke(model: RecipeModelFragment) {
        val recipeDialog = GroceryListAddRecipeDialogFragment.newInstance(model.getIngredientsToAddToGroceryList())
        if (!Utils.isTablet(MiteFenApplication.INSTANCE)) {
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.dialog_frame_foreground_layout, recipeDialog, "GroceryListAddDialogFragmentTag")
                .setCustomAnimations(
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom
                )
                .addToBackStack("GroceryListAddBackstackTag")
                .commit()
            // Called after commit with the same tag the fragment was added under, so the activity
            // can fit its toolbar to this fragment.
            activity.setHeightForToolbar("GroceryListAddDialogFragmentTag")
        } else {
            recipeDialog.show(activity.supportFragmentManager, "GroceryListAddDialogFragmentTag")
        }
    }
}
