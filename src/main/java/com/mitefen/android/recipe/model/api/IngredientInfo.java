/*
 * Holds the shared ingredient facts (name, department, usually-on-hand flag) that Ingredient rows
 * point to and that grocery-list autocomplete offers as suggestions. Its static helpers go through
 * IngredientInfoDao. ingredients lists every stored entry, and matchDepartment finds a department
 * by exact name, dropping leading words one at a time until a match is found or one word is left.
 * updateOrCreate merges an incoming instance onto the stored row with the same id and inserts the
 * result, and the Parcel constructor mirrors the field order of writeToParcel. Equality compares
 * names only, ignoring case.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.util.ui.Photo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IngredientInfo implements Parcelable, AutocompleteSuggestion {

    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Department")
    public String department;
    /**
     * Filled from JSON and by the DAO through setId, and read directly by findInDatabase and
     * updateOrCreate.
     */
    @Expose
    @SerializedName("MasterIngredientID")
    private long id;
    @Expose
    @SerializedName("UsuallyOnHand")
    public boolean isUsuallyOnHand;

    @Override
    public Long getId() {
        return null;
    }

    public void setId(long _id) {
        id = _id;
    }

    public IngredientInfo() {
    }

    /**
     * Builds an entry that has only a name, with no department, an id of 0 and the flag false.
     */
    public IngredientInfo(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Photo getImage(int width, int height) {
        return null;
    }

    @Override
    public GroceryListItem toGroceryListItem() {
        // Builds a grocery list entry from this suggestion when the user picks it.
        return new GroceryListItem(this);
    }

    /**
     * Returns a mutable copy of all stored entries, or null only if the DAO returns null.
     */
    public static ArrayList<IngredientInfo> ingredients() {
        List<IngredientInfo> ingredients = MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().getIngredients();
        if (ingredients == null) {
            return null;
        }

        return new ArrayList<>(ingredients);
    }

    /**
     * Attempt to look up and return the department value for an item name from the ingredient database.
     * <p/>
     * If there is no exact match, drop the first word and retry recursively until a match or a single word is left.
     *
     * @param item An item name
     */
    public static String matchDepartment(CharSequence item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }

        // Trimming on each pass means leftover surrounding whitespace never takes part in the
        // exact-name lookup.
        String nameToCheck = item.toString().trim();
        IngredientInfo ingredient = MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().getIngredientByName(nameToCheck);
        if (ingredient == null) {
            // A limit of 2 splits off only the first word. For example, "large red onion" is tried
            // as is, then as "red onion", then as "onion". If "onion" also fails, the split gives
            // one element and the result is null.
            String[] firstWordRemoved = nameToCheck.split("\\s+", 2);
            return firstWordRemoved.length < 2 ? null : matchDepartment(firstWordRemoved[1]);
        } else {
            return ingredient.department;
        }
    }

    public static IngredientInfo findInDatabase(IngredientInfo temp) {
        return MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().getIngredientById(temp.id);
    }

    /**
     * Accepts an id of 0 or more, unlike Ingredient.updateOrCreate, which requires a positive id.
     * Returns null for a null or negative-id input. A stored match has its name, department and
     * flag overwritten by the incoming values; with no match, the incoming object itself is saved.
     */
    public static IngredientInfo updateOrCreate(IngredientInfo temp) {
        if (temp != null && temp.id >= 0) {
            IngredientInfo ingredientInfo = findInDatabase(temp);
            if (ingredientInfo != null) {
                ingredientInfo.id = temp.id;
                ingredientInfo.name = temp.name;
                ingredientInfo.department = temp.department;
                ingredientInfo.isUsuallyOnHand = temp.isUsuallyOnHand;
            } else {
                ingredientInfo = temp;
            }

            MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().insertIngredient(ingredientInfo);
            return ingredientInfo;
        }

        return null;
    }


    /**
     * Returns the ingredient's name.
     *
     * @return the Name property
     */
    @Override
    public String toString() {
        return name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order name, department, id, flag is the contract the Parcel constructor reads back; the
     * flag travels as the byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(department);
        dest.writeLong(id);
        dest.writeByte(isUsuallyOnHand ? (byte) 1 : 0);
    }

    public IngredientInfo(Parcel in) {
        name = in.readString();
        department = in.readString();
        id = in.readLong();
        isUsuallyOnHand = in.readByte() != 0;
    }

    public static final Parcelable.Creator<IngredientInfo> CREATOR = new Parcelable.Creator<IngredientInfo>() {
        @Override
        public IngredientInfo createFromParcel(Parcel source) {
            return new IngredientInfo(source);
        }

        @Override
        public IngredientInfo[] newArray(int size) {
            return new IngredientInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IngredientInfo)) return false;
        return name.equalsIgnoreCase(((IngredientInfo) o).name);
    }

    /**
     * Database access for IngredientInfo rows. matchDepartment and updateOrCreate use the name and
     * id lookups and the insert. deleteIngredientsNotBelongingToRecipes removes entries that no
     * stored Ingredient refers to.
     */
    public interface IngredientInfoDao extends DatabaseQuery.DatabaseDao<IngredientInfo> {
        List<IngredientInfo> getIngredients();

        IngredientInfo getIngredientByName(String name);

        IngredientInfo getIngredientById(long id);

        void insertIngredient(IngredientInfo value);

        void deleteIngredientsNotBelongingToRecipes();

        void delete();
    }
}
