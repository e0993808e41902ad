/*
 * Sends the household calls to the server through the app's shared request queue. It can fetch the
 * member list, send an invite and delete an invite, and each request is built as an authenticated
 * Gson request. Results come back later through the caller's DataSourceCallback. A successful
 * invite goes straight on to a fresh getHousehold, so the caller receives the updated list rather
 * than the invite reply. The object holds no mutable state.
 */
package com.mitefen.android.social.personalization.household

import com.android.volley.Request
import com.android.volley.Response
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.network.gson.HouseholdMemberDeserializer
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.network.response.GenericServerResponse
import com.mitefen.android.util.list.removeFirst
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

object MyHouseholdRemoteDataSource : MyHouseholdDataSource {
    /**
     * A TypeToken subclass keeps the generic ArrayList<HouseholdMember> type, so Gson can build
     * the list despite type erasure; it is built once and reused by every GET.
     */
    val listType: Type = object : TypeToken<ArrayList<HouseholdMember>>() {}.type

    /**
     * Gets list of household members returned by our REST API.
     *
     * @param callback callback to use when request completes
     */
    override fun getHousehold(callback: DataSourceCallback<ArrayList<HouseholdMember>>) {
        val gsonRequest = GsonRequest(
            RequestParameters.Builder<ArrayList<HouseholdMember>>(
                Request.Method.GET,
                "user/household",
                listType,
                Response.Listener { response ->
                    if (response != null) {
                        // The current user is not listed as a member of their own household
                        response.removeFirst { householdMember -> householdMember.userId == Preferences.userId }
                        // The same response list is passed on after the in-place removal, not a
                        // copy.
                        callback.onDataLoaded(response)
                    } else {
                        // A successful response with a null body is reported the same way as an
                        // error.
                        callback.onDataUnavailable()
                    }
                },
                Response.ErrorListener {
                    // Every network or parsing error becomes onDataUnavailable, and no error
                    // detail reaches the caller.
                    callback.onDataUnavailable()
                })
                .addTypeAdapter(HouseholdMember::class.java, HouseholdMemberDeserializer())
                .buildMiteFenAuthenticated()
        )
        // The request is only queued here, so the callback runs later, after getHousehold has
        // already returned.
        MiteFenApplication.addToRequestQueue(gsonRequest, "HouseholdRequest")
    }

    override fun inviteToHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>?) {
        val json = JSONObject()
        // The body is a single field, {"email": email}; removal sends the same shape.
        json.put("email", email)
        val gsonRequest = GsonRequest(
            RequestParameters.Builder<GenericServerResponse>(
                Request.Method.POST,
                "user/household/invite",
                GenericServerResponse::class.java,
                Response.Listener {
                    if (callback != null) {
                        // The invite reply itself is ignored, and a second GET supplies the list
                        // the callback receives; with a null callback that refetch is skipped
                        // entirely.
                        getHousehold(callback)
                    }
                },
                Response.ErrorListener {
                    callback?.onDataUnavailable()
                })
                .setJson(json)
                .buildMiteFenAuthenticated()
        )
        MiteFenApplication.addToRequestQueue(gsonRequest, "InviteToHouseholdRequest")
    }

    /**
     * The success listener is empty; a failure reaches the callback, if any.
     */
    override fun removeFromHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>?) {
        val json = JSONObject()
        json.put("email", email)
        val gsonRequest = GsonRequest(
            RequestParameters.Builder<GenericServerResponse>(
                Request.Method.DELETE,
                "user/household/invite",
                GenericServerResponse::class.java,
                Response.Listener {
                },
                Response.ErrorListener {
                    callback?.onDataUnavailable()
                })
                .setJson(json)
                .buildMiteFenAuthenticated()
        )
        MiteFenApplication.addToRequestQueue(gsonRequest, "RemoveFromHouseholdRequest")
    }
}
