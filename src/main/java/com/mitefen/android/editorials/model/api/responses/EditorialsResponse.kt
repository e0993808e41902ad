/*
 * Holds one page of editorial tiles together with the paging data from the service, filled by Gson
 * or rebuilt from a Parcel. Each nullable page number and count is written as a presence byte,
 * followed by the int only when present. Next come the two page URLs and then the tile list, and
 * the property initializers and the init block read them back in that order.
 */
package com.mitefen.android.editorials.model.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.mitefen.android.spotlight.model.api.EditorialTile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EditorialsResponse(source: Parcel): Parcelable {
  //Values are null if not available
  @Expose @SerializedName("Results") var editorials = ArrayList<EditorialTile>()
  /**
   * A 0 byte means null and no int follows. For example, page 2 is written as byte 1 followed by
   * int 2.
   */
  @Expose @SerializedName("PageNumber") private var page: Int? = if (source.readByte() == 0.toByte()) null else source.readInt()
  @Expose @SerializedName("PageSize") private var size: Int? = if (source.readByte() == 0.toByte()) null else source.readInt()
  @Expose @SerializedName("PageCount") private var totalPages: Int? = if (source.readByte() == 0.toByte()) null else source.readInt()
  @Expose @SerializedName("RecordCount") private var totalEditorials: Int? = if (source.readByte() == 0.toByte()) null else source.readInt()
  @Expose @SerializedName("NextPageUrl") private var nextPageUrl: String? = source.readString()
  @Expose @SerializedName("PreviousPageUrl") private var previousPageUrl: String? = source.readString()

  init {
    // The tile list is read here, after every property initializer has run, so it comes off the
    // parcel last, which matches writeTypedList at the end of writeToParcel.
    source.readTypedList(editorials, EditorialTile.CREATOR)
  }

  //region Parcelable
  override fun writeToParcel(dest: Parcel, flags: Int) {
    page.let {
      if (it == null) {
        dest.writeByte(0)
      } else {
        dest.writeByte(1)
        dest.writeInt(it)
      }
    }
    size.let {
      if (it == null) {
        dest.writeByte(0)
      } else {
        dest.writeByte(1)
        dest.writeInt(it)
      }
    }
    totalPages.let {
      if (it == null) {
        dest.writeByte(0)
      } else {
        dest.writeByte(1)
        dest.writeInt(it)
      }
    }
    totalEditorials.let {
      if (it == null) {
        dest.writeByte(0)
      } else {
        dest.writeByte(1)
        dest.writeInt(it)
      }
    }
    dest.writeString(nextPageUrl)
    dest.writeString(previousPageUrl)
    dest.writeTypedList(editorials)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<EditorialsResponse> {
    override fun createFromParcel(parcel: Parcel): EditorialsResponse {
      return EditorialsResponse(parcel)
    }

    override fun newArray(size: Int): Array<EditorialsResponse?> {
      return arrayOfNulls(size)
    }
  }
  //endregion
}
