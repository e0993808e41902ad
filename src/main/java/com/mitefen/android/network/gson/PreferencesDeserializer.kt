/*
 * Reads the Preferences section of a JSON object, which holds a single optional EatingStyle
 * string.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.social.Preferences
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class PreferencesDeserializer : JsonDeserializer<Preferences> {

	@Throws(JsonParseException::class)
	override fun deserialize(jsonElement: JsonElement, type: Type?, context: JsonDeserializationContext?): Preferences {

		if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
			throw JsonParseException("Json was null or a non-object for type $type.")
		}

		val jsonObject = jsonElement.asJsonObject

		// This EatingStyle is a plain string read through getOptionalString, unlike the
		// EatingStyle object that EatingStyleDeserializer decodes.
		return Preferences(
				eatingStyle = getOptionalString(jsonObject, "EatingStyle")
		)
	}

	companion object
}
