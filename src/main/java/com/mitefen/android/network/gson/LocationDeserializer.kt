package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.social.Location
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Only a non-object input fails. Every field is read as optional, so an empty object still
 * produces a Location. The key DMA feeds designatedMarketArea.
 */
class LocationDeserializer() : JsonDeserializer<Location> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type?, context: JsonDeserializationContext?): Location {

        if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
            throw JsonParseException("Json was null or a non-object for type $type.")
        }
        val jsonObject = jsonElement.asJsonObject
        return Location(
                city = getOptionalString(jsonObject, "City"),
                country = getOptionalString(jsonObject, "Country"),
                designatedMarketArea = getOptionalString(jsonObject, "DMA")
        )
    }

    companion object
}
