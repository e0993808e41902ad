/*
 * Routes the meal planner screen's callbacks between its parts: the add and edit dialogs, the list
 * adapter, the view fragment and two model fragments. Requests for data go to modelFragment, and
 * the results come back through the MealPlannerModelListener methods, which pass them on to
 * viewFragment. Both fields are resolved once, by tag, when the controller is built, so they never
 * pick up a fragment added or replaced later. Most calls do nothing when activity or the fragment
 * they target is null.
 */
package com.mitefen.android.mealplanner.controller

import android.content.Intent
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.mealplanner.model.MealPlanDay
import com.mitefen.android.mealplanner.model.MealPlannerModelFragment
import com.mitefen.android.mealplanner.model.api.MealPlanItem
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem
import com.mitefen.android.mealplanner.model.service.MealPlanSyncJobIntentService
import com.mitefen.android.mealplanner.view.MealPlannerAdapter
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment
import com.mitefen.android.mealplanner.view.MealPlannerEditDialogFragment
import com.mitefen.android.mealplanner.view.MealPlannerViewFragment
import com.mitefen.android.myrecipes.model.RecipesDatabaseModelFragment
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.ui.findFragmentByTag
import com.mitefen.android.util.ui.findFragmentOrAdd
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils
import java.util.ArrayList
import org.joda.time.LocalDate

class MealPlanController(var activity: BaseActivity?) :
    MealPlannerAddDialogFragment.MealPlannerAddListener,
    RecipesDatabaseModelFragment.MyRecipesDatabaseModelListener,
    MealPlannerModelFragment.MealPlannerModelListener,
    MealPlannerAdapter.OnMealPlannerItemClickedListener,
    MealPlannerViewFragment.MealPlannerViewListener,
    MealPlannerEditDialogFragment.MealPlannerEditListener {

    var modelFragment: MealPlannerModelFragment? =
        activity?.findFragmentOrAdd(MEAL_PLANNER_MODEL_TAG, MealPlannerModelFragment.newInstance())
    /**
     * The view fragment is only looked up, never added here, so it is null unless the activity
     * added it before building the controller, and then every view call below does nothing.
     */
    var viewFragment: MealPlannerViewFragment? =
        activity?.let { findFragmentByTag<MealPlannerViewFragment>(it, MEAL_PLANNER_VIEW_TAG) }

    override fun onRecipesRequested() {
        // The recipes model fragment under this tag is the one that startAddToMealPlan adds next
        // to the add dialog, so this only reaches it while that dialog is open.
        activity.performActionOnFragment({ fragment: RecipesDatabaseModelFragment ->
            fragment.requestRecipes()
        }, MEAL_PLANNER_MY_RECIPES_DATABASE_MODEL_FRAGMENT)
    }

    /**
     * Recipe results go back to the open add dialog, found by its tag.
     */
    override fun onRecipesUpdated(recipes: ArrayList<RecipeDetail>?) {
        activity.performActionOnFragment({ fragment: MealPlannerAddDialogFragment ->
            fragment.onRecipesChanged(recipes)
        }, MEAL_PLANNER_ADD_DIALOG_FRAGMENT)
    }

    /**
     * A recipe becomes a recipe item with the recipe's own servings, and a null recipe becomes an
     * empty note.
     */
    fun startAddToMealPlan(item: RecipeDetail?, date: LocalDate?) {
        activity?.let { fragmentActivity ->
            val mealPlanItem: MealPlanItem =
                if (item != null) MealPlanRecipeItem(item, item.servings) else MealPlanNoteItem("")
            // The date is chosen in order: the explicit date, then the view's selected date, then
            // today. For example, a null recipe and null date with no view fragment gives an empty
            // note dated today.
            mealPlanItem.setDate(date ?: viewFragment?.getSelectedDate() ?: LocalDate.now())
            val fragment = MealPlannerAddDialogFragment.newInstance(mealPlanItem)
            // On tablets the add screen shows as a dialog, and the recipes model fragment is added
            // in a separate transaction on the back stack.
            if (Utils.isTablet(fragmentActivity)) {
                fragment.show(fragmentActivity.supportFragmentManager, MEAL_PLANNER_ADD_DIALOG_FRAGMENT)
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .add(RecipesDatabaseModelFragment.newInstance(),
                        MEAL_PLANNER_MY_RECIPES_DATABASE_MODEL_FRAGMENT)
                    .addToBackStack(MEAL_PLANNER_ADD_DIALOG_FRAGMENT).commit()
            } else {
                // On phones the add fragment replaces the recipe_detail_layout content with a
                // slide animation, and the recipes model is added in the same transaction, so one
                // back press undoes both.
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_from_bottom,
                        R.anim.slide_down_from_top,
                        R.anim.slide_up_from_bottom,
                        R.anim.slide_down_from_top)
                    .replace(R.id.recipe_detail_layout, fragment,
                        MEAL_PLANNER_ADD_DIALOG_FRAGMENT)
                    .add(RecipesDatabaseModelFragment.newInstance(),
                        MEAL_PLANNER_MY_RECIPES_DATABASE_MODEL_FRAGMENT)
                    .addToBackStack(MEAL_PLANNER_ADD_DIALOG_FRAGMENT).commit()
            }
        }
    }

    override fun onMealPlanItemAdded(item: MealPlanItem) {
        // The view moves to the new item's date before the add is started.
        viewFragment?.onDateSelected(item.date)
        // Without a model fragment the item is handed to the sync service instead
        modelFragment?.addItemToPlan(item)
            ?: MealPlanSyncJobIntentService.startServiceToAddItemToMealPlan(
                item)
    }

    override fun getPlanForDate(date: LocalDate) {
        // The range runs from the given day to the last day of its month, not from the first. For
        // example, the 10th of a 30-day month asks for the 10th through the 30th.
        modelFragment?.getMealPlan(date, date.withDayOfMonth(date.dayOfMonth().maximumValue))
    }

    override fun onDeleteFromMealPlanClicked(items: ArrayList<MealPlanItem>) {
        modelFragment?.deleteFromPlan(items)
    }

    override fun onShareMealPlan(items: ArrayList<MealPlanItem>) {
        // The share is logged even when no activity or share intent exists.
        Analytics.logShare("Menu Plan", null)
        // If getShareIntent returns null, no activity is started.
        activity?.let { fragmentActivity ->
            IntentUtils.getShareIntent(fragmentActivity, items)
                ?.let { fragmentActivity.startAppReviewableActivity(it) }
        }
    }

    override fun onAddToGroceryList(items: ArrayList<MealPlanItem>) {
        modelFragment?.addMealPlanToGroceryList(items)
    }

    override fun onMealPlanItemsInserted(mealPlanDays: ArrayList<MealPlanDay>, startPosition: Int, count: Int) {
        viewFragment?.onListItemsAdded(mealPlanDays, startPosition, count)
    }

    override fun onMealPlanChanged(mealPlanDays: ArrayList<MealPlanDay>?) {
        viewFragment?.onListChanged(mealPlanDays)
    }

    override fun onReloadingMealPlan() {
        viewFragment?.onLoadingNewData()
    }

    override fun onMealPlanItemClicked(item: MealPlanItem) {
        // Only recipe items open the recipe detail screen, and clicks on notes are ignored.
        if (item is MealPlanRecipeItem) {
            activity?.let {
                val intent = Intent(it, RecipeDetailTabsActivity::class.java)
                intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, it.javaClass)
                // The extras keys "RecipeId" and "InitServings" are plain strings that the detail
                // activity has to read under the same names.
                intent.putExtra("RecipeId", item.recipeId)
                intent.putExtra("InitServings", item.servings)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Follows the same tablet and phone split as the add flow, but with its own back stack name
     * and no recipes model fragment.
     */
    override fun onMealPlanEditItemClicked(item: MealPlanItem) {
        val fragment = MealPlannerEditDialogFragment.newInstance(item)
        activity?.let {
            if (Utils.isTablet(it)) {
                fragment.show(it.supportFragmentManager, MEAL_PLANNER_EDIT_DIALOG_FRAGMENT)
            } else {
                it.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_from_bottom, R.anim.slide_down_from_top,
                                R.anim.slide_up_from_bottom, R.anim.slide_down_from_top)
                        .replace(R.id.recipe_detail_layout, fragment, MEAL_PLANNER_EDIT_DIALOG_FRAGMENT)
                        .addToBackStack(MEAL_PLANNER_EDIT_BACKSTACK).commit()
            }
        }
    }

    override fun onMealPlanItemEdited(item: MealPlanItem) {
        modelFragment?.editPlanItem(item)
    }

    override fun onMealPlanItemDeleted(item: MealPlanItem) {
        modelFragment?.deleteFromPlan(item)
    }

    /**
     * Paging, refresh and reload requests go to the model unchanged, and their results return
     * through the model listener callbacks above.
     */
    fun onStartReached() {
        modelFragment?.onStartReached()
    }

    fun refreshMealPlan() {
        modelFragment?.refreshMealPlan()
    }

    fun getMealPlan() {
        modelFragment?.onMealPlanUpdateRequested()
    }

    fun onEndReached() {
        modelFragment?.onEndReached()
    }

    fun onDateSelected(date: LocalDate) {
        viewFragment?.onDateSelected(date)
    }

    /**
     * Falls back to today when there is no view fragment, the same fallback startAddToMealPlan
     * uses.
     */
    fun getSelectedDate(): LocalDate = viewFragment?.getSelectedDate() ?: LocalDate.now()

    fun onAddToGroceryListClicked() {
        viewFragment?.onAddToGroceryListClicked()
    }

    /**
     * These three callbacks are accepted but have no body, so dismissals, model errors and month
     * changes cause nothing here.
     */
    override fun onDismiss(tag: String) {
    }

    override fun onMealPlanError(error: String) {
    }

    override fun onMonthChanged(newMonth: LocalDate) {
    }

    /**
     * These tags identify fragments in the activity's fragment manager, and the add dialog tag
     * also names its back stack entry.
     */
    companion object {
        private const val MEAL_PLANNER_MODEL_TAG = "MealPlannerModel"
        private const val MEAL_PLANNER_VIEW_TAG = "MealPlannerViewFragmentTag"
        private const val MEAL_PLANNER_ADD_DIALOG_FRAGMENT = "MealPlannerAddDialogFragment"
        private const val MEAL_PLANNER_EDIT_DIALOG_FRAGMENT = "MealPlannerEditDialogFragment"
        private const val MEAL_PLANNER_MY_RECIPES_DATABASE_MODEL_FRAGMENT = "MealPlannerAddMyRecipesModelFragment"
        private const val MEAL_PLANNER_EDIT_BACKSTACK = "MealPlannerEditBackstack"
    }
}
