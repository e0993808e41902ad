/*
 * Immutable description of a native ad request: targeting, ad unit suffix, template, ad kinds and
 * count per page.
 */
package com.mitefen.android.advertising

data class NativeAdRequest(
        val tag: String,
        val targetables: List<Targetable>,
        val adUnitSuffix: String,
        val nativeCustomTemplateId: String,
        val includeAppInstallAds: Boolean,
        val includeContentAds: Boolean,
        val numAdsPerPage: Int
)
