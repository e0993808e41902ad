/*
 * Defines the contract for household sources: fetch the member list through a callback, and invite
 * or remove a member by email, where the callback is optional and defaults to null.
 */
package com.mitefen.android.social.personalization.household

import com.mitefen.android.DataSourceCallback

import java.util.ArrayList

interface MyHouseholdDataSource {
    fun getHousehold(callback: DataSourceCallback<ArrayList<HouseholdMember>>)

    fun removeFromHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>? = null)

    fun inviteToHousehold(
        email: String,
        callback: DataSourceCallback<ArrayList<HouseholdMember>>? = null
    )
}
