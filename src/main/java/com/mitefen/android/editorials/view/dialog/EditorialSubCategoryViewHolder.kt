/*
 * Child row for one category. setSubCategoryName stores the category and writes its label. The
 * container's click listener is set once, at construction, and reports whichever category was
 * bound last, so recycled rows report their current item.
 */
package com.mitefen.android.editorials.view.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mitefen.android.R
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class EditorialSubCategoryViewHolder(itemView: View, listener: EditorialCategoryAdapterListener?) :
    ChildViewHolder(itemView) {

    private val container: FrameLayout = itemView.findViewById(R.id.container)
    private var subCategory: EditorialCategory? = null
    private val childTextView: TextView = itemView.findViewById(R.id.childTextView)

    init {
        container.setOnClickListener {
            listener?.onSubCategoryClicked(subCategory)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setSubCategoryName(subCategory: EditorialCategory?) {
        this.subCategory = subCategory
        // The "all" entry reads "Title - All". Other rows read "Title (n)", with
        // totalApprovedArticles converted by toInt, so a count of 12 gives "Title (12)". A null
        // count leaves only the title and a trailing space.
        if (subCategory?.categoryType == "all")
            childTextView.text = "${subCategory?.title} - All"
        else
            childTextView.text = "${subCategory?.title?:""} ${subCategory?.totalApprovedArticles?.let{"(${it.toInt()})"}?:""}"
    }


}
