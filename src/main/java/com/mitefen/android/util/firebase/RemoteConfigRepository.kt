/*
 * Decides whether the current user may open a feature and reports exactly one outcome through the
 * listener. The level the feature requires comes from MiteFenAccountUtils for the given parameter
 * string. The user's pro or guest status comes from the same utility, so the remoteConfig held
 * here is not read on this path. A single shared instance lives in the companion until
 * destroyInstance clears it.
 */
package com.mitefen.android.util.firebase

import com.mitefen.android.util.MiteFenAccountUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigRepository(@JvmField val remoteConfig: FirebaseRemoteConfig) {

    companion object {
        @JvmField
        var INSTANCE: RemoteConfigRepository? = null

        /**
         * Only the first call's remoteConfig is used, and later arguments are ignored until
         * destroyInstance resets INSTANCE to null.
         */
        fun getInstance(remoteConfig: FirebaseRemoteConfig): RemoteConfigRepository {
            if (INSTANCE == null) {
                INSTANCE = RemoteConfigRepository(remoteConfig)
            }
            return INSTANCE as RemoteConfigRepository
        }

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }
    }

    /**
     * With level "pro", a non-pro user gets onProRequired. With "free", a guest gets
     * onAccountRequired. All other combinations call onAuthorized.
     */
    fun authorizeFeatureAccess(remoteConfigParameterString: String, listener: MiteFenAccountUtils.AuthorizationListener) {
        val authorizationLevelForFeature = MiteFenAccountUtils.getAuthorizedLevelForFeatureAccess(remoteConfigParameterString)

        when (authorizationLevelForFeature) {
            "pro" -> {
                if (MiteFenAccountUtils.isProUser()) {
                    listener.onAuthorized(remoteConfigParameterString)
                } else {
                    listener.onProRequired(remoteConfigParameterString)
                }
            }
            "free" -> {
                if (MiteFenAccountUtils.isGuestUser()) {
                    listener.onAccountRequired(remoteConfigParameterString)
                } else {
                    listener.onAuthorized(remoteConfigParameterString)
                }
            }
            else -> {
                // Any level other than "pro" or "free", including an unexpected string, grants
                // access without checking the user.
                listener.onAuthorized(remoteConfigParameterString)
            }
        }
    }
}
