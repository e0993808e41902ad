/*
 * A recipe notification that adds no fields, so its validity, parceling and recipe row layout all
 * come from RecipeInboxNotification. Because its parcel constructor is private, code outside the
 * class can rebuild it from a parcel only through CREATOR.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipePhotoAddedInboxNotification extends RecipeInboxNotification {

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<RecipePhotoAddedInboxNotification> CREATOR = new Parcelable.Creator<RecipePhotoAddedInboxNotification>() {
        @Override
        public RecipePhotoAddedInboxNotification createFromParcel(Parcel source) {
            return new RecipePhotoAddedInboxNotification(source);
        }

        @Override
        public RecipePhotoAddedInboxNotification[] newArray(int size) {
            return new RecipePhotoAddedInboxNotification[size];
        }
    };

    private RecipePhotoAddedInboxNotification(Parcel in) {
        super(in);
    }
    //endregion
}
