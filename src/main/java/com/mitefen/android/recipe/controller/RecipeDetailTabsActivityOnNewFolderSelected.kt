/*
 * Asks the recipe model fragment to add the recipe to the captured folder name. Only when
 * addToFolder returns true does it dismiss the folder dialog and show a snackbar on the activity's
 * main content; a false result changes nothing.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.R
import com.mitefen.android.recipe.model.RecipeModelFragment
import com.mitefen.android.util.ui.dismissDialogFragment
import com.mitefen.android.util.ui.Utils

/**
 * Refer to [RecipeDetailTabsActivity.onNewFolderSelected]
 */
internal class RecipeDetailTabsActivityOnNewFolderSelected(
    private val folderName: String,
    private val activity: RecipeDetailTabsActivity
) : Function1<RecipeModelFragment, Unit> {
    override fun invoke(recipeModel: RecipeModelFragment) {
        if (recipeModel.addToFolder(folderName)) {
            dismissDialogFragment(activity, "FolderSelectionViewFragment")
            // A null mainContent skips the snackbar, but by this point the dialog is already
            // dismissed.
            activity.mainContent?.let {
                Utils.showSnackbar(
                    it,
                    Utils.getQuantityString(
                        activity,
                        R.plurals.adding_recipe_to_folder,
                        1,
                        1,
                        folderName
                    )
                )
            }
        }
    }
}
