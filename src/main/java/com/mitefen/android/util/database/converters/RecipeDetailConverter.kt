/*
 * Room type converter that stores a RecipeDetail as a single JSON text column and rebuilds it.
 * Most fields are plain JSON values under keys that sometimes differ from the property names
 * (maxImageSize under MaxImageSquare, servingUnit under YieldUnit), while the nested nutrition
 * data is embedded as a Gson-produced string and the last-viewed date as its text form. Reading
 * returns a non-null object even for a null detail, with empty strings, zeros and false for absent
 * keys.
 */
package com.mitefen.android.util.database.converters

import androidx.room.TypeConverter
import com.mitefen.android.recipe.model.api.NutritionInfo
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.google.gson.GsonBuilder
import org.joda.time.DateTime
import org.json.JSONObject

class RecipeDetailConverter {

    @TypeConverter
    fun fromRecipeDetail(detail: RecipeDetail?) : String {
        val jsonObj = JSONObject()

        jsonObj.put("Cuisine", detail?.cuisine)
        jsonObj.put("Category", detail?.category)
        jsonObj.put("Subcategory", detail?.subcategory)
        jsonObj.put("Microcategory", detail?.microcategory)
        jsonObj.put("BookmarkURL", detail?.bookmarkURL)
        // Servings NaN is written as 0 because org.json throws on NaN; a null servings drops the
        // key and reads back as NaN.
        jsonObj.put("Servings", if(detail?.servings?.isNaN() == true) 0 else detail?.servings)
        jsonObj.put("MaxImageSquare", detail?.maxImageSize)
        jsonObj.put("PrimaryIngredient", detail?.primaryIngredient)
        jsonObj.put("MedalCount", detail?.medalCount)
        jsonObj.put("FavoriteCount", detail?.favoriteCount)
        jsonObj.put("Instructions", detail?.instructions)
        jsonObj.put("YieldUnit", detail?.servingUnit)
        jsonObj.put("TotalMinutes", detail?.totalMinutes)
        jsonObj.put("ActiveMinutes", detail?.activeMinutes)
        // NutritionInfo is stored as a Gson string that keeps NaN values
        jsonObj.put("NutritionInfo", GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(detail?.nutritionInfo))
        jsonObj.put("IsRecipeScan", detail?.isRecipeScan)
        jsonObj.put("NotesCount", detail?.notesCount)
        jsonObj.put("AllCategoriesText", detail?.allCategoriesText)
        jsonObj.put("IsSponsored", detail?.isSponsored)
        jsonObj.put("VariantOfRecipeID", detail?.variantOfRecipeID)
        jsonObj.put("CollectionID", detail?.collectionId)
        jsonObj.put("Collection", detail?.collection)
        jsonObj.put("Description", detail?.description)
        jsonObj.put("IsDownloaded", detail?.isDownloaded)
        // The DateTime is kept as an object and written out as its toString ISO text, which
        // toRecipeDetail reads back with DateTime.parse.
        jsonObj.put("LastViewedDate", detail?.lastViewedDate)
        jsonObj.put("ImagesDownloaded", detail?.imagesDownloaded)

        return jsonObj.toString()


    }

    @TypeConverter
    fun toRecipeDetail(source: String) : RecipeDetail? {
        // Malformed text throws JSONException here.
        val jsonObj = JSONObject(source)

        // Only nutritionInfo keeps a stored null: Gson writes a null as the text "null" and reads
        // it back as null, while other nulls become defaults.
        return RecipeDetail().apply {
            cuisine = jsonObj.optString("Cuisine")
            category = jsonObj.optString("Category")
            subcategory = jsonObj.optString("Subcategory")
            microcategory = jsonObj.optString("Microcategory")
            bookmarkURL = jsonObj.optString("BookmarkURL")
            // A missing Servings key reads as NaN; missing integer keys read as 0 through optInt.
            servings = jsonObj.optDouble("Servings")
            maxImageSize = jsonObj.optInt("MaxImageSquare")
            primaryIngredient = jsonObj.optString("PrimaryIngredient")
            medalCount = jsonObj.optInt("MedalCount")
            favoriteCount = jsonObj.optInt("FavoriteCount")
            instructions = jsonObj.optString("Instructions")
            servingUnit = jsonObj.optString("YieldUnit")
            totalMinutes = jsonObj.optInt("TotalMinutes")
            activeMinutes = jsonObj.optInt("ActiveMinutes")

            activeMinutes = jsonObj.optInt("ActiveMinutes")
            //Convert the nutritionInfo string to the desired object
            nutritionInfo = GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(jsonObj.optString("NutritionInfo"), NutritionInfo::class.java)

            isRecipeScan = jsonObj.optBoolean("IsRecipeScan")
            notesCount = jsonObj.optInt("NotesCount")
            allCategoriesText = jsonObj.optString("AllCategoriesText")
            isSponsored = jsonObj.optBoolean("IsSponsored")
            variantOfRecipeID = jsonObj.optInt("VariantOfRecipeID")
            collectionId = jsonObj.optInt("CollectionID")
            collection = jsonObj.optString("Collection")
            description = jsonObj.optString("Description")
            isDownloaded = jsonObj.optBoolean("IsDownloaded")
            // An absent or empty LastViewedDate, which is what a null date produces, is replaced
            // with the current time, so reading a row can change its value. A text that is not in
            // ISO format makes DateTime.parse throw.
            lastViewedDate = if (jsonObj.optString("LastViewedDate").isEmpty()) DateTime.now() else DateTime.parse(jsonObj.optString("LastViewedDate"))
            imagesDownloaded = jsonObj.optBoolean("ImagesDownloaded")
        }
    }

}
