/*
 * Stateless singleton that calls refreshCards on the SpotlightModelFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.SpotlightModelFragment

internal object HomescreenNetworkConnected : Function1<SpotlightModelFragment, Unit> {
    override fun invoke(it: SpotlightModelFragment) {
        it.refreshCards()
    }
}
