/*
 * Shows the photo upload dialog, asks for the right image-read permission and reports the answer
 * to the presenter, then mirrors background upload progress in the dialog. showPermissionsCheck
 * checks the current grant, may show a rationale dialog, and then requests the permission.
 * onRequestPermissionsResult passes the user's answer on to the presenter. progressReceiver is
 * registered on the application context in onResume and removed in onPause, so upload broadcasts
 * only update the view while the fragment is resumed. The upload percentage is shared state on
 * MiteFenApplication.INSTANCE, which the receiver reads on each progress event and resets to 0
 * when an upload starts.
 */
package com.mitefen.android.image

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.util.list.safeGet
import com.mitefen.android.util.ui.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

class PhotoUploadFragment : BasePhotoUploadFragment() {

    companion object {}

    override fun showPhotoUploadConfirmation(message: String, isSignedIn: Boolean) {}

    override fun showPermissionsCheck() {
        // Below API 23, permissions are granted at install time, so the grant is reported at once
        // with no runtime request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            presenter.onPermissionGranted()
            return
        }

        // From API 33, READ_MEDIA_IMAGES is the permission for reading images, and
        // READ_EXTERNAL_STORAGE no longer grants it.
        val requiredPermission = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                Manifest.permission.READ_MEDIA_IMAGES
            else -> Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // A detached fragment has a null activity, which counts as not granted and falls through
        // to the request path.
        val permissionGranted = activity?.let {
            ContextCompat.checkSelfPermission(
                it, requiredPermission,
            ) == PackageManager.PERMISSION_GRANTED
        } ?: false
        if (permissionGranted) {
            presenter.onPermissionGranted()
            return
        }

        // This is true after an earlier denial. OK in the explaining dialog then requests the
        // permission, and Cancel reports a denial without asking.
        if (shouldShowRequestPermissionRationale(requiredPermission)) {
            // The wrapper applies the dialog theme overlay on top of the fragment's context.
            val themeOverlayWrapper = ContextThemeWrapper(context, R.style.MaterialAlertDialogTheme)
            MaterialAlertDialogBuilder(themeOverlayWrapper)
                .setTitle(R.string.permission_required_title)
                .setMessage(R.string.avatar_pic_storage_permission_required)
                .setPositiveButton(R.string.button_ok) { _: DialogInterface, _: Int ->
                    requestPermissions(
                        arrayOf(requiredPermission), 1
                    )
                }
                .setNegativeButton(R.string.button_cancel) { _: DialogInterface, _: Int ->
                    presenter.onPermissionNotGranted()
                }
                .show()
        } else {
            // Request code 1 is not checked in onRequestPermissionsResult, so any result that
            // reaches it is treated as the answer to this request.
            requestPermissions(
                arrayOf(requiredPermission), 1
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(
            R.layout.fragment_photo_upload_dialog, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Make space for the status bar.
        val navBar = requireView().findViewById<Toolbar>(R.id.dialogToolbar)
        // Only the top padding changes, set to the status bar height, so the toolbar content sits
        // below the bar while its other paddings stay as they are.
        navBar?.setPadding(
            navBar.paddingLeft,
            Utils.getStatusBarHeight(navBar.context),
            navBar.paddingRight,
            navBar.paddingBottom
        )

        navBar?.setNavigationOnClickListener { _ ->
            dismiss()
        }

        // This is the default cancel action. zoomInImage and zoomOutImage swap this listener while
        // an image is zoomed.
        requireView().findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, because exactly one permission is requested.
        when (grantResults.safeGet(0)) {
            PackageManager.PERMISSION_GRANTED -> {
                presenter.onPermissionGranted()
                // On API 34 and above, a grant also opens the photo chooser right away.
                if (Build.VERSION.SDK_INT >= 34) {
                    presenter.onChoosePhotoSelected()
                }
            }
            else -> presenter.onPermissionNotGranted()
        }
    }

    override fun zoomInImage(thumbView: View, imageFile: File) {
        super.zoomInImage(thumbView, imageFile)
        // While zoomed, cancel is routed to the zoomed image's click handler instead of closing
        // the dialog.
        requireView().findViewById<Button>(R.id.cancelButton)?.setOnClickListener { _ ->
            val zoomedImageView = requireView().findViewById<ImageView>(R.id.zoomedImageView)
            zoomedImageView.performClick()
        }
    }

    override fun zoomOutImage(startBounds: Rect, finalScaleFactor: Float, thumbView: View) {
        super.zoomOutImage(startBounds, finalScaleFactor, thumbView)
        // Restores the default cancel behaviour once the image is zoomed out.
        requireView().findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // These action strings must match the ones the upload sender broadcasts, or the receiver
        // never fires.
        val theFilter = IntentFilter()
        theFilter.addAction("IMAGE_UPLOAD_PROGRESS")
        theFilter.addAction("IMAGE_UPLOAD_STARTED")
        theFilter.addAction("IMAGE_UPLOAD_FINISHED")
        theFilter.addAction("IMAGE_UPLOAD_FAILED")

        // Registering in onResume and unregistering in onPause keeps exactly one registration
        // while the fragment is visible. RECEIVER_EXPORTED also accepts broadcasts from outside
        // the app.
        ContextCompat.registerReceiver(
            MiteFenApplication.INSTANCE,
            progressReceiver,
            theFilter,
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onPause() {
        super.onPause()
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        MiteFenApplication.INSTANCE.unregisterReceiver(progressReceiver)
    }

    /**
     * The receiver is exposed as a plain field to Java callers.
     */
    @JvmField
    val progressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // It is only registered between onResume and onPause, when the view exists, so requireView
        // has a view to return.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null) {
                return
            }
            // The percentage comes from the shared application field rather than from the intent.
            // The progress container is revealed in case no STARTED event was received.
            if (intent.action == "IMAGE_UPLOAD_PROGRESS") {
                val rel = requireView().findViewById<RelativeLayout>(R.id.relProgress)
                if (rel != null) {
                    val progress = requireView().findViewById<RelativeLayout>(R.id.relProgress)
                    if (progress != null) {
                        progress.visibility = View.VISIBLE
                    }
                }
                val myProgress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (myProgress != null) {
                    myProgress.progress = MiteFenApplication.INSTANCE.percentProgress
                }
            } else if (intent.action == "IMAGE_UPLOAD_FINISHED") {
                // The finished state fills the bar to 100, switches to the finished drawable,
                // replaces the spinner with the check mark and updates the text.
                val myProgress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (myProgress != null) {
                    myProgress.progress = 100
                }
                val bar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (bar != null) {
                    bar.progressDrawable =
                        resources.getDrawable(R.drawable.progress_background_finished)
                }
                val progressText = requireView().findViewById<TextView>(R.id.tvProgress)
                if (progressText != null) {
                    progressText.text = "Image Upload Finished"
                }
                val progress = requireView().findViewById<ProgressBar>(R.id.loadingProgressBar)
                if (progress != null) {
                    progress.visibility = View.GONE
                }
                val checkMark = requireView().findViewById<ImageView>(R.id.imgDone)
                if (checkMark != null) {
                    checkMark.visibility = View.VISIBLE
                }
            } else if (intent.action == "IMAGE_UPLOAD_FAILED") {
                // Nothing is shown for a failed upload.
            } else if (intent.action == "IMAGE_UPLOAD_STARTED") {
                // Resetting the shared value means a PROGRESS event that arrives before any new
                // update shows 0 rather than the last upload's value.
                MiteFenApplication.INSTANCE.percentProgress = 0
                val bar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (bar != null) {
                    bar.progressDrawable =
                        resources.getDrawable(R.drawable.progress_background_loading)
                }
                val myProgress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (myProgress != null) {
                    myProgress.progress = 0
                }
                val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    // With max 100, percentProgress maps straight onto the bar: a value of 40
                    // fills 40 percent.
                    progressBar.max = 100
                }
                // A missing extra defaults to false, which gives the single-image text.
                if (intent.getBooleanExtra("hasManyImages", false)) {
                    val progressText = requireView().findViewById<TextView>(R.id.tvProgress)
                    if (progressText != null) {
                        progressText.text = "Uploading images to MiteFen"
                    }
                } else {
                    val progressText = requireView().findViewById<TextView>(R.id.tvProgress)
                    if (progressText != null) {
                        progressText.text = "Uploading image to MiteFen"
                    }
                }
                // These steps undo the finished state, bringing back the spinner and hiding the
                // check mark, so a dialog that is reused for a second upload starts clean.
                val progress = requireView().findViewById<ProgressBar>(R.id.loadingProgressBar)
                if (progress != null) {
                    progress.visibility = View.VISIBLE
                }
                val checkMark = requireView().findViewById<ImageView>(R.id.imgDone)
                if (checkMark != null) {
                    checkMark.visibility = View.GONE
                }
                // The progress container is shown last, after its contents have been reset.
                val rel = requireView().findViewById<RelativeLayout>(R.id.relProgress)
                if (rel != null) {
                    rel.visibility = View.VISIBLE
                }
            }
        }
    }
}
