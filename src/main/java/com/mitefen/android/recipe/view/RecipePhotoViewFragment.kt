/*
 * Shows a recipe's or article's photos in a swipeable pager with a dot indicator, wrap-around
 * arrow buttons and a play icon on the first page when a video exists. Data arrives from the
 * arguments built by the two newInstance factories, from @State fields restored on re-creation, or
 * from later onPhotosChanged calls. onCreate fills the fields, onViewCreated renders them once the
 * view exists, and onPhotosChanged stores new data and rebuilds the adapter and listeners only
 * while a view is present. The host context must implement both listener interfaces, enforced in
 * onAttach.
 */
package com.mitefen.android.recipe.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mitefen.android.R
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.BaseFragment
import com.mitefen.android.recipe.model.api.Image
import com.mitefen.android.recipe.model.api.RecipeVideo
import com.mitefen.android.util.list.EndlessViewPagingListener
import com.mitefen.android.util.list.isNullOrEmpty
import com.mitefen.android.util.list.safeGet
import com.mitefen.android.util.list.safeSize
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.videos.VideoPlayerActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import icepick.State
import kotlinx.android.synthetic.main.fragment_recipe_photos.*

class RecipePhotoViewFragment : BaseFragment() {

    @State internal var mainImage: Image? = null
    @State internal var images: List<Image>? = null
    @State internal var hasVideo: Boolean = false
    @State internal var recipeVideo: RecipeVideo? = null
    // -1 marks article mode: the article factory stores it, and crash reporting then keys on
    // articleId instead.
    @State var recipeId = -1
    // Stays empty for recipes, because the recipe factory never writes an ArticleId argument.
    @State var articleId: String = ""

    // When this is restored non-empty, onCreate parses it into sharingImageUri.
    @State internal var sharingUrl: String? = null

    var sharingImageUri: Uri? = null
        private set

    // Created on first access, which captures the paging-end listener and the image count at that
    // moment; later counts are pushed through setTotalItemCount.
    val endlessViewPagingListener: EndlessViewPagingListener by lazy {
        EndlessViewPagingListener(onLoadMoreListener, tag, images.safeSize())
    }

    private var listener: RecipePhotoViewListener? = null
    private var onLoadMoreListener: EndlessViewPagingListener.OnPagingEndReachedListener? = null
    // Held so each rebuild in onPhotosChanged can remove the previous pager listener before adding
    // a new one.
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    // region Interfaces

    interface RecipePhotoViewListener {
        /**
         * Called on restore when no main image survived, asking the host to resend the photo data.
         */
        fun onPhotosRequested()
    }

    // endregion

    // region Lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both casts fail fast with a message naming the context, so every host must implement
        // both interfaces.
        listener = try {
            context as RecipePhotoViewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement RecipePhotoViewListener")
        }

        onLoadMoreListener = try {
            context as EndlessViewPagingListener.OnPagingEndReachedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnPagingEndReachedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Cleared on detach, which is why every use goes through a safe call.
        listener = null
        onLoadMoreListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fresh creation reads the arguments, but any field that is already non-null is kept
        // rather than overwritten.
        if (savedInstanceState == null) {
            if (arguments != null) {
                if (images == null) {
                    images = requireArguments().getParcelableArrayList("PhotoList")
                }
                if (mainImage == null) {
                    mainImage = requireArguments().getParcelable("MainImage")
                }
                hasVideo = requireArguments().getBoolean("HasVideo", false)
                if (recipeVideo == null) {
                    recipeVideo = requireArguments().getParcelable("RecipeVideo")
                }
                // Both factories always write RecipeId, and the article factory writes -1.
                recipeId = requireArguments().getInt("RecipeId")
                // The default "" applies when the key is absent, as with the recipe factory, or
                // when it maps to null.
                articleId = requireArguments().getString("ArticleId", "")
            }
        } else {
            // Restored path: the fields already hold their saved values, so only derived state is
            // rebuilt here.
            if (!sharingUrl.isNullOrEmpty()) {
                sharingImageUri = Uri.parse(sharingUrl)
            }
            if (mainImage == null) {
                listener?.onPhotosRequested()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recipe_photos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With neither a main image nor a list, rendering waits for the host to call
        // onPhotosChanged.
        if (mainImage != null || images != null) {
            onPhotosChanged(mainImage, images, hasVideo, recipeVideo, recipeId)
        }
    }

    // The recipeId parameter is not stored in the field; it is used only inside the adapter's
    // crash-reporting branch.
    fun onPhotosChanged(mainImage: Image?, images: List<Image>?, hasAVideo: Boolean, video: RecipeVideo?, recipeId: Int?) {
        this.mainImage = mainImage
        this.images = images
        recipeVideo = video
        hasVideo = hasAVideo
        Log.e("------------------", "----------------------------------------------------------------")
        Log.e("MAIN IMAGE NULL", ": " + (mainImage == null))
        Log.e("IMAGES SIZE", ": " + this.images?.size)
        Log.e("HAS VIDEO", ": $hasAVideo")
        // For a null or empty list, images ends as an empty list rather than null, so the safeSize
        // checks below read zero. getCount still reports one page, which instantiateItem fills
        // from mainImage or a placeholder.
        if (this.images.isNullOrEmpty()) {
            val defaultRecipeImage = Image("https://images.example/recipe/hero/recipe-no-image.jpg")
            defaultRecipeImage.caption = "placeholder"
            if (this.images == null) {
                this.images = listOf()
            }
            Log.e("Added:", ": " + this.images!!.toMutableList().add(defaultRecipeImage))
        }
        Log.e("NEW SIZE", ": " + this.images?.size)

        // Before onCreateView or after the view is gone, only the data is stored; onViewCreated
        // renders it later.
        if (this.view == null) {
            return
        }

        // A new adapter is built on every call and closes over this call's hasAVideo, video,
        // mainImage and recipeId.
        val pagerAdapter = object : PagerAdapter() {
            // Screen width is used as both the width and height of each loaded photo.
            private val dimen = Utils.getScreenWidthInPixels()

            // Never below 1, so at least one page always shows: 0 images gives 1 page, 3 images
            // give 3.
            override fun getCount(): Int = Math.max(this@RecipePhotoViewFragment.images.safeSize(), 1)

            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

            // Inflates a page, wires the play icon, chooses an image with fallbacks and attaches
            // the page. Any exception is reported to Crashlytics, and a bare, unattached
            // RelativeLayout is returned instead, which still satisfies the cast in destroyItem.
            override fun instantiateItem(collection: ViewGroup, position: Int): Any {
                try {
                    val view = LayoutInflater.from(activity).inflate(R.layout.recipe_image, collection, false) as RelativeLayout
                    val vi = view.findViewById<ImageView>(R.id.mainImage)
                    val playVideoIcon = view.findViewById<ImageView>(R.id.imgPlayVideo)
                    // Uses the video captured from this call, so the extras are null when no video
                    // was given.
                    playVideoIcon.setOnClickListener {
                        val intent = Intent(activity, VideoPlayerActivity::class.java)
                        intent.putExtra("fileUrl", video?.fileFromMediaId)
                        intent.putExtra("posterUrl", video?.thumbnailUrl)
                        intent.putExtra("mediaId", video?.mediaId)
                        startActivity(intent)
                    }

                    // The play icon appears only on page 0 and only when this call said a video
                    // exists.
                    if (hasAVideo && position == 0) {
                        playVideoIcon.visibility = View.VISIBLE
                    } else {
                        playVideoIcon.visibility = View.GONE
                    }

                    // If the list yields nothing for this position, as at page 0 of an empty list,
                    // it falls back to mainImage and then to a placeholder image.
                    var image = this@RecipePhotoViewFragment.images.safeGet(position)
                    if (image == null) {
                        image = mainImage
                        if (image == null) {
                            image = Image("https://images.example/recipe/hero/recipe-no-image.jpg")
                            image.caption = "placeholder"
                        }
                    }

                    image?.let {
                        vi.contentDescription = it.caption
                        val photo = Photo(it.url, dimen, dimen, true)
                        // Sets Glide's RESULT disk cache strategy on the photo.
                        photo.setStrategy(DiskCacheStrategy.RESULT)
                        Utils.load(vi, photo, null)
                    }

                    // PagerAdapter requires instantiateItem to add its own view to the container.
                    collection.addView(view)

                    return view

                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().setUserId(Preferences.userId.toString())
                    // Keys the report by recipe_id unless recipeId is exactly -1, as
                    // onArticlePhotosChanged passes, in which case it uses article_id.
                    if (recipeId == null || recipeId != -1) {
                        FirebaseCrashlytics.getInstance().setCustomKey("recipe_id", recipeId.toString())
                    } else {
                        FirebaseCrashlytics.getInstance().setCustomKey("article_id", articleId)
                    }
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                return RelativeLayout(activity)
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as RelativeLayout)
            }

        }


        imagesViewPager.adapter = pagerAdapter
        // The indicator is bound after the adapter is set, so it reads the new page count.
        circlePageIndicator.setViewPager(imagesViewPager)
        pagerAdapter.notifyDataSetChanged()

        // Removing the previous listener keeps repeated calls from stacking indicator fade
        // handlers.
        pageChangeListener?.let { imagesViewPager.removeOnPageChangeListener(it) }
        val pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The indicator fades in while the user drags and fades out once paging comes to
                // rest.
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> Utils.fadeOut(circlePageIndicator)
                    ViewPager.SCROLL_STATE_DRAGGING -> Utils.fadeIn(circlePageIndicator)
                    ViewPager.SCROLL_STATE_SETTLING -> {
                    }
                }
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageSelected(arg0: Int) {}
        }
        pageChangeListener = pageListener
        imagesViewPager.addOnPageChangeListener(pageListener)

        // The paging listener's item count is kept in step with the current list before the
        // listener is attached.
        if (images.safeSize() > 0) {
            endlessViewPagingListener.setTotalItemCount(images.safeSize())
            imagesViewPager.addOnPageChangeListener(endlessViewPagingListener)
        }

        // The indicator and both arrows show only with two or more images.
        circlePageIndicator.visibility = if (images.safeSize() > 1) View.VISIBLE else View.GONE

        arrowLeft.visibility = if (images.safeSize() > 1) View.VISIBLE else View.GONE
        arrowRight.visibility = if (images.safeSize() > 1) View.VISIBLE else View.GONE

        // Wraps backwards: with 3 images at page 0, prev is -1 and becomes 2.
        arrowLeft.setOnClickListener {
            var prev = imagesViewPager.currentItem - 1
            if (prev == -1) {
                prev = images.safeSize() - 1
            }

            imagesViewPager.currentItem = prev
        }

        // Wraps forwards: with 3 images at page 2, next is 3, which equals the size, so it becomes
        // 0.
        arrowRight.setOnClickListener {
            var next = imagesViewPager.currentItem + 1
            if (next == images.safeSize()) {
                next = 0
            }

            imagesViewPager.currentItem = next
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Article variant: no video and recipeId -1, so crash reports use article_id.
    fun onArticlePhotosChanged(image: Image?, images: List<Image>?) {
        onPhotosChanged(image, images, false, null, -1)
    }

    // endregion

    // region Companion

    companion object {
        /**
         * Recipe factory: a null list leaves PhotoList unset, so images stays null. A non-null
         * list is copied into an ArrayList so it can be stored as a parcelable array list.
         */
        fun newInstance(image: Image?, images: List<Image>?, hasVideo: Boolean, video: RecipeVideo?, recipeId: Int): RecipePhotoViewFragment {
            val fragment = RecipePhotoViewFragment()
            val args = Bundle()
            args.putParcelable("MainImage", image)
            args.putParcelable("RecipeVideo", video)
            images?.let {
                args.putParcelableArrayList("PhotoList", ArrayList(it))
            }

            args.putBoolean("HasVideo", hasVideo)
            args.putInt("RecipeId", recipeId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Article factory: RecipeId is fixed at -1, and ArticleId is stored, which may be null.
         */
        fun newInstance(image: Image?, images: List<Image>?, hasVideo: Boolean, video: RecipeVideo?, articleId: String?): RecipePhotoViewFragment {
            val fragment = RecipePhotoViewFragment()
            val args = Bundle()
            args.putParcelable("MainImage", image)
            args.putParcelable("RecipeVideo", video)
            images?.let {
                args.putParcelableArrayList("PhotoList", ArrayList(it))
            }

            args.putBoolean("HasVideo", hasVideo)
            args.putInt("RecipeId", -1)
            args.putString("ArticleId", articleId)
            fragment.arguments = args
            return fragment
        }
    }

    // endregion
}
