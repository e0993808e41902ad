/*
 * Updates the browse folders view text from the intent's folderName extra, which is null when that
 * extra is absent.
 */
package com.mitefen.android

import android.content.Intent

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal class UpdateTextAction(private val intent: Intent): (BrowseFoldersViewFragment) -> Unit {

    override fun invoke(it: BrowseFoldersViewFragment) {
        it.updateText(intent.getStringExtra("folderName"))
    }
}
