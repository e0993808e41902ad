/*
 * Room type converter that stores an IngredientInfo as JSON text and rebuilds it; both methods
 * must use the same key names.
 */
package com.mitefen.android.util.database.converters

import androidx.room.TypeConverter
import com.mitefen.android.recipe.model.api.IngredientInfo
import org.json.JSONObject

class IngredientInfoConverter {

    @TypeConverter
    fun fromIngredientInfo(ingredientInfo: IngredientInfo?) : String {
        val jsonObj = JSONObject()

        // A null field removes its key, so after reading it comes back as an empty string, 0 or
        // false; a null ingredient becomes "{}" and still returns a non-null object.
        jsonObj.put("Name", ingredientInfo?.name)
        jsonObj.put("Department", ingredientInfo?.department)
        jsonObj.put("MasterIngredientID", ingredientInfo?.id)
        jsonObj.put("UsuallyOnHand", ingredientInfo?.isUsuallyOnHand)

        return jsonObj.toString()
    }

    @TypeConverter
    fun toIngredientInfo(source: String) : IngredientInfo? {
        val jsonObj = JSONObject(source)

         return IngredientInfo().apply {
            name = jsonObj.optString("Name")
            department = jsonObj.optString("Department")
            id = jsonObj.optLong("MasterIngredientID")
            isUsuallyOnHand = jsonObj.optBoolean("UsuallyOnHand")
        }

    }

}
