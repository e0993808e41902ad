/*
 * Header row of a category group: it shows the group title and rotates its arrow when the library
 * expands or collapses the group.
 */
package com.mitefen.android.editorials.view.dialog

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.mitefen.android.R
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class EditorialCategoryViewHolder(itemView: View) : GroupViewHolder(itemView) {

    private val categoryName: TextView = itemView.findViewById(R.id.categoryNameTextView)
    private val arrow: ImageView = itemView.findViewById(R.id.arrowImageView)

    fun setCategoryTitle(group: ExpandableGroup<*>?) {
        // A null group clears the title.
        categoryName.text = group?.title
    }

    override fun expand() {
        animateExpand()
    }

    override fun collapse() {
        animateCollapse()
    }

    private fun animateExpand() {
        // Rotates about the arrow's centre from 360 to 180 degrees over 300 ms, and fillAfter
        // holds the final angle after it ends; collapse runs the reverse, from 180 back to 360.
        val rotate = RotateAnimation(360f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        arrow.animation = rotate
    }

    private fun animateCollapse() {
        val rotate = RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        arrow.animation = rotate
    }
}
