/*
 * Assembles a Me value from a single JSON object. It holds a token string, four required nested
 * sections (PersonalData, Accounting, Preferences and Profile) and an optional LastChangeLogID.
 * Each nested section goes to getRequiredObject with its own newly created deserializer and the
 * shared context, so one call decodes the whole tree.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.network.utils.getRequiredObject
import com.mitefen.android.network.utils.getRequiredString
import com.mitefen.android.social.Accounting
import com.mitefen.android.social.Me
import com.mitefen.android.social.PersonalData
import com.mitefen.android.social.Preferences
import com.mitefen.android.social.Profile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class UserDeserializer: JsonDeserializer<Me> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): Me {
        if (json.isJsonNull || !json.isJsonObject) {
            throw JsonParseException("Json was null or a non-object for type $typeOfT.")
        }

        val jsonObject = json.asJsonObject
        // The JSON key BOAuthToken supplies the token field of Me.
        val miteFenToken = getRequiredString(jsonObject, "BOAuthToken")
        // Sections are decoded in this order, so the first one that fails determines which
        // exception reaches the caller.
        val personalData = getRequiredObject(
                jsonObject, "PersonalData", PersonalData::class.java,
                PersonalDataDeserializer(), context)
        val accounting = getRequiredObject(
                jsonObject, "Accounting", Accounting::class.java,
                AccountingDeserializer(), context)
        // LastChangeLogID is kept as a string and is not parsed as a number.
        val lastChangeId = getOptionalString(jsonObject, "LastChangeLogID")
        val preferences = getRequiredObject(
                jsonObject, "Preferences", Preferences::class.java,
                PreferencesDeserializer(), context)
        val profile = getRequiredObject(
                jsonObject, "Profile", Profile::class.java, ProfileDeserializer(), context)

        return Me(
                token = miteFenToken,
                personalData = personalData,
                accounting = accounting,
                lastChangeLogId = lastChangeId,
                preferences = preferences,
                profile = profile
        )
    }

    companion object
}
