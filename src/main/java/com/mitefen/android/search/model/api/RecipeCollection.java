/*
 * Models a recipe collection that comes either from the JSON search API or from a native
 * custom-format ad, and carries it across components as a Parcelable. The ad constructor copies
 * asset strings into the same fields the API fills and applies fallbacks for the ID and
 * description. It then runs getAdExceptionMessage and throws if any required piece is missing. The
 * collection photo is built lazily from photoUrl, and ad targeting exposes the collection ID.
 */
package com.mitefen.android.search.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.spotlight.model.api.SponsoredTileFactory;
import com.mitefen.android.util.ui.Photo;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RecipeCollection implements Parcelable, Targetable {

    /**
     * Parcelable implementation *
     */

    public static final Creator<RecipeCollection> CREATOR = new Creator<RecipeCollection>() {

        @Override
        public RecipeCollection createFromParcel(Parcel source) {
            return new RecipeCollection(source);
        }

        @Override
        public RecipeCollection[] newArray(int size) {
            return new RecipeCollection[size];
        }
    };
    @SerializedName("ID")
    @Expose
    public int id;
    @SerializedName("Description")
    @Expose
    public String description;
    @SerializedName("Title")
    @Expose
    public String title;
    @SerializedName("MobileUrl")
    @Expose
    private String mobileUrl;
    @SerializedName("WebUrl")
    @Expose
    public String webUrl;
    @SerializedName("Token")
    @Expose
    private String token;
    @SerializedName("PRO")
    @Expose
    public boolean isPro;
    @SerializedName("IsFiltered")
    @Expose
    private boolean isFiltered;
    @SerializedName("PhotoUrl")
    @Expose
    private String photoUrl;
    @SerializedName("IsSponsored")
    @Expose
    public boolean isSponsored;

    /**
     * These three fields are not mapped from JSON: logo and ad are set by the ad constructor, and
     * collectionPhoto is set by getCollectionPhoto.
     */
    public Photo logo;
    public Photo collectionPhoto;
    public NativeCustomFormatAd ad;

    public RecipeCollection() {
    }

    public RecipeCollection(NativeCustomFormatAd ad) throws AdvertisingUtils.SponsoredAdException {
        title = AdvertisingUtils.INSTANCE.parseString(ad, "Title");
        photoUrl = AdvertisingUtils.INSTANCE.parseString(ad, "PhotoUrl");

        // With call-to-action text present the logo uses the CTA logo dimensions, otherwise the
        // plain logo dimensions; the logo URL asset is the same in both cases.
        if (!TextUtils.isEmpty(AdvertisingUtils.INSTANCE.parseString(ad, "CallToActionText"))) {
            logo = new Photo(AdvertisingUtils.INSTANCE.parseString(ad, "LogoUrl"),
                    SponsoredTileFactory.CTA_LOGO_WIDTH, SponsoredTileFactory.CTA_LOGO_HEIGHT, true);
        } else {
            logo = new Photo(AdvertisingUtils.INSTANCE.parseString(ad, "LogoUrl"), SponsoredTileFactory.LOGO_WIDTH,
                    SponsoredTileFactory.LOGO_HEIGHT, true);
        }
        logo.setUseParameterizedUrl(false);
        this.ad = ad;
        id = AdvertisingUtils.INSTANCE.parseInt(ad, "ID");

        description = AdvertisingUtils.INSTANCE.parseString(ad, "Description");

        // An ID that parses as 0 falls back to the MiteFenId asset.
        if (id == 0) {
            id = AdvertisingUtils.INSTANCE.parseInt(ad, "MiteFenId");
        }

        // An empty or missing description falls back to the SponsoredByText asset.
        if (TextUtils.isEmpty(description)) {
            description = AdvertisingUtils.INSTANCE.parseString(ad, "SponsoredByText");
        }

        webUrl = AdvertisingUtils.INSTANCE.parseString(ad, "WebUrl");
        // isSponsored is set before validation, but if validation fails the constructor throws and
        // the object is never handed out.
        isSponsored = true;
        String exception = getAdExceptionMessage();

        if (!TextUtils.isEmpty(exception)) {
            // The exception carries the ad and the AdType key along with the first failure
            // message.
            throw new AdvertisingUtils.SponsoredAdException(exception, ad, "AdType");
        }
    }

    /**
     * Returns the message for the first failed check in a fixed order (ad present, id not
     * negative, title, photo URL, then logo validity), or null when all pass. An id of 0 passes,
     * since only negatives are rejected: an ad whose ID and MiteFenId both parse as 0 is accepted,
     * but one parsing as -1 is not. Objects read from a Parcel have a null ad because ad is never
     * written, so for them this returns the no-ad message.
     */
    public final String getAdExceptionMessage() {
        if (ad == null) {
            return "No ad received.";
        }

        if (id < 0) {
            return "Invalid ID received.";
        }

        if (TextUtils.isEmpty(title)) {
            return "No collection title received.";
        }

        if (TextUtils.isEmpty(photoUrl)) {
            return "No photo url received.";
        }

        if (!logo.isValid()) {
            return "No logo url received";
        }

        return null;
    }

    public Photo getLogo() {
        return logo;
    }

    /**
     * Creates the photo once from photoUrl with full disk caching, and on later calls only changes
     * the dimensions of that same instance. Callers therefore share one Photo, and a later change
     * to photoUrl is not picked up.
     */
    public Photo getCollectionPhoto(int width, int height) {
        if (collectionPhoto == null) {
            collectionPhoto = new Photo(photoUrl, width, height, true);
            collectionPhoto.setStrategy(DiskCacheStrategy.ALL);

        } else {
            collectionPhoto.setDimensions(width, height);
        }

        return collectionPhoto;
    }

    @Override
    public Map<String, String> getCustomAdTargeting() {
        // Builds a new map on each call, with the id as a decimal string; for example, id 42 gives
        // collectionID=42.
        Map<String, String> customAdTargeting = new HashMap<>();

        customAdTargeting.put("collectionID", Integer.toString(id));

        return customAdTargeting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, and each boolean goes as one
        // byte, 1 or 0. The ad field is not written.
        dest.writeInt(this.id);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeString(this.mobileUrl);
        dest.writeString(this.webUrl);
        dest.writeString(this.token);
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFiltered ? (byte) 1 : (byte) 0);
        dest.writeString(this.photoUrl);
        dest.writeByte(this.isSponsored ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.logo, flags);
        dest.writeParcelable(this.collectionPhoto, flags);
    }

    public RecipeCollection(Parcel in) {
        this.id = in.readInt();
        this.description = in.readString();
        this.title = in.readString();
        this.mobileUrl = in.readString();
        this.webUrl = in.readString();
        this.token = in.readString();
        this.isPro = in.readByte() != 0;
        this.isFiltered = in.readByte() != 0;
        this.photoUrl = in.readString();
        this.isSponsored = in.readByte() != 0;
        // Both photos are read with Photo's class loader, and either comes back null if it was
        // null when written.
        this.logo = in.readParcelable(Photo.class.getClassLoader());
        this.collectionPhoto = in.readParcelable(Photo.class.getClassLoader());
    }
}
