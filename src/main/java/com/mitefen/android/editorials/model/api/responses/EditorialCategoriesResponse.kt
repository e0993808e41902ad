/*
 * Describes an editorial category with its article counts and its child categories, filled by Gson
 * or restored from a Parcel in the order writeToParcel writes the fields.
 */
package com.mitefen.android.editorials.model.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EditorialCategoriesResponse(source: Parcel): Parcelable {
  @Expose @SerializedName("Id") var id: String? = source.readString()
  @Expose @SerializedName("ParentId") private var parentId: String? = source.readString()
  @Expose @SerializedName("Title") var title: String? = source.readString()
  @Expose @SerializedName("ShortURL") var shortURL: String? = source.readString()
  /**
   * Counts are read with readInt, so a null count that was written as -1 comes back as -1, not
   * null.
   */
  @Expose @SerializedName("TotalApprovedArticles") var totalApprovedArticles: Int? = source.readInt()
  @Expose @SerializedName("TotalArticles") var totalArticles: Int? = source.readInt()
  /**
   * Children are read and written with EditorialCategory's own CREATOR and writeToParcel, so their
   * layout in the parcel follows that class.
   */
  @Expose @SerializedName("Children") var children: ArrayList<EditorialCategory>? = source.createTypedArrayList(EditorialCategory.CREATOR)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(parentId)
    parcel.writeString(title)
    parcel.writeString(shortURL)
    // Missing counts are written as -1
    parcel.writeInt(totalApprovedArticles ?: -1)
    parcel.writeInt(totalArticles ?: -1)
    parcel.writeTypedList(children)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<EditorialCategoriesResponse> {
    override fun createFromParcel(parcel: Parcel): EditorialCategoriesResponse {
      return EditorialCategoriesResponse(parcel)
    }

    override fun newArray(size: Int): Array<EditorialCategoriesResponse?> {
      return arrayOfNulls(size)
    }
  }
}
