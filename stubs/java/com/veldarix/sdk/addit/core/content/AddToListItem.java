// Stand-in for the VeldaRix ad SDK's older addit package (no registry serves it): one product of an
// add-to-list content, parcelled with the vendored Content class.
package com.veldarix.sdk.addit.core.content;

import android.os.Parcel;
import android.os.Parcelable;

public class AddToListItem implements Parcelable {

    private final String trackingId;
    private final String title;
    private final String productImage;

    public AddToListItem(String trackingId, String title, String productImage) {
        this.trackingId = trackingId;
        this.title = title;
        this.productImage = productImage;
    }

    private AddToListItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getTrackingId() { return trackingId; }

    public String getTitle() { return title; }

    public String getProductImage() { return productImage; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingId);
        dest.writeString(title);
        dest.writeString(productImage);
    }

    @Override
    public String toString() {
        return "AddToListItem{trackingId='" + trackingId + "', title='" + title + "'}";
    }

    public static final Parcelable.Creator<AddToListItem> CREATOR = new Parcelable.Creator<AddToListItem>() {
        public AddToListItem createFromParcel(Parcel in) {
            return new AddToListItem(in);
        }

        public AddToListItem[] newArray(int size) {
            return new AddToListItem[size];
        }
    };
}
