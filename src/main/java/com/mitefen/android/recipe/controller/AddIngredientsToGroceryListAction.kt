/*
 * Holds an ingredient list given at construction and, when invoked on a recipe model fragment,
 * passes that list to its grocery-list add.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment
import com.mitefen.android.recipe.model.api.Ingredient

class AddIngredientsToGroceryListAction( private val ingredientList: ArrayList<Ingredient>) :
    Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.addToGroceryList(ingredientList)
    }

}
