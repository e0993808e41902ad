/*
 * Folder change-log event that also carries a recipe snapshot. It parcels the recipe after the
 * folder and tightens validation to require a real recipe. Its subclasses for added and removed
 * recipes use the recipe in consume.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyRecipesFolderRecipeChangeLogEvent extends MyRecipesFolderChangeLogEvent {
    @Expose
    @SerializedName("Recipe")
    public RecipeSnapshot recipe;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and the folder, so the Parcel constructor must read it in
        // the same position.
        dest.writeParcelable(this.recipe, 0);
    }

    public MyRecipesFolderRecipeChangeLogEvent() {
    }

    public MyRecipesFolderRecipeChangeLogEvent(Parcel in) {
        super(in);
        // The recipe is read with the RecipeInfo class loader after the folder has been read by
        // super(in).
        this.recipe = in.readParcelable(RecipeInfo.class.getClassLoader());
    }

    @Override
    public boolean isValid() {
        // The recipe is checked first, then the folder. For example, a recipe with id 0 makes the
        // event invalid even if the folder is complete.
        return this.recipe != null && this.recipe.id > 0 && super.isValid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyRecipesFolderRecipeChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderRecipeChangeLogEvent>() {
        @Override
        public MyRecipesFolderRecipeChangeLogEvent createFromParcel(Parcel source) {
            return new MyRecipesFolderRecipeChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderRecipeChangeLogEvent[] newArray(int size) {
            return new MyRecipesFolderRecipeChangeLogEvent[size];
        }
    };
}
