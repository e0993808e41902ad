/*
 * Models a recipe review, a SocialPost with an ID, a client-side GUID, a star rating, a featured
 * reply and a reply count. Each review is Parcelable, and the superclass data comes first on the
 * wire. equals compares these fields and the inherited poster, dates and comment.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class RecipeReview extends SocialPost {

  @Expose
  @SerializedName("ID")
  public String id;
  /**
   * A new random UUID is set on each construction. The Parcel constructor then overwrites it with
   * the parceled value, and Gson can replace it when the JSON carries a GUID.
   */
  @Expose
  @SerializedName("GUID")
  private String guid = UUID.randomUUID().toString();
  @Expose
  @SerializedName("StarRating")
  public int starRating;
  @Expose
  @SerializedName("FeaturedReply")
  public Reply featuredReply;
  @Expose
  @SerializedName("ReplyCount")
  public int replyCount;

  public RecipeReview() {
  }

  public RecipeReview(int starRating, String comment) {
    super(comment);
    this.starRating = starRating;
  }

  /**
   * The read order must match writeToParcel: superclass data, then id, guid, starRating,
   * featuredReply and replyCount.
   */
  public RecipeReview(Parcel in) {
    super(in);
    id = in.readString();
    guid = in.readString();
    starRating = in.readInt();
    featuredReply = in.readParcelable(Reply.class.getClassLoader());
    replyCount = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
    dest.writeString(guid);
    dest.writeInt(starRating);
    dest.writeParcelable(featuredReply, flags);
    dest.writeInt(replyCount);
  }

  /**
   * guid is part of equality, so two reviews built separately with the same text and rating are
   * unequal unless their GUIDs match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RecipeReview)) return false;
    RecipeReview that = (RecipeReview) o;
    return this.starRating == that.starRating &&
        this.replyCount == that.replyCount &&
        Objects.equal(this.poster, that.poster) &&
        Objects.equal(this.creationDate, that.creationDate) &&
        Objects.equal(this.lastModified, that.lastModified) &&
        Objects.equal(this.comment, that.comment) &&
        Objects.equal(this.id, that.id) &&
        Objects.equal(this.guid, that.guid) &&
        Objects.equal(this.featuredReply, that.featuredReply);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RecipeReview> CREATOR = new Creator<RecipeReview>() {
    @Override
    public RecipeReview createFromParcel(Parcel source) {
      return new RecipeReview(source);
    }

    @Override
    public RecipeReview[] newArray(int size) {
      return new RecipeReview[size];
    }
  };
}
