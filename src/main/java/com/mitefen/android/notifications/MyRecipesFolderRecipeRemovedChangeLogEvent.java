/*
 * Change-log event for a recipe that was removed from a folder elsewhere. Consuming it starts the
 * job that removes that recipe from the matching folder on this device, using the recipe and
 * folder from the parent classes.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;

import java.util.ArrayList;

public class MyRecipesFolderRecipeRemovedChangeLogEvent extends MyRecipesFolderRecipeChangeLogEvent {

    public MyRecipesFolderRecipeRemovedChangeLogEvent() {
    }

    public MyRecipesFolderRecipeRemovedChangeLogEvent(Parcel in) {
        super(in);
    }

    @Override
    public void consume() {
        // Wraps the single recipe in a list because the removal service takes a list.
        ArrayList<RecipeSnapshot> recipes = new ArrayList<>();
        recipes.add(this.recipe);

        // Called only for events that passed isValid, so the recipe has a positive id and the
        // folder has a non-empty name and id.
        MyRecipesJobIntentService.startServiceToRemoveRecipeFromDeviceFolder(recipes, this.folder);
    }

    public static final Parcelable.Creator<MyRecipesFolderRecipeRemovedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderRecipeRemovedChangeLogEvent>() {
        @Override
        public MyRecipesFolderRecipeRemovedChangeLogEvent createFromParcel(Parcel source) {
            return new MyRecipesFolderRecipeRemovedChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderRecipeRemovedChangeLogEvent[] newArray(int size) {
            return new MyRecipesFolderRecipeRemovedChangeLogEvent[size];
        }
    };
}
