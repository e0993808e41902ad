/*
 * Holds one editorial article, filled by Gson from the names in @SerializedName, and passes it
 * between components as a Parcelable. Each property is set by reading the next value from the
 * parcel in declaration order, and writeToParcel writes those same fields in that order, so the
 * two lists must change together. Images are derived rather than stored: allImages rebuilds Image
 * objects from the body image URL strings, and getImagePrimary builds one from the article itself
 * the first time it is asked for.
 */
package com.mitefen.android.editorials.model.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.mitefen.android.recipe.model.api.Image
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Article(parcelIn: Parcel): Parcelable {
  /**
   * Not read from or written to the parcel, so a restored article starts with it null and
   * getImagePrimary creates it again.
   */
  @JvmField var imagePrimary: Image? = null
  @Expose @SerializedName("Id") var id: String? = parcelIn.readString()
  @Expose @SerializedName("KeywordUnique") var keywordUnique: String? = parcelIn.readString()
  @Expose @SerializedName("Title") var title: String? = parcelIn.readString()
  @Expose @SerializedName("Author") var author: Author? = parcelIn.readParcelable(Author::class.java.classLoader)
  @Expose @SerializedName("Categories") var categories: ArrayList<EditorialCategory>? = parcelIn.createTypedArrayList(EditorialCategory.CREATOR)
  @Expose @SerializedName("Tags") private var tags: ArrayList<String>? = parcelIn.createStringArrayList()
  @Expose @SerializedName("Summary") private var summary: String? = parcelIn.readString()
  @Expose @SerializedName("Body") var body: String? = parcelIn.readString()
  @Expose @SerializedName("BodyImages") private var images: ArrayList<String>? = parcelIn.createStringArrayList()
  @Expose @SerializedName("PrimaryImage") var primaryImage: String? = parcelIn.readString()
  /**
   * Booleans travel as one byte, and any nonzero byte reads back as true.
   */
  @Expose @SerializedName("ApprovedForDisplay") private var approvedForDisplay: Boolean = parcelIn.readByte() != 0.toByte()
  @Expose @SerializedName("DateCreated") private var dateCreated: String? = parcelIn.readString()
  @Expose @SerializedName("DateApproved") private var dateApproved: String? = parcelIn.readString()
  @Expose @SerializedName("AllCategoriesText") private var allCategoriesText: String? = parcelIn.readString()
  @Expose @SerializedName("IsGlossary") private var isGlossary: Boolean = parcelIn.readByte() != 0.toByte()
  @Expose @SerializedName("IsMainAdEnabled") private var isMainAdEnabled: Boolean = parcelIn.readByte() != 0.toByte()
  @Expose @SerializedName("MainAdZoneIdAndroid") var mainAdZoneId: String? = parcelIn.readString()
  @Expose @SerializedName("IsFooterAdEnabled") private var isFooterAdEnabled: Boolean = parcelIn.readByte() != 0.toByte()
  @Expose @SerializedName("FooterAdZoneIdAndroid") var footerAdZoneId: String? = parcelIn.readString()

  // Rebuilt from the body image URLs on every access
  var allImages: MutableList<Image>? = ArrayList()
    get() {
      // The same list instance is cleared and refilled, so a list a caller got earlier changes on
      // the next read. If the field was set to null, a new list is created.
      field?.run {
        clear()
      } ?: run {
        field = mutableListOf()
      }

      // With images null the result is an empty list, and two URLs give two Image entries.
      images?.forEach {
        field?.add(Image(it))
      }

      return field
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(keywordUnique)
    parcel.writeString(title)
    parcel.writeParcelable(author, flags)
    parcel.writeTypedList(categories)
    parcel.writeStringList(tags)
    parcel.writeString(summary)
    parcel.writeString(body)
    parcel.writeStringList(images)
    parcel.writeString(primaryImage)
    parcel.writeByte((if (approvedForDisplay) 1 else 0).toByte())
    parcel.writeString(dateCreated)
    parcel.writeString(dateApproved)
    parcel.writeString(allCategoriesText)
    parcel.writeByte((if (isGlossary) 1 else 0).toByte())
    parcel.writeByte((if (isMainAdEnabled) 1 else 0).toByte())
    parcel.writeString(mainAdZoneId)
    parcel.writeByte((if (isFooterAdEnabled) 1 else 0).toByte())
    parcel.writeString(footerAdZoneId)
  }

  // Lazily creates the primary image from this article
  fun getImagePrimary(): Image {
    // The cached value stays until imagePrimary is set back to null, so later changes to the
    // article's fields do not update it.
    if (imagePrimary == null) {
      imagePrimary = Image(this)
    }
    return imagePrimary as Image
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Article> {
    override fun createFromParcel(parcel: Parcel): Article {
      return Article(parcel)
    }

    override fun newArray(size: Int): Array<Article?> {
      return arrayOfNulls(size)
    }
  }
}
