/*
 * Reads named members from a Gson JsonObject, where a missing member and an explicit JSON null
 * count the same: the optional readers return null or fall back, and the required readers throw
 * JsonParseException.
 */
package com.mitefen.android.network.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * A null json object also gives null. A present value is read with asString, so a number or
 * boolean comes back as its text.
 */
fun getOptionalString(json: JsonObject?, memberName: String): String? {
    return if (json == null || json[memberName] == null || json[memberName] is JsonNull) {
        null
    } else json[memberName].asString
}

@Throws(JsonParseException::class)
fun getRequiredString(json: JsonObject?, memberName: String): String {
    return if (json == null || json[memberName] == null || json[memberName] is JsonNull) {
        throw JsonParseException("$memberName cannot be null")
    } else json[memberName].asString
}

/**
 * If the member is missing or JSON null, the deserializer is given the enclosing object instead of
 * the member.
 */
fun <T> getOptionalObject(json: JsonObject, memberName: String, ofType: Class<T>,
            deserializer: JsonDeserializer<T>, context: JsonDeserializationContext?): T {
    return deserializer.deserialize(
            if (json[memberName] == null || json[memberName] is JsonNull) json
            else json[memberName], ofType, context)
}

/**
 * Throws only when the deserializer itself returns null.
 */
fun <T> getRequiredObject(json: JsonObject, memberName: String, ofType: Class<T>, deserializer: JsonDeserializer<T>, context: JsonDeserializationContext?): T {
    return getOptionalObject(json, memberName, ofType, deserializer, context) ?: throw JsonParseException("$memberName is required.")
}
