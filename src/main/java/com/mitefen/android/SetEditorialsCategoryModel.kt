/*
 * Forwards a possibly null editorial category to EditorialsModelFragment.setEditorialsCategory
 * when invoked; a null category is passed through as is.
 */
package com.mitefen.android

import com.mitefen.android.editorials.model.EditorialsModelFragment
import com.mitefen.android.editorials.model.api.responses.EditorialCategory

internal class SetEditorialsCategoryModel(
    private val category: EditorialCategory?
) : (EditorialsModelFragment) -> Unit {
    override fun invoke(fragment: EditorialsModelFragment) = fragment.setEditorialsCategory(category)
}
