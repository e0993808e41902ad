/*
 * Targetable that also reports whether native ads are supported.
 */
package com.mitefen.android.advertising

interface NativeTargetable: Targetable {
    val areNativeAdsSupported: Boolean
}
