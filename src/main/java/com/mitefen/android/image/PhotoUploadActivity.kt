/*
 * Lets the user pick up to three images for a recipe scan, or one for every other entry point, and
 * shows them on stacked cards. It can enlarge a tapped image and starts an upload through the
 * image repository. onCreate reads the intent extra "from", builds one card per allowed image and
 * fills them from imageUris. The picker callback and the delete action both change imageUris and
 * then call showPhotosReadyForUpload again. setAction gives the floating action button (FAB) one
 * of two roles: delete while zoomedImage is set, upload otherwise. zoomInImage and zoomOutImage
 * flip that state, upload progress arrives as broadcasts handled by progressReceiver, and
 * UriToFileConverter copies picked content Uris into files because the repository calls take
 * Files.
 */
package com.mitefen.android.image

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
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.ViewIdGenerator
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import icepick.State

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Implements ImageDataSource.UploadCallback so that the repository upload calls can take this
 * activity as their callback.
 */
class PhotoUploadActivity : BaseActivity(), ImageDataSource.UploadCallback {
    /**
     * Holds the Uri currently shown enlarged, or null when no image is zoomed; setAction reads it
     * to choose the FAB's role.
     */
    @State
    private var zoomedImage: Uri? = null
    /**
     * Holds the picked images in pick order, and card i shows index i. The picker callback and the
     * delete action change it, and onCreate restores it.
     */
    var imageUris = ArrayList<Uri>()
    val imageRepository = Injection.provideImageRepository()
    /**
     * Holds one card per allowed image, built by addViewsForEachAllowedImage, which must run
     * before showPhotosReadyForUpload reads this array.
     */
    lateinit var photoCards: Array<CardView>
    /**
     * Set to 3 for the recipeScan entry and to 1 for every other entry in onCreate.
     */
    var maxAllowedPerUpload: Int = 0
    /**
     * Holds the entry point taken from the intent. It selects the toolbar title, the card count
     * and which repository upload runs.
     */
    var from: String = ""
    lateinit var imagesContainer: ViewGroup
    var recipe: RecipeSnapshot? = null
    /**
     * Holds the running zoom animation, or null. Each zoom step cancels it first so that two
     * animations never move the enlarged view at once, and its listeners clear it on end or
     * cancel.
     */
    var mCurrentAnimator: Animator? = null
    var shortAnimationDuration: Int = 0

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. Each pick appends one Uri and redraws the cards.
     * A cancelled picker delivers null and only shows a snackbar.
     */
    val picker: ActivityResultLauncher<PickVisualMediaRequest> =
        this.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                imageUris.add(uri)
                onImagesPicked(imageUris)
            } else {
                Utils.showSnackbar(this, "You did not select any image.", Snackbar.LENGTH_SHORT)
            }
        }

    override fun getToolbar(): Toolbar? = findViewById(R.id.appToolbar)

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("ZoomedImagePath", zoomedImage.toString())
        // onCreate restores this key, so the picked images survive recreation such as a rotation.
        outState.putParcelableArrayList("ImageFiles", imageUris)
        outState.putSerializable("from", from)
        super.onSaveInstanceState(outState)
    }

    fun onImagesPicked(uris: ArrayList<Uri>) {
        showPhotosReadyForUpload(uris)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_upload)
        // Layout variants use different container ids, and whichever id this layout has becomes
        // imagesContainer.
        val layout: ViewGroup? = findViewById(R.id.lLImageContainer)
        imagesContainer = layout?:findViewById(R.id.cLImageContainer)
        // getStringExtra returns null when the extra is missing; toString then gives "null", which
        // falls to the else title below.
        from = intent.getStringExtra("from").toString()
        recipe = intent.getParcelableExtra("recipe")
        getToolbar()?.let {
            it.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            when (from) {
                "recipeScan" -> {
                    getToolbar()?.setTitle(getString(R.string.recipescan_title))
                }
                "recipe" -> {
                    getToolbar()?.setTitle(getString(R.string.recipe_photo_upload))
                }
                "avatar" -> {
                    getToolbar()?.setTitle(getString(R.string.avatar_upload))
                }
                else -> {
                    getToolbar()?.setTitle(getString(R.string.photo_upload))
                }
            }
        }
        // Reads the extra directly, and only recipeScan allows several images.
        maxAllowedPerUpload =
            if (intent.getStringExtra("from") == "recipeScan")
                3
            else
                1

        shortAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        // Restored before the cards are built and filled, so a recreated screen shows the earlier
        // picks.
        savedInstanceState?.getParcelableArrayList<Uri>("ImageFiles")?.let { imageUris = it }

        // Order matters here. The cards must exist before they are filled, and setAction runs last
        // to assign the FAB's role.
        addViewsForEachAllowedImage(maxAllowedPerUpload)
        showPhotosReadyForUpload(imageUris)

        setAction();
    }

    /**
     * Clears the container and inflates maxAllowed cards. Example with maxAllowed 3: portrait
     * elevations are 6, 4 and 2 dp for indexes 0, 1 and 2. Each card is inserted at position 0, so
     * card 0 ends up last in the container. In landscape the cards are appended in order with a
     * flat 6 dp.
     */
    fun addViewsForEachAllowedImage(maxAllowed: Int) {
        imagesContainer.removeAllViews()
        photoCards = Array(maxAllowed) { index ->
            val cardLayout = LayoutInflater.from(this).inflate(R.layout.upload_photo_card, imagesContainer, false) as CardView
            cardLayout.setCardElevation(
                Utils.convertDpToPixel(
                    this,
                    (-index + maxAllowed).toFloat() * 2f
                ).toFloat()
            )
            cardLayout.id = ViewIdGenerator.generate()

            // The shade rises with the index using integer division. For 3 cards, 255 / 6 = 42,
            // giving alpha 42, 84 and 126; for one card, 255 / 2 = 127.
            val imageView = cardLayout.findViewById<View>(R.id.image)
            imageView.setBackgroundColor(
                Color.argb(
                    255 / (maxAllowed * 2) * (index + 1),
                    0,
                    0,
                    0
                )
            )
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                imagesContainer.addView(cardLayout, 0)
            } else {
                imagesContainer.addView(cardLayout)
            }
            // At first only card 0 shows its add button; showPhotosReadyForUpload later shows it
            // on the next empty slot.
            cardLayout.findViewById<View>(R.id.btnAdd).visibility =
                if (index == 0) View.VISIBLE else View.GONE
            cardLayout.setCardElevation(
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    Utils.convertDpToPixel(this, (-index + maxAllowed).toFloat() * 2f).toFloat()
                else
                    Utils.convertDpToPixel(this, 6f).toFloat()
            )
            // Every card's add button opens the image-only picker, but only a visible button can
            // be tapped.
            cardLayout.findViewById<View>(R.id.btnAdd).setOnClickListener {
                picker.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
            }

            cardLayout
        }
    }

    /**
     * Redraws every card from uris and enables the FAB only when there is at least one image. Card
     * i shows uris[i] if it exists, the card at index uris.size becomes the red placeholder with
     * add buttons, and later cards get plain shades. Example with 3 cards and 1 image: card 0
     * shows the image, card 1 is the placeholder and card 2 gets alpha 126. With all 3 filled no
     * placeholder appears, so nothing opens the picker.
     */
    fun showPhotosReadyForUpload(uris: ArrayList<Uri>) {
        findViewById<FloatingActionButton>(R.id.fabSubmit).let {
            it.isEnabled = uris.size > 0
            it.backgroundTintList =  ColorStateList.valueOf(ContextCompat.getColor(this,
                if(uris.size > 0) R.color.big_oven_red else R.color.grey_button_background_color))
        }

        for ((index, cardLayout) in photoCards.withIndex()) {
            var imageButton = cardLayout.findViewById<View>(R.id.image) as ImageView
            var buttonAdd: View = cardLayout.findViewById(R.id.btnAdd)
            var btnAddWhite: View = cardLayout.findViewById(R.id.btnAddWhite)

            if (index < uris.size) {
                btnAddWhite.visibility = View.GONE
                buttonAdd.visibility = View.GONE
                imageButton.scaleType = ImageView.ScaleType.CENTER_CROP
                var uri = uris[index]
                // Glide loads the image asynchronously into the card's ImageView.
                Glide.with(this).load(uri).into(imageButton)

                imageButton.setOnClickListener {
                    Analytics.trackEvent(
                        "RecipeScan",
                        "EditScannedPhotoClicked"
                    )
                    zoomInImage(imageButton, uri)
                }
                // Reopens the enlarged view when the list is redrawn while this exact Uri object
                // is zoomed. After the delete action removes the zoomed Uri, that Uri is no longer
                // listed, so nothing zooms again.
                if (uri === this.zoomedImage) {
                    this.zoomInImage(imageButton, uri)
                }
            } else if (index == uris.size) {
                imageButton.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.big_oven_red
                    )
                )
                imageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_insert_photo_white_48dp))
                imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
                buttonAdd.visibility = View.VISIBLE
                imageButton.setOnClickListener {
                    picker.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                }
                btnAddWhite.visibility = View.VISIBLE
            } else {
                // Cards past the placeholder drop any earlier image and take the same shade
                // formula used when the cards were built, so no old thumbnail stays after a
                // delete.
                imageButton.setImageDrawable(null)
                imageButton.setBackgroundColor(
                    Color.argb(
                        255 / (photoCards.size * 2) * (index + 1),
                        0,
                        0,
                        0
                    )
                )
                btnAddWhite.visibility = View.GONE
            }
        }
    }

    /**
     * Animates an enlarged copy of the image from the thumbnail's on-screen rectangle to the
     * container's rectangle. It then records zoomedImagePath as zoomedImage and switches the FAB
     * to delete through setAction.
     */
    fun zoomInImage (thumbView: View, zoomedImagePath: Uri) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator!!.cancel();
        }

        Glide.with(this).load(zoomedImagePath).into(findViewById<ImageView>(R.id.zoomedImageView))

        // Calculate the starting and ending bounds for the zoomed-in image. This step
        // involves lots of math. Yay, math.
        val startBounds = Rect()
        val finalBounds = Rect()
        val globalOffset = Point()

        // The start bounds are the global visible rectangle of the thumbnail, and the
        // final bounds are the global visible rectangle of the container view. Also
        // set the container view's offset as the origin for the bounds, since that's
        // the origin for the positioning animation properties (X, Y).
        thumbView.getGlobalVisibleRect(startBounds)
        imagesContainer.getGlobalVisibleRect(finalBounds, globalOffset)
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final bounds using the
        // "center crop" technique. This prevents undesirable stretching during the animation.
        // Also calculate the start scaling factor (the end scaling factor is always 1.0).
        val startScale: Float
        // Example: a 200x100 thumbnail (ratio 2) and a 1000x1000 container (ratio 1). Since 1 > 2
        // is false, the else branch gives startScale 200/1000 = 0.2, startHeight 200 and
        // deltaHeight 50, so the start rectangle grows to 200x200 and matches the container's
        // shape.
        if ((finalBounds.width().toFloat() / finalBounds.height()
                    > startBounds.width().toFloat() / startBounds.height())
        ) {
            // Extend start bounds horizontally
            startScale = startBounds.height().toFloat() / finalBounds.height()
            val startWidth: Float = startScale * finalBounds.width()
            val deltaWidth = (startWidth - startBounds.width()) / 2
            startBounds.left -= deltaWidth.toInt()
            startBounds.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBounds.width().toFloat() / finalBounds.width()
            val startHeight: Float = startScale * finalBounds.height()
            val deltaHeight = (startHeight - startBounds.height()) / 2f
            startBounds.top -= deltaHeight.toInt()
            startBounds.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        thumbView.setAlpha(0f)
        val expandedImageView: ImageView = findViewById(R.id.zoomedImageView)
        expandedImageView.setVisibility(View.VISIBLE)

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedImageView.setPivotX(0f)
        expandedImageView.setPivotY(0f)

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        val set = AnimatorSet()
        set
            .play(ObjectAnimator.ofFloat(
                expandedImageView, View.X,
                startBounds.left.toFloat(), finalBounds.left.toFloat()
            ))
            .with(ObjectAnimator.ofFloat(
                expandedImageView, View.Y,
                startBounds.top.toFloat(), finalBounds.top.toFloat()
            ))
            .with(ObjectAnimator.ofFloat(expandedImageView,
                View.SCALE_X, startScale, 1f
            ))
            .with(ObjectAnimator.ofFloat(expandedImageView,
                View.SCALE_Y, startScale, 1f
            ))
        // The duration is the system short animation time read in onCreate.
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

        mCurrentAnimator = set
        set.start()

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        expandedImageView.setOnClickListener {
            zoomOutImage(startBounds, startScale, thumbView);
        }
        // Set after the animation starts; setAction below reads it to show the delete icon.
        this.zoomedImage = zoomedImagePath

        setAction()
    }
    /**
     * Reverses zoomInImage. Each single-value ObjectAnimator animates from the view's current
     * value to the given one, so a zoom-out that cancels a running zoom-in starts from wherever
     * that zoom-in stopped. Clearing zoomedImage and calling setAction restores the upload role at
     * once, while the thumbnail reappears only when the animation ends or is cancelled.
     */
    fun zoomOutImage(bounds: Rect, scale: Float, thumbView: View) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator!!.cancel();
        }

        // Animate the four positioning/sizing properties in parallel, back to their
        // original values.
        val set = AnimatorSet();
        val expandedImageView = findViewById<ImageView>(R.id.zoomedImageView)
        set.play(ObjectAnimator
            .ofFloat(expandedImageView, View.X, bounds.left.toFloat()))
            .with(ObjectAnimator
                .ofFloat(expandedImageView,
                    View.Y, bounds.top.toFloat()))
            .with(ObjectAnimator
                .ofFloat(expandedImageView,
                    View.SCALE_X, scale))
            .with(ObjectAnimator
                .ofFloat(expandedImageView,
                    View.SCALE_Y, scale));
        set.duration = shortAnimationDuration.toLong();
        set.interpolator = DecelerateInterpolator();
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                thumbView.alpha = 1f
                expandedImageView.visibility = View.GONE
                mCurrentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                thumbView.alpha = 1f
                expandedImageView.visibility = View.GONE
                mCurrentAnimator = null
            }
        });
        set.start();
        mCurrentAnimator = set;
        this.zoomedImage = null

        this.setAction()
    }

    /**
     * Chooses the FAB's role from zoomedImage. Each call replaces the previous click listener and
     * icon, so it must run after every change to zoomedImage.
     */
    fun setAction() {
        if (null != this.zoomedImage) {
            findViewById<FloatingActionButton>(R.id.fabSubmit).let {
                it.setOnClickListener {
                    if (null != zoomedImage) {
                        // Removes the zoomed Uri before the redraw. The performClick below then
                        // runs the zoomed view's listener, which zooms out, clears zoomedImage and
                        // restores the upload role.
                        imageUris.remove(zoomedImage)
                        showPhotosReadyForUpload(imageUris)
                    }

                    findViewById<ImageView>(R.id.zoomedImageView).performClick()
                }
                it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_white_24dp))
            }
        } else {
            findViewById<FloatingActionButton>(R.id.fabSubmit).let {
                it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_upload_white_24dp))
                it.setOnClickListener {
                    Log.e("UPLOAD", "START")
                    // Only the first image is sent for an avatar, and a failed conversion uploads
                    // nothing. The FAB is disabled while imageUris is empty, so index 0 exists
                    // whenever the button can be tapped. Any other value of from makes the button
                    // do nothing.
                    if (from == "avatar") {
                        UriToFileConverter.convertUriToFile(this, imageUris[0])?.let { file ->
                            imageRepository.uploadAvatar(file, this)
                        }
                    } else if (from == "recipe"){
                        // A missing recipe extra means no upload; files that failed to convert are
                        // left out of the list.
                        this.recipe?.let {
                            val files = this.convertUrisToFiles()
                            imageRepository.uploadRecipePhotos(files, it, this)
                        }
                    } else if (from == "recipeScan") {
                        imageRepository.uploadRecipeScan(this.convertUrisToFiles(), this)
                    }
                }
            }
        }
    }

    /**
     * Copies each picked Uri in order and skips failed copies, so the result can be shorter than
     * imageUris.
     */
    fun convertUrisToFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        for (uri in this.imageUris) {
            val file = UriToFileConverter.convertUriToFile(this, uri)
            if (file != null) {
                files.add(file)
            }
        }
        return files
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Photo Upload")

        val filter = IntentFilter().apply {
            addAction("IMAGE_UPLOAD_PROGRESS")
            addAction("IMAGE_UPLOAD_STARTED")
            addAction("IMAGE_UPLOAD_FINISHED")
            addAction("IMAGE_UPLOAD_FAILED")
        }
        // Registered on the application context and removed in onPause, so broadcasts update this
        // screen only while it is resumed. The pair must stay balanced, because unregisterReceiver
        // throws for a receiver that is not registered.
        ContextCompat.registerReceiver(MiteFenApplication.INSTANCE, progressReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onPause() {
        MiteFenApplication.INSTANCE.unregisterReceiver(progressReceiver)
        super.onPause()
    }

    /**
     * Drives the progress panel from broadcast actions. The percentage is not taken from the
     * intent but read from MiteFenApplication.INSTANCE.percentProgress, which STARTED resets to 0.
     * The STARTED check sits outside the if-else chain, but the actions are distinct, so at most
     * one branch runs per broadcast. The ?. calls skip views that this layout lacks.
     */
    val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            run {
                // Broadcasts without an action are ignored.
                if (intent.action == null) return

                // New broadcast: Image upload progress.
                if (intent.action == "IMAGE_UPLOAD_PROGRESS") {
                    // Incrementally updating the image upload progress bar.
                    findViewById<RelativeLayout>(R.id.relProgress)?.visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressBar)?.progress = MiteFenApplication.INSTANCE.percentProgress
                } else if (intent.action == "IMAGE_UPLOAD_FINISHED") {
                    // Showing the image upload as finished.
                    findViewById<ProgressBar>(R.id.progressBar)?.let {
                        it.progress = 100
                        // Switches to the finished drawable at 100 percent; STARTED switches back
                        // to the loading drawable for the next upload.
                        it.progressDrawable = resources.getDrawable(R.drawable.progress_background_finished)
                    }
                    findViewById<TextView>(R.id.tvProgress)?.text = "Image Upload Finished"
                    findViewById<ProgressBar>(R.id.loadingProgressBar)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.imgDone)?.visibility = View.VISIBLE
                } else if (intent.action == "IMAGE_UPLOAD_FAILED") {
                    Utils.showSnackbar(this@PhotoUploadActivity, "MiteFen failed to upload the image. Please try again.", Snackbar.LENGTH_SHORT)
                }

                // Starting the new upload progress bar
                if (intent.action == "IMAGE_UPLOAD_STARTED") {
                    MiteFenApplication.INSTANCE.percentProgress = 0
                    findViewById<ProgressBar>(R.id.progressBar)?.let {
                        it.progressDrawable =  resources.getDrawable(R.drawable.progress_background_loading)
                        it.progress = 0
                        it.max = 100
                    }
                    // hasManyImages only changes the wording, and a missing extra counts as false.
                    if (intent.getBooleanExtra("hasManyImages", false)) {
                        findViewById<TextView>(R.id.tvProgress)?.text = "Uploading images to MiteFen"
                    } else {
                        findViewById<TextView>(R.id.tvProgress)?.text = "Uploading image to MiteFen"
                    }

                    findViewById<ProgressBar>(R.id.loadingProgressBar)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgDone)?.visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relProgress)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Left empty; the progress panel is shown when the IMAGE_UPLOAD_STARTED broadcast arrives.
     */
    override fun onUploadStart() {
    }

    /**
     * Copies a content Uri into the app-specific external Documents directory and returns that
     * File. It returns null when the display name is unknown or an IOException occurs during the
     * copy. A later copy with the same display name overwrites the earlier file at that path.
     */
    object UriToFileConverter {
        fun convertUriToFile(context: Context, uri: Uri): File? {
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            var outputStream: FileOutputStream? = null
            var file: File? = null

            try {
                // Without a display name the let block is skipped and file stays null, so nothing
                // is written.
                val fileName = getFileName(context, uri)
                fileName?.let {
                    // Only the last path segment is used so the copy stays inside the target directory
                    val newFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), File(it).name)
                    file = newFile
                    val stream = FileOutputStream(newFile)
                    outputStream = stream
                    val buffer = ByteArray(4 * 1024) // or other buffer size
                    var read: Int
                    // read returns -1 at the end of the stream. Each pass writes only the bytes
                    // just read, so a short final chunk is copied exactly.
                    while (inputStream!!.read(buffer).also { bytesRead -> read = bytesRead } != -1) {
                        stream.write(buffer, 0, read)
                    }
                    stream.flush()
                }
            } catch (e: IOException) {
                Log.e("UriToFileConverter", "Error converting Uri to File: ${e.message}")
                // A partly written file is not returned.
                file = null
            } finally {
                // Closing happens in finally, so it runs after both success and failure.
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return file
        }

        /**
         * Returns the DISPLAY_NAME column of the first row. It returns null when the query gives
         * no cursor, the column is absent or there are no rows, and use closes the cursor even on
         * the early return.
         */
        fun getFileName(context: Context, uri: Uri): String? {
            val returnCursor = context.getContentResolver().query(uri, null, null, null, null)
            returnCursor?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1 && cursor.moveToFirst()) {
                    return cursor.getString(nameIndex)
                }
            }
            return null
        }
    }

    /**
     * getDimension returns each value already converted to pixels for the application's current
     * display metrics, as a Float that may be fractional.
     */
    companion object {
        /**
         * Resolved when the companion is first touched, so MiteFenApplication.INSTANCE must
         * already be set.
         */
        @JvmField
        val OFFSET_X: Float = MiteFenApplication.INSTANCE.resources.getDimension(R.dimen.recipescan_image_offset_x)
        @JvmField
        val OFFSET_Y: Float = MiteFenApplication.INSTANCE.resources.getDimension(R.dimen.recipescan_image_offset_y)
    }
}
