/*
 * Fetches user data from the API through authenticated Volley Gson requests and reports the
 * results to a DataSourceCallback. getProfile picks a user path by id or username and loads a User
 * at immediate priority. getFollowingState asks whether the given user is being followed, writes
 * the answer into that same User object and returns it. Every failure reaches the callback as
 * onDataUnavailable, whether it is a missing identifier, a null response or a network error.
 */
package com.mitefen.android.social.personalization.profile

import com.android.volley.Request
import com.android.volley.Response
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.social.User
import com.mitefen.android.social.follow.FollowingState

import java.util.Locale

import timber.log.Timber

object UserProfileRemoteDataSource {

    fun getProfile(userId: Int, username: String, callback: DataSourceCallback<in User>) {
        // Either value is enough to build the path; with neither there is nothing to request.
        if (userId <= 0 && username.isBlank()) {
            callback.onDataUnavailable()
        } else {
            // A positive id takes precedence over the username: id 42 gives user/42, while id 0
            // with username ana gives user/ana. Locale.US keeps the digits ASCII.
            val endPoint: String = if (userId > 0) {
                String.format(Locale.US, "user/%d", userId)
            } else {
                "user/" + username
            }

            getUserProfileUsingApi(endPoint, callback)
        }
    }

    private fun getUserProfileUsingApi(endPoint: String, callback: DataSourceCallback<in User>) {
        val request = GsonRequest<User>(
                RequestParameters.Builder(
                        Request.Method.GET,
                        endPoint,
                        User::class.java,
                        Response.Listener { response: User? ->
                            if (response != null) {
                                callback.onDataLoaded(response)
                            } else {
                                // A parsed but null body is treated the same as a failed request.
                                callback.onDataUnavailable()
                            }
                        },
                        Response.ErrorListener {
                            callback.onDataUnavailable()
                        }
                ).buildMiteFenAuthenticated()
        )
        // Asks Volley to dispatch this request ahead of lower-priority requests in the queue.
        request.priority = Request.Priority.IMMEDIATE
        // The tag groups these requests under one name in the shared queue.
        MiteFenApplication.addToRequestQueue(request, "UserProfileRequest")
    }

    fun getFollowingState(user: User, callback: DataSourceCallback<in User>) {
        Timber.i("Requesting following state.")

        // For user id 7 this yields /user/7/following.
        val endPoint = String.format(
                Locale.US,
                "/user/%d/following",
                user.userId
        )
        val responseType = FollowingState :: class.java

        // Listener for success response
        val listener = Response.Listener { response: FollowingState? ->
            if (response == null) {
                callback.onDataUnavailable()
            } else {
                // The caller's User is changed in place and then handed back, so it carries the
                // fresh follow flag.
                user.isBeingFollowed = response.isFollowing
                Timber.i("Receiving response for follow state.")
                Timber.i("Response says: isFollowing = %s", response.isFollowing)
                Timber.i("isBeingFollowed = %s", user.isBeingFollowed)
                callback.onDataLoaded(user)
            }
        }

        // Listener for error
        val errorListener = Response.ErrorListener {
            // Any network or parse error leaves the user unchanged and reports the data as
            // unavailable.
            callback.onDataUnavailable()
        }

        val parameters =
                RequestParameters.Builder<FollowingState>(
                        Request.Method.GET,
                        endPoint,
                        responseType,
                        listener,
                        errorListener
                ).buildMiteFenAuthenticated()

        val request = GsonRequest(
                parameters
        )

        MiteFenApplication.addToRequestQueue(request, "FollowingStateRequest")
    }
}
