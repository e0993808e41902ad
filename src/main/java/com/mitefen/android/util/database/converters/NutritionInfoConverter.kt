/*
 * Room type converter that flattens a NutritionInfo into a JSON text column of one text field and
 * twenty-two numeric fields, and rebuilds it key by key. The writer and reader must use identical
 * key strings, and the stored keys are short forms such as SatFatPct rather than the property
 * names. Values do not always survive a round trip: NaN is written as 0, while a null field is
 * dropped and reads back as NaN.
 */
package com.mitefen.android.util.database.converters

import androidx.room.TypeConverter
import com.mitefen.android.recipe.model.api.NutritionInfo
import org.json.JSONObject

class NutritionInfoConverter {

    @TypeConverter
    fun fromNutritionInfo(nutritionInfo: NutritionInfo?) : String {
        // NaN values are stored as 0
        val jsonObj = JSONObject()

        // A null nutritionInfo skips every key, producing "{}"; toNutritionInfo then returns a
        // non-null object with an empty unit and every number NaN.
        jsonObj.put("SingularYieldUnit", nutritionInfo?.singularYieldUnit)
        // The NaN check is needed because org.json's put rejects NaN with a JSONException.
        // Example: totalCalories NaN stores 0 and reads back as 0.0, while a null totalCalories
        // removes the key and reads back as NaN.
        jsonObj.put("TotalCalories", if(nutritionInfo?.totalCalories?.isNaN() == true) 0 else nutritionInfo?.totalCalories)
        jsonObj.put("TotalFat", if(nutritionInfo?.totalFat?.isNaN() == true) 0 else nutritionInfo?.totalFat)
        jsonObj.put("CaloriesFromFat", if(nutritionInfo?.caloriesFromFat?.isNaN() == true) 0 else nutritionInfo?.caloriesFromFat)
        jsonObj.put("TotalFatPct", if(nutritionInfo?.totalPercentageFat?.isNaN() == true) 0 else nutritionInfo?.totalPercentageFat)
        jsonObj.put("SatFat", if(nutritionInfo?.saturatedFat?.isNaN() == true) 0 else nutritionInfo?.saturatedFat)
        jsonObj.put("SatFatPct", if(nutritionInfo?.percentageSaturatedFat?.isNaN() == true) 0 else nutritionInfo?.percentageSaturatedFat)
        jsonObj.put("MonoFat", if(nutritionInfo?.monounsaturatedFat?.isNaN() == true) 0 else nutritionInfo?.monounsaturatedFat)
        jsonObj.put("PolyFat", if(nutritionInfo?.polyunsaturatedFat?.isNaN() == true) 0 else nutritionInfo?.polyunsaturatedFat)
        jsonObj.put("TransFat", if(nutritionInfo?.transFat?.isNaN() == true) 0 else nutritionInfo?.transFat)
        jsonObj.put("Cholesterol", if(nutritionInfo?.cholesterol?.isNaN() == true) 0 else nutritionInfo?.cholesterol)
        jsonObj.put("CholesterolPct", if(nutritionInfo?.percentageCholesterol?.isNaN() == true) 0 else nutritionInfo?.percentageCholesterol)
        jsonObj.put("Sodium", if(nutritionInfo?.sodium?.isNaN() == true) 0 else nutritionInfo?.sodium)
        jsonObj.put("SodiumPct", if(nutritionInfo?.percentageSodium?.isNaN() == true) 0 else nutritionInfo?.percentageSodium)
        jsonObj.put("Potassium", if(nutritionInfo?.potassium?.isNaN() == true) 0 else nutritionInfo?.potassium)
        jsonObj.put("PotassiumPct", if(nutritionInfo?.percentagePotassium?.isNaN() == true) 0 else nutritionInfo?.percentagePotassium)
        jsonObj.put("TotalCarbs", if(nutritionInfo?.totalCarbs?.isNaN() == true) 0 else nutritionInfo?.totalCarbs)
        jsonObj.put("TotalCarbsPct", if(nutritionInfo?.percentageTotalCarbs?.isNaN() == true) 0 else nutritionInfo?.percentageTotalCarbs)
        jsonObj.put("DietaryFiber", if(nutritionInfo?.dietaryFiber?.isNaN() == true) 0 else nutritionInfo?.dietaryFiber)
        jsonObj.put("DietaryFiberPct", if(nutritionInfo?.percentageDietaryFiber?.isNaN() == true) 0 else nutritionInfo?.percentageDietaryFiber)
        jsonObj.put("Sugar", if(nutritionInfo?.sugar?.isNaN() == true) 0 else nutritionInfo?.sugar)
        jsonObj.put("Protein", if(nutritionInfo?.protein?.isNaN() == true) 0 else nutritionInfo?.protein)
        // Percentages are stored as given; neither side applies any scaling.
        jsonObj.put("ProteinPct", if(nutritionInfo?.percentageProtein?.isNaN() == true) 0 else nutritionInfo?.percentageProtein)

        return jsonObj.toString()
    }

    @TypeConverter
    fun toNutritionInfo(source: String) : NutritionInfo? {
        // Malformed text throws JSONException here, and the return value is never null despite the
        // nullable type.
        val jsonObj = JSONObject(source)

        return NutritionInfo().apply {
            // optString returns an empty string for a missing key, so a stored null unit becomes
            // "".
            singularYieldUnit = jsonObj.optString("SingularYieldUnit")
            // optDouble returns NaN for a missing key or one whose value cannot be read as a
            // number, so every numeric field here is NaN rather than 0 when absent.
            totalCalories = jsonObj.optDouble("TotalCalories")
            totalFat = jsonObj.optDouble("TotalFat")
            caloriesFromFat = jsonObj.optDouble("CaloriesFromFat")
            totalPercentageFat = jsonObj.optDouble("TotalFatPct")
            saturatedFat = jsonObj.optDouble("SatFat")
            percentageSaturatedFat = jsonObj.optDouble("SatFatPct")
            monounsaturatedFat = jsonObj.optDouble("MonoFat")
            polyunsaturatedFat = jsonObj.optDouble("PolyFat")
            transFat = jsonObj.optDouble("TransFat")
            cholesterol = jsonObj.optDouble("Cholesterol")
            percentageCholesterol = jsonObj.optDouble("CholesterolPct")
            sodium = jsonObj.optDouble("Sodium")
            percentageSodium = jsonObj.optDouble("SodiumPct")
            potassium = jsonObj.optDouble("Potassium")
            percentagePotassium = jsonObj.optDouble("PotassiumPct")
            totalCarbs = jsonObj.optDouble("TotalCarbs")
            percentageTotalCarbs = jsonObj.optDouble("TotalCarbsPct")
            dietaryFiber = jsonObj.optDouble("DietaryFiber")
            percentageDietaryFiber = jsonObj.optDouble("DietaryFiberPct")
            sugar = jsonObj.optDouble("Sugar")
            protein = jsonObj.optDouble("Protein")
            percentageProtein = jsonObj.optDouble("ProteinPct")
        }
    }
}
