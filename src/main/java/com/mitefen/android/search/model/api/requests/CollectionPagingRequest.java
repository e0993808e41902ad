/*
 * Turns a recipe collection into a paging request for its contents, using the collection title and
 * a path built from its id. It derives the access level and ad targeting from the collection.
 * Parceling extends the base class by appending the collection after the base fields.
 */
package com.mitefen.android.search.model.api.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.search.model.api.RecipeCollection;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CollectionPagingRequest extends PagingRequest implements Targetable {
    public static final Parcelable.Creator<CollectionPagingRequest> CREATOR = new Parcelable.Creator<CollectionPagingRequest>() {

        @Override
        public CollectionPagingRequest createFromParcel(Parcel source) {
            return new CollectionPagingRequest(source);
        }

        @Override
        public CollectionPagingRequest[] newArray(int size) {
            return new CollectionPagingRequest[size];
        }
    };
    public final RecipeCollection collection;

    public CollectionPagingRequest(RecipeCollection collection) {
        // Locale.US keeps the id in ASCII digits, so id 42 always yields collection/42. The
        // collection must be non-null, since its fields are read to build the super call.
        super(collection.title, String.format(Locale.US, "collection/%d", collection.id));
        this.collection = collection;
    }

    @Override
    public boolean isLimitedAccess() {
        return collection.isPro;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = super.getParameters();

        if (Preferences.INSTANCE.getForceAds()) {
            // When the forced-ads preference is on, every page request also sends test=true.
            params.put("test", Boolean.toString(true));
        }

        return params;
    }

    @Override
    public String requiredUserLevelForUnlimitedAccess() {
        // A pro collection requires the pro level, and any other requires guest.
        return isLimitedAccess() ? "pro" : "guest";
    }

    @Override
    public Map<String, String> getCustomAdTargeting() {
        return collection.getCustomAdTargeting();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.collection, flags);
    }

    private CollectionPagingRequest(Parcel in) {
        // The base fields are read first to match writeToParcel, which writes them before the
        // collection.
        super(in);
        this.collection = in.readParcelable(RecipeCollection.class.getClassLoader());
    }


}
