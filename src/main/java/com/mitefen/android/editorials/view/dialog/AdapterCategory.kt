/*
 * Holds one expandable group: a title shown as the header and the categories listed beneath it.
 */
package com.mitefen.android.editorials.view.dialog

import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class AdapterCategory : ExpandableGroup<EditorialCategory> {
    constructor(title: String?, items: List<EditorialCategory>?) : super(title, items)
}
