/*
 * Holds an article author's user name and image URL, filled by Gson from UserName and ImageUrl or
 * read back from a Parcel, where writeToParcel writes the two strings in the order the constructor
 * reads them.
 */
package com.mitefen.android.editorials.model.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Author(source: Parcel): Parcelable {
  @Expose @SerializedName("UserName") var userName: String? = source.readString()
  @Expose @SerializedName("ImageUrl") var imageUrl: String? = source.readString()

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(userName)
    parcel.writeString(imageUrl)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Author> {
    override fun createFromParcel(parcel: Parcel): Author {
      return Author(parcel)
    }

    override fun newArray(size: Int): Array<Author?> {
      return arrayOfNulls(size)
    }
  }
}
