/*
 * Lets the user pick up to three images for a recipe scan, shows them on stacked cards, zooms into
 * one so it can be deleted, and uploads the set while spending one scan credit. onCreate builds
 * the cards, and showPhotosReadyForUpload paints them from imageUris; the picker result grows that
 * list and repaints. Whether zoomedImage is set decides, through setAction, if the submit button
 * deletes the zoomed image or uploads every image. The credit count comes from Preferences and the
 * profile loader and is drawn as a toolbar badge through invalidateOptionsMenu. Upload progress
 * arrives as broadcasts that are registered only between onResume and onPause.
 */
package com.mitefen.android.recipescan.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.image.BasePhotoUploadFragment
import com.mitefen.android.image.ImageDataSource
import com.mitefen.android.image.Injection
import com.mitefen.android.image.PhotoUploadActivity
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.profile.MyProfileLoader
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.ViewIdGenerator
import com.mitefen.android.widgets.CheatSheet
import com.mitefen.android.widgets.TextDrawable
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import icepick.State

import java.io.File

/**
 * Serves as the listener for the photo upload fragment, for feature authorization, for the profile
 * loader and for upload callbacks. onAccessDenied, onCompleted, onUploadStart and onLoaderReset
 * have empty bodies, so those events change nothing on this screen.
 */
class RecipeScanActivity : BaseActivity(),
        BasePhotoUploadFragment.Listener,
        MiteFenAccountUtils.AuthorizationListener,
        LoaderManager.LoaderCallbacks<Catchable<Me, LoaderError>>,
        ImageDataSource.UploadCallback {

    companion object {
        const val RECIPE_SCAN_UI = "recipeScanUi"
    }

    /**
     * Read by onPrepareOptionsMenu to show or hide the add-photo action. showAddPhotoOption and
     * hideAddPhotoOption change it and then invalidate the menu, so the toolbar follows it.
     */
    private var showAddPhotoMenuItem = true

    /**
     * Registered in a field initializer, so it exists before the activity starts, which the
     * activity result API requires. PickMultipleVisualMedia(3) caps a single pick at three items.
     */
    private val picker =
            registerForActivityResult(ActivityResultContracts
                    .PickMultipleVisualMedia(3)) { uris ->
                if (uris.isNotEmpty()) {
                    // A list that already holds three images is replaced by the new selection;
                    // otherwise the new picks are appended to it, up to three in total.
                    if (imageUris.size == 3) {
                        imageUris = ArrayList(uris)
                    } else {
                        // For example, with one image held and three picked, take(2) keeps the
                        // first two picks, giving three in total.
                        imageUris.addAll(uris.take(3 - imageUris.size))
                    }
                    // The add-photo menu item is hidden once three images are held, so the toolbar
                    // can no longer reopen the picker.
                    onImagesPicked(imageUris)
                            if (imageUris.size == 3) {
                                hideAddPhotoOption()
                            } else {
                                showAddPhotoOption()
                            }
                }  else {
                    // When nothing is selected, only a snackbar is shown and the held
                    // images stay as they were.
                    Utils.showSnackbar(this, "You did not select any image.", Snackbar.LENGTH_SHORT)
                }
            }
    private val imageRepository = Injection.provideImageRepository()
    /**
     * Fully qualified because the imported Injection from the image package has the same simple
     * name.
     */
    private val remoteConfigRepository = com.mitefen.android.social.personalization.Injection.provideRemoteConfigRepository()
    /**
     * The current selection, in order. Entry i is painted on photoCards[i]. The picker and the
     * delete action in setAction change it, and convertUrisToFiles reads it for upload.
     */
    private var imageUris = ArrayList<Uri>()
    private var imageFiles = ArrayList<File>()
    override fun getToolbar(): Toolbar? = findViewById(R.id.appToolbar)

    /**
     * The copy of the credit count that the toolbar badge shows. It is set from Preferences in
     * onCreate and from the profile loader, and it drops by one on each upload tap.
     */
    private var creditBalance: Int = 0

    @State
    private var zoomedImage: Uri? = null

    fun onImagesPicked(images: ArrayList<Uri>) {
        showPhotosReadyForUpload(images)
    }

    /**
     * Paints the cards by position. A card whose index is below images.size shows that image, the
     * card at images.size becomes the add-photo slot, and cards after that are shaded and empty.
     * With one image and three cards, card 0 shows it, card 1 invites a pick, and card 2 is
     * shaded. The submit button is enabled and tinted red only while at least one image is held.
     */
    fun showPhotosReadyForUpload(images: ArrayList<Uri>) {
        findViewById<FloatingActionButton>(R.id.fabSubmit).isEnabled = images.isNotEmpty()
        findViewById<FloatingActionButton>(R.id.fabSubmit).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, if (images.isNotEmpty()) R.color.big_oven_red else R.color.grey_button_background_color))
        for ((imageIndex, photoCard) in photoCards.withIndex()) {
            val image: ImageView = photoCard.findViewById(R.id.image)
            val opaqueOverlay: View = photoCard.findViewById(R.id.overlay)
            val addImageTag: View = photoCard.findViewById(R.id.add_image_tag)
            if (imageIndex < images.size) {
                opaqueOverlay.visibility = View.GONE
                addImageTag.visibility = View.GONE
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val imageUri = images[imageIndex]
                Glide.with(this).load(imageUri).into(image)
                // Tapping a filled card zooms its image, and this replaces any add-photo listener
                // the card had.
                image.setOnClickListener {
                    Analytics.trackEvent("RecipeScan", "EditScannedPhotoClicked")
                    zoomInImage(image, imageUri)
                }

                // Restores the zoom on repaint when zoomedImage is the same Uri instance as this
                // card's image. An equal but distinct Uri object does not match this identity
                // test.
                if (imageUri === zoomedImage) {
                    zoomInImage(image, imageUri)
                }
            } else {
                // Only the first empty card opens the picker. With no credits stored it opens the
                // purchase screen instead.
                if (imageIndex == images.size) {
                    image.setBackgroundColor(ContextCompat.getColor(this, R.color.big_oven_red))
                    image.setImageDrawable(
                            ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_insert_photo_white_48dp
                            )
                    )
                    image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    addImageTag.visibility = View.VISIBLE
                    image.setOnClickListener {
                        if (Preferences.recipeScanCreditBalance == 0) {
                            startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
                        } else {
                            picker.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                        }
                    }
                    opaqueOverlay.visibility = View.VISIBLE
                } else {
                    image.setImageDrawable(null)
                    // The shade deepens with the index. With three cards, 255 / 6 is 42 in integer
                    // division, so index 2 gets alpha 42 * 3 = 126.
                    image.setBackgroundColor(
                            Color.argb(
                                    255 / (photoCards.size * 2) * (imageIndex + 1),
                                    0,
                                    0,
                                    0
                            )
                    )
                    opaqueOverlay.visibility = View.GONE
                    addImageTag.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Filled by addViewsForEachAllowedImage. It must be set before setLayoutParams or
     * showPhotosReadyForUpload runs, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var photoCards: Array<CardView>

    /**
     * Holds the zoom animation that is running, so a new zoom in or out can cancel it first. The
     * listeners reset it to null when the animation ends or is cancelled.
     */
    private var mCurrentAnimator: Animator? = null

    /**
     * The duration used by both zoom animator sets.
     */
    private val shortAnimationDuration: Int = 0

    /**
     * Besides animating, it records imageUri in zoomedImage and calls setAction, so the submit
     * button becomes a delete button for this image. The click listener on the zoomed view keeps
     * this call's start bounds and scale for the zoom out.
     */
    fun zoomInImage(thumbView: View, imageUri: Uri) {
        // If there's an animation in progress, cancel it immediately and proceed with this one.
        mCurrentAnimator?.cancel()

        // Load the high-resolution "zoomed-in" image.
        val zoomedImageView = findViewById<ImageView>(R.id.zoomedImageView)
        Glide.with(this).load(imageUri).into(zoomedImageView)

        // Calculate the starting and ending bounds for the zoomed-in image. This step
        // involves lots of math. Yay, math.
        val startBoundsInt = Rect()
        val finalBoundsInt = Rect()
        val globalOffset = Point()

        // The start bounds are the global visible rectangle of the thumbnail, and the
        // final bounds are the global visible rectangle of the container view. Also
        // set the container view's offset as the origin for the bounds, since that's
        // the origin for the positioning animation properties (X, Y).
        thumbView.getGlobalVisibleRect(startBoundsInt)
        imagesContainer.getGlobalVisibleRect(finalBoundsInt, globalOffset)
        startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
        finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final bounds using the
        // "center crop" technique. This prevents undesirable stretching during the animation.
        // Also calculate the start scaling factor (the end scaling factor is always 1.0).
        val startScale: Float
        // Example: a 1000x500 container (ratio 2) and a 200x200 thumbnail (ratio 1) take this
        // branch. startScale is 200/500 = 0.4, startWidth is 400, deltaWidth is 100, and the start
        // bounds widen to 400x200, which matches ratio 2.
        if ((finalBoundsInt.width().toFloat() / finalBoundsInt.height() > startBoundsInt.width().toFloat() / startBoundsInt.height())) {
            // Extend start bounds horizontally
            startScale = startBoundsInt.height().toFloat() / finalBoundsInt.height()
            val startWidth: Float = startScale * finalBoundsInt.width()
            val deltaWidth: Float = (startWidth - startBoundsInt.width()) / 2
            startBoundsInt.left -= deltaWidth.toInt()
            startBoundsInt.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBoundsInt.width().toFloat() / finalBoundsInt.width()
            val startHeight: Float = startScale * finalBoundsInt.height()
            val deltaHeight: Float = (startHeight - startBoundsInt.height()) / 2f
            startBoundsInt.top -= deltaHeight.toInt()
            startBoundsInt.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnails and show the zoomed-in view. When the animation begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        thumbView.alpha = 0f
        zoomedImageView.visibility = View.VISIBLE

        // Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left
        // corner of the zoomed-in view. The default is the center of the view.
        zoomedImageView.pivotX = 0f
        zoomedImageView.pivotY = 0f

        // Construct and run the parallel animation of the four translation and scale properties
        // (X, Y, SCALE_X, and SCALE_Y).
        val set = AnimatorSet().apply {
            // The inner apply runs on the AnimatorSet.Builder that play returns, so each with call
            // joins the same builder and all four animators run together.
            play(ObjectAnimator.ofFloat(zoomedImageView, View.X,
                    startBoundsInt.left.toFloat(), finalBoundsInt.left.toFloat())).apply {
                with(ObjectAnimator.ofFloat(zoomedImageView, View.Y,
                        startBoundsInt.top.toFloat(), finalBoundsInt.top.toFloat()))
                with(ObjectAnimator.ofFloat(zoomedImageView, View.SCALE_X,
                        startScale, 1f))
                with(ObjectAnimator.ofFloat(zoomedImageView, View.SCALE_Y,
                        startScale, 1f))
            }
            duration = shortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mCurrentAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    mCurrentAnimator = null
                }
            })
        }
        mCurrentAnimator = set
        set.start()

        // Upon clicking the zoomed-in image, it should zoom back down to the original bounds
        // and show the thumbnail instead of the expanded image.
        val startScaleFinal = startScale
        // Each zoom in replaces this listener, so only the bounds of the most recent zoom are used
        // for the zoom out.
        zoomedImageView.setOnClickListener {
            zoomOutImage(startBoundsInt, startScaleFinal, thumbView)
        }

        zoomedImage = imageUri
        setAction()
    }

    /**
     * Each animator is given only a target value, so it starts from the view's current value; this
     * keeps the zoom out smooth even when it interrupts a zoom in. The thumbnail is restored and
     * the zoomed view hidden on both end and cancel, so a zoom out that a new zoom cancels still
     * restores its card. Clearing zoomedImage and calling setAction puts the submit button back
     * into upload mode.
     */
    fun zoomOutImage(startBoundsInt: Rect, startScaleFinal: Float, thumbView: View) {
        mCurrentAnimator?.cancel()
        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        val set = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(findViewById(R.id.zoomedImageView), View.X, startBoundsInt.left.toFloat())).apply {
                with(ObjectAnimator.ofFloat(findViewById(R.id.zoomedImageView), View.Y, startBoundsInt.top.toFloat()))
                with(ObjectAnimator.ofFloat(findViewById(R.id.zoomedImageView), View.SCALE_X, startScaleFinal))
                with(ObjectAnimator.ofFloat(findViewById(R.id.zoomedImageView), View.SCALE_Y, startScaleFinal))
            }
            duration = shortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    thumbView.alpha = 1f
                    findViewById<ImageView>(R.id.zoomedImageView).visibility = View.GONE
                    mCurrentAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    thumbView.alpha = 1f
                    findViewById<ImageView>(R.id.zoomedImageView).visibility = View.GONE
                    mCurrentAnimator = null
                }
            })
            start()
        }
        mCurrentAnimator = set
        zoomedImage = null
        setAction()
    }

    private lateinit var imagesContainer: ViewGroup

    /**
     * Rebinds the submit button on each zoom change. In delete mode it removes the zoomed Uri,
     * repaints the cards, and then clicks the zoomed view, which runs its zoomOutImage listener.
     * In upload mode it spends a credit and uploads every held image, with this activity as the
     * upload callback.
     */
    fun setAction() {
        if (zoomedImage != null) {
            findViewById<FloatingActionButton>(R.id.fabSubmit).setOnClickListener {
                val zoomedImageVal = zoomedImage
                if (null != zoomedImageVal) {
                    // remove matches by equals and drops the first equal entry. Later images then
                    // move down one card when the cards are repainted.
                    imageUris.remove(zoomedImageVal)
                    showPhotosReadyForUpload(imageUris)
                }
                findViewById<ImageView>(R.id.zoomedImageView).performClick()
            }
            findViewById<FloatingActionButton>(R.id.fabSubmit).setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_delete_white_24dp))
        } else {
            findViewById<FloatingActionButton>(R.id.fabSubmit).setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_upload_white_24dp))
            findViewById<FloatingActionButton>(R.id.fabSubmit).setOnClickListener {
                Log.e("UPLOAD", "START")
                // The credit is spent both locally and in Preferences at tap time, before any
                // upload result arrives. invalidateOptionsMenu then redraws the badge with the
                // lower count.
                --creditBalance
                Preferences.recipeScanCreditBalance = Preferences.recipeScanCreditBalance - 1
                invalidateOptionsMenu()
                imageRepository.uploadRecipeScan(convertUrisToFiles(), this)
            }
        }
    }

    /**
     * Keeps the order of imageUris but skips any Uri the converter returns null for, so the list
     * can be shorter than the selection.
     */
    fun convertUrisToFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        for (imageUri in imageUris) {
            PhotoUploadActivity.UriToFileConverter.convertUriToFile(this, imageUri)?.let {
                file -> files.add(file)
            }
        }
        return files
    }

    /**
     * Both actions open the purchase screen when the stored credit count is zero. Add photo
     * otherwise opens the picker for a single image-only pick.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_buy_credits -> {
                startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
                return true
            }
            R.id.recipescan_menu_add_photo -> {
                if (Preferences.recipeScanCreditBalance == 0) {
                    startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
                } else {
                    picker.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipescan, menu)
        return true
    }

    /**
     * Runs after every invalidateOptionsMenu call, so changes to the credit count or to
     * showAddPhotoMenuItem show up here.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Do not need to check if loading finished here, the menu can simply be updated
        // by the method when credit balance is reloaded
        val item = menu.findItem(R.id.menu_buy_credits)
        showCreditBalance(item)
        menu.findItem(R.id.recipescan_menu_add_photo).isVisible = showAddPhotoMenuItem
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Inflates the badge layout only once per menu item and then redraws its text each time.
     * Examples: 7 draws "7" at single-digit size, 42 uses the double-digit size, and 150 uses the
     * triple-digit size with the over_100_credits string in place of the number.
     */
    fun showCreditBalance(item: MenuItem) {
        if (item.actionView == null) {
            item.setActionView(R.layout.recipescan_credit_balance_menu_item)
        }
        val actionView = item.actionView

        actionView?.isSaveEnabled = false

        CheatSheet.setup(actionView)
        actionView?.setOnClickListener {
            startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
        }
        val badge: ImageView? = actionView?.findViewById(R.id.badge)

        var textSize = R.dimen.recipescan_badge_single_digit_textSize
        var text = creditBalance.toString()
        if (creditBalance >= 100) {
            textSize = R.dimen.recipescan_badge_triple_digit_textSize
            text = getString(R.string.over_100_credits)
        } else if (creditBalance >= 10) {
            textSize = R.dimen.recipescan_badge_double_digit_textSize
        }
        badge?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_white))

        badge?.setImageDrawable(TextDrawable.Builder(this)
                .widthRes(R.dimen.recipescan_badge_diameter)
                .heightRes(R.dimen.recipescan_badge_diameter)
                .bold()
                .fontSizeRes(textSize)
                .build(text, ContextCompat.getColor(this, R.color.recipescan_credit_blue)))

        // With the icon cleared, only the action view and its badge show in the toolbar.
        item.icon = null
    }

    /**
     * The order of steps matters here. The container must be found before the cards are added to
     * it, the cards must exist before their layout params are set and before they are painted, and
     * setAction then binds the button for the current zoom state.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_upload)

        // Each layout variant holds one of the two containers, so the LinearLayout is tried first
        // and the CoordinatorLayout is the fallback. setLayoutParams branches on the same two
        // kinds.
        imagesContainer = findViewById<LinearLayout>(R.id.lLImageContainer)?.let {
            it
        } ?: findViewById<CoordinatorLayout>(R.id.cLImageContainer)

        creditBalance = Preferences.recipeScanCreditBalance

        profileLoader = MyProfileLoader(this)

        // initLoader reuses an existing loader with the same id without calling onCreateLoader.
        // Destroying it first makes onCreateLoader return the profileLoader built just above for
        // this instance.
        with(supportLoaderManager) {
            if (getLoader<Catchable<Me, LoaderError>>(R.id.aboutme_my_profile_loader) != null) {
                destroyLoader(R.id.aboutme_my_profile_loader)
            }
            initLoader(R.id.aboutme_my_profile_loader, null, this@RecipeScanActivity)
        }

        getToolbar()?.apply {
            setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            title = getString(R.string.recipescan_title)
            // Navigating up passes InitTabIndex 1 in the bundle given to IntentUtils.navigateUp.
            setNavigationOnClickListener {
                val bundle = Bundle().apply {
                    putInt("InitTabIndex", 1)
                }
                IntentUtils.navigateUp(this@RecipeScanActivity, bundle)
            }
        }

        if (imageFiles.size == 3) {
            hideAddPhotoOption()
        } else {
            showAddPhotoOption()
        }


        // Three cards, matching the picker's cap of three images.
        addViewsForEachAllowedImage(3)
        for ((index, photoCard) in photoCards.withIndex()) {
            setLayoutParams(photoCard, index)
        }

        showPhotosReadyForUpload(imageUris)

        setAction()
        findViewById<TextView>(R.id.instructionsText).text = getInstructionsText(3)

    }

    /**
     * In a CoordinatorLayout, each card after the first is anchored top|end to the card before it,
     * and its margins scale by size - 1 - index. With three cards the multipliers are 2, 1 and 0,
     * so the offsets step down from the first card to the last. In a LinearLayout, each card gets
     * 8dp side margins.
     */
    fun setLayoutParams(photoCard: CardView, index: Int) {
        if (photoCard.layoutParams is CoordinatorLayout.LayoutParams) {
            val params = photoCard.layoutParams as CoordinatorLayout.LayoutParams
            if (index > 0) {
                params.setAnchorId(photoCards[index - 1].id)
                params.gravity = Gravity.NO_GRAVITY
                params.anchorGravity = Gravity.TOP or Gravity.END
            } else {
                params.gravity = Gravity.TOP or Gravity.END
            }
            val offsetX = BasePhotoUploadFragment.OFFSET_X.toInt() * -(index - photoCards.size + 1)
            val offsetY = BasePhotoUploadFragment.OFFSET_Y.toInt() * -(index - photoCards.size + 1)
            params.topMargin = offsetY
            params.rightMargin = offsetX
            params.marginEnd = offsetX
            photoCard.layoutParams = params
        } else {
            // LinearLayout.LayoutParams
            val params = photoCard.layoutParams as LinearLayout.LayoutParams
            val offset = Utils.convertDpToPixel(this, 8f)
            params.setMargins(offset, 0, offset, 0)
            photoCard.layoutParams = params
        }
    }


    /**
     * Clears the container and inflates one card per allowed image. Only card 0 shows the add tag
     * at first, and any card's tag opens the picker, or the purchase screen when no credits are
     * stored.
     */
    fun addViewsForEachAllowedImage(allowedImagesCount: Int) {
        imagesContainer.removeAllViews()
        val addedPhotoCards = arrayOfNulls<CardView>(allowedImagesCount)
        for (cardNumber in 0 until allowedImagesCount) {
            val inflater = LayoutInflater.from(this)
            val cardView: CardView =
                    inflater.inflate(
                            R.layout.upload_photo_card, imagesContainer, false) as CardView
            cardView.cardElevation = Utils.convertDpToPixel(this, ((-cardNumber + allowedImagesCount) * 2f)).toFloat()
            cardView.id = ViewIdGenerator.generate()
            // This sets the background of the card's image view, using the same shading formula as
            // showPhotosReadyForUpload.
            val overlay: View = cardView.findViewById(R.id.image)
            overlay.setBackgroundColor(
                    Color.argb((255 / (allowedImagesCount * 2)) * (cardNumber + 1), 0, 0, 0))
            // In portrait each new card is inserted at child index 0, so card 0 ends up as the
            // last child. In landscape the cards keep their natural order.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                imagesContainer.addView(cardView, 0)
            } else {
                imagesContainer.addView(cardView)
            }
            cardView.findViewById<View>(R.id.add_image_tag).visibility = if (cardNumber == 0) View.VISIBLE else View.GONE
            // In portrait the elevation falls with the card number: with three cards it is 6dp,
            // 4dp and 2dp, so card 0 sits on top. In landscape every card gets 6dp.
            cardView.cardElevation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) Utils.convertDpToPixel(this, ((-cardNumber + allowedImagesCount) * 2f)).toFloat() else Utils.convertDpToPixel(this, 6f).toFloat()
            cardView.findViewById<View>(R.id.add_image_tag).setOnClickListener {
                if (Preferences.recipeScanCreditBalance == 0) {
                    startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
                } else {
                    picker.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                }
            }
            addedPhotoCards[cardNumber] = cardView
        }
        // The loop fills every slot, so the array holds exactly allowedImagesCount cards.
        photoCards = addedPhotoCards.filterNotNull().toTypedArray()
    }

    /**
     * Uses the plural resource with the count as both the quantity and the format argument. When
     * the stored credit count is zero, a remaining-credits notice is appended.
     */
    fun getInstructionsText(allowedImagesCount: Int): String {
        var uploadInstructions: String = resources.getQuantityString(R.plurals.upload_instructions, allowedImagesCount, allowedImagesCount)
        if (Preferences.recipeScanCreditBalance == 0) {
            uploadInstructions += ". You have 0 RecipeScans remaining. (New Users can contact support@helpdesk.example for a free credit.)"
        }
        return uploadInstructions
    }

    override fun onAccessDenied() {
    }

    fun showAddPhotoOption() {
        showAddPhotoMenuItem = true
        invalidateOptionsMenu()
    }

    fun hideAddPhotoOption() {
        showAddPhotoMenuItem = false
        invalidateOptionsMenu()
    }

    override fun onCompleted(success: Boolean) {
    }

    /**
     * The receiver is registered on the application context as not exported, for the four upload
     * actions. onPause must unregister it, because registering it again without unregistering
     * would leave it registered twice.
     */
    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Recipe Scan")
        val filter = IntentFilter().apply {
            addAction("IMAGE_UPLOAD_PROGRESS")
            addAction("IMAGE_UPLOAD_STARTED")
            addAction("IMAGE_UPLOAD_FINISHED")
            addAction("IMAGE_UPLOAD_FAILED")
        }
        val context = MiteFenApplication.INSTANCE
        ContextCompat.registerReceiver(context, progressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on the registration made in onResume.
        MiteFenApplication.INSTANCE.unregisterReceiver(progressReceiver)
        super.onPause()
    }

    /**
     * An intent with no action is ignored. PROGRESS reads the percentage that the application
     * object holds, FINISHED fills the bar and shows the done icon, and FAILED shows only a
     * snackbar.
     */
    private val progressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action?:return
            var hasManyImages: Boolean
            if (action == "IMAGE_UPLOAD_PROGRESS") {
                findViewById<RelativeLayout>(R.id.relProgress)?.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar)?.progress = MiteFenApplication.INSTANCE.percentProgress
            } else if (action == "IMAGE_UPLOAD_FINISHED") {
                findViewById<ProgressBar>(R.id.progressBar)?.progress = 100
                findViewById<ProgressBar>(R.id.progressBar)?.progressDrawable = resources.getDrawable(R.drawable.progress_background_finished)
                findViewById<TextView>(R.id.tvProgress)?.text = "Image Upload Finished"
                findViewById<ProgressBar>(R.id.loadingProgressBar)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgDone)?.visibility = View.VISIBLE
                Utils.showSnackbar(this@RecipeScanActivity, "Hang tight; it will take up to 24 hours to process your recipe.", Snackbar.LENGTH_SHORT)
            } else if (action == "IMAGE_UPLOAD_FAILED") {
                Utils.showSnackbar(this@RecipeScanActivity, "MiteFen failed to upload the image. Please try again.", Snackbar.LENGTH_SHORT)
            }
            if (action == "IMAGE_UPLOAD_STARTED") {
                // Resets the shared percentage before the bar is reset, so a PROGRESS broadcast
                // that follows starts from zero.
                MiteFenApplication.INSTANCE.percentProgress = 0
                findViewById<ProgressBar>(R.id.progressBar)?.progressDrawable = resources.getDrawable(R.drawable.progress_background_loading)
                findViewById<ProgressBar>(R.id.progressBar)?.progress = 0
                findViewById<ProgressBar>(R.id.progressBar)?.max = 100
                // A missing extra counts as false and gives the singular wording.
                hasManyImages = intent.getBooleanExtra("hasManyImages", false)
                findViewById<TextView>(R.id.tvProgress)?.text = if (hasManyImages) "Uploading images to MiteFen" else "Uploading image to MiteFen"
                findViewById<ProgressBar>(R.id.loadingProgressBar)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgDone)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relProgress)?.visibility = View.VISIBLE
            }

        }
    }

    override fun onUploadStart() {
    }

    /**
     * Tracks the event after onAddImageClicked returns.
     */
    override fun onAuthorized(remoteConfigParameterString: String) {
        onAddImageClicked()
        Analytics.trackEvent("RecipeScan", "AddPhotoActionBarClicked")
    }

    /**
     * With no credits stored it opens the purchase screen. Otherwise it asks the remote config
     * repository to authorize recipescan_requirement, passing this activity as the
     * AuthorizationListener.
     */
    fun onAddImageClicked() {
            if (Preferences.recipeScanCreditBalance == 0) {
                startActivity(Intent(this, RecipeScanPurchaseActivity::class.java))
            } else {
                remoteConfigRepository.authorizeFeatureAccess("recipescan_requirement", this)
            }
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        // Both upsell paths use the same resource id as their request code.
        startActivityForResult(IntentUtils.getAccountUpsellIntent(this, Intent()), R.integer.recipescan_upgrade_required)
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        startActivityForResult(IntentUtils.getProUpsellIntent(this, "RecipeScan", Intent()), R.integer.recipescan_upgrade_required)
    }

    /**
     * Created in onCreate before initLoader, and returned by onCreateLoader for any id.
     */
    private lateinit var profileLoader: MyProfileLoader

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Catchable<Me, LoaderError>> {
        return profileLoader
    }

    // Nothing is held from the loader's data (TODO() threw here whenever the loader was reset,
    // e.g. when the screen closed after the profile had loaded).
    override fun onLoaderReset(loader: Loader<Catchable<Me, LoaderError>>) {
    }

    /**
     * Reading data.value can throw LoaderError. In that case the method returns early and leaves
     * creditBalance and the menu unchanged. Null data or any missing field gives 0. Only the badge
     * count changes here, while Preferences.recipeScanCreditBalance, which gates the picker, stays
     * as stored.
     */
    override fun onLoadFinished(loader: Loader<Catchable<Me, LoaderError>>, data: Catchable<Me, LoaderError>?) {
        creditBalance = try {
            data?.value?.accounting?.recipeScanCreditBalance?:0
        } catch (sigh: LoaderError) {
            return
        }
        invalidateOptionsMenu()
    }

}
