/*
 * Converts a household member between its JSON form and HouseholdMember in both directions. User
 * identity fields live in a nested User object, while IsMaster and InviteState sit at the top
 * level. serialize writes the same layout that deserialize reads, with InviteState lowercased on
 * the way out and uppercased on the way back.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getOptionalString
import com.mitefen.android.network.utils.getRequiredString
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.personalization.household.HouseholdMember
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class HouseholdMemberDeserializer : JsonDeserializer<HouseholdMember>, JsonSerializer<HouseholdMember> {

	override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): HouseholdMember {
		// A JSON null yields a default HouseholdMember instead of an exception.
		if (!json.isJsonNull) {
			val userObject = json.asJsonObject.getAsJsonObject("User")

			// InviteState is uppercased before valueOf, so any casing of a constant's name
			// matches, and a value that names no constant makes valueOf throw
			// IllegalArgumentException. Email here comes from the nested User object, not from the
			// top-level copy.
			return HouseholdMember(
					userObject.get("UserID").asInt,
					getRequiredString(userObject, "UserName"),
					getOptionalString(userObject, "FirstName"),
					getOptionalString(userObject, "LastName"),
					getRequiredString(userObject, "PhotoUrl"),
					getRequiredString(userObject, "Email"),
					json.asJsonObject.get("IsMaster").asBoolean,
					HouseholdMember.InviteStatus.valueOf(getRequiredString(json.asJsonObject, "InviteState").uppercase())
			)
		} else {
			return HouseholdMember()
		}
	}

	override fun serialize(member: HouseholdMember, typeOfT: Type, context: JsonSerializationContext): JsonElement {
		val memberJson = JsonObject().apply {
			// The snapshot goes in as a nested object, with the Email that deserialize reads from it.
			// Only UserSnapshot fields marked @Expose are written.
			add(
					"User", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
						.toJsonTree(UserSnapshot(
								member.userId, member.userName, member.firstName, member.lastName, member.photoUrl, member.email
						))
			)
			addProperty("Email", member.email)
			addProperty("IsMaster", member.isMaster)
			addProperty("InviteState", member.inviteStatus.name.lowercase())
		}
		return memberJson
	}

	companion object
}
