/*
 * View-side counterpart of SetEditorialsCategoryModel: hands the nullable category, null included,
 * to EditorialsViewFragment.setEditorialsCategory when invoked.
 */
package com.mitefen.android

import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.editorials.view.EditorialsViewFragment

internal class SetEditorialsCategoryView(
    private val category: EditorialCategory?
) : (EditorialsViewFragment) -> Unit {
    override fun invoke(fragment: EditorialsViewFragment) = fragment.setEditorialsCategory(category)
}
