/*
 * Builds an EatingStyle from the Options array of a JSON object. It keeps only the entries that
 * are objects with both a Key and a Description.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.social.personalization.tastepreferences.EatingStyle
import com.mitefen.android.social.personalization.tastepreferences.EatingStyleOption
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.util.ArrayList

class EatingStyleDeserializer : JsonDeserializer<EatingStyle> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type?,
                             context: JsonDeserializationContext?): EatingStyle {

        if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
            throw JsonParseException("Json was null or a non-object for type " + type + ".")
        }

        // Options must exist and be an array for this line to succeed.
        val json = jsonElement.asJsonObject.get("Options").asJsonArray

        val options = ArrayList<EatingStyleOption>()
        // Malformed entries are dropped without an error. For [{"Key":"a","Description":"b"}, 5,
        // {"Key":"c"}], only the first entry becomes an option, and an empty array gives an empty
        // EatingStyle.
        for (element in json) {
            if (element is JsonObject) {
                val key = getOptionalString(element, "Key")
                val description = getOptionalString(element, "Description")
                if (key != null && description != null) {
                    options.add(EatingStyleOption(key, description))
                }
            }
        }

        return EatingStyle(options)

    }

    companion object
}
