/*
 * Models a picture of a recipe, video or article. It is read from JSON through Gson, stored as a
 * row of the Room table Images, and passed between Android components as a Parcelable. The nested
 * ImageDao declares the table's queries. The static helpers reach that DAO through the
 * application-wide database to look up a row by id and to write one back with replace-on-conflict.
 * Sorting through either compareTo or compare puts primary images ahead of the rest. equals treats
 * two images as the same when their ids match or their URLs share a last path segment, ignoring
 * case.
 */
package com.mitefen.android.recipe.model.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.editorials.model.api.responses.Article;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.database.converters.DateTimeConverter;
import com.mitefen.android.util.database.converters.UserSnapshotConverter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

@Entity(tableName = "Images")
public class Image implements Parcelable, Comparator<Image>, Comparable<Image> {
    /**
     * Every query matches rows by the id or Recipe column, and insertImage overwrites any row that
     * already has the same id.
     */
    @Dao
    public interface ImageDao extends DatabaseQuery.DatabaseDao<Image> {
        @Query("SELECT * FROM Images WHERE id  == :uid")
        Image getImageById(long uid);

        @Query("DELETE FROM Images")
        void delete();

        @Query("DELETE FROM Images WHERE id == :uid")
        void deleteItemById(String uid);

        /**
         * Returns an empty list, not null, when no row carries the given recipe id.
         */
        @Query("SELECT * FROM Images WHERE Recipe == :recipe_id")
        List<Image> getImagesByRecipe(int recipe_id);

        /**
         * REPLACE makes this one call the write path for both new and existing rows, which
         * updateOrCreate relies on.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertImage(Image image);
    }

    /**
     * Primary key filled from the server's ImageID; images built by the url-only constructors keep
     * the default 0.
     */
    @PrimaryKey
    @SerializedName("ImageID")
    @Expose
    private long id;

    @ColumnInfo(name = "ImageURL")
    @SerializedName("PhotoUrl")
    @Expose
    public String url;

    @TypeConverters(DateTimeConverter.class)
    @ColumnInfo(name = "CreationDate")
    @Expose
    @SerializedName("CreationDate")
    private DateTime creationDate;

    @ColumnInfo(name = "IsPrimary")
    @Expose
    @SerializedName("IsPrimary")
    public boolean isPrimary;

    @ColumnInfo(name = "Caption")
    @Expose
    @SerializedName("Caption")
    public String caption;

    /**
     * Local link to the owning recipe, which getImagesByRecipe filters on; unlike the fields above
     * it has no Gson annotations.
     */
    @ColumnInfo(name = "Recipe")
    public int recipeId;

    @TypeConverters(UserSnapshotConverter.class)
    @ColumnInfo(name = "Poster")
    @SerializedName("Poster")
    @Expose
    private UserSnapshot poster;

    /**
     * Only the URL is copied, so id, date, caption, poster and recipe id keep their defaults.
     */
    public Image(@NonNull RecipeInfo recipe) {
        this.url = recipe.heroPhotoUrl;
    }

    public Image(@NonNull RecipeVideo recipeVideo) {
        this.url = recipeVideo.thumbnailUrl;
    }

    public Image(@NonNull Article article) {
        this.url = article.getPrimaryImage();
    }

    public Image(String url) {
        this.url = url;
    }

    public Image() {
    }

    /**
     * Compares primary image status
     *
     * @param another the image to compare
     * @return negative if only this image is primary, positive if only another image is primary, otherwise zero.
     */
    @Override
    public int compareTo(Image another) {
        // The operands are reversed so that true sorts before false: sorting [plain, primary]
        // yields [primary, plain].
        return Boolean.compare(another.isPrimary, this.isPrimary);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public UserSnapshot getPoster() {
        return poster;
    }

    public void setPoster(UserSnapshot poster) {
        this.poster = poster;
    }

    /**
     * Matches the stored row by id alone and runs the query synchronously; null in, or no row with
     * that id, gives null.
     */
    public static Image findInDatabase(Image image) {
        if (image == null) return null;

        return MiteFenApplication.getINSTANCE().getAppDatabase().imageDao().getImageById(image.id);
    }

    /**
     * When a stored copy exists, every field of the argument is copied onto it before the
     * replace-on-conflict write, so the row ends up with the argument's values either way. The
     * argument itself is returned, not the stored instance, and null returns null without touching
     * the database.
     */
    public static Image updateOrCreate(Image image) {
        if (image == null) return null;

        Image existingImage = findInDatabase(image);

        if (existingImage != null) {
            existingImage.id = image.id;
            existingImage.url = image.url;
            existingImage.creationDate = image.creationDate;
            existingImage.isPrimary = image.isPrimary;
            existingImage.caption = image.caption;
            existingImage.recipeId = image.recipeId;
            existingImage.poster = image.poster;
        } else {
            existingImage = image;
        }

        MiteFenApplication
                .getINSTANCE()
                .getAppDatabase()
                .imageDao()
                .insertImage(existingImage);

        return image;
    }

    /*************************************************************************
     * Comparator
     *************************************************************************/

    /**
     * Compares primary image status
     *
     * @param lhs the left image to compare
     * @param rhs the right image to compare
     * @return negative if lhs is primary and rhs is not, positive if rhs is primary and lhs is not, otherwise zero.
     */
    @Override
    public int compare(Image lhs, Image rhs) {
        // Uses the same ordering as compareTo and ignores this instance's own fields, so any Image
        // can serve as the Comparator.
        return Boolean.compare(rhs.isPrimary, lhs.isPrimary);
    }

    @Override
    public boolean equals(Object compareTo) {
        if (null == compareTo)
            return false;

        if (!(compareTo instanceof Image))
            return false;

        Image otherImage = (Image) compareTo;

        // A matching id decides equality before any URL is looked at.
        if (this.id == otherImage.id) {
            return true;
        }

        if (this.url == null || otherImage.url == null) {
            return false;
        }

        // Only the last path segments are compared, ignoring case: "/a/Photo.JPG" equals
        // "/b/photo.jpg" even though the folders differ.
        Uri uri = Uri.parse(this.url);
        Uri otherUri = Uri.parse(otherImage.url);
        String otherSegment = otherUri.getLastPathSegment();
        return otherSegment != null && otherSegment.equalsIgnoreCase(uri.getLastPathSegment());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the reads in the Parcel constructor, because a Parcel
        // carries no field names.
        dest.writeLong(this.id);
        dest.writeString(this.url);
        // -1 stands for a missing date, and the constructor turns it back into null.
        dest.writeLong(this.creationDate != null ? this.creationDate.getMillis() : -1);
        dest.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
        dest.writeString(this.caption);
        dest.writeParcelable(this.poster, flags);
    }

    public Image(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        long tmpCreationDate = in.readLong();
        this.creationDate = tmpCreationDate == -1 ? null : new DateTime(tmpCreationDate);
        this.isPrimary = in.readByte() != 0;
        this.caption = in.readString();
        // The class loader of UserSnapshot is passed so that the nested Parcelable can be rebuilt.
        this.poster = in.readParcelable(UserSnapshot.class.getClassLoader());
    }

    /**
     * Lets Android rebuild Images, singly or as arrays, from a Parcel.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
