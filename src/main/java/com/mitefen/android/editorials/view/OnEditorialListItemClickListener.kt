/*
 * Callback that receives the editorial tile a user tapped.
 */
package com.mitefen.android.editorials.view

import com.mitefen.android.spotlight.model.api.EditorialTile

interface OnEditorialListItemClickListener {
    fun onEditorialClicked(editorialTile: EditorialTile?)
}
