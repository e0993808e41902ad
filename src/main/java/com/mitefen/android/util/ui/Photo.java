/*
 * Parcelable image descriptor that keeps an original URL plus a size-specific URL built by
 * DesignUtils.getImageUrl from the stored width and height. It also holds display options: a Glide
 * disk cache strategy, a fallback drawable, a size-override flag and which URL getPhotoUrl
 * returns. Both constructors and setDimensions go through parameterizeUrl, so the stored size and
 * the size-specific URL always change together.
 */
package com.mitefen.android.util.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Photo implements Parcelable {

    public final String photoUrl;
    public String parameterizedPhotoUrl;
    public int photoWidth;
    public int photoHeight;

    /**
     * Defaults to NONE, so Glide caches nothing on disk unless this is changed.
     */
    public DiskCacheStrategy strategy = DiskCacheStrategy.NONE;

    public int fallbackDrawableResId;

    public boolean overrideSize = false;

    public boolean useParameterizedUrl = true;

    public Photo(String initPhotoUrl, int photoWidth, int photoHeight)
    {   // Constructor for use when size of photo is known at instantiation
        this.photoUrl = initPhotoUrl;
        parameterizeUrl(photoWidth, photoHeight);
    }

    public Photo(String initPhotoUrl, int photoWidth, int photoHeight, boolean overrideSize)
    {
        // Constructor for use when size of photo is known at instantiation
        this.photoUrl = initPhotoUrl;
        this.overrideSize = overrideSize;
        parameterizeUrl(photoWidth, photoHeight);
    }

    /**
     * Final because the constructors call it; an override would run on a partly built object.
     */
    public final void parameterizeUrl(int photoWidth, int photoHeight) {
        this.parameterizedPhotoUrl = DesignUtils.getImageUrl(photoUrl, photoWidth, photoHeight);
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
    }

    public String getPhotoUrl() {
        return useParameterizedUrl ? parameterizedPhotoUrl : photoUrl;
    }

    public void setDimensions(int photoWidth, int photoHeight) {
        // Skips rebuilding when the size is unchanged: a 100x100 photo given setDimensions(100,
        // 100) keeps its URL, while (200, 100) rebuilds it.
        if(this.photoHeight != photoHeight || this.photoWidth != photoWidth) {
            parameterizeUrl(photoWidth, photoHeight);
        }
    }

    public boolean overrideSize() {
        return this.overrideSize;
    }

    public int getPhotoWidth() {
        return this.photoWidth;
    }

    public int getPhotoHeight() {
        return this.photoHeight;
    }

    public void setOverrideSize(boolean set) {
        overrideSize = set;
    }

    public void setStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }

    public DiskCacheStrategy getStrategy() {
        return this.strategy;
    }

    public boolean isValid() {
        // Checks the size-specific URL even when useParameterizedUrl is false and getPhotoUrl
        // returns the original.
        return !TextUtils.isEmpty(parameterizedPhotoUrl);
    }

    public int getFallbackDrawableResId() {
        return this.fallbackDrawableResId;
    }

    public void setUseParameterizedUrl(boolean useParameterizedUrl) {
        this.useParameterizedUrl = useParameterizedUrl;
    }

    public Photo(Parcel in) {
        // Restores parameterizedPhotoUrl as written instead of recomputing it, so DesignUtils is
        // not called here.
        photoUrl = in.readString();
        parameterizedPhotoUrl = in.readString();
        photoWidth = in.readInt();
        photoHeight = in.readInt();
        int tmpStrategy = in.readInt();
        // -1 marks a null strategy; any other value indexes DiskCacheStrategy.values(), which
        // assumes both sides use the same enum order.
        strategy = tmpStrategy == -1 ? null : DiskCacheStrategy.values()[tmpStrategy];
        fallbackDrawableResId = in.readInt();
        // The booleans were written as bytes, 1 for true and 0 for false.
        overrideSize = in.readByte() != 0;
        useParameterizedUrl = in.readByte() != 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoUrl);
        dest.writeString(parameterizedPhotoUrl);
        dest.writeInt(photoWidth);
        dest.writeInt(photoHeight);
        // Fields are written in the same order that the Parcel constructor reads them.
        dest.writeInt(strategy == null ? -1 : strategy.ordinal());
        dest.writeInt(fallbackDrawableResId);
        dest.writeByte((byte) (overrideSize ? 1 : 0));
        dest.writeByte((byte) (useParameterizedUrl ? 1 : 0));
    }
}
