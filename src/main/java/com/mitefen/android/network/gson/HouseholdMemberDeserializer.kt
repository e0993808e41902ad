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
		// A JSON null yields an empty HouseholdMember from the no-arg constructor instead of
		// throwing, unlike the other deserializers here.
		if (!json.isJsonNull) {
			// User fields are nested under "User", while IsMaster and InviteState sit on the outer
			// object.
			val userObject = json.asJsonObject.getAsJsonObject("User")

			// InviteState is upper-cased to match the enum constant names. An unrecognised value
			// makes valueOf throw IllegalArgumentException.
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
			// addProperty with a String stores the snapshot as an escaped JSON string value, not a
			// nested object. Only UserSnapshot fields marked @Expose are written.
			addProperty(
					"User", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
						.toJson(UserSnapshot(
								member.userId, member.userName, member.firstName, member.lastName, member.photoUrl
						))
			)
			addProperty("Email", member.email)
			addProperty("IsMaster", member.isMaster)
			// Lower-cased here, the reverse of the upper-casing done when reading InviteState.
			addProperty("InviteState", member.inviteStatus.name.lowercase())
		}
		return memberJson
	}

	companion object
}
