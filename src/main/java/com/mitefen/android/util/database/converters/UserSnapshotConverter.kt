/*
 * Room type converter storing a UserSnapshot as JSON text and rebuilding it through the
 * constructor; the six values are passed by position, so their order must match the constructor's
 * parameters.
 */
package com.mitefen.android.util.database.converters

import androidx.room.TypeConverter
import com.mitefen.android.social.UserSnapshot
import org.json.JSONObject

class UserSnapshotConverter {

    @TypeConverter
    fun fromUserSnapshot(userSnapshot: UserSnapshot?) : String {
        val jsonObj = JSONObject()

        // A null field or a null snapshot drops its key; reading then gives 0 for UserID and empty
        // strings for the rest.
        jsonObj.put("UserID", userSnapshot?.userId)
        jsonObj.put("UserName", userSnapshot?.userName)
        jsonObj.put("FirstName", userSnapshot?.firstName)
        jsonObj.put("LastName", userSnapshot?.lastName)
        jsonObj.put("PhotoUrl", userSnapshot?.photoUrl)
        jsonObj.put("Email", userSnapshot?.email)

        return jsonObj.toString()
    }

    @TypeConverter
    fun toUserSnapshot(source: String) : UserSnapshot? {
        val jsonObj = JSONObject(source)

        return UserSnapshot(
            jsonObj.optInt("UserID"),
            jsonObj.optString("UserName"),
            jsonObj.optString("FirstName"),
            jsonObj.optString("LastName"),
            jsonObj.optString("PhotoUrl"),
            jsonObj.optString("Email"))
    }
}
