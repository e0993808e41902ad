/*
 * Acts as a household source that stores nothing: getHousehold reports data unavailable on every
 * call, and invite, remove and saveLocally do nothing.
 */
package com.mitefen.android.social.personalization.household

import com.mitefen.android.DataSourceCallback

import java.util.ArrayList

object MyHouseholdLocalDataSource : MyHouseholdDataSource {
    override fun getHousehold(callback: DataSourceCallback<ArrayList<HouseholdMember>>) {
        // The callback gets onDataUnavailable at once, within this call.
        callback.onDataUnavailable()
    }

    override fun inviteToHousehold(
        email: String,
        callback: DataSourceCallback<ArrayList<HouseholdMember>>?
    ) {
        // Nothing to do
    }

    override fun removeFromHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>?) {
        // Nothing to do
    }

    fun saveLocally(household: ArrayList<HouseholdMember>) {
        // Nothing to do
    }
}
