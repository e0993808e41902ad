/*
 * Holds the basic recipe fields (id, title, photo URL) as a Room item that is also Parcelable and
 * supplies ad-targeting pairs. getPhoto builds the Photo once from heroPhotoUrl and reuses it,
 * changing only its dimensions on later calls. RecipeInfo extends this type and chains both its
 * Parcel constructor and writeToParcel through here.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.room.Query;

import com.mitefen.android.R;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseRoomItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.util.ui.Photo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RecipeSnapshot extends BaseRoomItem<RecipeSnapshot> implements Targetable, Parcelable {

  public interface RecipeSnapshotDao extends DatabaseQuery.DatabaseDao<RecipeSnapshot> {
    @Query("DELETE FROM RecipeSnapshot")
    void delete();
  }

  /**
   * This is computed when the class first loads, so the application instance and its resources
   * must already exist by then.
   */
  public static final int RECIPE_THUMBNAIL_DIMENS = MiteFenApplication.getINSTANCE().getResources().getDimensionPixelSize(R.dimen.recipe_thumbnail_size);

  @Expose
  @SerializedName("RecipeID")
  public int id;
  @Expose
  @SerializedName("Title")
  public String title;
  @Expose
  @SerializedName("PhotoUrl")
  public String heroPhotoUrl;
  @Nullable
  public Photo heroPhoto;

  public RecipeSnapshot() {
  }

  /**
   * Returns "" for a null title, so targeting and display never see null.
   */
  public String getTitle() {
    return title == null ? "" : title.toString();
  }

  @Override
  public Map<String, String> getCustomAdTargeting() {
    HashMap<String, String> pairs = new HashMap<>();
    pairs.put("title", getTitle());
    return pairs;
  }

  /**
   * Convenience method for requesting a thumbnail-sized photo
   */
  public Photo getThumbnailPhoto() {
    // This changes the cached Photo shared with getPhoto, so the override-size flag stays set for
    // later callers.
    final Photo photo = getPhoto(RECIPE_THUMBNAIL_DIMENS, RECIPE_THUMBNAIL_DIMENS);
    photo.setOverrideSize(true);
    return photo;
  }

  /**
   * The first call builds the Photo from the current heroPhotoUrl. Later calls only resize it, so
   * a heroPhotoUrl changed afterward is not picked up while heroPhoto is non-null.
   */
  public Photo getPhoto(int width, int height) {
    if (heroPhoto == null) {
      heroPhoto = new Photo(heroPhotoUrl, width, height);
    } else {
      heroPhoto.setDimensions(width, height);
    }
    return heroPhoto;
  }

  public boolean doesNotHaveALegitimatePhotoUrl() {
    // True for a null or empty URL, or for a URL containing the "recipe-no-image" marker.
    return TextUtils.isEmpty(heroPhotoUrl) || heroPhotoUrl.contains("recipe-no-image");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order here (id, title, heroPhotoUrl, heroPhoto) must match the Parcel constructor, and
   * subclasses append their own fields after it.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title != null ? title.toString() : null);
    dest.writeString(heroPhotoUrl);
    dest.writeParcelable(heroPhoto, flags);
  }

  public RecipeSnapshot(Parcel in) {
    this.id = in.readInt();
    this.title = in.readString();
    this.heroPhotoUrl = in.readString();
    this.heroPhoto = in.readParcelable(Photo.class.getClassLoader());
  }

  public static final Parcelable.Creator<RecipeSnapshot> CREATOR = new Parcelable.Creator<RecipeSnapshot>() {
    @Override
    public RecipeSnapshot createFromParcel(Parcel source) {
      return new RecipeSnapshot(source);
    }

    @Override
    public RecipeSnapshot[] newArray(int size) {
      return new RecipeSnapshot[size];
    }
  };
}
