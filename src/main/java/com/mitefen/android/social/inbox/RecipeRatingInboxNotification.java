/*
 * A recipe notification that also carries a review, read from the JSON key "Review". It is valid
 * only when the review, the recipe, the actor and the base checks are all present. The adapter
 * limits its action text to three lines instead of leaving it unlimited. The review is written to
 * the parcel after every parent field.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.recipe.model.api.RecipeReview;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecipeRatingInboxNotification extends RecipeInboxNotification {

    @Expose
    @SerializedName("Review")
    public RecipeReview review;

    @Override
    public boolean isValid() {
        return review != null && super.isValid();
    }

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<RecipeRatingInboxNotification> CREATOR = new Parcelable.Creator<RecipeRatingInboxNotification>() {
        @Override
        public RecipeRatingInboxNotification createFromParcel(Parcel source) {
            return new RecipeRatingInboxNotification(source);
        }

        @Override
        public RecipeRatingInboxNotification[] newArray(int size) {
            return new RecipeRatingInboxNotification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Passes the caller's flags through, whereas the parent classes write their parcelables
        // with 0.
        dest.writeParcelable(this.review, flags);
    }

    /**
     * The parent fields are read first, then the review written after them.
     */
    private RecipeRatingInboxNotification(Parcel in) {
        super(in);
        review = in.readParcelable(RecipeReview.class.getClassLoader());
    }
    //endregion
}
