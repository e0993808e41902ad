/*
 * Sends authenticated Volley requests built with RequestParameters.Builder and GsonRequest, and
 * adds them to the application request queue under fixed tags. The three update methods PUT JSON
 * bodies and report only failures, through ErrorCallback with a localized message; replies to
 * successful updates are not read. getProfile and validateEmail turn the outcome into calls on the
 * caller's callback.
 */
package com.mitefen.android.social.personalization.profile

import com.android.volley.Request
import com.android.volley.Response
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.social.Me
import com.mitefen.android.social.PersonalData
import com.mitefen.android.social.Preferences
import com.mitefen.android.social.Profile
import java.net.HttpURLConnection

object MyProfileRemoteDataSource {

    /**
     * serializeNulls writes null preference fields as JSON null; updateProfile and
     * updatePersonalData use the default Gson setting, which leaves null fields out.
     */
    fun updatePreferences(preferences: Preferences,
                          errorCallback: MyProfileRepository.ErrorCallback) {
        val request = GsonRequest(
            RequestParameters.Builder(Request.Method.PUT,
                    "me/preferences",
                    Me::class.java,
                    Response.Listener {
                       // Preferences update success
                    },
                    Response.ErrorListener {
                        val errorMsg =
                            MiteFenApplication.INSTANCE.getString(R.string.preferences_update_error)
                        errorCallback.onUpdateFailure(errorMsg)
                    })
                .setJson(NetworkUtils.getBasicGsonBuilder().serializeNulls().create().toJson(preferences))
                .buildMiteFenAuthenticated())
        // Returns at once; the result arrives only later, and only if the request fails.
        MiteFenApplication.addToRequestQueue(request, "PreferencesRequest")
    }

    /**
     * Any field of profile that is null is left out of the request body.
     */
    fun updateProfile(profile: Profile,
                      errorCallback: MyProfileRepository.ErrorCallback) {
        val request = GsonRequest(
            RequestParameters.Builder(Request.Method.PUT,
                "me/profile",
                Me::class.java,
                Response.Listener { result ->
                    // User Profile update success
                },
                Response.ErrorListener {
                    val errorMsg =
                        MiteFenApplication.INSTANCE.getString(R.string.profile_update_error)
                    errorCallback.onUpdateFailure(errorMsg)
                })
                .setJson(NetworkUtils.getBasicGsonBuilder().create().toJson(profile))
                .buildMiteFenAuthenticated())
        MiteFenApplication.addToRequestQueue(request, "UpdateUserProfileRequest")
    }

    /**
     * A successful reply that parses to null and any Volley error both end in onDataUnavailable,
     * so the caller cannot tell them apart.
     */
    fun getProfile(callback: DataSourceCallback<in Me>) {
        val request = GsonRequest(RequestParameters.Builder(Request.Method.GET,
            "me",
            Me::class.java,
            Response.Listener {
                it?.let {
                    callback.onDataLoaded(it)
                } ?: run {
                    callback.onDataUnavailable()
                }
            },
            Response.ErrorListener {
                callback.onDataUnavailable()
            }).buildMiteFenAuthenticated())
        MiteFenApplication.addToRequestQueue(request, "UserProfileRequest")

    }

    /**
     * Failure reports the same profile_update_error text that updateProfile uses.
     */
    fun updatePersonalData(personalData: PersonalData, errorCallback: MyProfileRepository.ErrorCallback) {
        val request = GsonRequest(
            RequestParameters.Builder(Request.Method.PUT,
                "me/personal",
                Me::class.java,
                Response.Listener {
                    // Personal Data update success
                },
                Response.ErrorListener {
                    val errorMsg =
                        MiteFenApplication.INSTANCE.getString(R.string.profile_update_error)
                    errorCallback.onUpdateFailure(errorMsg)
                })
                .setJson(NetworkUtils.getBasicGsonBuilder().create().toJson(personalData))
                .buildMiteFenAuthenticated())
        MiteFenApplication.addToRequestQueue(request, "UpdatePersonalDataRequest")
    }

    /**
     * Any successful reply counts as available, and the String body is not read.
     */
    fun validateEmail(email: String, callback: MyProfileRepository.EmailValidationCallback) {
        val request = GsonRequest(
            RequestParameters.Builder(Request.Method.GET,
                "/user/is/available",
                String::class.java,
                Response.Listener {
                    callback.onEmailValid()
                },
                Response.ErrorListener { volleyError ->
                    // A 409 response means the email is already in use
                    val networkResponse = volleyError.networkResponse
                    // A 409 status reports the email as in use. Other failures report the
                    // general profile update error.
                    if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                        val errorMsg =
                            MiteFenApplication.INSTANCE.getString(R.string.registration_email_in_use_error)
                        callback.onEmailInvalid(errorMsg)
                    } else {
                        val errorMsg =
                            MiteFenApplication.INSTANCE.getString(R.string.profile_update_error)
                        callback.onEmailInvalid(errorMsg)
                    }
                })
                .addUrlParameters(mapOf("email" to email))
                .buildMiteFenAuthenticated())
        MiteFenApplication.addToRequestQueue(request, "EmailValidationRequest")
    }
}
