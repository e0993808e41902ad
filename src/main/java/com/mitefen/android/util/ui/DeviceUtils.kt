package com.mitefen.android.util.ui

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import com.mitefen.android.application.MiteFenApplication

object DeviceUtils {
    @JvmStatic
    fun resetScreenSizes() { deviceScreenSize = Point(-1, -1) }
}

/**
 * The current device's screen dimensions, resolved lazily on first access.
 */
private var deviceScreenSize = Point(-1, -1)
    get() {
        // Negative coordinates mark the size as unresolved. Once read, it is cached and never
        // refreshed, even after rotation.
        if (field.x < 0 || field.y < 0) {
            val size = Point()
            val wm = MiteFenApplication.INSTANCE.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getSize(size)
            field = size
        }
        return field
    }


/**
 * The width of the screen in pixels.
 */
val screenWidthInPixels: Int
    get() = deviceScreenSize.x
