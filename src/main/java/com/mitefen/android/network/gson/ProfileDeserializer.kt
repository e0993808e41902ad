/*
 * Decodes a user profile object. The nested Counts object goes to CountsDeserializer through
 * getRequiredObject, while the name, bio, link and ID fields are read directly. UserID is
 * validated after it is read, and the values are passed to Profile in its constructor order.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.network.utils.getRequiredObject
import com.mitefen.android.network.utils.getRequiredString
import com.mitefen.android.social.Counts
import com.mitefen.android.social.Profile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class ProfileDeserializer : JsonDeserializer<Profile> {

	@Throws(JsonParseException::class)
	override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): Profile {
		if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
			throw JsonParseException("Json was null or a non-object for type $typeOfT.")
		}

		val jsonObject: JsonObject = jsonElement.asJsonObject
		val counts: Counts = getRequiredObject(jsonObject, "Counts", Counts::class.java, CountsDeserializer(), context)
		val firstName: String? = getOptionalString(jsonObject, "FirstName")
		val lastName: String? = getOptionalString(jsonObject, "LastName")
		val bio = getOptionalString(jsonObject, "AboutMe")
		val userId = jsonObject.get("UserID").asInt
		// Zero or negative IDs are rejected, so a UserID of 0 or -5, for example, fails the whole
		// profile.
		if (userId <= 0) throw JsonParseException("UserID must be a positive nonzero integer.")
		val siteUrl = getOptionalString(jsonObject, "HomeUrl")
		// PhotoUrl is read with asString rather than through a helper, so it must be present and
		// not JSON null.
		val imageUrl = jsonObject.get("PhotoUrl").asString
		val userName = getRequiredString(jsonObject, "UserName")

		return Profile(counts, bio, firstName, lastName, userId, siteUrl, imageUrl, userName)
	}

	companion object
}
