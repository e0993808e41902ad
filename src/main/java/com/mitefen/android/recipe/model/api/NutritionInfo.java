/*
 * Holds a recipe's nutrient amounts and percentages, filled from JSON by Gson under the names in
 * each SerializedName, plus a singular yield unit and an int id. Each nutrient is a boxed Double,
 * so a value absent from the JSON stays null instead of becoming 0. The class also implements
 * Parcelable: writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and CREATOR ties them together. A nested DAO interface declares inserting one
 * NutritionInfo and a delete.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.base.BaseRoomItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NutritionInfo extends BaseRoomItem<NutritionInfo>
        implements Parcelable {
    /**
     * Expose marks the field for a Gson instance set to serialize only exposed fields;
     * SerializedName gives its JSON key, which differs from the Java name for most fields.
     */
    @Expose
    @SerializedName("TotalCalories")
    public Double totalCalories;
    @Expose
    @SerializedName("TotalFat")
    public Double totalFat;
    @Expose
    @SerializedName("CaloriesFromFat")
    public Double caloriesFromFat;
    @Expose
    @SerializedName("TotalFatPct")
    public Double totalPercentageFat;
    @Expose
    @SerializedName("SatFat")
    public Double saturatedFat;
    @Expose
    @SerializedName("SatFatPct")
    public Double percentageSaturatedFat;
    @Expose
    @SerializedName("MonoFat")
    public Double monounsaturatedFat;
    @Expose
    @SerializedName("PolyFat")
    public Double polyunsaturatedFat;
    @Expose
    @SerializedName("TransFat")
    public Double transFat;
    @Expose
    @SerializedName("Cholesterol")
    public Double cholesterol;
    @Expose
    @SerializedName("CholesterolPct")
    public Double percentageCholesterol;
    @Expose
    @SerializedName("Sodium")
    public Double sodium;
    @Expose
    @SerializedName("SodiumPct")
    public Double percentageSodium;
    @Expose
    @SerializedName("Potassium")
    public Double potassium;
    @Expose
    @SerializedName("PotassiumPct")
    public Double percentagePotassium;
    @Expose
    @SerializedName("TotalCarbs")
    public Double totalCarbs;
    @Expose
    @SerializedName("TotalCarbsPct")
    public Double percentageTotalCarbs;
    @Expose
    @SerializedName("DietaryFiber")
    public Double dietaryFiber;
    @Expose
    @SerializedName("DietaryFiberPct")
    public Double percentageDietaryFiber;
    @Expose
    @SerializedName("Sugar")
    public Double sugar;
    @Expose
    @SerializedName("Protein")
    public Double protein;
    @Expose
    @SerializedName("ProteinPct")
    public Double percentageProtein;
    @Expose
    @SerializedName("SingularYieldUnit")
    public String singularYieldUnit;
    /**
     * Gives an object with every nutrient and the yield unit null and id 0, for code that fills
     * the fields afterwards.
     */
    public NutritionInfo(){}
    /**
     * id carries no Expose or SerializedName, so it is never read from or written to the JSON by
     * an exposed-only Gson and is set through setId.
     */
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parcel fields have no names: the write order here must match the read order in
     * NutritionInfo(Parcel) exactly, or every following value shifts. Each Double is written with
     * writeValue, so a nutrient the JSON left out stays null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The yield unit goes first as a string; id is not written at all, so an object rebuilt
        // from a Parcel has id 0.
        dest.writeString(singularYieldUnit);
        dest.writeValue(totalCalories);
        dest.writeValue(totalFat);
        dest.writeValue(caloriesFromFat);
        dest.writeValue(totalPercentageFat);
        dest.writeValue(saturatedFat);
        dest.writeValue(percentageSaturatedFat);
        dest.writeValue(monounsaturatedFat);
        dest.writeValue(polyunsaturatedFat);
        dest.writeValue(transFat);
        dest.writeValue(cholesterol);
        dest.writeValue(percentageCholesterol);
        dest.writeValue(sodium);
        dest.writeValue(percentageSodium);
        dest.writeValue(potassium);
        dest.writeValue(percentagePotassium);
        dest.writeValue(totalCarbs);
        dest.writeValue(percentageTotalCarbs);
        dest.writeValue(dietaryFiber);
        dest.writeValue(percentageDietaryFiber);
        dest.writeValue(sugar);
        dest.writeValue(protein);
        dest.writeValue(percentageProtein);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild NutritionInfo objects and
     * arrays from a Parcel; renaming it breaks unparcelling.
     */
    public static final Creator<NutritionInfo> CREATOR = new Creator<NutritionInfo>() {
        @Override
        public NutritionInfo createFromParcel(Parcel source) {
            return new NutritionInfo(source);
        }

        @Override
        public NutritionInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills it element by
            // element.
            return new NutritionInfo[size];
        }
    };


    /**
     * Reads the string and the twenty-two Doubles in the order writeToParcel wrote them; the cast
     * holds because writeValue recorded each as a Double or as null.
     */
    public NutritionInfo(Parcel in) {
        this.singularYieldUnit = in.readString();
        // Double's class loader suffices because readValue only needs to recreate a Double or null
        // here.
        this.totalCalories = (Double) in.readValue(Double.class.getClassLoader());
        this.totalFat = (Double) in.readValue(Double.class.getClassLoader());
        this.caloriesFromFat = (Double) in.readValue(Double.class.getClassLoader());
        this.totalPercentageFat = (Double) in.readValue(Double.class.getClassLoader());
        this.saturatedFat = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageSaturatedFat = (Double) in.readValue(Double.class.getClassLoader());
        this.monounsaturatedFat = (Double) in.readValue(Double.class.getClassLoader());
        this.polyunsaturatedFat = (Double) in.readValue(Double.class.getClassLoader());
        this.transFat = (Double) in.readValue(Double.class.getClassLoader());
        this.cholesterol = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageCholesterol = (Double) in.readValue(Double.class.getClassLoader());
        this.sodium = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageSodium = (Double) in.readValue(Double.class.getClassLoader());
        this.potassium = (Double) in.readValue(Double.class.getClassLoader());
        this.percentagePotassium = (Double) in.readValue(Double.class.getClassLoader());
        this.totalCarbs = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageTotalCarbs = (Double) in.readValue(Double.class.getClassLoader());
        this.dietaryFiber = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageDietaryFiber = (Double) in.readValue(Double.class.getClassLoader());
        this.sugar = (Double) in.readValue(Double.class.getClassLoader());
        this.protein = (Double) in.readValue(Double.class.getClassLoader());
        this.percentageProtein = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Extends the shared DatabaseDao contract with an insert of one NutritionInfo and a delete
     * whose scope is set by its implementation.
     */
    public interface NutritionInfoDao extends DatabaseQuery.DatabaseDao<NutritionInfo> {
        void insertNutritionInfo(NutritionInfo nutritionInfo);

        void delete();
    }
}
