package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.base.BaseRoomItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nutrition values for a recipe, filled from JSON by Gson and passed between components as a
 * Parcelable.
 */
public class NutritionInfo extends BaseRoomItem<NutritionInfo>
        implements Parcelable {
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
    /**
     * Read from JSON like the numbers, and always written first to the parcel.
     */
    @Expose
    @SerializedName("SingularYieldUnit")
    public String singularYieldUnit;
    public NutritionInfo(){}
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parcel fields have no names: the write order here must match the read order in
     * NutritionInfo(Parcel) exactly, or every following value shifts. Each writeDouble unboxes its
     * Double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(singularYieldUnit);
        dest.writeDouble(totalCalories);
        dest.writeDouble(totalFat);
        dest.writeDouble(caloriesFromFat);
        dest.writeDouble(totalPercentageFat);
        dest.writeDouble(saturatedFat);
        dest.writeDouble(percentageSaturatedFat);
        dest.writeDouble(monounsaturatedFat);
        dest.writeDouble(polyunsaturatedFat);
        dest.writeDouble(transFat);
        dest.writeDouble(cholesterol);
        dest.writeDouble(percentageCholesterol);
        dest.writeDouble(sodium);
        dest.writeDouble(percentageSodium);
        dest.writeDouble(potassium);
        dest.writeDouble(percentagePotassium);
        dest.writeDouble(totalCarbs);
        dest.writeDouble(percentageTotalCarbs);
        dest.writeDouble(dietaryFiber);
        dest.writeDouble(percentageDietaryFiber);
        dest.writeDouble(sugar);
        dest.writeDouble(protein);
        dest.writeDouble(percentageProtein);
    }

    public static final Creator<NutritionInfo> CREATOR = new Creator<NutritionInfo>() {
        @Override
        public NutritionInfo createFromParcel(Parcel source) {
            return new NutritionInfo(source);
        }

        @Override
        public NutritionInfo[] newArray(int size) {
            return new NutritionInfo[size];
        }
    };


    /**
     * Reads in exactly the order writeToParcel writes. Any field added to one side must be added
     * at the same position on the other.
     */
    public NutritionInfo(Parcel in) {
        this.singularYieldUnit = in.readString();
        this.totalCalories = in.readDouble();
        this.totalFat = in.readDouble();
        this.caloriesFromFat = in.readDouble();
        this.totalPercentageFat = in.readDouble();
        this.saturatedFat = in.readDouble();
        this.percentageSaturatedFat = in.readDouble();
        this.monounsaturatedFat = in.readDouble();
        this.polyunsaturatedFat = in.readDouble();
        this.transFat = in.readDouble();
        this.cholesterol = in.readDouble();
        this.percentageCholesterol = in.readDouble();
        this.sodium = in.readDouble();
        this.percentageSodium = in.readDouble();
        this.potassium = in.readDouble();
        this.percentagePotassium = in.readDouble();
        this.totalCarbs = in.readDouble();
        this.percentageTotalCarbs = in.readDouble();
        this.dietaryFiber = in.readDouble();
        this.percentageDietaryFiber = in.readDouble();
        this.sugar = in.readDouble();
        this.protein = in.readDouble();
        this.percentageProtein = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Room access for NutritionInfo rows on top of the shared DatabaseDao contract.
     */
    public interface NutritionInfoDao extends DatabaseQuery.DatabaseDao<NutritionInfo> {
        void insertNutritionInfo(NutritionInfo nutritionInfo);

        void delete();
    }
}
