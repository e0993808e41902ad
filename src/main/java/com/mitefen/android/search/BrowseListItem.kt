/*
 * A list item that adds an Intent to what IconListItem holds and carries both through a Parcel, so
 * an item travels with the action it opens.
 */
package com.mitefen.android.search

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.mitefen.android.util.list.IconListItem
import com.mitefen.android.util.ui.Photo

open class BrowseListItem(title: String = "" ,
                     photo: Photo? = null,
                     id: Int = -1,
                     val intent: Intent = Intent()): IconListItem(title, photo, id) {


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The intent goes after the superclass fields, and the Parcel constructor reads it last,
        // so the two orders must stay in step.
        dest.writeParcelable(intent, 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BrowseListItem> = object : Parcelable.Creator<BrowseListItem> {
            // This simply calls the Parcel constructor and
            // passes it the unmarshalled Parcel.
            override fun createFromParcel(source: Parcel): BrowseListItem {
                return BrowseListItem(source)
            }

            override fun newArray(size: Int): Array<BrowseListItem?> {
                return arrayOfNulls(size)
            }
        }
    }

   /**
    * Reads title, photo and id first, so it assumes the superclass writes exactly those three in
    * that order; the !! throws if no intent was stored.
    */
   constructor(parcel:Parcel) : this(
        parcel.readString().toString(),
        parcel.readParcelable(Photo::class.java.classLoader),
        parcel.readInt(),
        parcel.readParcelable(Intent::class.java.classLoader)!!)
}
