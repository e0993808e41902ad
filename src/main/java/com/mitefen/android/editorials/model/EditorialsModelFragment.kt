/*
 * Loads editorial tiles page by page from the API and passes them to the hosting activity through
 * EditorialsModelListener. loadMoreEditorials builds a GET request from the paging request and the
 * selected category, and tags it with the page number. Volley then calls back onResponse or
 * onErrorResponse on this fragment. Valid tiles from each response are appended to tiles, which,
 * like the paging request and category, is marked @State for Icepick. Errors go to the listener at
 * once, or are held in error until getEditorials is called while a listener is attached.
 */
package com.mitefen.android.editorials.model

import android.content.Context
import android.os.Bundle

import androidx.annotation.MainThread
import androidx.annotation.Nullable

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseFragment
import com.mitefen.android.editorials.model.api.requests.EditorialsPagingRequest
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.editorials.model.api.responses.EditorialsResponse
import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory
import com.mitefen.android.network.request.CachingPolicy
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.spotlight.model.api.EditorialTile
import com.mitefen.android.spotlight.model.api.Tile
import com.google.gson.reflect.TypeToken

import icepick.State

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 *  A class for getting Editorial Tiles from the API
 */
class EditorialsModelFragment : BaseFragment(),
	Response.Listener<EditorialsResponse>,
	Response.ErrorListener {
	
	/**
	 * Required interface for hosting activities
	 */
	interface EditorialsModelListener {
		fun onEditorialTilesUpdated(editorialTileItems: ArrayList<EditorialTile>)
		/**
		 * startIndex is the position of the first appended tile and count is how many were
		 * appended; the list passed is the full tile list.
		 */
		fun onEditorialTilesAdded(editorialTileItems: ArrayList<EditorialTile>, startIndex: Int, count: Int)
		fun onEditorialsError(error: String)
	}
	
	
	/**
	 * Tracks the current page and category query; null means the next load starts from a new first
	 * request.
	 */
	@State
	private var editorialsPagingRequest: EditorialsPagingRequest? = null
	
	@Nullable
	@State
	private var category: EditorialCategory? = null
	
	/**
	 * Null means nothing has loaded yet, which onResume uses to start a load; an empty list means
	 * loads returned no valid tiles.
	 */
	@Nullable
	@State
	private var tiles: ArrayList<EditorialTile>? = null
	
	/**
	 * Holds an error while no listener is attached, so getEditorials can deliver it later.
	 */
	var error: String? = null
	
	private var listener: EditorialsModelListener? = null
	
	/**
	 * Set when a request is queued and cleared in both response callbacks.
	 */
	private var isLoading = false
	
	override fun onAttach(context: Context) {
		// The host activity, not the passed context, is cast, and attaching throws if it does not
		// implement the listener.
		listener = try {
			activity as EditorialsModelFragment.EditorialsModelListener
		} catch (e: ClassCastException) {
			throw ClassCastException(getActivity().toString() + " must implement EditorialsModelListener")
		}
		super.onAttach(context)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		if (arguments != null) {
			category = requireArguments().getParcelable(CATEGORY)
		}
		
		// Reports the restored tiles, or an empty list when none exist yet, using the listener set
		// in onAttach.
		val editorialTiles = tiles ?: ArrayList()
		
		listener?.onEditorialTilesUpdated(editorialTiles)
	}
	
	override fun onResume() {
		super.onResume()
		
		// Only a missing tile list with no load in flight triggers a load, so restored or already
		// loaded tiles are not fetched again.
		if (tiles == null && !isLoading) {
			loadMoreEditorials()
		}
	}
	
	@MainThread
	fun refreshEditorials() {
		// Clearing the paging request makes loadMoreEditorials build a first-page request again.
		editorialsPagingRequest = null
		tiles = null
		error = null
		
		loadMoreEditorials()
	}
	
	@MainThread
	fun getEditorials() {
		if (error != null) {
			sendErrorUpdate(error!!)
		} else if (listener != null && tiles != null) {
			listener?.onEditorialTilesUpdated(tiles!!)
		}
	}
	
	@MainThread
	fun setEditorialsCategory(@Nullable category: EditorialCategory?) {
		// Cancels queued requests tagged with page 0 up to the current page, so responses for the
		// old category stop arriving.
		editorialsPagingRequest?.let { pagingRequest ->
			for (i in 0..pagingRequest.pageNumber) {
				MiteFenApplication.cancelPendingRequests("GetEditorialsRequest$i")
			}
		}
		tiles = null
		error = null
		
		this.category = category
		
		if (category != null) {
			if (editorialsPagingRequest != null) {
				// The paging request is reused with its page reset, and loadMoreEditorials then
				// calls nextPage on it.
				editorialsPagingRequest?.pageNumber = 0
			}
			
			loadMoreEditorials()
		} else {
			// With no category, refreshEditorials also drops the paging request and reloads.
			refreshEditorials()
		}
	}
	
	@MainThread
	fun loadMoreEditorials() {
		// Kept so the page can be put back if building the request fails.
		val previousPage = editorialsPagingRequest?.pageNumber
		// First request
		if (editorialsPagingRequest == null) {
			editorialsPagingRequest = EditorialsPagingRequest(null, "articles")
		} // Next request
		else {
			editorialsPagingRequest?.nextPage()
		}
		
		// An id takes precedence: a category with id "12" queries by id, while one with an empty
		// id queries by its shortURL with byId false.
		editorialsPagingRequest?.byId = !category?.id.isNullOrEmpty()
		editorialsPagingRequest?.category = if (category?.id.isNullOrEmpty()) category?.shortURL else category?.id
		
		val requestBuilder = RequestParameters.Builder<EditorialsResponse>(
			Request.Method.GET,
			editorialsPagingRequest?.url,
			editorialsResponseType,
			this,
			this
		)
			.addUrlParameters(editorialsPagingRequest?.getParameters())
			.setTypeAdapterFactory(EDITORIAL_TYPE_FACTORY)
			.setCachingPolicy(cachingPolicy)
		
		// If building the authenticated request throws, nothing is queued, the page is restored
		// and an error is reported.
		val request = try {
			GsonRequest(requestBuilder.buildMiteFenAuthenticated())
		} catch (e: Exception) {
			if (previousPage == null) {
				editorialsPagingRequest = null
			} else {
				editorialsPagingRequest?.pageNumber = previousPage
			}
			sendErrorUpdate(MiteFenApplication.INSTANCE.getString(R.string.api_failed_error))
			return
		}
		request.priority = Request.Priority.IMMEDIATE
		isLoading = true
		
		// The page number in the tag lets setEditorialsCategory and onDestroy cancel requests page
		// by page.
		MiteFenApplication.addToRequestQueue(request, "GetEditorialsRequest${editorialsPagingRequest?.pageNumber}")
	}
	
	fun addEditorials(newEditorials: List<EditorialTile>) {
		// Whether tiles existed before this call decides between an append callback and a full
		// update.
		val hasLoaded = tiles != null
		
		if (tiles == null) {
			tiles = ArrayList(newEditorials.size)
		}
		val filteredEditorials = removeInvalidTiles(newEditorials)
		tiles?.apply {
			ensureCapacity(this.size + filteredEditorials.size)
			addAll(filteredEditorials)
		} ?: return
		
		listener?.apply {
			if (hasLoaded) {
				try {
					// Example: with 20 tiles held and 5 valid new ones, the list grows to 25, with
					// startIndex 20 and count 5. Exceptions from the listener are swallowed.
					onEditorialTilesAdded(tiles!!, tiles!!.size - filteredEditorials.size, filteredEditorials.size)
				} catch (ignore: Exception) {
				}
			} else {
				onEditorialTilesUpdated(tiles!!)
			}
		}
	}
	
	fun removeInvalidTiles(editorials: List<EditorialTile>): ArrayList<EditorialTile> {
		val editorialTiles = ArrayList<EditorialTile>()
		
		for (editorialTile in editorials) {
			if (!editorialTile.isValid) {
				continue
			}
			
			editorialTiles.add(editorialTile)
		}
		
		return editorialTiles
	}
	
	override fun onErrorResponse(error: VolleyError) {
		isLoading = false
		// Connection errors are not reported; other errors send a message that includes the HTTP
		// status code.
		if (!VolleyUtils.isConnectionError(error)) {
			sendErrorUpdate(
				VolleyUtils.getErrorMessage(
					MiteFenApplication.INSTANCE,
					MiteFenApplication.INSTANCE.getString(R.string.editorials_loading_failure),
					R.plurals.editorials_feed,
					1,
					VolleyUtils.getStatusCode(error)
				)
			)
		}
	}
	
	override fun onResponse(response: EditorialsResponse?) {
		isLoading = false
		error = null
		
		if (response == null) {
			sendErrorUpdate(MiteFenApplication.INSTANCE.getString(R.string.api_failed_error))
		} else {
			val editorials = response.editorials
			
			// An empty or missing page still goes through addEditorials, so a first load turns
			// tiles from null into an empty list and the host gets an update.
			if (editorials == null || editorials.isEmpty()) {
				addEditorials(listOf())
			} else {
				for (editorialTile in editorials) {
					// Each tile gets the list item view type and the current category id before it
					// is stored.
					editorialTile.viewType = R.id.tile_editorial_list_item
					editorialTile.categoryID = category?.id
				}
				
				addEditorials(editorials.toList())
			}
		}
	}
	
	fun sendErrorUpdate(error: String) {
		// With a listener attached, the error is delivered and cleared; otherwise it is stored for
		// getEditorials.
		if (listener != null) {
			listener?.onEditorialsError(error)
			this.error = null
		} else {
			this.error = error
		}
	}
	
	override fun onDetach() {
		super.onDetach()
		// Without a listener, later errors are stored and tile callbacks are skipped.
		listener = null
	}
	
	override fun onDestroy() {
		super.onDestroy()
		
		if (editorialsPagingRequest != null) {
			// Cancels queued page requests by their tags when the fragment is destroyed.
			for (i in 1..editorialsPagingRequest!!.pageNumber) {
				MiteFenApplication.cancelPendingRequests("GetEditorialsRequest$i")
			}
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
	}
	
	companion object {
		@JvmField
		val editorialsResponseType: Type = object : TypeToken<EditorialsResponse?>() {}.type
		@JvmField
		val cachingPolicy = CachingPolicy(TimeUnit.MINUTES.toMillis(15), TimeUnit.DAYS.toMillis(1))
		
		private const val CATEGORY = "category"
		
		/**
		 * Gson reads each tile's TileType field and builds an EditorialTile when its value is
		 * Article.
		 */
		@JvmField
		val EDITORIAL_TYPE_FACTORY: RuntimeTypeAdapterFactory<*> =
			RuntimeTypeAdapterFactory.of(
				Tile::class.java,
				"TileType"
			).registerSubtype(EditorialTile::class.java, "Article")
		
		/**
		 * The category is stored in the arguments and read back in onCreate.
		 */
		fun newInstance(category: EditorialCategory?): EditorialsModelFragment {
			val args = Bundle()
			args.putParcelable(CATEGORY, category)
			
			val fragment = EditorialsModelFragment()
			fragment.arguments = args
			
			return fragment
		}
	}
}
