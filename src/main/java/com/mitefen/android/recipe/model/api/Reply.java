package com.mitefen.android.recipe.model.api;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reply to a recipe review: the post's comment, poster and dates plus the reply's id and the id
 * of the review it answers.
 */
public class Reply extends SocialPost {

  @Expose
  @SerializedName("ID")
  public String id;
  @Expose
  @SerializedName("ReviewID")
  public String reviewId;

  public Reply() {
  }

  /**
   * A new reply by the logged-in user to the review with the given id.
   */
  public Reply(String reviewId, String comment) {
    super(comment);
    this.reviewId = reviewId;
  }

  public Reply(Parcel in) {
    super(in);
    id = in.readString();
    reviewId = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
    dest.writeString(reviewId);
  }

  public static final Creator<Reply> CREATOR = new Creator<Reply>() {
    @Override
    public Reply createFromParcel(Parcel source) {
      return new Reply(source);
    }

    @Override
    public Reply[] newArray(int size) {
      return new Reply[size];
    }
  };
}
