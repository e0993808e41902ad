/*
 * Models one recipe ingredient line as read from JSON through Gson annotations, written to and
 * read from a Parcel, and stored through IngredientDao. Each line carries parallel customary and
 * metric quantities and units. getUnit and getDisplayQuantity pick between the two sets from the
 * metric preference, and getScaledIngredient derives a scaled copy for both. updateOrCreate merges
 * an incoming instance onto the stored row with the same id, ties it to a recipe, saves its nested
 * IngredientInfo through IngredientInfo.updateOrCreate, and only then inserts the ingredient. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.math.Fraction;

import timber.log.Timber;

public class Ingredient implements Parcelable {

    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("IngredientID")
    public long id;
    @Expose
    @SerializedName("DisplayIndex")
    private int displayIndex;
    @Expose
    @SerializedName("IsHeading")
    public boolean isHeading;
    @SerializedName("HTMLName")
    private String htmlName;
    @Expose
    @SerializedName("Quantity")
    private double quantity;
    /**
     * Customary text shown to the user. getScaledIngredient rescales quantity only when this is
     * non-empty, so an ingredient with no customary amount (a heading, or "salt to taste") keeps
     * its quantity unchanged.
     */
    @Expose
    @SerializedName("DisplayQuantity")
    private String displayQuantity;
    @Expose
    @SerializedName("Unit")
    private String unit;
    @Expose
    @SerializedName("MetricQuantity")
    private double metricQuantity;
    /**
     * Metric counterpart of displayQuantity; when it is non-empty, getScaledIngredient rescales
     * metricQuantity.
     */
    @Expose
    @SerializedName("MetricDisplayQuantity")
    private String metricDisplayQuantity;
    @Expose
    @SerializedName("MetricUnit")
    private String metricUnit;
    @Expose
    @SerializedName("PreparationNotes")
    public String preparationNotes;
    @Expose
    @SerializedName("Department")
    public String department;
    /**
     * Has no Gson mapping, so it stays 0 after JSON parsing until updateOrCreate sets it from the
     * owning recipe.
     */
    public int recipeId;
    @Expose
    @SerializedName("IngredientInfo")
    public IngredientInfo ingredientInfo;
    @SerializedName("IsLinked")
    private boolean isLinked;

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int _displayIndex) {
        displayIndex = _displayIndex;
    }

    public String getHtmlName() {
        return htmlName;
    }

    public void setHtmlName(String _htmlName) {
        htmlName = _htmlName;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double _quantity) {
        quantity = _quantity;
    }

    public void setDisplayQuantity(String _displayQuantity) {
        displayQuantity = _displayQuantity;
    }

    public void setUnit(String _unit) {
        unit = _unit;
    }

    public double getMetricQuantity() {
        return metricQuantity;
    }

    public void setMetricQuantity(double _metricQuantity) {
        metricQuantity = _metricQuantity;
    }

    public String getMetricDisplayQuantity() {
        return metricDisplayQuantity;
    }

    public void setMetricDisplayQuantity(String _metricDisplayQuantity) {
        metricDisplayQuantity = _metricDisplayQuantity;
    }

    public String getMetricUnit() {
        return metricUnit;
    }

    public void setMetricUnit(String _metricUnit) {
        metricUnit = _metricUnit;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int _recipeId) {
        recipeId = _recipeId;
    }

    public Ingredient() {
    }

    /**
     * Copies field by field. ingredientInfo is assigned by reference, so the copy and the source
     * share one IngredientInfo object and a change to it shows through both.
     */
    public Ingredient(Ingredient ingredient) {
        name = ingredient.name;
        id = ingredient.id;
        displayIndex = ingredient.displayIndex;
        isHeading = ingredient.isHeading;
        htmlName = ingredient.htmlName;
        quantity = ingredient.quantity;
        displayQuantity = ingredient.displayQuantity;
        unit = ingredient.unit;
        metricQuantity = ingredient.metricQuantity;
        metricDisplayQuantity = ingredient.metricDisplayQuantity;
        metricUnit = ingredient.metricUnit;
        preparationNotes = ingredient.preparationNotes;
        department = ingredient.department;
        recipeId = ingredient.recipeId;
        ingredientInfo = ingredient.ingredientInfo;
        isLinked = ingredient.isLinked;
    }

    /**
     * Returns a new copy and leaves this instance untouched. Each unit system is scaled
     * independently and only when its display text is present. The customary amount becomes a
     * fraction string and the metric amount becomes a decimal rounded to two places.
     */
    public Ingredient getScaledIngredient(double multiplier) {
        Ingredient scaled = new Ingredient(this);

        if (!TextUtils.isEmpty(displayQuantity)) {
            // A multiplier of 0 yields a zero quantity, and a negative multiplier yields a
            // negative one. No range check is made.
            scaled.quantity = scaled.quantity * multiplier;
            try {
                // toProperString keeps the whole part separate from the fraction. For example,
                // quantity 0.75 with multiplier 2 gives 1.5 and the text "1 1/2"; 0.5 with
                // multiplier 4 gives 2.0 and the text "2".
                scaled.displayQuantity = Fraction.getFraction(scaled.quantity).toProperString();
            } catch (ArithmeticException e) {
                // Fraction.getFraction throws ArithmeticException for values it cannot convert,
                // such as NaN or values beyond int range. The scaled quantity is then kept, but
                // displayQuantity still holds the unscaled text copied from the source.
                Timber.e(e, "Attempt to scale ingredient failed; ingredient ID = %d", scaled.id);
            }
        }

        if (!TextUtils.isEmpty(metricDisplayQuantity)) {
            scaled.metricQuantity = scaled.metricQuantity * multiplier;
            // "#.##" shows at most two decimals and drops trailing zeros, and HALF_UP rounds
            // halves away from zero. For example, 250 times 1.5 gives "375", and 100 divided by 3
            // gives "33.33".
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.HALF_UP);
            scaled.metricDisplayQuantity = df.format(scaled.metricQuantity);
        }

        return scaled;
    }

    public String getUnit() {
        // The preference is read on every call, so switching units changes the result without
        // rebuilding ingredients. The raw customary unit is reachable only through the field.
        return Preferences.INSTANCE.isMetric() ? metricUnit : unit;
    }

    public String getDisplayQuantity() {
        return Preferences.INSTANCE.isMetric() ? metricDisplayQuantity : displayQuantity;
    }

    /**
     * Matches on temp.id alone; all other fields of temp play no part in the lookup.
     */
    public static Ingredient findInDatabase(Ingredient temp) {
        return MiteFenApplication.getINSTANCE().getAppDatabase().ingredientDao().getIngredientById(temp.id);
    }

    /**
     * Returns null and stores nothing when temp is null or its id is not positive. Otherwise it
     * returns the instance that was passed to insertIngredient.
     */
    public static Ingredient updateOrCreate(Ingredient temp, RecipeDetail recipe) {
        if (temp != null && temp.id > 0) {
            Ingredient ingredient = findInDatabase(temp);
            if (ingredient != null) {
                // Overwrites the stored instance with every incoming field except recipeId, which
                // is set below, and htmlName, which is not copied.
                ingredient.id = temp.id;
                ingredient.displayIndex = temp.displayIndex;
                ingredient.isHeading = temp.isHeading;
                ingredient.name = temp.name;
                ingredient.quantity = temp.quantity;
                ingredient.displayQuantity = temp.displayQuantity;
                ingredient.unit = temp.unit;
                ingredient.metricQuantity = temp.metricQuantity;
                ingredient.metricDisplayQuantity = temp.metricDisplayQuantity;
                ingredient.metricUnit = temp.metricUnit;
                ingredient.preparationNotes = temp.preparationNotes;
                ingredient.department = temp.department;
                ingredient.ingredientInfo = temp.ingredientInfo;
                ingredient.isLinked = temp.isLinked;
            } else {
                // With no stored row, the caller's own object is the one mutated and saved.
                ingredient = temp;
            }
            // The recipe is dereferenced only on this path, so recipe must be non-null whenever
            // temp has a positive id.
            ingredient.recipeId = recipe.id;
            if (ingredient.ingredientInfo != null) {
                // Replaces the reference with the persisted IngredientInfo, which may be null if
                // that helper rejects it for a negative id. This runs before the ingredient is
                // inserted, so the ingredient is saved with the resolved info.
                ingredient.ingredientInfo = IngredientInfo.updateOrCreate(ingredient.ingredientInfo);
            }

            MiteFenApplication.getINSTANCE().getAppDatabase().ingredientDao().insertIngredient(ingredient);
            return ingredient;
        }

        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeInt(displayIndex);
        dest.writeByte(isHeading ? (byte) 1 : 0);
        dest.writeString(htmlName);
        dest.writeDouble(quantity);
        dest.writeString(displayQuantity);
        dest.writeString(unit);
        dest.writeDouble(metricQuantity);
        dest.writeString(metricDisplayQuantity);
        dest.writeString(metricUnit);
        dest.writeString(preparationNotes);
        dest.writeString(department);
        // The nested info is written as a Parcelable and read back with IngredientInfo's class
        // loader. A null ingredientInfo is carried through as null.
        dest.writeParcelable(ingredientInfo, 0);
        dest.writeByte(isLinked ? (byte) 1 : 0);
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them. recipeId is not part of that
     * sequence, so it stays at its default of 0.
     */
    public Ingredient(Parcel in) {
        name = in.readString();
        id = in.readLong();
        displayIndex = in.readInt();
        isHeading = in.readByte() != 0;
        htmlName = in.readString();
        quantity = in.readDouble();
        displayQuantity = in.readString();
        unit = in.readString();
        metricQuantity = in.readDouble();
        metricDisplayQuantity = in.readString();
        metricUnit = in.readString();
        preparationNotes = in.readString();
        department = in.readString();
        ingredientInfo = in.readParcelable(IngredientInfo.class.getClassLoader());
        isLinked = in.readByte() != 0;
    }

    /**
     * Lets Parcel and Bundle code rebuild Ingredient objects and arrays through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel source) {
            return new Ingredient(source);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    /**
     * Persistence operations for Ingredient. On top of the generic DatabaseDao operations, it adds
     * lookup by recipe or id, single insert and bulk delete. updateOrCreate relies on
     * getIngredientById and insertIngredient.
     */
    public interface IngredientDao extends DatabaseQuery.DatabaseDao<Ingredient> {
        List<Ingredient> getIngredientsByRecipeId(int recipeId);

        Ingredient getIngredientById(long id);

        void insertIngredient(Ingredient value);

        void delete();
    }
}
