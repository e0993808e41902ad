/*
 * Shows the recipes of one folder and lets the user move or remove a selection of them. The folder
 * is resolved on first read from the launching intent, and its name then picks the toolbar title,
 * icon, empty-state text and whether the FABs appear. FolderDetailModelFragment reports changes
 * through the listener callbacks here, which forward them to the list fragment in the
 * rvFolderSearchResults container. Folder-wide recipe events are passed to the superclass only
 * when they name this folder. Move and remove actions from selection mode show snackbars, some
 * with an undo that reverses the call on the model fragment.
 */
package com.mitefen.android.myrecipes.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.mitefen.android.R
import com.mitefen.android.base.AlertDialogFragment
import com.mitefen.android.myrecipes.model.FilterModelFragment
import com.mitefen.android.myrecipes.model.FolderDetailModelFragment
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment
import com.mitefen.android.myrecipes.view.SelectableMyRecipesViewFragment
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.search.controller.SearchActivity
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.isNullOrEmpty
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.showSnackbar
import com.mitefen.android.widgets.CheckableFloatingActionButton
import com.mitefen.android.widgets.ExpandableFloatingActionButtonLayout
import com.google.android.material.snackbar.Snackbar
import icepick.State
import java.util.Locale

class FolderDetailActivity @JvmOverloads constructor() : MyRecipesActivity(),
    FolderDetailModelFragment.FolderDetailModelListener {
    /**
     * Icepick keeps this across recreation. On the first read with no saved value, it takes the
     * Parcelable under FOLDER_KEY, or else builds a Folder from the FOLDER_NAME_KEY string alone,
     * and caches the result.
     */
    @State
    var folder: Folder? = null
        get() {
            if (field == null) {
                val passedFolder = intent.getParcelableExtra<Folder>(FOLDER_KEY)
                field = if (passedFolder != null) {
                    passedFolder
                } else {
                    Folder(intent.getStringExtra(FOLDER_NAME_KEY))
                }
            }
            return field
        }
        private set

    /**
     * Assigned in onCreate, so getEmptyState sees null if it runs earlier.
     */
    @JvmField
    var folderIcon: Drawable? = null

    @State
    var folderName: String? = null
        get() {
            if (field == null) {
                field = folder?.name ?: intent.getStringExtra(FOLDER_NAME_KEY)
            }
            return field
        }
        private set

    /**
     * Computed once from folderName on first use, so a later rename through onFolderUpdated does
     * not change it. The four reserved names get their own text and any other name gets the
     * generic folder text.
     */
    val folderEmptyStateText: String by lazy {
        when (folderName) {
            "Try" -> getString(R.string.try_recipes_empty_state_text)
            "Added" -> getString(R.string.added_recipes_empty_state_text)
            "Favorites" -> getString(R.string.favorites_recipes_empty_state_text)
            "Grocery List" -> getString(R.string.grocery_list_recipes_empty_state_text)
            else -> getString(R.string.folder_empty_state_text)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Exit when neither a folder nor a non-empty name can be resolved; the ?: chain in
        // folderName makes an empty name count the same as a missing one.
        if (folder == null && (folderName == null || folderName!!.isEmpty())) {
            // We don't know what kind of folder to show -> exit
            finish()
            return
        }

        // Uses the same four reserved names as the empty-state text, with a generic folder icon
        // for custom folders.
        folderIcon = ContextCompat.getDrawable(
            this, when (folderName) {
                "Try" -> R.drawable.ic_bookmark_white_48dp
                "Added" -> R.drawable.ic_add_white_48dp
                "Favorites" -> R.drawable.ic_favorite_white_48dp
                "Grocery List" -> R.drawable.ic_local_grocery_store_white_48dp
                else -> R.drawable.ic_folder_white_48dp
            }
        )

        // Both the expandable FAB layout and the plain FAB are shown only for the "Added" folder,
        // so they appear or hide together.
        val expandableFab: ExpandableFloatingActionButtonLayout = findViewById(R.id.folderDetailExpandableFabLayout)
        expandableFab.visibility = if (folderName == "Added") View.VISIBLE else View.GONE

        val fab: CheckableFloatingActionButton = findViewById(R.id.fab)
        fab.visibility = if (folderName == "Added") View.VISIBLE else View.GONE

        getToolbar().title = folderName
    }

    /**
     * The empty state pairs the folder-specific text and icon with an action that opens
     * SearchActivity.
     */
    public override fun getEmptyState(): EmptyState {
        return EmptyState.Builder(folderEmptyStateText, folderIcon)
            .withAction(getString(R.string.my_recipes_empty_state_action)) {
                startActivity(
                    Intent(
                        this@FolderDetailActivity,
                        SearchActivity::class.java
                    )
                )
            }
            .build()
    }

    /**
     * Each read builds a new model fragment for the folder as it stands at that moment.
     */
    override val myRecipesModelFragmentToAdd: FilterModelFragment
        get() = FolderDetailModelFragment.newInstance(folder)

    /**
     * Refreshes the cached folder and name so the name filters in onRecipesAdded and the related
     * callbacks compare against the new name. The icon and the lazy empty-state text are not
     * recomputed.
     */
    override fun onFolderUpdated(folder: Folder) {
        this.folder = folder
        folderName = folder.name
        getToolbar().title = folderName
    }

    /**
     * Forwarded only if a SelectableMyRecipesViewFragment is found in the results container.
     */
    override fun onRecipeAdded(recipes: ArrayList<RecipeInfo>, index: Int) {
        performActionOnFragment<SelectableMyRecipesViewFragment, Unit>({ fragment ->
            fragment.onListItemAdded(recipes, index)
        }, containerViewId = R.id.rvFolderSearchResults)
    }

    override fun onRecipeRemoved(recipes: ArrayList<RecipeInfo>, index: Int) {
        performActionOnFragment<SelectableMyRecipesViewFragment, Unit>({ fragment ->
            fragment.onListItemRemoved(recipes, index)
        }, containerViewId = R.id.rvFolderSearchResults)
    }

    /**
     * With a drawer, the screen stays open: its menu is cleared and an indefinite snackbar waits
     * for OK before finishing. Without a drawer it finishes at once.
     */
    override fun onFolderDeleted() {
        if (findViewById<DrawerLayout>(R.id.drawer) != null) {
            // In DrawerLayout
            getToolbar().menu.clear()
            val snackbarFrame: RelativeLayout = findViewById(R.id.snackbarFrame)
            snackbarFrame.showSnackbar(
                getString(R.string.folder_deleted), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.button_ok),
                {
                    finish()
                }
            )
        } else {
            // Not in DrawerLayout
            finish()
        }
    }

    override fun onRecipeUpdated(recipes: ArrayList<RecipeInfo>, index: Int) {
        performActionOnFragment<SelectableMyRecipesViewFragment, Unit>({ fragment ->
            fragment.onListItemChanged(recipes, index)
        }, containerViewId = R.id.rvFolderSearchResults)
    }

    /**
     * The sheet is dismissed first. The snackbar is shown before moveToFolder starts, and its undo
     * calls moveBackToFolder with the same list and folder. Selection mode ends even when nothing
     * was selected.
     */
    override fun onFolderListItemClicked(item: FolderListItem) {
        performActionOnFragment<FolderSelectionBottomSheetFragment, Unit>({ fragment ->
            fragment.dismissAllowingStateLoss()
        }, FOLDER_SELECTION_VIEW_FRAGMENT)

        val recipesToAdd: ArrayList<RecipeInfo>? = getSelectedRecipes()
        if (recipesToAdd != null) {
            performActionOnFragment<FolderDetailModelFragment, Unit>({ fragment ->
                val snackbarFrame: RelativeLayout = findViewById(R.id.snackbarFrame)
                val string = Utils.getQuantityString(
                    this@FolderDetailActivity,
                    R.plurals.moving_recipes_in_progress,
                    recipesToAdd.size,
                    recipesToAdd.size,
                    item.folder
                )
                val undoButtonText = getString(R.string.button_undo)
                snackbarFrame.showSnackbar(
                    string,
                    Snackbar.LENGTH_SHORT, undoButtonText, { fragment.moveBackToFolder(recipesToAdd, item.folder) }
                )

                fragment.moveToFolder(recipesToAdd, item.folder)
            }, MY_RECIPES_MODEL_TAG)
        }
        setInSelectionMode(false)
    }

    /**
     * Only asks for confirmation. The dialog is tagged REFRESH_CONFIRMATION_DIALOG so the refresh
     * can be handled from its result.
     */
    override fun onRefresh() {
        AlertDialogFragment.newInstance(
            getString(R.string.refresh_folder_confirmation_title, folderName),
            getString(R.string.refresh_folder_confirmation_message, folderName),
            getString(R.string.refresh_button),
            getString(R.string.button_cancel)
        )
            .show(supportFragmentManager, REFRESH_CONFIRMATION_DIALOG)
    }

    /**
     * A reserved name such as "Favorites" gives "Favorites Recipes", and every other name gives
     * "Custom Folder Recipes". Locale.US keeps the string the same on every device locale.
     */
    override val analyticsScreen: String get() {
        val localFolderName: String = folder?.name ?: folderName ?: "Unknown Folder"
        return if (Folder.isReserved(localFolderName)) String.format(
            Locale.US,
            "%s Recipes",
            localFolderName
        ) else "Custom Folder Recipes"
    }

    /**
     * Folders are matched by name only. Events for other folders are dropped so this screen's list
     * changes only for its own recipes.
     */
    override fun onRecipesAdded(toFolder: Folder, recipes: ArrayList<RecipeDetail>) {
        if (toFolder.name == folderName) {
            super.onRecipesAdded(toFolder, recipes)
        }
    }

    override fun onRecipesRemoved(fromFolder: Folder, recipes: ArrayList<RecipeDetail>) {
        if (fromFolder.name == folderName) {
            super.onRecipesRemoved(fromFolder, recipes)
        }
    }

    override fun onRecipesMoved(
        toFolder: Folder,
        fromFolder: Folder,
        recipes: ArrayList<RecipeDetail>
    ) {
        // A move touches this folder if it is either the source or the target.
        if (toFolder.name == folderName || fromFolder.name == folderName) {
            super.onRecipesMoved(toFolder, fromFolder, recipes)
        }
    }

    override fun onFolderDownloaded(folder: Folder) {
        if (folder.name == folderName) {
            super.onFolderDownloaded(folder)
        }
    }

    /**
     * Unlike onFolderListItemClicked, all the work runs only if the model fragment is found, the
     * snackbar appears only when moveToFolder returns true, there is no undo, and selection mode
     * is left on. An empty selection gets a longer "no recipes selected" notice.
     */
    override fun onNewFolderSelected(folderName: String) {
        performActionOnFragment<FolderDetailModelFragment, Unit>({ fragment ->
            performActionOnFragment<FolderSelectionBottomSheetFragment, Unit>({ sheet ->
                sheet.dismissAllowingStateLoss()
            }, FOLDER_SELECTION_VIEW_FRAGMENT)

            val recipesToAdd: ArrayList<RecipeInfo>? = getSelectedRecipes()
            if (recipesToAdd != null) {
                if (fragment.moveToFolder(recipesToAdd, folderName)) {
                    val snackbarFrame: RelativeLayout = findViewById(R.id.snackbarFrame)
                    snackbarFrame.showSnackbar(
                        Utils.getQuantityString(
                            this@FolderDetailActivity,
                            R.plurals.moving_recipes_in_progress,
                            recipesToAdd.size,
                            recipesToAdd.size,
                            folderName
                        ), Snackbar.LENGTH_SHORT
                    )
                }
            } else {
                val snackbarFrame: RelativeLayout = findViewById(R.id.snackbarFrame)
                snackbarFrame.showSnackbar(
                    getString(R.string.no_recipes_selected),
                    Snackbar.LENGTH_LONG
                )
            }
        }, MY_RECIPES_MODEL_TAG)
    }

    /**
     * Keeps the mode in actionMode so it can be ended later; returning true lets the action mode
     * start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode

        mode.menuInflater.inflate(R.menu.folder_detail_action_mode, menu)

        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // With no selection, every item falls through to the superclass.
        if (getSelectedRecipes().isNullOrEmpty()) {
            return super.onActionItemClicked(mode, item)
        }

        when (item.itemId) {
            R.id.moveToFolderItem -> {
                showFolderSelectionSheet()
            }

            // The removal starts before the snackbar appears; undo adds the same recipes back to
            // the current folder.
            R.id.removeFromFolderItem -> {
                performActionOnFragment<FolderDetailModelFragment, Unit>({ fragment ->
                    val recipesToRemove: ArrayList<RecipeInfo>? = getSelectedRecipes()
                    if (recipesToRemove != null) {
                        fragment.removeFromFolder(recipesToRemove)
                        val snackbarFrame: RelativeLayout = findViewById(R.id.snackbarFrame)
                        snackbarFrame.showSnackbar(
                            Utils.getQuantityString(
                                this@FolderDetailActivity,
                                R.plurals.removing_recipes_in_progress,
                                recipesToRemove.size, recipesToRemove.size
                            ),
                            Snackbar.LENGTH_SHORT, getString(R.string.button_undo),
                            { fragment.addToFolder(recipesToRemove, folder) }
                        )
                    }
                }, MY_RECIPES_MODEL_TAG)
                setInSelectionMode(false)
            }

            else -> return super.onActionItemClicked(mode, item)
        }
        return false
    }

    companion object {
        /**
         * Intent extra keys: FOLDER_KEY carries a Parcelable Folder and FOLDER_NAME_KEY its name.
         * The getters above try FOLDER_KEY first.
         */
        val FOLDER_KEY: String = "FolderKey"
        val FOLDER_NAME_KEY: String = "FolderNameKey"
    }
}
