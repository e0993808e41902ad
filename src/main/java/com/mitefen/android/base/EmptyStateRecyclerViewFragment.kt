/*
 * A fragment base that adds an empty-state panel (image, message and an optional action button) to
 * RecyclerViewFragment's list. The panel is filled from getEmptyState() when the view is created,
 * and its visibility, along with that of the recycler and loading views, is switched whenever
 * onRecyclerViewStateChanged runs. The four panel views are bound by ButterKnife annotations, or
 * by findViewById in the fallback binding path.
 */
package com.mitefen.android.base

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.mitefen.android.R
import com.mitefen.android.util.list.EmptyState

abstract class EmptyStateRecyclerViewFragment<T : Parcelable> : RecyclerViewFragment<T>() {
    @BindView(R.id.recycler_view_fragment_empty_view)
    lateinit var emptyView: View

    @BindView(R.id.recycler_view_fragment_empty_image)
    internal lateinit var emptyImageView: ImageView

    @BindView(R.id.recycler_view_fragment_empty_text)
    internal lateinit var emptyTextView: TextView

    @BindView(R.id.recycler_view_fragment_empty_action)
    internal lateinit var emptyAction: Button

    override fun getLayoutResId(): Int = R.layout.recyclerview_with_empty_state

    /**
     * Supplies the full empty state configuration.
     *
     * @return the empty state object to be reflected on empty views.
     */
    abstract fun getEmptyState(): EmptyState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // This runs after super.onCreateView so that it fills the panel views only once the layout
        // has been inflated.
        resetEmptyStateViews()

        return v
    }

    /**
     * It reads getEmptyState() afresh on each call, so calling it again re-applies a changed
     * configuration to the panel.
     */
    fun resetEmptyStateViews() {
        val emptyState = getEmptyState()
        emptyTextView.setText(emptyState.message)
        emptyImageView.setImageDrawable(emptyState.icon)

        // TextUtils.isEmpty treats null and "" alike. In either case the button is hidden and any
        // earlier click listener is left on it.
        if (TextUtils.isEmpty(emptyState.actionText)) {
            emptyAction.visibility = View.GONE
        } else {
            emptyAction.visibility = View.VISIBLE
            emptyAction.setText(emptyState.actionText)
            emptyAction.setOnClickListener(emptyState.actionOnClickListener)
        }
    }

    /**
     * There are three outcomes. A null list hides the panel and returns early, so the recycler and
     * loading views stay as the parent left them. An empty list shows the panel and hides the
     * recycler. A non-empty list does the reverse. In both non-null cases the loading view is
     * hidden.
     */
    override fun onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged()

        // The property is copied to a local so that Kotlin can smart-cast it to non-null after the
        // check.
        val list = list
        if (list == null) {
            emptyView.visibility = View.GONE
            return
        }

        emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        if (recyclerView != null) {
            recyclerView!!.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        }
        if (loadingView != null) {
            loadingView!!.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These look up the same four ids that the annotations bind. The casts throw
     * ClassCastException if the layout uses other widget types for them.
     */
    override fun bindViewsIfButterKnifeFailed(v: View) {
        super.bindViewsIfButterKnifeFailed(v)

        emptyTextView = v.findViewById<View>(R.id.recycler_view_fragment_empty_text) as TextView
        emptyView = v.findViewById(R.id.recycler_view_fragment_empty_view)
        emptyImageView = v.findViewById<View>(R.id.recycler_view_fragment_empty_image) as ImageView
        emptyAction = v.findViewById<View>(R.id.recycler_view_fragment_empty_action) as Button
    }
}
