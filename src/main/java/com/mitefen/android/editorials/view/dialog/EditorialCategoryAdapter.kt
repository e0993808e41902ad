/*
 * Feeds expandable category groups into a RecyclerView: group rows get a header holder, and child
 * rows get a subcategory holder that reports taps to the listener passed in. The library maps each
 * flat position to a group or a child index before it calls the bind methods.
 */
package com.mitefen.android.editorials.view.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mitefen.android.R
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class EditorialCategoryAdapter(
    groups: List<ExpandableGroup<*>?>,
    private val listener: EditorialCategoryAdapterListener
) : ExpandableRecyclerViewAdapter<EditorialCategoryViewHolder, EditorialSubCategoryViewHolder>(groups) {


    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): EditorialCategoryViewHolder {
        val convertView: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_editorial_category, parent, false)
        return EditorialCategoryViewHolder(convertView)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): EditorialSubCategoryViewHolder {
        val convertView: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_editorial_subcategory, parent, false)
        return EditorialSubCategoryViewHolder(convertView, listener)
    }

    override fun onBindChildViewHolder(holder: EditorialSubCategoryViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
        // The cast assumes every group given to the constructor is an AdapterCategory; any other
        // ExpandableGroup type throws ClassCastException here.
        holder.setSubCategoryName((group as AdapterCategory).items[childIndex])
    }

    override fun onBindGroupViewHolder(holder: EditorialCategoryViewHolder, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder.setCategoryTitle(group)
    }

}
