/*
 * Models a recipe video parsed from JSON and stored in Room, keyed by vidId and linked to a recipe
 * by recipeId. updateOrCreate takes an API video, merges it into the stored row with the same
 * vidId when there is one, sets the recipe id from the RecipeDetail, and writes it with
 * replace-on-conflict. Instances are Parcelable in a fixed field order, and getFileFromMediaId
 * turns mediaId into a streaming playlist URL.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecipeVideo implements Parcelable {

  @Expose
  @SerializedName("VidId")
  private int vidId;
  @Expose
  @SerializedName("MediaId")
  private String mediaId;
  /**
   * Not part of the JSON; updateOrCreate fills it from the owning RecipeDetail.
   */
  public int recipeId;
  @Expose
  @SerializedName("IsPrimaryVideo")
  private boolean isPrimary;
  @Expose
  @SerializedName("ThumbnailUrl")
  public String thumbnailUrl;

  public RecipeVideo() {
  }

  public int getVidId() {
    return vidId;
  }

  public void setVidId(int vidId) {
    this.vidId = vidId;
  }

  public void setMediaId(String mediaId) {
    this.mediaId = mediaId;
  }

  public int getRecipeId() {
    return recipeId;
  }

  public void setRecipeId(int recipeId) {
    this.recipeId = recipeId;
  }

  public boolean isPrimary() {
    return isPrimary;
  }

  public void setPrimary(boolean primary) {
    isPrimary = primary;
  }

  public String getMediaId() {
    return mediaId;
  }

  @Dao
  public interface RecipeVideoDao extends DatabaseQuery.DatabaseDao<RecipeVideo> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecipeVideo(RecipeVideo recipeVideo);

    /**
     * Returns a single row even though several videos can share a recipeId; Room then returns the
     * first matching row, or null when none match.
     */
    @Query("SELECT * FROM RecipeVideo WHERE recipeId = :recipeId")
    RecipeVideo getRecipeVideoByRecipeId(int recipeId);

    @Query("SELECT * FROM RecipeVideo WHERE recipeId = :recipeId")
    List<RecipeVideo> getRecipeVideosByRecipeId(int recipeId);

    @Query("SELECT * FROM RecipeVideo WHERE vidId = :vidId")
    RecipeVideo getRecipeVideoById(int vidId);
  }

  /**
   * Looks up the row by vidId alone, so the argument's other fields do not matter.
   */
  public static RecipeVideo findInDatabase(final RecipeVideo tryFeedback) {
    return MiteFenApplication.getINSTANCE().getAppDatabase().recipeVideoDao().getRecipeVideoById(tryFeedback.vidId);
  }

  public static RecipeVideo updateOrCreate(@Nullable final RecipeVideo apiRecipeVideo, @NonNull final RecipeDetail apiRecipeDetail) {

    // A null video or a vidId of 0 or below writes nothing and returns null.
    if (apiRecipeVideo != null && apiRecipeVideo.vidId > 0) {

      RecipeVideo finalRecipeVideo = apiRecipeVideo;
      // Fetches the row already stored under this vidId, if there is one.
      final RecipeVideo recipeVideo = finalRecipeVideo.findInDatabase(finalRecipeVideo);

      if (recipeVideo != null) {

        // Copies the API values onto the stored instance, so the object that is written and
        // returned is the database one.
        recipeVideo.vidId = finalRecipeVideo.vidId;
        recipeVideo.mediaId = finalRecipeVideo.mediaId;
        recipeVideo.isPrimary = finalRecipeVideo.isPrimary;
        recipeVideo.thumbnailUrl = finalRecipeVideo.thumbnailUrl;
        finalRecipeVideo = recipeVideo;
      }

      // The recipe link always comes from apiRecipeDetail, replacing any stored or API value.
      finalRecipeVideo.recipeId = apiRecipeDetail.id;
      // REPLACE overwrites the row that has the same key, so a repeat call updates the row and
      // does not fail.
      MiteFenApplication.getINSTANCE().getAppDatabase().recipeVideoDao().insertRecipeVideo(finalRecipeVideo);

      return finalRecipeVideo;
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order must match the Parcel constructor: vidId, mediaId, isPrimary as a byte, recipeId,
   * thumbnailUrl.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(vidId);
    dest.writeString(mediaId);
    dest.writeByte((byte) (isPrimary ? 1 : 0));
    dest.writeInt(recipeId);
    dest.writeString(thumbnailUrl);
  }

  public RecipeVideo(Parcel in) {
    vidId = in.readInt();
    mediaId = in.readString();
    isPrimary = in.readByte() != 0;
    recipeId = in.readInt();
    thumbnailUrl = in.readString();
  }

  public static final Creator<RecipeVideo> CREATOR = new Creator<RecipeVideo>() {
    @Override
    public RecipeVideo createFromParcel(Parcel source) {
      return new RecipeVideo(source);
    }

    @Override
    public RecipeVideo[] newArray(int size) {
      return new RecipeVideo[size];
    }
  };

  /**
   * Places mediaId between a fixed CDN prefix and the ".m3u8" suffix. A null mediaId puts the text
   * "null" into the URL.
   */
  public String getFileFromMediaId() {
    return "https://cdn.jwplayer.com/manifests/" + mediaId + ".m3u8";
  }
}
