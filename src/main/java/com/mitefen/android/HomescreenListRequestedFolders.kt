/*
 * Stateless singleton that calls requestFolderSections on the MyFoldersModelFragment it is invoked
 * with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.MyFoldersModelFragment

internal object HomescreenListRequestedFolders : Function1<MyFoldersModelFragment, Unit> {
    override fun invoke(it: MyFoldersModelFragment) {
        it.requestFolderSections()
    }
}
