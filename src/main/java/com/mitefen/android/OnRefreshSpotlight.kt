/*
 * Passed wherever a function taking a SpotlightModelFragment is expected; invoking it calls
 * refreshCards.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.SpotlightModelFragment

/** Invoker to refresh spotlight data */
internal object OnRefreshSpotlight : (SpotlightModelFragment) -> Unit {
    override fun invoke(fragment: SpotlightModelFragment) = fragment.refreshCards()
}
