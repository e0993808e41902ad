/*
 * Callback that receives a loaded native ad, or null, for each ad id.
 */
package com.mitefen.android.advertising

import com.mitefen.android.spotlight.model.api.Tile

interface NativeAdLoaderCallback<T> where T: Tile, T: NativeAdvertisement {
    fun onAdLoaded(adId: String, ad: T?)
}
