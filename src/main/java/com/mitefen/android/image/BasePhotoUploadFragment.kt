/*
 * Shows a screen of stacked photo cards, either as a dialog or full screen, where the user picks
 * gallery images, previews them, zooms into one to remove it, and submits them. The fragment is
 * the passive view of a presenter. The presenter calls methods such as setMaxPhotosPerUpload,
 * showPermissionsCheck, showPhotoSelector and showPhotosReadyForUpload, and the fragment forwards
 * clicks and activity or permission results back to it. Picked files live in presenter.imageFiles
 * and the zoomed file in zoomedImage; both go into the saved-state bundle and are read back in
 * onViewCreated. Error messages, and confirmations whose dialog fails to show, are kept in fields
 * and shown on the next onResume; the outcome goes to a Listener taken from the parent fragment or
 * the host context.
 */
package com.mitefen.android.image

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.AlertDialogFragment
import com.mitefen.android.base.BaseDialogFragment
import com.mitefen.android.util.list.safeGet
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.ViewIdGenerator
import com.bumptech.glide.Glide

import icepick.State

import java.io.File

import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Subclasses supply the presenter; every card, button and permission callback goes through it, so
 * it must be assigned before the view is created or any click arrives.
 */
@SuppressLint("UnsupportedChromeOsCameraSystemFeature")
abstract class BasePhotoUploadFragment : AppCompatDialogFragment(), CameraContract.View {

    /**
     * Read in onViewCreated, onResume and onSaveInstanceState, so accessing it unassigned throws
     * at any of those points.
     */
    override lateinit var presenter: CameraContract.Presenter
    private var confirmationMessage: String? = null
    /**
     * Only set when showing the confirmation dialog throws; onResume then uses it to decide
     * whether dismissing the deferred dialog reports completion.
     */
    var finishAfterShowingMessage = false
        private set
    /**
     * Set by showExternalStorageAccessError and consumed once in onResume, where it becomes an
     * error dialog and is cleared again.
     */
    private var errorMessage: String? = null
    var listener: Listener? = null
        private set
    private lateinit var imagesContainer: ViewGroup
    /**
     * Card order follows the photo order: index 0 is the first photo slot. In portrait this is the
     * reverse of the container's child order.
     */
    private lateinit var photoCards: Array<CardView>

    // Holds the currently selected photo that is zoomed in
    @State
    private var zoomedImage: File? = null

    // Used when zooming in and out of images
    private var mCurrentAnimator: Animator? = null
    /**
     * Stays 0 until onActivityCreated runs, so a zoom before then would animate with zero
     * duration.
     */
    private var shortAnimationDuration: Int = 0

    /**
     * Built on first access; the !! throws if the fragment has no context at that moment, so it
     * must first be touched while attached.
     */
    val optionsDialog: Dialog by lazy {
        val builder = context?.let { AlertDialog.Builder(it) }
        val view = optionsView
        builder?.setView(view)
        builder!!.create().apply {
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Only the gallery option gets a listener here; the camera option is hidden, so choosing a
     * photo from the library is the one action this dialog offers.
     */
    val optionsView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.camera_actions_dialog_layout, null, false).also {
            val view = it.findViewById<TextView>(R.id.photosLibraryOption)
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener {
                    // Clears the guard in showPhotoSelector so the next presenter request can open
                    // the gallery again.
                    openPhotoSelector = false
                    presenter.onChoosePhotoSelected()
                }
            }

            val cameraView = it.findViewById<TextView>(R.id.cameraOption)
            Utils.setGone(cameraView)
        }
    }

    /**
     * Guards against opening the gallery twice. It is set when the gallery opens and cleared only
     * by the library option in optionsView.
     */
    private var openPhotoSelector = false

    /**
     * Prefers a Listener parent fragment and falls back to the host context. If neither implements
     * it, the cast fails and is rethrown with a readable message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = ((parentFragment) as? Listener) ?: context as Listener
        } catch (e: ClassCastException) {
            throw RuntimeException("$context must implement Listener interface of PhotoUploadFragment.")
        }
    }

    /**
     * Dropping the listener here is why every callback uses listener?., so results that come after
     * detaching are ignored.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The images folder is configured only on first creation; after a restore, savedInstanceState
     * is non-null and this is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            context?.let {
                EasyImage.configuration(it)
                        .setImagesFolderName("MiteFenImages")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Retrieve and cache the system's default "short" animation time.
        shortAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_photo_upload, container, false)

    /**
     * Sizes the root and content views for dialog or full-screen display, wires the action button
     * and restores the zoom and image state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The height of the fragment needs to be shrunk if dialog vs full screen (VERY dirty)
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Root container; changing its height shrinks the entire fragment
        view.layoutParams?.height = if (showsDialog) height else ViewGroup.LayoutParams.MATCH_PARENT

        // Content needs to be manually sized to fill full screen
        val contentView = requireView().findViewById<FrameLayout>(R.id.content)
        // In dialog mode both root and content wrap their content. Full screen uses height 0 with
        // weight 1 below, so the content takes the space left in the LinearLayout.
        contentView.layoutParams.height = if (showsDialog) height else 0

        // Zero height plus weight lets the content fill the remaining space
        val contentLayoutParams = contentView.layoutParams as LinearLayout.LayoutParams
        contentLayoutParams.weight = if (showsDialog) 0F else 1F
        // Assigning the params back makes the view pick up the changed height and weight.
        contentView.layoutParams = contentView.layoutParams

        val actionButton = requireView().findViewById<Button>(R.id.actionButton)
        // Starts disabled; showPhotosReadyForUpload enables it once at least one image is present.
        actionButton.isEnabled = false
        actionButton.setOnClickListener { presenter.onSubmitPhotosClicked() }

        // The layout may hold either a LinearLayout or a CoordinatorLayout container. Which one is
        // found decides the branch that setLayoutParams takes.
        imagesContainer = (requireView().findViewById<LinearLayout>(R.id.lLImageContainer)
                ?: requireView().findViewById<CoordinatorLayout>(R.id.cLImageContainer))

        // Restore fragment state
        savedInstanceState?.let {
            // Keys match onSaveInstanceState. The restored zoomedImage is only acted on when
            // showPhotosReadyForUpload later finds an equal file and zooms it again.
            zoomedImage = savedInstanceState.getSerializable("ZoomedImagePath") as File?
            presenter.imageFiles = it.getSerializable("ImageFiles") as ArrayList<File>
        }

        // Lifts the whole fragment 24 dp; the !! throws if there is no context.
        view.elevation = context?.let { Utils.convertDpToPixel(it, 24F) }!!.toFloat()
    }

    /**
     * Nothing is shown now; the message waits for the next onResume.
     */
    override fun showExternalStorageAccessError(errorMessage: String) {
        this.errorMessage = errorMessage
    }

    /**
     * The multiple-pick setting is applied right before the gallery opens, so each request uses
     * the presenter's current choice. The result comes back through onActivityResult with the
     * camera_select_pic_request code.
     */
    override fun showPhotoSelector(canSelectMultiple: Boolean) {
        if (!openPhotoSelector) {
            openPhotoSelector = true
            context?.let { EasyImage.configuration(it).setAllowMultiplePickInGallery(canSelectMultiple) }
            context?.let { EasyImage.openGallery(this, Utils.getInteger(it, R.integer.camera_select_pic_request)) }
        }
    }

    /**
     * Forwarded only while an activity is present; the presenter decides what the request and
     * result codes mean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("ON RESULT", ": $resultCode")
        activity?.let { presenter.onResult(requestCode, resultCode, data, it) }
    }

    override fun showCameraOptions() {
        optionsDialog.show()
    }

    /**
     * Ends with exactly one presenter callback: granted right away, or after the rationale dialog
     * or system prompt through onRequestPermissionsResult.
     */
    override fun showPermissionsCheck() {
        // Only need to check permissions before opening the picker on android 6.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            presenter.onPermissionGranted()
            return
        }

        // Android 13 and later use the media-images permission; older versions use
        // external-storage read.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // A null activity makes the comparison false, so the code falls through to requesting the
        // permission.
        if (activity?.let { ContextCompat.checkSelfPermission(it, permission) } == PackageManager.PERMISSION_GRANTED) {
            presenter.onPermissionGranted()
            return
        }

        // True after an earlier denial without "don't ask again". The dialog then explains the
        // need: OK asks again, Cancel reports not granted.
        if (shouldShowRequestPermissionRationale(permission)) {
            val dialog = AlertDialogFragment.newInstance(getString(R.string.permission_required_title),
                    getString(R.string.recipescan_pic_storage_permission_required),
                    getString(R.string.button_ok),
                    getString(R.string.button_cancel))

            dialog.setListener(object : BaseDialogFragment.DialogFragmentListener {
                override fun onPositiveButtonClicked(dialogTag: String) {
                    Log.e("CLICKED", "!!!!!!")
                    // Request code 1 is not checked in onRequestPermissionsResult; any result is
                    // treated as this request's result.
                    requestPermissions(arrayOf(permission), 1)
                }

                override fun onNegativeButtonClicked(dialogTag: String) {
                    presenter.onPermissionNotGranted()
                }
            })

            dialog.show(childFragmentManager, "PermissionRequiredPostSelectionDialog")
        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(arrayOf(permission), 1)
        }
    }

    /**
     * Accessing optionsDialog here creates it if it was never shown.
     */
    override fun hideCameraOptions() {
        if (optionsDialog.isShowing) {
            optionsDialog.dismiss()
        }
    }

    /**
     * Shows a non-cancelable confirmation. If finishAfterShowingMessage is set, OK reports success
     * to the listener.
     */
    override fun showPhotoUploadConfirmation(message: String, finishAfterShowingMessage: Boolean) {
        try {
            val dialog = AlertDialogFragment.newInstance(getString(R.string.uploading_image_title),
                    message,
                    getString(R.string.button_ok),
                    null)

            dialog.setListener(object : BaseDialogFragment.DialogFragmentListener {
                override fun onPositiveButtonClicked(dialogTag: String) {
                    if (finishAfterShowingMessage) {
                        listener?.onCompleted(true)
                    }
                }

                override fun onNegativeButtonClicked(dialogTag: String) {}
            })
            // Non-cancelable so that OK is the only way out, which keeps the completion callback
            // from being skipped.
            dialog.isCancelable = false
            dialog.show(childFragmentManager, "UploadConfirmationFragment")
        } catch (e: Exception) {
            // shown again in onResume
            this.finishAfterShowingMessage = finishAfterShowingMessage
            confirmationMessage = message
        }
    }

    /**
     * presenter.start() runs on every resume, then any pending confirmation and error dialogs are
     * shown. Each field is cleared so a message is shown once.
     */
    override fun onResume() {
        super.onResume()
        presenter.start()

        confirmationMessage?.let {
            val dialog = AlertDialogFragment.newInstance(getString(R.string.uploading_image_title),
                    it,
                    getString(R.string.button_ok),
                    null)

            dialog.setListener(object : BaseDialogFragment.DialogFragmentListener {
                override fun onPositiveButtonClicked(dialogTag: String) {
                    if (finishAfterShowingMessage) {
                        listener?.onCompleted(true)
                    }
                }

                override fun onNegativeButtonClicked(dialogTag: String) {}
            })

            dialog.show(childFragmentManager, "UploadConfirmationFragment")
            confirmationMessage = null
        }

        // Dismissing the error with OK always reports failure to the listener.
        errorMessage?.let {
            val dialog = AlertDialogFragment.newInstance(getString(R.string.image_upload_encountered_error),
                    it,
                    getString(R.string.button_ok),
                    null)

            dialog.setListener(object : BaseDialogFragment.DialogFragmentListener {
                override fun onPositiveButtonClicked(dialogTag: String) {
                    listener?.onCompleted(false)
                }

                override fun onNegativeButtonClicked(dialogTag: String) {}
            })
            dialog.show(childFragmentManager, "ErrorDialog")
            errorMessage = null
        }
    }

    override fun cancelDueToLackOfPermission() {
        listener?.onAccessDenied()
    }

    /**
     * Only the first grant result decides; anything other than PERMISSION_GRANTED goes to
     * onPermissionNotGranted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.safeGet(0) != PackageManager.PERMISSION_GRANTED) {
            presenter.onPermissionNotGranted()
        } else {
            presenter.onPermissionGranted()
        }
    }

    /**
     * Reuses the existing cards when the container already holds exactly count children; otherwise
     * it rebuilds them. Either way photoCards is filled before the layout params are applied to
     * each card.
     */
    override fun setMaxPhotosPerUpload(count: Int) {
        if (imagesContainer.childCount == count) {
            retrieveViews()
        } else {
            addViewsForEachAllowedImage(count)
        }

        photoCards.forEachIndexed { index, cardView -> setLayoutParams(cardView, index) }
        requireView().findViewById<TextView>(R.id.instructionsText).text = getInstructionsText(count)
    }

    /**
     * The extra sentence is appended only when the credit balance is exactly 0; the plural form is
     * picked by count.
     */
    fun getInstructionsText(count: Int): String = if (Preferences.recipeScanCreditBalance == 0) {
        resources.getQuantityString(R.plurals.upload_instructions, count, count) + ". You have 0 RecipeScans remaining. (New Users can contact support@app.example for a free credit.)"
    } else {
        resources.getQuantityString(R.plurals.upload_instructions, count, count)
    }

    /**
     * In a CoordinatorLayout, cards stack diagonally: card 0 sits at the top end and each later
     * card is anchored to the previous card's top end. In a LinearLayout they sit side by side
     * with 8 dp gaps.
     */
    fun setLayoutParams(cardView: CardView, index: Int) {
        if (cardView.layoutParams is CoordinatorLayout.LayoutParams) {
            val params = cardView.layoutParams as CoordinatorLayout.LayoutParams
            if (index > 0) {
                // Anchoring needs each card to have a unique id, which addViewsForEachAllowedImage
                // assigns through ViewIdGenerator.
                params.setAnchorId(photoCards[index - 1].id)
                params.gravity = Gravity.NO_GRAVITY
                params.anchorGravity = Gravity.END or Gravity.TOP
            } else {
                params.gravity = Gravity.END or Gravity.TOP
            }

            // -(index - size + 1) equals size - 1 - index. With 3 cards the multipliers are 2, 1,
            // 0, so earlier cards get larger offsets. The offsets are truncated to whole pixels
            // before multiplying.
            val margin = OFFSET_X.toInt() * -(index - photoCards.size + 1)
            params.topMargin = OFFSET_Y.toInt() * -(index - photoCards.size + 1)
            params.rightMargin = margin
            params.marginEnd = margin
            cardView.layoutParams = params
        } else {
            val params = (cardView.layoutParams as LinearLayout.LayoutParams).apply {
                context?.let { Utils.convertDpToPixel(it, 8F) }?.let {
                    setMargins(it, 0, it, 0)
                }
            }
            cardView.layoutParams = params
        }
    }

    /**
     * Clears the container and inflates numberOfPhotos cards. Each gets decreasing depth and
     * increasing shading, and only card 0 shows the add button.
     */
    fun addViewsForEachAllowedImage(numberOfPhotos: Int) {
        imagesContainer.removeAllViews()
        // Every slot is filled in the loop, so requireNoNulls below succeeds; a count of 0 leaves
        // an empty photoCards.
        val views = arrayOfNulls<CardView>(numberOfPhotos)
        for (index in 0 until numberOfPhotos) {
            val cardView = (LayoutInflater.from(context)
                    .inflate(R.layout.upload_photo_card, imagesContainer, false) as CardView)
                    .apply {
                        cardElevation = this@BasePhotoUploadFragment.context
                                ?.let { Utils.convertDpToPixel(it, 2F * (-index + numberOfPhotos)) }!!.toFloat()
                        id = ViewIdGenerator.generate()

                        findViewById<View>(R.id.image).also {
                            // Alpha steps up by 255 / (2n) in integer division. For n = 3 that is
                            // 42, so the cards get 42, 84 and 126.
                            val color = (255 / (2 * numberOfPhotos)) * (index + 1)
                            it.setBackgroundColor(Color.argb(color, 0, 0, 0))
                        }

                        if (this@BasePhotoUploadFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait inserts each card at the front, so the last card created
                            // ends up first among the children. retrieveViews reverses the order
                            // again to match.
                            imagesContainer.addView(this, 0)
                        } else {
                            imagesContainer.addView(this)
                        }

                        findViewById<View>(R.id.addButton).apply { visibility = if (index == 0) View.VISIBLE else View.GONE }

                        // Portrait keeps the stacked depth; landscape gives every card the same 6
                        // dp.
                        val elevation = if (this@BasePhotoUploadFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Utils.convertDpToPixel(requireContext(), 2F * (-index + numberOfPhotos))
                        } else {
                            Utils.convertDpToPixel(requireContext(), 6F)
                        }

                        cardElevation = elevation.toFloat()

                        findViewById<View>(R.id.addButton).apply {
                            setOnClickListener { presenter.onAddImageClicked() }
                        }
                    }

            views[index] = cardView
        }

        photoCards = views.requireNoNulls()
    }

    /**
     * Rebuilds photoCards from cards already in the container, resetting each card's elevation. It
     * assumes every child is a CardView, otherwise the cast throws.
     */
    fun retrieveViews() {
        val cardViews = arrayOfNulls<CardView>(imagesContainer.childCount)
        for (i in 0 until cardViews.size) {
            val view = imagesContainer.getChildAt(i) as CardView
            val elevation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait elevation is 2 * (childCount + i) dp in child order; with 3 children
                // that is 6, 8 and 10 dp.
                context?.let { Utils.convertDpToPixel(it, 2F * (imagesContainer.childCount + i)) }
            } else {
                context?.let { Utils.convertDpToPixel(it, 6F) }
            }

            elevation?.let {
                view.cardElevation = it.toFloat()
            } ?: view.findViewById<View>(R.id.addButton).setOnClickListener {
                presenter.onAddImageClicked()
            }

            cardViews[i] = view
        }

        // In portrait, reversed so photoCards[0] is the last child, which matches the creation
        // order of addViewsForEachAllowedImage. Landscape keeps child order.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cardViews.reverse()
        }

        photoCards = cardViews.requireNoNulls()
    }

    /**
     * Loads the file into the shared zoomed view and animates it from the thumbnail's place to
     * fill the container's bounds. It then records the file and turns the action button into
     * remove.
     */
    open fun zoomInImage(thumbView: View, imageFile: File) {
        // Cancelling a running zoom-out fires its cancel listener, which hides the zoomed view.
        // That happens before the view is made visible below, so the order matters.
        mCurrentAnimator?.cancel()

        // Load the high-resolution "zoomed-in" image.
        Glide.with(activity)
                .load(imageFile)
                .into(requireView().findViewById<ImageView>(R.id.zoomedImageView))

        // Calculate the starting and ending bounds for the zoomed-in image. This step
        // involves lots of math. The goal is to modify startBounds to
        // match the location and size of thumbView, and end bounds to match view.

        // The start bounds are adjusted to the same aspect ratio as the final bounds
        // using the "center crop" technique, so the images won't appear stretched
        // during the zoom.

        val startBounds = Rect()
        val finalBounds = Rect()
        val globalOffset = Point()

        // Both rectangles are in screen coordinates. Subtracting the container's global offset
        // makes them relative to the container, the frame the X and Y animations use.
        thumbView.getGlobalVisibleRect(startBounds)
        imagesContainer.getGlobalVisibleRect(finalBounds, globalOffset)
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        val startScale: Float
        // The start rectangle is widened or heightened to the final aspect ratio. For example,
        // final 1000x500 (ratio 2) and thumb 100x100 (ratio 1): startScale = 100/500 = 0.2 and
        // startWidth = 200. The sides then move out by 50 each, giving 200x100.
        if ((finalBounds.width() / finalBounds.height().toFloat())
                > startBounds.width() / startBounds.height().toFloat()) {
            // Extend start bounds horizontally
            startScale = startBounds.height() / finalBounds.height().toFloat()
            val startWidth = startScale * finalBounds.width()
            val deltaWidth = (startWidth - startBounds.width()) / 2
            startBounds.left -= deltaWidth.toInt()
            startBounds.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBounds.width() / finalBounds.width().toFloat()
            val startHeight = startScale * finalBounds.height()
            val deltaHeight = (startHeight - startBounds.height()) / 2
            startBounds.top -= deltaHeight.toInt()
            startBounds.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.alpha = 0f
        // The zoomed view becomes visible at full size, but the animation starts on the same frame
        // from the thumbnail's bounds.
        requireView().findViewById<ImageView>(R.id.zoomedImageView).also {
            it.visibility = View.VISIBLE
        }

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        requireView().findViewById<ImageView>(R.id.zoomedImageView).pivotX = 0f
        requireView().findViewById<ImageView>(R.id.zoomedImageView).pivotY = 0f

        // Construct and run the parallel animation of the four translation and scale properties
        // (X, Y, SCALE_X, and SCALE_Y).
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.X, startBounds.left.toFloat(),
                finalBounds.left.toFloat()))
                .with(ObjectAnimator.ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.Y, startBounds.top.toFloat(),
                        finalBounds.top.toFloat()))
                .with(ObjectAnimator.ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.SCALE_Y, startScale, 1f))
        set.duration = shortAnimationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mCurrentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                mCurrentAnimator = null
            }
        })
        // Stored so a later zoom or a zoom-out can cancel this run; both listeners clear it when
        // the run finishes.
        mCurrentAnimator = set
        set.start()

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        val finalStartScale = startScale
        // The start bounds and scale are kept so the zoom-out returns exactly to the thumbnail.
        // setAction's remove button triggers this listener with performClick.
        requireView().findViewById<ImageView>(R.id.zoomedImageView).setOnClickListener { zoomOutImage(startBounds, finalStartScale, thumbView) }

        zoomedImage = imageFile
        setAction()
    }

    /**
     * Animates the zoomed view back to the thumbnail's bounds and scale. It shows the thumbnail
     * again and hides the zoomed view whether the run ends or is cancelled.
     */
    open fun zoomOutImage(startBounds: Rect, startScale: Float, thumbView: View) {
        mCurrentAnimator?.cancel()

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        val set = AnimatorSet()
        set.play(ObjectAnimator
                .ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.X, (startBounds.left).toFloat()))
                .with(ObjectAnimator
                        .ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.Y, startBounds.top.toFloat()))
                .with(ObjectAnimator
                        .ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.SCALE_X, startScale))
                .with(ObjectAnimator
                        .ofFloat(requireView().findViewById(R.id.zoomedImageView) as View?, View.SCALE_Y, startScale))
        set.duration = shortAnimationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                thumbView.alpha = 1f
                requireView().findViewById<ImageView>(R.id.zoomedImageView).visibility = View.GONE
                mCurrentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                thumbView.alpha = 1f
                requireView().findViewById<ImageView>(R.id.zoomedImageView).visibility = View.GONE
                mCurrentAnimator = null
            }
        })
        set.start()
        mCurrentAnimator = set

        // Cleared at once, not at the end of the animation, so the action button switches back to
        // submit straight away.
        zoomedImage = null
        setAction()
    }

    /**
     * Switches the action button between remove (while a photo is zoomed) and submit. It must run
     * after every change to zoomedImage.
     */
    fun setAction() {
        if (zoomedImage != null) {
            requireView().findViewById<Button>(R.id.actionButton).setOnClickListener {
                zoomedImage?.let {
                    // The removal is reported first; then the simulated click zooms out, which
                    // clears zoomedImage and restores the submit action.
                    presenter.onPhotoRemoved(it)
                }
                requireView().findViewById<ImageView>(R.id.zoomedImageView).performClick()
            }

            requireView().findViewById<Button>(R.id.actionButton).text = getString(R.string.recipescan_remove_photo)
        } else {
            requireView().findViewById<Button>(R.id.actionButton).text = getString(R.string.action_submit)
            requireView().findViewById<Button>(R.id.actionButton).setOnClickListener { presenter.onSubmitPhotosClicked() }
        }
    }

    /**
     * Walks the cards in order. Cards before images.size show photos, the card at images.size
     * becomes the add slot and later cards are empty placeholders. With 3 cards and 1 image: card
     * 0 is the photo, card 1 is add and card 2 is shaded.
     */
    override fun showPhotosReadyForUpload(images: ArrayList<File>) {
        // Submit is enabled only with at least one image; while zoomed, this button acts as remove
        // instead.
        requireView().findViewById<Button>(R.id.actionButton).isEnabled = images.size > 0
        var fileNum = 0
        photoCards.forEach { cardView ->
            val image = cardView.findViewById<ImageView>(R.id.image)
            val darkerOverlayView = cardView.findViewById<View>(R.id.darkerOverlay)
            val addButton = cardView.findViewById<View>(R.id.addButton)

            if (fileNum < images.size) {
                darkerOverlayView.setVisibility(View.GONE)
                addButton.setVisibility(View.GONE)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val file = images[fileNum]
                Glide.with(activity)
                        .load(file)
                        .into(image)

                image.setOnClickListener {
                    Analytics.trackEvent("RecipeScan", "EditScannedPhotoClicked")
                    zoomInImage(image, file)
                }

                // Value comparison: a restored File with an equal path re-zooms even when it
                // is a different instance.
                if (file == zoomedImage) {
                    zoomInImage(image, file)
                }
            } else if (fileNum == images.size) {
                context?.let { image.setBackgroundColor(ContextCompat.getColor(it, R.color.big_oven_red)) }
                image.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_insert_photo_white_48dp) })
                image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                addButton.setVisibility(View.VISIBLE)

                image.setOnClickListener {
                    presenter.onAddImageClicked()
                }

                darkerOverlayView.setVisibility(View.VISIBLE)
            } else {
                image.setImageDrawable(null)
                // Uses the same shading formula as addViewsForEachAllowedImage. For 3 cards, card
                // 2 gets (255 / 6) * 3 = 126.
                val color = (255 / (photoCards.size * 2)) * (fileNum + 1)
                image.setBackgroundColor(Color.argb(color, 0, 0, 0))
                darkerOverlayView.setVisibility(View.GONE)
                addButton.setVisibility(View.GONE)
            }

            fileNum++
        }
    }

    /**
     * Keys must match the ones read in onViewCreated. The presenter's list is written as is, so it
     * must be serializable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("ZoomedImagePath", zoomedImage)
        outState.putSerializable("ImageFiles", presenter.imageFiles)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * onCompleted(true) follows an acknowledged confirmation when finishing was requested;
     * onCompleted(false) follows an acknowledged error. onAccessDenied follows
     * cancelDueToLackOfPermission.
     */
    interface Listener {
        fun onCompleted(hasSuccess: Boolean)
        fun onAccessDenied()
    }

    companion object {
        /**
         * Read once from the application's resources when the companion is first used, in pixels,
         * so the values need the application instance to exist already.
         */
        val OFFSET_Y: Float = MiteFenApplication.INSTANCE.resources.getDimension(R.dimen.recipescan_image_offset_y)
        val OFFSET_X: Float = MiteFenApplication.INSTANCE.resources.getDimension(R.dimen.recipescan_image_offset_x)
    }
}
