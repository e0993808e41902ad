/*
 * Describes one page of an editorials listing request, turns it into query parameters, and can be
 * passed between Android components as a Parcelable. A caller builds it with a title and URL,
 * moves it forward with nextPage, and reads getParameters for each fetch. The parcel constructor
 * and writeToParcel handle the same fields in the same order, so a change to one must be made in
 * the other as well.
 */
package com.mitefen.android.editorials.model.api.requests

import android.os.Parcel
import android.os.Parcelable
import com.android.volley.Request
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import java.util.UUID

class EditorialsPagingRequest: Parcelable {

  var tag: String? = UUID.randomUUID().toString()
  var url: String? = null
  var title: String? = null
  var pageNumber: Int = 1
  var resultsPerPage: Int = 20
  var category: String? = null
  var byId: Boolean = false
  var retrieveAllResults: Boolean = false
  var priority: Request.Priority? = Request.Priority.NORMAL

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EditorialsPagingRequest> =
        object : Parcelable.Creator<EditorialsPagingRequest> {
          override fun createFromParcel(source: Parcel): EditorialsPagingRequest {
            return EditorialsPagingRequest(source)
          }

          override fun newArray(size: Int): Array<EditorialsPagingRequest?> {
            return arrayOfNulls(size)
          }
        }
  }

  constructor(source: Parcel) {
    this.tag = source.readString()
    this.url = source.readString()
    this.title = source.readString()
    this.pageNumber = source.readInt()
    this.resultsPerPage = source.readInt()
    this.category = source.readString()
    this.byId = source.readByte() != 0.toByte()
    this.retrieveAllResults = source.readByte() != 0.toByte()
    // -1 marks a missing priority
    val priorityOrdinal = source.readInt()
    // The stored ordinal indexes Request.Priority.values(), so a parcel reads back correctly only
    // against the same enum order.
    this.priority = if (priorityOrdinal == -1) null else Request.Priority.values()[priorityOrdinal]
  }

  constructor(title: String?, url: String?) {
    this.title = title
    this.url = url
    // Tablets get 40 results per page and other devices 20, while pageNumber keeps its default of
    // 1.
    MiteFenApplication.INSTANCE.resources.getBoolean(R.bool.isTablet).let {
      resultsPerPage = if (it) { 40 } else { 20 }
    }
  }

  fun nextPage() {
    pageNumber++
  }

  /**
   * Sends category as categoryId when byId is true and as categoryShortUrl otherwise. With no
   * category, only pagesize and page are sent; for example, page 3 on a phone gives pagesize=20
   * and page=3.
   */
  fun getParameters(): HashMap<String, String> {
    return HashMap<String, String>().apply {
      put("pagesize", resultsPerPage.toString())
      put("page", pageNumber.toString())
      category?.let {
        if (byId) {
          put("categoryId", it)
        } else {
          put("categoryShortUrl", it)
        }
      }
    }
  }

  //region Parcelable
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(this.tag)
    dest.writeString(this.url)
    dest.writeString(this.title)
    dest.writeInt(this.pageNumber)
    dest.writeInt(this.resultsPerPage)
    dest.writeString(this.category)
    dest.writeByte((if (this.byId) 1 else 0).toByte())
    dest.writeByte((if (this.retrieveAllResults) 1 else 0).toByte())
    dest.writeInt((if (this.priority == null) -1 else this.priority!!.ordinal))
  }

  override fun describeContents(): Int {
    return 0
  }
  //endregion
}
