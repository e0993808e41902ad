/*
 * Compresses a list of image files to JPEG and sends them in one multipart POST to an endpoint
 * chosen by upload type (recipe photo, user avatar or recipe scan), showing progress in a
 * notification. The companion's start functions build the intent. handleIntent checks the action
 * and picks the endpoint, title, completion text and JPEG quality. It then writes a compressed
 * copy next to each source file, adds headers and query parameters, and posts. UploadCallback
 * drives the notification from there: onProgress moves the bar and swaps the thumbnail at each
 * image's share of 100. onSuccess and onFailure leave the foreground state, send a local broadcast
 * with the image list and post a final notification.
 */
package com.mitefen.android.image

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.LocalBroadcastManager
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.myrecipes.model.database.MyRecipesIntentService
import com.mitefen.android.network.volley.ConnectivityChecker
import com.mitefen.android.network.volley.VolleyUtils
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity
import com.mitefen.android.social.personalization.PersonalizationManager
import com.mitefen.android.util.BaseIntentService
import com.mitefen.android.util.list.ListUtils
import com.mitefen.android.util.ui.PluralFormatter
import com.bumptech.glide.Glide
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Each upload is described entirely by intent extras. The only instance state is the thumbnail
 * size and analyticsScreen, which handleIntent sets per upload type and the failure paths read for
 * analytics.
 */
class ImageUploadIntentService : BaseIntentService("ImageUploadIntentService") {
    /**
     * Edge length in pixels for notification thumbnails, converted from 96 dp with the application
     * instance so it is ready when the service is constructed.
     */
    private val recipeThumbnailSize = PluralFormatter.dpToPx(MiteFenApplication.instance, 96.0f)
    /**
     * Assigned in every when branch that continues, so it is non-null by the time any analytics
     * call in this class runs.
     */
    private var analyticsScreen: String? = null

    /**
     * Steps run in order: action check, extras, per-type settings, then compression of every file,
     * stopping at the first failure with an error notification. Only after that is a single POST
     * sent, and its outcome is handled asynchronously by UploadCallback.
     */
    override fun handleIntent(intent: Intent) {
        val intentAction = intent.action
        if (intentAction != uploadAction) {
            return
        }

        // The list put in by the start functions is read back as a serializable; an empty list
        // ends the intent without any notification.
        val imagesToUpload = intent.getSerializableExtra(imagesExtraKey) as ArrayList<File>

        if (ListUtils.isEmpty(imagesToUpload)) {
            return
        }

        // A missing upload type falls back to a recipe photo, which then also needs the recipe
        // extra.
        val uploadType = intent.getStringExtra(uploadTypeExtraKey) ?: "RecipePhoto"
        val recipe = intent.getParcelableExtra<RecipeSnapshot>(recipeExtraKey)
        var title = ""
        var endpoint = ""
        var completionText = ""
        // Full quality, unless the scan branch lowers it to 90.
        var compressionQuality = 100
        when (uploadType) {
            "RecipePhoto" -> {
                // The endpoint needs the recipe id, so a recipe photo without a recipe ends
                // silently.
                if (recipe == null)
                    return

                title = recipe.title
                // Locale.US keeps the id in ASCII digits, e.g. id 42 gives "recipe/42/image".
                endpoint = String.format(Locale.US, "recipe/%d/image", recipe.id)
                completionText = getString(R.string.recipe_photo_notification_upload_images_finished_big_text, recipe.title)
                analyticsScreen = "RecipeDetails"
            }
            "UserAvatar" -> {
                title = getString(R.string.mitefen_profile)
                endpoint = "user/image"
                completionText = getString(R.string.user_avatar_upload_complete)
                analyticsScreen = "Profile"
            }
            "RecipeScan" -> {
                title = getString(R.string.recipescan_notification_upload_images_title)
                endpoint = "recipe/scan"
                completionText = getString(R.string.recipescan_notification_upload_images_finished_big_text)
                analyticsScreen = "RecipeScan"
                compressionQuality = 90
            }
            else -> return
        }
        // Built once with the first image as its large icon, then handed to UploadCallback, which
        // keeps changing this same builder through progress, success and failure.
        val notificationBuilder = buildNotification(imagesToUpload[0], title)
        // All compressed files are added to this one params object, so they travel in a single
        // request, each part keyed by its file name.
        val requestParams = RequestParams()
        for ((index, file) in imagesToUpload.withIndex()) {
            // The name uses the list size followed by the 1-based image position, e.g. three
            // images give "recipeapp_image_compressed_31.jpeg" to "recipeapp_image_compressed_33.jpeg".
            // It is written into the source file's directory.
            val requestedFileName = ImageUploadIntentService.compressedFilePrefix + imagesToUpload.size + (index + 1) + ImageUploadIntentService.jpegSuffix
            try {
                // The output stream opens before decoding; the inner finally closes it whether
                // compression succeeds or throws.
                val out = FileOutputStream(File(file.parent, requestedFileName))
                try {
                    // decodeFile returns null instead of throwing for an unreadable image, so null
                    // becomes an IOException and reaches the compression-error branch.
                    val bitmapToCompress = BitmapFactory.decodeFile(file.absolutePath)
                            ?: throw IOException("Image could not be decoded")
                    bitmapToCompress.compress(Bitmap.CompressFormat.JPEG, compressionQuality, out)
                    val fileToUpload = File(file.parent, requestedFileName)
                    // Part name equals the file name, e.g. "recipeapp_image_compressed_31.jpeg"
                    // for the first of three images.
                    requestParams.put(fileToUpload.name, fileToUpload)
                } finally {
                    out.close()
                }
            } catch (ex: FileNotFoundException) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be tracked as a not-found error. Both branches show the same texts and
                // abandon the whole upload, so no request is sent.
                Analytics.trackEvent(analyticsScreen, uploadFailedAction, "ImageFileNotFoundError")

                // Posted under uploadNotificationId with progress cleared and ongoing off, so the
                // user can dismiss it.
                NotificationManagerCompat.from(this).notify(ImageUploadIntentService.uploadNotificationId,
                        buildNotification(file, title)
                                .setProgress(0, 0, false)
                                .setContentText(getString(R.string.image_upload_encountered_error))
                                .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                                .setOngoing(false)
                                .setStyle(NotificationCompat.BigTextStyle()
                                        .bigText(getString(R.string.notification_upload_images_not_found_text)))
                                .build()
                )
                return

            } catch (ex: IOException) {
                // Any other IO failure, including an image that cannot be decoded, is tracked as a
                // compression error.
                Analytics.trackEvent(analyticsScreen, uploadFailedAction, "ImageCompressionError")

                NotificationManagerCompat.from(this).notify(ImageUploadIntentService.uploadNotificationId,
                        buildNotification(file, title)
                                .setProgress(0, 0, false)
                                .setContentText(getString(R.string.image_upload_encountered_error))
                                .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                                .setOngoing(false)
                                .setStyle(NotificationCompat.BigTextStyle()
                                        .bigText(getString(R.string.notification_upload_images_not_found_text)))
                                .build()
                )
                return
            }

        }

        // Shared application client. The timeout of 300000 ms is five minutes, and the headers
        // below are added to this client itself, not to one request.
        val client = MiteFenApplication.requestQueue
        client.setTimeout(ImageUploadIntentService.timeoutMillis)


        // Base headers merged with the authentication header; putAll lets an authentication entry
        // replace a base entry of the same name.
        val headers = VolleyUtils.getMiteFenHeaders()
        headers.putAll(VolleyUtils.getAuthenticationHeader())
        for (headerName in headers.keys) {
            client.addHeader(headerName, headers[headerName])
        }

        client.setTimeout(ImageUploadIntentService.timeoutMillis)

        // Query parameters for buildUrl: devicetype=android and test=false.
        val params = HashMap<String, String>()
        params.put(ImageUploadIntentService.deviceTypeKey, ImageUploadIntentService.deviceTypeValue)
        params.put(ImageUploadIntentService.testKey, false.toString())

        // The lambda runs only at the end of onSuccess. Recipe photos refresh that recipe, which
        // is non-null here because its branch returned otherwise; scans and avatars refresh
        // personalization.
        client.post(this, ConnectivityChecker.buildUrl(endpoint, params), requestParams, UploadCallback(imagesToUpload, notificationBuilder, completionText, uploadType, {
            if (uploadType == "RecipePhoto") {
                MyRecipesIntentService.startRefreshRecipe(recipe)
            } else if (uploadType == "RecipeScan" || uploadType == "UserAvatar") {
                PersonalizationManager.instance.refresh()
            }
        }))
    }
    /**
     * Glide's get() blocks the calling thread until the thumbnail is loaded. Any load error is
     * swallowed, and the notification is then shown without a large icon.
     */
    private fun buildNotification(image: File, title: String): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_add_a_photo_white_24dp)
                .setContentTitle(title)

        try {
            val thumbnail = Glide.with(this)
                    .load(image)
                    .asBitmap()
                    .into(recipeThumbnailSize, recipeThumbnailSize)
                    .get()

            notificationBuilder.setLargeIcon(thumbnail)
        } catch (e: Exception) {
        }

        return notificationBuilder
    }

    /**
     * Receivers registered with LocalBroadcastManager for uploadAction get success true, the image
     * list and the upload type.
     */
    private fun broadcastSuccess(images: ArrayList<File>, uploadType: String) {
        val intent = Intent(ImageUploadIntentService.uploadAction)
        intent.putExtra(ImageUploadIntentService.successExtraKey, true)
        intent.putExtra(ImageUploadIntentService.imagesExtraKey, images)
        intent.putExtra(ImageUploadIntentService.uploadTypeExtraKey, uploadType)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The failure broadcast carries the HTTP status code as the error extra and no upload type.
     */
    private fun broadcastFailure(images: ArrayList<File>, error: Int) {
        val intent = Intent(ImageUploadIntentService.uploadAction)
        intent.putExtra(ImageUploadIntentService.imagesExtraKey, images)
        intent.putExtra(ImageUploadIntentService.successExtraKey, false)
        intent.putExtra(ImageUploadIntentService.errorExtraKey, error)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Response handler for the single POST. It owns the shared notification builder and the
     * per-image progress state.
     */
    inner class UploadCallback(private val imagesToUpload: ArrayList<File>, private val notificationBuilder: NotificationCompat.Builder, private val completionText: String, private val uploadType: String, private val onSuccess: () -> Unit) : TextHttpResponseHandler() {
        /**
         * Index of the image whose thumbnail is shown; it starts at 0 to match the first image
         * used by buildNotification.
         */
        private var imageIdx = 0
        /**
         * This is an equal share of 100 per image, e.g. three images give a first threshold of 33.
         */
        private var progressThreshold: Int = (100.0f / imagesToUpload.size).toInt()

        /**
         * stopForeground(false) keeps the last progress notification. The completion notification
         * is posted under uploadNotificationId, then onSuccess is called last.
         */
        public override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: String) {
            this@ImageUploadIntentService.stopForeground(false)
            broadcastSuccess(imagesToUpload, uploadType)

            NotificationManagerCompat.from(this@ImageUploadIntentService).notify(ImageUploadIntentService.uploadNotificationId,
                    notificationBuilder
                            .setContentText(getString(R.string.notification_upload_images_finished_content_text))
                            .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                            .setProgress(0, 0, false)
                            .setOngoing(false)
                            .setStyle(NotificationCompat.BigTextStyle()
                                    .bigText(completionText))
                            .build()
            )
            onSuccess()
        }

        /**
         * Tracks an analytics event with no label and passes the status code to the failure
         * broadcast.
         */
        public override fun onFailure(statusCode: Int, headers: Array<Header>?, errorText: String, t: Throwable) {
            this@ImageUploadIntentService.stopForeground(false)
            broadcastFailure(imagesToUpload, statusCode)
            Analytics.trackEvent(analyticsScreen, ImageUploadIntentService.uploadFailedAction)

            notificationBuilder
                    .setProgress(0, 0, false)
                    .setContentText(getString(R.string.image_upload_encountered_error))
                    .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                    .setOngoing(false)

            // A 402 response attaches a content intent that opens the purchase screen, built with
            // request code 0 and no flags.
            if (statusCode == ImageUploadIntentService.paymentRequiredStatus) {
                val purchaseIntent = Intent(this@ImageUploadIntentService, RecipeScanPurchaseActivity::class.java)
                val contentIntent = PendingIntent.getActivity(this@ImageUploadIntentService, 0, purchaseIntent, 0)
                notificationBuilder.setStyle(NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.recipescan_notification_upload_images_insufficient_credits_text)))
                        .setContentIntent(contentIntent)
            } else {
                // A 408 response gets the timeout text; every other status, including 415, gets
                // the server-error text.
                val message = if (statusCode == requestTimeoutStatus) {
                    getString(R.string.notification_upload_images_timeout_text)
                } else {
                    if (statusCode == unsupportedMediaStatus) {
                        com.a.a.a_2.a(t)
                    }

                    getString(R.string.notification_upload_images_server_error_text)
                }
                notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            }

            NotificationManagerCompat.from(this@ImageUploadIntentService)
                    .notify(ImageUploadIntentService.uploadNotificationId, notificationBuilder.build())
        }

        public override fun onProgress(uploadedBytes: Long, totalBytes: Long) {
            // Truncated percentage, e.g. 512 of 2048 bytes gives 25.
            val progress = (uploadedBytes * 1.0f / totalBytes * 100.0f).toInt()

            notificationBuilder
                    .setContentText(getString(R.string.notification_upload_images_text))
                    .setContentInfo(getString(R.string.notification_image_upload_progress_content_info, progress))
                    .setProgress(totalBytes.toInt(), uploadedBytes.toInt(), false)
                    .setOngoing(true)

            // Show the next image as the large icon once progress passes the threshold
            if (progress > progressThreshold) {
                // With three images the threshold starts at 33. At progress 34 the image at index
                // 1 is loaded, imageIdx becomes 1 and the threshold 66. At 67 index 2 is loaded
                // and the threshold becomes 100, which progress never exceeds. Only one step
                // happens per call, and an out-of-range index throws and is swallowed.
                try {
                    val thumbnail = Glide.with(this@ImageUploadIntentService)
                            .load(imagesToUpload[imageIdx + 1])
                            .asBitmap()
                            .into(recipeThumbnailSize, recipeThumbnailSize)
                            .get()

                    notificationBuilder.setLargeIcon(thumbnail)
                } catch (ignored: Exception) {
                }

                imageIdx++
                progressThreshold = (100.0f * (imageIdx + 1) / imagesToUpload.size).toInt()
            }

            // A first callback at 0 percent moves the service to the foreground. Later updates
            // re-notify under the same foreground id.
            if (imageIdx == 0 && progress == 0) {
                this@ImageUploadIntentService.startForeground(ImageUploadIntentService.foregroundNotificationId, notificationBuilder.build())
            } else {
                NotificationManagerCompat.from(this@ImageUploadIntentService)
                        .notify(ImageUploadIntentService.foregroundNotificationId, notificationBuilder.build())
            }
        }
    }

    companion object {
        /**
         * The action string is shared by the service intent and the result broadcasts.
         */
        val uploadAction = "UploadAction"
        val imagesExtraKey = "ImagesToUpload"
        val uploadTypeExtraKey = "UploadType"
        val successExtraKey = "UploadSuccess"
        val errorExtraKey = "UploadError"
        val recipeExtraKey = "Recipe"
        val uploadFailedAction = "UploadFailed"

        private val testKey = "test"
        /**
         * HTTP status codes that onFailure treats differently: payment required, request timeout
         * and unsupported media.
         */
        val paymentRequiredStatus = 402
        val requestTimeoutStatus = 408
        val unsupportedMediaStatus = 415

        /**
         * The final and error notifications use this id; progress uses foregroundNotificationId.
         */
        private val uploadNotificationId = 7000
        private val foregroundNotificationId = 6789
        private val compressedFilePrefix = "recipeapp_image_compressed_"
        private val jpegSuffix = ".jpeg"
        val deviceTypeKey = "devicetype"
        val deviceTypeValue = "android"
        /**
         * Five minutes, applied to the shared client before each upload.
         */
        private val timeoutMillis = 300000

        /**
         * Scan upload: the intent is built with the application instance but started through the
         * given context; no recipe extra is needed.
         */
        fun startScanUpload(context: Context, images: ArrayList<File>) {
            val scanIntent = Intent(MiteFenApplication.instance, ImageUploadIntentService::class.java)
            scanIntent.action = ImageUploadIntentService.uploadAction
            scanIntent.putExtra(ImageUploadIntentService.imagesExtraKey, images)
            scanIntent.putExtra(ImageUploadIntentService.uploadTypeExtraKey, "RecipeScan")
            context.startService(scanIntent)
        }

        /**
         * Recipe photo upload: the intent is built with the given context but started through the
         * application instance. The recipe extra is required, or handleIntent returns silently.
         */
        fun startRecipeUpload(context: Context, images: ArrayList<File>, recipeToUpdate: RecipeSnapshot) {
            val intent = Intent(context, ImageUploadIntentService::class.java)
            intent.action = ImageUploadIntentService.uploadAction
            intent.putExtra(ImageUploadIntentService.imagesExtraKey, images)
            intent.putExtra(ImageUploadIntentService.recipeExtraKey, recipeToUpdate)
            intent.putExtra(ImageUploadIntentService.uploadTypeExtraKey, "RecipePhoto")
            MiteFenApplication.instance.startService(intent)
        }

        /**
         * Wraps the single avatar file in a one-element list so handleIntent reads the same extra
         * for every type.
         */
        fun startAvatarUpload(context: Context, avatar: File) {
            val avatarIntent = Intent(MiteFenApplication.instance, ImageUploadIntentService::class.java)
            avatarIntent.action = ImageUploadIntentService.uploadAction
            avatarIntent.putExtra(ImageUploadIntentService.imagesExtraKey, arrayListOf(avatar))
            avatarIntent.putExtra(ImageUploadIntentService.uploadTypeExtraKey, "UserAvatar")
            context.startService(avatarIntent)
        }
    }
}
