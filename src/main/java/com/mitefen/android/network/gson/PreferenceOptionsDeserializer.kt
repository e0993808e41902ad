/*
 * Decodes preference options by handing the EatingStyle member straight to an
 * EatingStyleDeserializer and wrapping its result in PreferenceOptions.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.social.personalization.tastepreferences.EatingStyle
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptions
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class PreferenceOptionsDeserializer : JsonDeserializer<PreferenceOptions> {

	@Throws(JsonParseException::class)
	override fun deserialize(jsonElement: JsonElement, type: Type?, context: JsonDeserializationContext?): PreferenceOptions {

		if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
			throw JsonParseException("Json was null or a non-object for type $type.")
		}

		val jsonObject = jsonElement.asJsonObject

		// The EatingStyle member is passed as it is, so it must be an object that carries an
		// Options array. EatingStyleDeserializer throws on a null or non-object value.
		return PreferenceOptions(
				EatingStyleDeserializer().deserialize(jsonObject.get("EatingStyle"), EatingStyle::class.java, context)
		)
	}

	companion object
}
