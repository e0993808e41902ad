/*
 * Decodes the PersonalData section of a JSON object, which has an optional Email string and an
 * optional Location object. The Location is handed to getOptionalObject together with a fresh
 * LocationDeserializer and the caller's context.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalObject
import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.social.Location
import com.mitefen.android.social.PersonalData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class PersonalDataDeserializer : JsonDeserializer<PersonalData> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type?, context: JsonDeserializationContext?): PersonalData {
        // Only a null or non-object input fails here, because both fields after this point are
        // read through optional helpers.
        if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
            throw JsonParseException("Json was null or a non-object for type $type.")
        }
        val jsonObject = jsonElement.asJsonObject
        return PersonalData(
                email = getOptionalString(jsonObject, "Email"),
                location = getOptionalObject(jsonObject, "Location", Location::class.java, LocationDeserializer(), context)
        )
    }

    companion object
}
