/*
 * A recipe notification that adds no fields, so validity, parceling and the recipe row layout are
 * inherited unchanged. Its private parcel constructor means code outside the class rebuilds it
 * from a parcel only through CREATOR.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeSharedInboxNotification extends RecipeInboxNotification {

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<RecipeSharedInboxNotification> CREATOR = new Parcelable.Creator<RecipeSharedInboxNotification>() {
        @Override
        public RecipeSharedInboxNotification createFromParcel(Parcel source) {
            return new RecipeSharedInboxNotification(source);
        }

        @Override
        public RecipeSharedInboxNotification[] newArray(int size) {
            return new RecipeSharedInboxNotification[size];
        }
    };

    private RecipeSharedInboxNotification(Parcel in) {
        super(in);
    }
    //endregion
}
