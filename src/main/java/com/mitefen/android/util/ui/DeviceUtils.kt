package com.mitefen.android.util.ui

import android.graphics.Point

object DeviceUtils {
    @JvmStatic
    fun resetScreenSizes() { deviceScreenSize = Point(-1, -1) }
}
