/*
 * Holds the product fields used to add an item to a list, and Gson fills them from the JSON keys
 * named in SerializedName. trackingId has no annotation, so Gson maps it by its field name. The
 * object crosses Android components as a Parcel: writeToParcel writes all eight strings in a fixed
 * order, and the Parcel constructor reads them back in that same order. The CREATOR companion lets
 * the framework rebuild instances and arrays.
 */
package com.mitefen.android.grocerylist.model.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AddToListItemParcelable : Parcelable {

    @SerializedName("product_title")
    val title: String

    @SerializedName("product_brand")
    val brand: String

    @SerializedName("product_category")
    val category: String

    @SerializedName("product_barcode")
    val productUpc: String

    @SerializedName("product_sku")
    val retailerSku: String

    @SerializedName("product_discount")
    val retailerID: String

    @SerializedName("product_image")
    val productImage: String

    val trackingId : String

    /**
     * Reads in exactly the order writeToParcel wrote, which starts with trackingId, so the first
     * read becomes trackingId. A null string read back becomes "" to satisfy the non-null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    constructor(
        trackingId: String,
        title: String,
        brand: String,
        category: String,
        productUpc: String,
        retailerSku: String,
        retailerID: String,
        productImage: String
    ) {
        this.trackingId = trackingId
        this.title = title;
        this.brand = brand
        this.category = category
        this.productUpc = productUpc
        this.retailerSku = retailerSku
        this.retailerID = retailerID
        this.productImage = productImage

    }

    /**
     * Adding, removing or reordering a field here must be mirrored in the Parcel constructor, or
     * every later field shifts by one. flags is ignored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(trackingId)
        parcel.writeString(title)
        parcel.writeString(brand)
        parcel.writeString(category)
        parcel.writeString(productUpc)
        parcel.writeString(retailerSku)
        parcel.writeString(retailerID)
        parcel.writeString(productImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is what Android's Parcelable lookup expects to find.
     */
    companion object CREATOR : Parcelable.Creator<AddToListItemParcelable> {
        override fun createFromParcel(parcel: Parcel): AddToListItemParcelable {
            return AddToListItemParcelable(parcel)
        }

        override fun newArray(size: Int): Array<AddToListItemParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
