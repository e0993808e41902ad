/*
 * Shows recipe search results and, for a user who lacks the required level, turns them into a
 * preview with upsell banners. When the user is not authorized, updateAdapterData keeps only a
 * remote-config number of recipe tiles, fills sneakPeek with the first and last recipe tiles, and
 * turns off endless scrolling. It then adds the header and footer views built in onCreateView,
 * using the sneakPeek photos as backgrounds. For authorized users it removes those views and turns
 * endless scrolling back on. The footer layout follows the grid or list view-mode preference and
 * is inflated again when that preference changes. Clicking the header or footer reports
 * requiredUserLevel to the hosting activity.
 */
package com.mitefen.android.search.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.mitefen.android.R
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.spotlight.model.api.RecipeTile
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.list.move
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.screenWidthInPixels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import icepick.State

@Suppress("UNCHECKED_CAST")
class UpsellRecipeSearchResultsViewFragment<T>: RecipeSearchResultsViewFragment<T>() where T: Tile, T: NativeAdvertisement {

    private var listener: UpsellSearchResultsViewListener? = null
    private lateinit var upsellFooterView: View
    private var upsellFooterText: TextView? = null
    private var upsellFooterViewBackgroundImage: ImageView? = null
    private var upsellFooterIcon: ImageView? = null
    private lateinit var upsellHeaderView: View
    private var upsellHeaderText: TextView? = null
    private var upsellHeaderBackgroundImage: ImageView? = null
    private var upsellHeaderIcon: ImageView? = null
    /**
     * setupUpsellHeaderFooter uses index 0 for the header image and the last index for the footer
     * image; Icepick saves and restores the list with the fragment state.
     */
    @State var sneakPeek: ArrayList<RecipeTile> = ArrayList()
    /**
     * The setter refreshes the icon and text on every assignment, including when Icepick restores
     * the value.
     */
    @State var requiredUserLevel = "guest"
        set(value) {
            field = value
            setUserLevelViews()
        }
    /**
     * Reads requiredUserLevel when the click happens, so the listener reports the current level
     * rather than the one set when the views were created.
     */
    private val proUpsellOnClickListener: View.OnClickListener = View.OnClickListener {
        listener?.onUpsellClicked(requiredUserLevel)
    }

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    override fun onAttach(activity: Context) {

        // verify parent implements interface
        try {
            // Kotlin's as throws ClassCastException for a host that lacks the interface; it is
            // rethrown with a message naming the activity.
            listener = activity as UpsellSearchResultsViewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement UpsellSearchResultsViewListener")
        }

        super.onAttach(activity)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks arriving after detach reach nothing through the safe call.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflation yields null, an empty View stands in, so upsellHeaderView is always
        // initialized before any adapter call uses it.
        upsellHeaderView = inflater.inflate(R.layout.search_upsell_header, container, false) ?: View(context)
        upsellHeaderIcon = upsellHeaderView.findViewById(R.id.icon) as ImageView
        upsellHeaderBackgroundImage = upsellHeaderView.findViewById(R.id.image) as ImageView
        upsellHeaderView.setOnClickListener(proUpsellOnClickListener)
        upsellHeaderText = upsellHeaderView.findViewById(R.id.text) as TextView

        // The footer layout depends on the current view mode; onSharedPreferenceChanged repeats
        // this choice when the mode changes.
        val viewRes = if ("GRID_VIEW" == Preferences.recipesViewMode) R.layout.search_upsell_footer_grid_view else R.layout.search_upsell_footer_list_view
        upsellFooterView = inflater.inflate(viewRes, container, false)

        upsellFooterView?.let { view ->
            upsellFooterIcon = view.findViewById(R.id.icon) as ImageView
            upsellFooterViewBackgroundImage = view.findViewById(R.id.image) as ImageView
            view.setOnClickListener(proUpsellOnClickListener)
            upsellFooterText = view.findViewById(R.id.text) as TextView
        }
        // The header and footer fields must be set before super builds the list, because
        // updateAdapterData may add them to the adapter.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @Suppress("UNCHECKED_CAST")
    override fun updateAdapterData() {

        // Nothing changes for a null or empty list.
        list?.let {
            if (!it.isEmpty()) {
                if (!MiteFenAccountUtils.isAuthorized(requiredUserLevel)) {
                    sneakPeek.clear()

                    // The remote value is a Long, narrowed to Int for take().
                    val sneakPeekLimit = MiteFenApplication.remoteConfig.getLong("search_sneak_peek_limit").toInt()
                    // Only RecipeTile entries are kept. For example, 10 tiles holding 8 recipes
                    // with a limit of 5 leave a list of at most 5 recipe tiles, with ads and other
                    // tiles dropped.
                    val recipeTiles = this.list?.filterIsInstance<RecipeTile>()
                    val pagedList = recipeTiles?.toMutableList()

                    this.list?.let { recipes ->
                        if (!recipes.isEmpty()) {
                            // Hands move the list and a selector for its first and last recipe
                            // tiles, which become the sneakPeek entries used for the backgrounds.
                            pagedList?.let { recipeList ->
                                sneakPeek.move(recipeList) { listOf(recipeList.first(), recipeList.last()) }
                            }
                        }
                    }

                    pagedList?.let {recipes -> this.list = ArrayList<Tile>(recipes.take(sneakPeekLimit))}

                    // The header and footer are attached only when an adapter exists;
                    // setupUpsellHeaderFooter still loads the images into the views.
                    if (adapter != null) {
                        addHeaderAndFooter()
                    }
                    // Stops paging so the preview cannot grow beyond the trimmed list.
                    recyclerView.removeOnScrollListener(endlessScrollListener)
                    setupUpsellHeaderFooter()
                } else {
                    // Authed
                    (adapter as AdSupportedRecipeSearchResultsAdapter?)?.removeFooterView(upsellFooterView)
                    (adapter as AdSupportedRecipeSearchResultsAdapter?)?.removeHeaderView(upsellHeaderView)
                    // Authorized users get normal endless paging back.
                    recyclerView.addOnScrollListener(endlessScrollListener)
                }

                // Runs after this.list has been replaced, so the adapter receives the trimmed
                // list.
                super.updateAdapterData()
            }
        }
    }

    // Defaults to the guest level
    override fun onLoadingNewData() {
        onLoadingNewData("guest")
    }

    fun onLoadingNewData(requiredUserLevel: String) {
        // Detaches the adapter so old results and upsell views are not shown while new data loads.
        recyclerView.adapter = null
        if (this.requiredUserLevel != requiredUserLevel) {
            this.requiredUserLevel = requiredUserLevel
            setUserLevelViews()
        }

        super.onLoadingNewData()
    }

    fun addHeaderAndFooter() {

        // The count checks keep repeated calls from adding a second header or footer.
        if ((adapter as AdSupportedRecipeSearchResultsAdapter?)?.headerCount == 0) {
            (adapter as AdSupportedRecipeSearchResultsAdapter?)?.addHeaderView(upsellHeaderView)
        }

        if ((adapter as AdSupportedRecipeSearchResultsAdapter?)?.footerCount == 0) {
            (adapter as AdSupportedRecipeSearchResultsAdapter?)?.footerShouldSpanView = ("GRID_VIEW" != Preferences.recipesViewMode)
            (adapter as AdSupportedRecipeSearchResultsAdapter?)?.addFooterView(upsellFooterView)
        }
    }

    // ------------------------------------------------------------------------
    // UI
    // ------------------------------------------------------------------------

    fun setUserLevelViews() {
        // With no context the icon is null, which clears both icons.
        val icon = context?.let {
            // "free" gets icon_white; any other level gets the star icon.
            Utils.getTintedDrawable(it, if (requiredUserLevel == "free") R.drawable.icon_white else R.drawable.ic_star_white_24dp, R.color.big_oven_red)
        }
        upsellFooterIcon?.setImageDrawable(icon)
        upsellHeaderIcon?.setImageDrawable(icon)

        // Header and footer share one text, picked by the same "free" check as the icon.
        val text = getString(if (requiredUserLevel == "free") R.string.recipe_search_see_more_free else R.string.recipe_search_see_more_pro)
        upsellFooterText?.text = text
        upsellHeaderText?.text = text
    }

    fun setupUpsellHeaderFooter() {

        // Without a sneak peek there is no photo to show, and the indexing below would fail.
        if (sneakPeek.isEmpty()) {
            return
        }

        // header
        upsellHeaderBackgroundImage?.let { image ->
            setProHeaderFooterView(
                    image,
                    sneakPeek[0].recipeInfo.getPhoto(screenWidthInPixels, screenWidthInPixels))
        }

        // footer
        upsellFooterViewBackgroundImage?.let { image ->
            // Set another bg image for the footer
            setProHeaderFooterView(
                    image,
                    sneakPeek[sneakPeek.size - 1].recipeInfo.getPhoto(screenWidthInPixels, screenWidthInPixels))
        }
    }

    /**
     * Loads only into an empty ImageView, so an image already set is kept; a freshly inflated
     * footer has no drawable and loads again.
     */
    fun setProHeaderFooterView(imageView: ImageView, photo: Photo) {
        if (imageView.drawable == null) {
            Glide.with(imageView.context)
                    .load(photo.photoUrl)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onException(e: Exception, model: String, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide handle the failure itself, so the
                            // placeholder stays.
                            return false
                        }

                        override fun onResourceReady(resource: GlideDrawable, model: String, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            // Forces a new layout pass on the next frame, after Glide has set the
                            // drawable.
                            imageView.post {
                                imageView.forceLayout()
                            }
                            // False lets Glide put the resource into the view.
                            return false
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.color.loading_gray_placeholder)
                    .into(imageView)
        }
    }

    // ------------------------------------------------------------------------
    // SHARED PREFS
    // ------------------------------------------------------------------------

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)

        // Only the view mode affects this class; other keys are handled by super alone.
        if (key == Preferences.PreferenceKeys.RECIPES_VIEW_MODE) {

            // Authorized users show no footer, and inflating needs the activity.
            if (!MiteFenAccountUtils.isAuthorized(requiredUserLevel) && activity != null) {

                // recyclerView is passed only for layout params; false keeps the view unattached
                // until the adapter adds it.
                upsellFooterView = LayoutInflater.from(activity).inflate(
                        if ("GRID_VIEW" == Preferences.recipesViewMode) R.layout.search_upsell_footer_grid_view else R.layout.search_upsell_footer_list_view,
                        recyclerView,
                        false)

                upsellFooterView?.let { view ->
                    upsellFooterViewBackgroundImage = view.findViewById(R.id.image) as ImageView
                    upsellFooterIcon = view.findViewById(R.id.icon) as ImageView
                    upsellFooterText = view.findViewById(R.id.text) as TextView
                }
                // Puts the level's icon and text on the new footer views.
                setUserLevelViews()

                if (adapter != null) {
                    // Images are set first, then addHeaderAndFooter adds the views only if the
                    // adapter has no header or footer yet.
                    setupUpsellHeaderFooter()
                    addHeaderAndFooter()
                }
            }
        }
    }

    /**
     * The hosting activity must implement this; onAttach enforces it.
     */
    interface UpsellSearchResultsViewListener {
        fun onUpsellClicked(userLevel: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val SNEAK_PEEK_KEY = "SneakPeekKey"
        const val REQUIRED_USER_LEVEL = "RequiredUserLevel"
    }
}
