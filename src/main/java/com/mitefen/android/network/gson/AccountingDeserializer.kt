/*
 * Turns an account JSON object into an Accounting value. The required MemberSince date and the
 * optional PremiumExpiryDate both go through DateTimeSerializer as Joda DateTime values, and each
 * is converted to java.util.Date by its milliseconds. CreditBalance and UserLevel are read
 * alongside them.
 */
package com.mitefen.android.network.gson

import com.mitefen.android.network.utils.getRequiredString
import com.mitefen.android.social.Accounting
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.util.Date
import org.joda.time.DateTime

class AccountingDeserializer : JsonDeserializer<Accounting> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type?,
                             context: JsonDeserializationContext?): Accounting {

        if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
            throw JsonParseException("Json was null or a non-object for type " + type + ".")
        }

        val jsonObject = jsonElement.asJsonObject
        // MemberSince is checked here, before decoding, so an absent key and an explicit JSON null
        // both fail with the same message.
        if (!jsonObject.has("MemberSince") || jsonObject.get("MemberSince") is JsonNull) {
            throw JsonParseException("MemberSince is required.")
        }
        val memberSince = DateTimeSerializer().deserialize(
                jsonObject.get("MemberSince"), DateTime::class.java, context)
        // CreditBalance is read directly with asInt, so it has to be present and numeric.
        val creditBalance = jsonObject.get("CreditBalance").asInt
        var premiumExpiryDate: Date? = null
        // If PremiumExpiryDate is absent, is JSON null or decodes to null, premiumExpiryDate stays
        // null.
        if (jsonObject.has("PremiumExpiryDate") && jsonObject.get("PremiumExpiryDate") !is JsonNull) {
            val deSerializedPremiumExpiry = DateTimeSerializer().deserialize(
                    jsonObject.get("PremiumExpiryDate"), DateTime::class.java, context)
            if (deSerializedPremiumExpiry != null) {
                premiumExpiryDate = Date(deSerializedPremiumExpiry.millis)
            }
        }
        val userLevel = getRequiredString(jsonObject, "UserLevel")

        return Accounting(Date(memberSince.millis), creditBalance, premiumExpiryDate, userLevel)
    }

    companion object
}
