/*
 * Reads the five profile counters from a JSON object into Counts, and each counter defaults to
 * zero.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.social.Counts
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class CountsDeserializer : JsonDeserializer<Counts> {

	@Throws(JsonParseException::class)
	override fun deserialize(jsonElement: JsonElement, type: Type?, context: JsonDeserializationContext?): Counts {
		if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
			throw JsonParseException("Json was null or a non-object for type $type.")
		}
		val jsonObject = jsonElement.asJsonObject
		// A key that is absent (get returns null) or holds JSON null yields 0. For example,
		// {"FollowingCount":3} gives Counts(3, 0, 0, 0, 0). A present value that is not numeric
		// still throws from asInt.
		val following = jsonObject.get("FollowingCount")?.takeUnless { it is JsonNull }?.asInt ?: 0
		val followers = jsonObject.get("FollowersCount")?.takeUnless { it is JsonNull }?.asInt ?: 0
		val publicCount = jsonObject.get("PublicRecipeCount")?.takeUnless { it is JsonNull }?.asInt ?: 0
		val privateCount = jsonObject.get("PrivateRecipeCount")?.takeUnless { it is JsonNull }?.asInt ?: 0
		// TotalRecipes is taken as sent and is not computed from the public and private counts.
		val totalCount = jsonObject.get("TotalRecipes")?.takeUnless { it is JsonNull }?.asInt ?: 0
		return Counts(following, followers, publicCount, privateCount, totalCount)
	}

	companion object
}
