/*
 * Sets the browse folders view's maximum from the intent's AllRecipesCount extra, or -1 when that
 * extra is absent.
 */
package com.mitefen.android

import android.content.Intent

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal class SetRecipesCountAction(private val intent: Intent): (BrowseFoldersViewFragment) -> Unit {

    override fun invoke(it: BrowseFoldersViewFragment) {
        it.setMax(intent.getIntExtra("AllRecipesCount", -1))
    }
}
