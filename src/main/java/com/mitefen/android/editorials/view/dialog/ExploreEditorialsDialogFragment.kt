/*
 * Dialog that loads the editorial category menu and lists it as expandable groups; tapping a
 * subcategory passes it to the host activity and closes the dialog. onCreateView looks up the
 * views and sets up the list. onResume fires an authenticated GET, and onResponse builds the
 * adapter and hides the spinner. The adapter's expand state goes into the fragment's saved state
 * whenever an adapter exists.
 */
package com.mitefen.android.editorials.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.mitefen.android.HomescreenActivity
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseDialogFragment
import com.mitefen.android.editorials.ArticleActivity
import com.mitefen.android.editorials.model.api.responses.EditorialCategoriesResponse
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.google.gson.reflect.TypeToken

class ExploreEditorialsDialogFragment : BaseDialogFragment(), Response.Listener<ArrayList<EditorialCategoriesResponse>>, Response.ErrorListener, EditorialCategoryAdapterListener {

    private var recyclerView: RecyclerView? = null
    private var closeButton: ImageView? = null
    private var loading: ProgressBar? = null

    companion object {
        /**
         * Captures the full generic list type so Gson can turn the JSON array into
         * ArrayList<EditorialCategoriesResponse>; a plain class reference would lose the type
         * argument.
         */
        private val listType = object : TypeToken<ArrayList<EditorialCategoriesResponse>>() {}.type
        fun newInstance(): ExploreEditorialsDialogFragment {
            val bundle = Bundle().apply {
                putBoolean("dialogHasNoPadding", true)
            }
            return ExploreEditorialsDialogFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_editorials_explore, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the dialog fetches the menu again and replaces
        // the adapter, which leaves all groups collapsed.
        getEditorialCategories()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views come from the base class's contentView rather than from the inflater arguments.
        recyclerView = contentView?.findViewById(R.id.editorialRecyclerView)
        closeButton = contentView?.findViewById(R.id.closeImageView)
        loading = contentView?.findViewById(R.id.loading)

        closeButton?.setOnClickListener {
            dismiss()
        }

        val itemAnimator = recyclerView?.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            // Turning off change animations keeps rows from cross-fading when they are rebound
            // after a change notification, such as a group header being toggled.
            itemAnimator.supportsChangeAnimations = false
        }

        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = linearLayoutManager

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun getEditorialCategories() {
        val params = RequestParameters.Builder<ArrayList<EditorialCategoriesResponse>>(
            Request.Method.GET,
            "articles/categories/menu",
            listType,
            this,
            this
        ).buildMiteFenAuthenticated()

        val request = GsonRequest(params)
        MiteFenApplication.addToRequestQueue(request, "articles/categories/menu")
    }


    private var editorialCategoryAdapter: EditorialCategoryAdapter? = null
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This only runs once a response has built the adapter; before that, no expand state is
        // saved.
        editorialCategoryAdapter?.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        editorialCategoryAdapter?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResponse(response: ArrayList<EditorialCategoriesResponse>?) {
        // A null response gives an empty adapter, and each response replaces the previous adapter
        // along with its expand state.
        editorialCategoryAdapter = EditorialCategoryAdapter(totoListAdapterCategory(response), this)
        recyclerView?.adapter = editorialCategoryAdapter
        loading?.visibility = View.GONE
    }

    override fun onErrorResponse(error: VolleyError?) {
        // On failure the spinner hides and the list stays as it was, which is empty if no response
        // has arrived.
        loading?.visibility = View.GONE
    }

    override fun onSubCategoryClicked(category: EditorialCategory?) {
        activity?.let { currentActivity ->
            if (currentActivity is HomescreenActivity) {
                currentActivity.setEditorialsCategory(category)
            }
            if (currentActivity is ArticleActivity) {
                currentActivity.setEditorialsCategoryAndFinish(category)
            }
        }
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
