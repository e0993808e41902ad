/*
 * A social notification that also carries a recipe, which Gson reads from the JSON key "Recipe".
 * It is shown with the recipe row layout and is valid only when the parent's checks pass and a
 * recipe is present. Parceling appends the recipe and then the actor after the parent's fields,
 * and the parcel constructor reads them back in that same order, so the write and read sequences
 * must change together.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.social.UserSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecipeInboxNotification extends SocialInboxNotification {
    @SerializedName("Recipe")
    @Expose
    public RecipeSnapshot recipe;

    @Override
    public boolean isValid() {
        return super.isValid() && recipe != null;
    }

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<RecipeInboxNotification> CREATOR = new Parcelable.Creator<RecipeInboxNotification>() {
        @Override
        public RecipeInboxNotification createFromParcel(Parcel source) {
            return new RecipeInboxNotification(source);
        }

        @Override
        public RecipeInboxNotification[] newArray(int size) {
            return new RecipeInboxNotification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.recipe, 0);
        dest.writeParcelable(this.actor, 0);
    }

    public RecipeInboxNotification(Parcel in) {
        super(in);
        recipe = in.readParcelable(RecipeSnapshot.class.getClassLoader());
        actor = in.readParcelable(UserSnapshot.class.getClassLoader());
    }
    //endregion

    @Override
    public int getViewType() {
        // Makes the adapter inflate the recipe layout and bind it with a
        // RecipeSocialInboxNotificationViewHolder.
        return R.id.inbox_notification_recipe_list_item;
    }
}
