package com.mitefen.android.network.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * Returns null for a null receiver, a missing member or an explicit JSON null, so all three count
 * as absent.
 */
fun JsonObject?.getOptionalString(memberName: String): String? {
    return if (this == null || this[memberName] == null || this[memberName] is JsonNull) {
        null
    } else this[memberName].asString
}

@Throws(JsonParseException::class)
fun JsonObject?.getRequiredString(memberName: String): String {
    // Missing and explicit JSON null are both rejected here, not only a missing key.
    return if (this == null || this[memberName] == null || this[memberName] is JsonNull) {
        throw JsonParseException("$memberName cannot be null")
    } else this[memberName].asString
}

/**
 * When the member is missing or JSON null, the deserializer gets the enclosing object itself
 * rather than null.
 */
fun <T> JsonObject.getOptionalObject(memberName: String, ofType: Class<T>,
            deserializer: JsonDeserializer<T>, context: JsonDeserializationContext?): T {
    return deserializer.deserialize(
            if (this[memberName] == null || this[memberName] is JsonNull) this
            else this[memberName], ofType, context)
}

fun <T> JsonObject.getRequiredObject(memberName: String, ofType: Class<T>, deserializer: JsonDeserializer<T>, context: JsonDeserializationContext?): T {
    // Throws only when the deserializer itself returns null.
    return getOptionalObject(memberName, ofType, deserializer, context) ?: throw JsonParseException("$memberName is required.")
}
