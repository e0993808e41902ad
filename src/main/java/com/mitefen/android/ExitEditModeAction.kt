/*
 * Turns edit mode off on the folders model fragment by passing false.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.MyFoldersModelFragment

internal object ExitEditModeAction: (MyFoldersModelFragment) -> Unit {

    override fun invoke(it: MyFoldersModelFragment) {
        it.setIsInEditMode(false)
    }
}
