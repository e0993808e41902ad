/*
 * Change-log event for a recipe that was added to a folder elsewhere. Consuming it starts the job
 * that adds that recipe to the matching folder on this device; the recipe and folder come from the
 * parent classes.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;

import java.util.ArrayList;

public class MyRecipesFolderRecipeAddedChangeLogEvent extends MyRecipesFolderRecipeChangeLogEvent {

    public MyRecipesFolderRecipeAddedChangeLogEvent() {
    }

    public MyRecipesFolderRecipeAddedChangeLogEvent(Parcel in) {
        super(in);
    }

    @Override
    public void consume() {
        // The service takes a list, so the single recipe from the event is wrapped in a
        // one-element list.
        ArrayList<RecipeSnapshot> recipes = new ArrayList<>();
        recipes.add(this.recipe);

        // Both arguments have already passed isValid, which requires a recipe with a positive id
        // and a folder with a non-empty name and id.
        MyRecipesJobIntentService.startServiceToAddRecipesToDeviceFolder(recipes, this.folder);
    }

    public static final Parcelable.Creator<MyRecipesFolderRecipeAddedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesFolderRecipeAddedChangeLogEvent>() {
        @Override
        public MyRecipesFolderRecipeAddedChangeLogEvent createFromParcel(Parcel source) {
            return new MyRecipesFolderRecipeAddedChangeLogEvent(source);
        }

        @Override
        public MyRecipesFolderRecipeAddedChangeLogEvent[] newArray(int size) {
            return new MyRecipesFolderRecipeAddedChangeLogEvent[size];
        }
    };
}
