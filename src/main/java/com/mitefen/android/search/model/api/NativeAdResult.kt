/*
 * Holds ads that are both a Tile and a NativeAdvertisement, labelled with their search's tag.
 */
package com.mitefen.android.search.model.api

import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.spotlight.model.api.Tile

data class NativeAdResult<out T>(val ads: ArrayList<@UnsafeVariance T>, val tag: String)
    where T: Tile, T: NativeAdvertisement
