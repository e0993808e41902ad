/*
 * Runs queued image uploads on a JobIntentService worker thread. Each job reads a list of image
 * files and an upload type from its intent, re-encodes every file as a JPEG beside the original,
 * and posts all of them in one multipart request through the application's synchronous HTTP
 * client. The upload type selects the endpoint path, the JPEG quality, the analytics category and
 * the notification texts. The inner response handler drives a progress notification, reports the
 * result by broadcast and by a final notification, and on success runs a refresh callback. Work
 * enters only through the companion's starter methods, which set the action and extras that
 * onHandleWork checks.
 */
package com.mitefen.android.image

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Looper

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat

import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.MiteFenApplication.Companion.INSTANCE
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity
import com.mitefen.android.util.list.isNullOrEmpty
import com.mitefen.android.util.ui.Utils
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

@SuppressLint("Registered")
class ImageUploadJobIntentService : JobIntentService() {

    /**
     * Side length in pixels for notification thumbnails, from 96dp on the current screen density,
     * used as both width and height for Glide.
     */
    val bitmapMeasurements = Utils.convertDpToPixel(INSTANCE, 96F)

    /**
     * Set per upload type in onHandleWork before any event is tracked, then read by the response
     * handler; it stays null until the first job picks a type.
     */
    var analyticsCategory: String? = null

    /**
     * Success and failure share the ACTION_UPLOAD action, so receivers tell them apart by
     * EXTRA_UPLOAD_SUCCESS; only success carries the upload type.
     */
    fun sendSuccessBroadcast(images: ArrayList<File>, uploadType: String) {
        val successBroadcastIntent = Intent(ACTION_UPLOAD)
        successBroadcastIntent.putExtra(EXTRA_UPLOAD_SUCCESS, true)
        successBroadcastIntent.putExtra(EXTRA_IMAGES_TO_UPLOAD, images)
        successBroadcastIntent.putExtra(EXTRA_UPLOAD_TYPE, uploadType)
        INSTANCE.sendBroadcast(successBroadcastIntent)
    }

    /**
     * The failure broadcast carries the HTTP status code given to onFailure, so receivers can
     * react per code.
     */
    fun sendFailureBroadcast(images: ArrayList<File>, statusCode: Int) {
        val failureBroadcastIntent = Intent(ACTION_UPLOAD)
        failureBroadcastIntent.putExtra(EXTRA_IMAGES_TO_UPLOAD, images)
        failureBroadcastIntent.putExtra(EXTRA_UPLOAD_SUCCESS, false)
        failureBroadcastIntent.putExtra(EXTRA_UPLOAD_ERROR, statusCode)
        INSTANCE.sendBroadcast(failureBroadcastIntent)
    }

    /**
     * Builds the notification that each upload state starts from, with the first image as its
     * large icon when it can be loaded.
     */
    fun getBaseNotificationBuilder(sampleImageFile: File, title: String): NotificationCompat.Builder {
        val channelId = createNotificationChannel("ImageUploadIntentService_channel", "Image Uploading")
        val baseNotificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_add_a_photo_white_24dp)
            .setContentTitle(title)
        try {
            // get() on the Glide future blocks until the thumbnail is decoded, which is acceptable
            // because onHandleWork runs on a background thread; any failure only leaves the large
            // icon unset.
            val glideFutureTarget = Glide.with(this)
                .load(sampleImageFile)
                .asBitmap()
                .into(bitmapMeasurements, bitmapMeasurements)
            baseNotificationBuilder.setLargeIcon(glideFutureTarget.get())
        } catch (e: Exception) {
            // probably we don't have the largeIcon to set
        }

        return baseNotificationBuilder
    }

    /**
     * Registers a low-importance channel whose lock-screen content is private, and returns its id
     * only when the channel was created. Below Android O, or when the system service is not a
     * NotificationManager, it returns the empty string, and the builder gets that as its channel
     * id.
     */
    fun createNotificationChannel(channelId : String, channelName : String): String{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val notifyChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notifyChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            if (getSystemService(Context.NOTIFICATION_SERVICE) != null && getSystemService(Context.NOTIFICATION_SERVICE) is NotificationManager) {
                val notifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notifyManager.createNotificationChannel(notifyChannel)
                return channelId
            }
        }
        return ""
    }
    override fun onHandleWork(intent: Intent) {
        // Intents without ACTION_UPLOAD, an empty image list, a recipe photo upload with no
        // recipe, and an unknown upload type all end the job silently, with no broadcast or
        // notification.
        if (ACTION_UPLOAD != intent.action) {
            return
        }
        val imagesToUpload = intent.getSerializableExtra(EXTRA_IMAGES_TO_UPLOAD) as ArrayList<File>
        if (imagesToUpload.isNullOrEmpty()) {
            return
        }
        // A missing type falls back to a recipe photo upload, which then also needs the recipe
        // extra.
        val uploadType = intent.getStringExtra(EXTRA_UPLOAD_TYPE) ?: UPLOAD_TYPE_RECIPE_PHOTO
        val recipe = intent.getParcelableExtra<RecipeSnapshot?>(EXTRA_RECIPE_SNAPSHOT)

        val urlSuffix : String
        val qualityMultiplier : Int
        val title : String
        val onCompletionText : String
        // Every branch either returns or assigns all four vals, which lets the compiler treat them
        // as definitely assigned after the when.
        when(uploadType){
            UPLOAD_TYPE_RECIPE_PHOTO -> {
                if (recipe == null) {
                    return
                } else {
                    title = recipe.title
                    // qualityMultiplier selects the JPEG quality used below: 0 gives 100 and 1
                    // gives 90, so only recipe scans are re-encoded at 90.
                    qualityMultiplier = 0
                    urlSuffix = String.format(Locale.US, "recipe/%d/image", recipe.id)
                    analyticsCategory = "RecipeDetails"
                    onCompletionText = getString(R.string.recipe_photo_notification_upload_images_finished_big_text, recipe.title)
                }
            }
            UPLOAD_TYPE_USER_AVATAR -> {
                title = getString(R.string.mitefen_profile)
                qualityMultiplier = 0
                urlSuffix = "user/image"
                analyticsCategory = "Profile"
                onCompletionText = getString(R.string.user_avatar_upload_complete)
            }
            UPLOAD_TYPE_RECIPE_SCAN -> {
                title = getString(R.string.recipescan_notification_upload_images_title)
                qualityMultiplier = 1
                urlSuffix = "recipe/scan"
                analyticsCategory = "RecipeScan"
                onCompletionText = getString(R.string.recipescan_notification_upload_images_finished_big_text)
            }
            else ->{
                return
            }
        }

        // The same builder is handed to the response handler, which keeps changing it for progress
        // and for the final notification.
        val baseNotificationBuilder = getBaseNotificationBuilder(imagesToUpload[0], title)

        val requestParams = RequestParams()

        // Each image is decoded and rewritten as mitefen_image_compressed_N.jpeg in its own
        // folder, where N is its 1-based position. For example, the second of three files becomes
        // mitefen_image_compressed_2.jpeg. The file name is also the multipart key, so indexOf
        // gives one File listed twice the same name and the same key.
        for (originalImage in imagesToUpload) {
            var compressedImageFile: File? = null
            try {
                val compressedImageFileName = "mitefen_image_compressed_" + (imagesToUpload.indexOf(originalImage) + 1) + ".jpeg"
                // use() closes the output stream even when decoding throws, so the IOException
                // handler never leaves the stream open.
                FileOutputStream(File(originalImage.parent, compressedImageFileName)).use { compressedImage ->
                    val temporaryBitmap = BitmapFactory.decodeFile(originalImage.absolutePath)
                        ?: throw IOException("Image could not be decoded")
                    val jpegQuality = if (qualityMultiplier == 0) 100 else 90
                    temporaryBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, compressedImage)
                }
                // Reads the name back as a File only after the stream has closed, so the part
                // added to the request holds the complete JPEG.
                compressedImageFile = File(originalImage.parent, compressedImageFileName)
                requestParams.put(compressedImageFile.name, compressedImageFile)
            } catch (e: FileNotFoundException) {
                Analytics.trackEvent(analyticsCategory, "UploadFailed", "ImageFileNotFoundError")
                val compressionFailureNotificationBuilder =
                    getBaseNotificationBuilder(originalImage, title)
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.image_upload_encountered_error))
                        .setContentInfo(
                            resources.getQuantityString(
                                R.plurals.image_upload_count,
                                imagesToUpload.size,
                                imagesToUpload.size
                            )
                        )
                        .setOngoing(false)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.notification_upload_images_not_found_text))
                        )
                NotificationManagerCompat
                    .from(this)
                    .notify(
                        NOTIFICATION_ID_ERROR,
                        compressionFailureNotificationBuilder.build()
                    )
                return
            } catch (e: IOException) {
                // This catch also covers a file that BitmapFactory cannot decode, which is thrown
                // as an IOException above.
                Analytics.trackEvent(analyticsCategory, "UploadFailed", "ImageCompressionError")
                val compressionFailureNotificationBuilder =
                    getBaseNotificationBuilder(originalImage, title)
                        .setProgress(0, 0, false)
                        .setContentText(getString(R.string.image_upload_encountered_error))
                        .setContentInfo(
                            resources.getQuantityString(
                                R.plurals.image_upload_count,
                                imagesToUpload.size,
                                imagesToUpload.size
                            )
                        )
                        .setOngoing(false)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.notification_upload_images_not_found_text))
                        )
                NotificationManagerCompat
                    .from(this)
                    .notify(
                        NOTIFICATION_ID_ERROR,
                        compressionFailureNotificationBuilder.build()
                    )

                return
            }

        }
        val syncHttpClient = MiteFenApplication.syncHttpClient
        // loopj timeouts are in milliseconds, so 300000 allows five minutes.
        syncHttpClient.setTimeout(300000)

        // putAll lets an authentication header replace a general header with the same name.
        val headers = VolleyUtils.getMiteFenHeaders()
        val authenticationHeaders = VolleyUtils.getAuthenticationHeader()
        headers.putAll(authenticationHeaders)
        for (headerName in headers.keys) {
            syncHttpClient.addHeader(headerName, headers[headerName])
        }

        syncHttpClient.setTimeout(300000)
        // These query parameters are passed with the suffix to build the full API URL.
        val urlParams = HashMap<String, String>()
        urlParams["devicetype"] = "android"
        urlParams["test"] = "false"

        // loopj (1.4.9 on) asserts that a response handler is made on a Looper thread, which the
        // job's worker thread is not; the sync client still calls it back on this thread.
        if (Looper.myLooper() == null) Looper.prepare()
        // With the synchronous client, this call returns only after the handler's callbacks have
        // run. That keeps the job, and its worker thread, alive for the whole upload.
        syncHttpClient.post(
            this,
            NetworkUtils.getMiteFenApiUrlWithParams(urlSuffix, urlParams),
            requestParams,
            RotatingBitmapTextHttpResponseHandler(
                imagesToUpload,
                baseNotificationBuilder,
                onCompletionText,
                uploadType
            ) {
                // After a successful upload the data that shows the new image is reloaded: the
                // recipe for recipe photos, and the user's profile for avatars and recipe scans.
                when (uploadType) {
                    UPLOAD_TYPE_RECIPE_PHOTO -> MyRecipesJobIntentService.startServiceToRefreshRecipe(recipe)
                    UPLOAD_TYPE_USER_AVATAR, UPLOAD_TYPE_RECIPE_SCAN -> {
                        com.mitefen.android.social.personalization.Injection.provideMyProfileRepository().refresh()
                    }
                }
            }
        )
    }

    /**
     * Receives upload progress and the result for one job and reflects them in notifications,
     * broadcasts and analytics. As progress passes each file's share of the total, it swaps the
     * notification's large icon to another of the uploaded images.
     */
    inner class RotatingBitmapTextHttpResponseHandler(
        val imagesToUpload: ArrayList<File>,
        val notificationBuilder: NotificationCompat.Builder,
        val onCompletionText: String,

        val type: String,
        val onSuccess: () -> Unit
    ) : TextHttpResponseHandler() {

        /**
         * Counts the progress thresholds already passed; it also indexes the image shown as the
         * large icon.
         */
        var numFilesUploaded = 0

        /**
         * Starts at 100 divided by the image count, e.g. 3 images give 33. It moves to the next
         * share of 100 each time the percentage passes it.
         */
        var nextPercentagePointForCompletedFile =
            (100.toFloat() / imagesToUpload.size).toInt()

        init {
            // Built just before the post, so this start broadcast goes out before the first
            // progress callback.
            INSTANCE.sendBroadcast(Intent("IMAGE_UPLOAD_STARTED").putExtra("hasManyImages",imagesToUpload.size!=1))
        }
        override fun onProgress(bytesWritten: Long, totalSize: Long) {
            // Bytes sent as a whole percentage. For example, 512 of 2048 bytes gives 25.
            val percentage = (1.0f * bytesWritten / totalSize * 100).toInt()
            // Stores the percentage on the application object, so receivers of
            // IMAGE_UPLOAD_PROGRESS read the value there rather than from the intent.
            INSTANCE.percentProgress = percentage
            INSTANCE.sendBroadcast(Intent("IMAGE_UPLOAD_PROGRESS"))
            notificationBuilder.setContentText(getString(R.string.notification_upload_images_text))
                .setContentInfo(
                    getString(
                        R.string.notification_image_upload_progress_content_info,
                        percentage
                    )
                )
                .setProgress(totalSize.toInt(), bytesWritten.toInt(), false)
                .setOngoing(true)
            if (percentage > nextPercentagePointForCompletedFile) {
                try {
                    val glideFutureTarget = Glide.with(this@ImageUploadJobIntentService)
                        .load(imagesToUpload[numFilesUploaded])
                        .asBitmap()
                        .into(bitmapMeasurements, bitmapMeasurements)
                    notificationBuilder.setLargeIcon(glideFutureTarget.get())
                } catch (e: Exception) {
                    //probably we don't have the largeIcon to set
                }
                // Loads the image at the current count, then increments the count and moves the
                // threshold to the next share. With 3 images the thresholds go from 33 to 100*2/3
                // = 66, then to 100*3/3 = 100, which no percentage can exceed, so the icon changes
                // at most twice.
                nextPercentagePointForCompletedFile = 100 * (++numFilesUploaded + 1) / imagesToUpload.size
            }
            // Only an update at 0% that arrives before any threshold has been passed calls
            // startForeground. Every other update reposts under the same in-progress id, which
            // replaces the foreground notification's content.
            if(numFilesUploaded==0 && percentage==0)// first progress update moves the service to the foreground
                ServiceCompat.startForeground(this@ImageUploadJobIntentService, NOTIFICATION_ID_IN_PROGRESS,
                    notificationBuilder.build(),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    else 0)
            else
                NotificationManagerCompat
                .from(this@ImageUploadJobIntentService)
                .notify(NOTIFICATION_ID_IN_PROGRESS, notificationBuilder.build())
        }

        override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            responseString: String?,
            throwable: Throwable
        ) {
            // Passing false leaves the in-progress notification posted after leaving the
            // foreground; the error notice is posted under a separate id.
            @Suppress("DEPRECATION")
            stopForeground(false)
            sendFailureBroadcast(imagesToUpload, statusCode)

            Analytics.trackEvent(analyticsCategory, "UploadFailed")

            notificationBuilder
                .setProgress(0, 0, false)
                .setContentText(getString(R.string.image_upload_encountered_error))
                .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                .setOngoing(false)

            // Each status code gets its own detail text: 408 a timeout message, 402 a message
            // about insufficient credits with a tap action, and 415 the server error text plus a
            // Crashlytics report. Every other code, including failures without an HTTP response,
            // gets only the server error text.
            when (statusCode) {
                408 -> {
                    notificationBuilder.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notification_upload_images_timeout_text))
                    )
                }
                402 -> {
                    val notificationIntent = Intent(this@ImageUploadJobIntentService,
                        RecipeScanPurchaseActivity::class.java)
                    // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
                    val contentIntent = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        PendingIntent.getActivity(this@ImageUploadJobIntentService, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
                    else
                        PendingIntent.getActivity(this@ImageUploadJobIntentService, 0, notificationIntent, 0)
                    notificationBuilder
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.recipescan_notification_upload_images_insufficient_credits_text))
                        )
                        .setContentIntent(contentIntent)
                }
                415 -> {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    notificationBuilder.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notification_upload_images_server_error_text))
                    )
                }
                else -> {
                    notificationBuilder
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.notification_upload_images_server_error_text))
                        )
                }
            }
            NotificationManagerCompat.from(this@ImageUploadJobIntentService)
                .notify(NOTIFICATION_ID_ERROR, notificationBuilder.build())
        }

        /**
         * Uses NOTIFICATION_ID_ERROR like onFailure, so a result notice from a later job replaces
         * an earlier one, whether that was a success or a failure.
         */
        override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String) {
            INSTANCE.sendBroadcast(Intent("IMAGE_UPLOAD_FINISHED"))
            @Suppress("DEPRECATION")
            stopForeground(false)
            sendSuccessBroadcast(imagesToUpload, type)
            NotificationManagerCompat.from(this@ImageUploadJobIntentService)
                .notify(
                    NOTIFICATION_ID_ERROR,
                    notificationBuilder
                        .setContentText(getString(R.string.notification_upload_images_finished_content_text))
                        .setContentInfo(resources.getQuantityString(R.plurals.image_upload_count, imagesToUpload.size, imagesToUpload.size))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(onCompletionText)
                        )
                        .build()
                )
            // Runs last, after the broadcasts and the final notification have been sent.
            onSuccess.invoke()
        }
    }

    companion object {

        /**
         * Private, so only the starter methods below can build an intent that passes the action
         * check in onHandleWork.
         */
        private const val ACTION_UPLOAD = "UploadAction"

        /**
         * The two ids keep the ongoing progress notification separate from the final result or
         * error notice.
         */
        private const val NOTIFICATION_ID_IN_PROGRESS = 6789
        private const val NOTIFICATION_ID_ERROR = 7000

        private const val EXTRA_UPLOAD_TYPE = "UploadType"
        private const val EXTRA_UPLOAD_SUCCESS = "UploadSuccess"
        private const val EXTRA_UPLOAD_ERROR = "UploadError"
        private const val EXTRA_IMAGES_TO_UPLOAD = "ImagesToUpload"
        private const val EXTRA_RECIPE_SNAPSHOT = "Recipe"

        const val UPLOAD_TYPE_RECIPE_SCAN = "RecipeScan"
        const val UPLOAD_TYPE_USER_AVATAR = "UserAvatar"
        /**
         * Also the fallback that onHandleWork uses when the intent has no upload type.
         */
        const val UPLOAD_TYPE_RECIPE_PHOTO = "RecipePhoto" //default

        /**
         * All three starters enqueue with job id 9; JobIntentService requires one job id for each
         * service class, so these jobs run one after another on the same queue.
         */
        fun startServiceToUploadRecipeScan(context: Context, images: ArrayList<File>) {
            val imageUploadIntent = Intent(INSTANCE, ImageUploadJobIntentService::class.java)
            imageUploadIntent.action = ACTION_UPLOAD
            imageUploadIntent.putExtra(EXTRA_IMAGES_TO_UPLOAD, images)
            imageUploadIntent.putExtra(EXTRA_UPLOAD_TYPE, UPLOAD_TYPE_RECIPE_SCAN)
            enqueueWork(context, ImageUploadJobIntentService::class.java, 9,  imageUploadIntent)
        }

        /**
         * Wraps the single avatar file in a one-element list, so it follows the same path as the
         * multi-image uploads.
         */
        fun startServiceToUploadAvatar(context: Context, image: File) {
            val imageUploadIntent = Intent(INSTANCE, ImageUploadJobIntentService::class.java)
            imageUploadIntent.action = ACTION_UPLOAD
            imageUploadIntent.putExtra(EXTRA_IMAGES_TO_UPLOAD, arrayListOf(image))
            imageUploadIntent.putExtra(EXTRA_UPLOAD_TYPE, UPLOAD_TYPE_USER_AVATAR)
            enqueueWork(context, ImageUploadJobIntentService::class.java, 9,  imageUploadIntent)
        }

        /**
         * Only this starter adds the recipe snapshot, which recipe photo uploads need for their
         * URL and title.
         */
        fun startServiceToUploadRecipeImages(context: Context, images: ArrayList<File>, recipe: RecipeSnapshot) {
            val imageUploadIntent = Intent(context, ImageUploadJobIntentService::class.java)
            imageUploadIntent.action = ACTION_UPLOAD
            imageUploadIntent.putExtra(EXTRA_IMAGES_TO_UPLOAD, images)
            imageUploadIntent.putExtra(EXTRA_RECIPE_SNAPSHOT, recipe)
            imageUploadIntent.putExtra(EXTRA_UPLOAD_TYPE, UPLOAD_TYPE_RECIPE_PHOTO)
            enqueueWork(context, ImageUploadJobIntentService::class.java, 9,  imageUploadIntent)
        }
    }
}
