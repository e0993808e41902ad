/*
 * Stateless singleton that calls requestRecipeCount on the MyFoldersModelFragment it is invoked
 * with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.MyFoldersModelFragment

internal object HomescreenRecipeCountRequested : Function1<MyFoldersModelFragment, Unit> {
    override fun invoke(it: MyFoldersModelFragment) {
        it.requestRecipeCount()
    }
}
