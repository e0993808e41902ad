/*
 * Builds sized image URLs and converts drawables to bitmaps. imageResolution is "hi" only on
 * non-tablets where NetworkUtils.networkSpeedIsGarbage() is false, and "lo" otherwise. It is
 * computed when the object first loads and recomputed through onNetworkStateChanged. getImageUrl
 * appends it, together with width and height, as query parameters.
 */
package com.mitefen.android.util.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.utils.NetworkUtils

object DesignUtils {

    var imageResolution = if (!Utils.isTablet(MiteFenApplication.INSTANCE) && !NetworkUtils.networkSpeedIsGarbage()) "hi" else "lo"

    fun updateImageResolution() {
        imageResolution = if (!Utils.isTablet(MiteFenApplication.INSTANCE) && !NetworkUtils.networkSpeedIsGarbage()) "hi" else "lo"
    }

    @JvmStatic
    fun getImageUrl(url: String?, width: Int, height: Int): String? {
        // Null or empty URLs are returned unchanged without parsing.
        if (url == null || url.isEmpty()) {
            return url
        }

        // Example: "a/b.png" with 100x50 becomes "a/b.png?w=100&h=50&res=hi".
        val builder = Uri.parse(url).buildUpon()
        builder.appendQueryParameter("w", width.toString())
        builder.appendQueryParameter("h", height.toString())
        builder.appendQueryParameter("res", imageResolution)

        return builder.build().toString()
    }

    fun onNetworkStateChanged() {
        updateImageResolution()
    }

    fun Drawable.getBitmap() : Bitmap? =
        when (this) {
            is BitmapDrawable -> bitmap
            is VectorDrawable -> getBitmap(this)
            else -> null // We're not trying to handle other drawable types
        }

    /**
     * Rasterizes at the drawable's intrinsic size into a new ARGB_8888 bitmap.
     */
    private fun getBitmap(drawable: VectorDrawable) : Bitmap {
        val bitmap =
            Bitmap.createBitmap(drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
