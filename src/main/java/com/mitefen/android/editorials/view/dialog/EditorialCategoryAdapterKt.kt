/*
 * Turns the category menu response into expandable groups, one per top-level category. Each group
 * opens with an "all" entry that copies the parent's fields and then lists the parent's children.
 * A null list gives no groups.
 */
@file:JvmName("EditorialCategoryAdapterKt")

package com.mitefen.android.editorials.view.dialog

import com.mitefen.android.editorials.model.api.responses.EditorialCategoriesResponse
import com.mitefen.android.editorials.model.api.responses.EditorialCategory

fun totoListAdapterCategory(list: ArrayList<EditorialCategoriesResponse>?): List<AdapterCategory> {
    return if (list != null) {
        list.map {
            val listFixed = arrayListOf<EditorialCategory>()
            // Each group starts with an "all" entry standing for the whole category
            listFixed.add(EditorialCategory().apply {
                id = it.id
                title = it.title
                shortURL = it.shortURL
                totalApprovedArticles = it.totalApprovedArticles
                totalArticles = it.totalArticles
                categoryType = "all"
            })
            // Null children leave the group with only the "all" entry, so every group has at least
            // one child.
            listFixed.addAll(it.children?.toMutableList() ?: arrayListOf())

            AdapterCategory(it.title, listFixed)
        }
    } else
        listOf()
}
