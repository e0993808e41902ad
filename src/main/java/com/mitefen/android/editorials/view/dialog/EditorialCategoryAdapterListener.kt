/*
 * Receives the category bound to a tapped subcategory row; it may be null.
 */
package com.mitefen.android.editorials.view.dialog

import com.mitefen.android.editorials.model.api.responses.EditorialCategory

interface EditorialCategoryAdapterListener {

    fun onSubCategoryClicked(category: EditorialCategory?)

}
