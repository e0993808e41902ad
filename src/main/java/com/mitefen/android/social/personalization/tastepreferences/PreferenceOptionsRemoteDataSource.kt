/*
 * Fetches preference options with an authenticated GET to me/preferences/options, parsing the body
 * with a custom deserializer. The result is reported to the callback asynchronously through the
 * application's request queue.
 */
package com.mitefen.android.social.personalization.tastepreferences

import com.android.volley.Request
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.gson.PreferenceOptionsDeserializer
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters

object PreferenceOptionsRemoteDataSource {
    fun getPreferenceOptions(callback: DataSourceCallback<in PreferenceOptions>) {
        val request = GsonRequest(RequestParameters.Builder<PreferenceOptions>(Request.Method.GET,
                "me/preferences/options",
                PreferenceOptions::class.java,
                { preferenceOptions: PreferenceOptions? ->
                    if (preferenceOptions == null) {
                        // A body that parses to null counts as missing data, the same as a request
                        // error, so callers cannot tell the two apart.
                        callback.onDataUnavailable()
                    }
                    else {
                        callback.onDataLoaded(preferenceOptions)
                    }},
                {
                    callback.onDataUnavailable()
                })
                .addTypeAdapter(PreferenceOptions::class.java, PreferenceOptionsDeserializer())
                .buildMiteFenAuthenticated())

        MiteFenApplication.addToRequestQueue(request, "GetPreferenceOptionsRequest")
    }
}
