/*
 * Describes a category in an editorials listing, built empty by Gson through the no-argument
 * constructor or restored from a Parcel, with categoryType starting as child.
 */
package com.mitefen.android.editorials.model.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EditorialCategory(): Parcelable {
  /**
   * Has no SerializedName, so Gson matches it by the field name. It is the last value in the
   * parcel, after the two counts.
   */
  @Expose var categoryType: String? = "child"

  @Expose @SerializedName("Id") var id: String? = null
  @Expose @SerializedName("Title") var title: String? = null
  @Expose @SerializedName("ShortURL") var shortURL: String? = null
  @Expose @SerializedName("TotalApprovedArticles") var totalApprovedArticles: Int? = null
  @Expose @SerializedName("TotalArticles") var totalArticles: Int? = null

  constructor(source: Parcel) : this() {
    id = source.readString()
    title = source.readString()
    shortURL = source.readString()
    // A -1 written for a missing count is read back as -1, not null, so a category restored from a
    // parcel never has null counts.
    totalApprovedArticles = source.readInt()
    totalArticles = source.readInt()
    categoryType = source.readString()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(title)
    parcel.writeString(shortURL)
    // Missing counts are written as -1
    parcel.writeInt(totalApprovedArticles ?: -1)
    parcel.writeInt(totalArticles ?: -1)
    parcel.writeString(categoryType)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<EditorialCategory> {
    override fun createFromParcel(parcel: Parcel): EditorialCategory {
      return EditorialCategory(parcel)
    }

    override fun newArray(size: Int): Array<EditorialCategory?> {
      return arrayOfNulls(size)
    }
  }
}
