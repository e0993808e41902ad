/*
 * Wraps one Folder as a browse-list entry whose title, icon resource and launch intent default
 * from that folder, and makes it parcelable. The icon drawable is built in setImageView only when
 * needed, before the base class applies it. Parceling writes the folder first and then the base
 * class state; the private constructor reads back the folder followed by title, photo, resource id
 * and intent, so the base writeToParcel must emit those fields in that order.
 */
package com.mitefen.android.myrecipes.model

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.myrecipes.controller.FolderDetailActivity
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.search.BrowseListItem
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.widgets.TextDrawable

/**
 * Only the exact names Try, Added, Favorites and Grocery List get a built-in icon; any other name
 * yields -1, which setImageView treats as having no resource.
 */
class FolderListItem(
        val folder: Folder,
        title: String = folder.name,
        iconDrawable: Photo? = null,
        iconDrawableResId: Int = when (folder.name) {
            "Try" -> R.drawable.ic_bookmark_white_24dp
            "Added" -> R.drawable.ic_add_white_24dp
            "Favorites" -> R.drawable.ic_favorite_white_24dp
            "Grocery List" -> R.drawable.ic_local_grocery_store_white_24dp
            else ->  -1
        },
        intent: Intent = Intent(MiteFenApplication.INSTANCE, FolderDetailActivity::class.java).apply {
            // FolderDetailActivity receives both the folder and its name.
            putExtra(FolderDetailActivity.FOLDER_KEY, folder)
            putExtra(FolderDetailActivity.FOLDER_NAME_KEY, folder.name)
        })
    : BrowseListItem(title, iconDrawable, iconDrawableResId, intent) {

    override val viewType: Int
        get() = R.id.folder_browse_list_item
    // Picks the plural form by downloadedRecipeCount and formats the same count into it, so a
    // count of 1 selects the singular string.
    val subtitle: String
        get() {
            return MiteFenApplication.INSTANCE.resources.getQuantityString(R.plurals.recipe_count,
                    folder.downloadedRecipeCount,
                    folder.downloadedRecipeCount)
        }

    var editTextData = ""

    override fun setImageView(imageView: ImageView) {

        // An icon already present is kept; this empty branch only stops the fallbacks below from
        // replacing it.
        if(iconDrawable != null) {

        }
        else if(iconDrawableResId > 0) {
            // A positive resource id is drawn inside a medium-gray circle of the circular image
            // diameter.
            iconDrawable = TextDrawable.Builder(MiteFenApplication.INSTANCE)
                    .widthRes(R.dimen.circular_image_diameter)
                    .heightRes(R.dimen.circular_image_diameter)
                    .toUpperCase()
                    .buildRes(iconDrawableResId, R.color.medium_gray)
        }
        else if(!title.toString().isBlank()) {
            // With no icon or resource, the folder name's first character is drawn uppercased and
            // bold in a medium-gray circle.
            iconDrawable = TextDrawable.Builder(MiteFenApplication.INSTANCE)
                    .widthRes(R.dimen.circular_image_diameter)
                    .heightRes(R.dimen.circular_image_diameter)
                    .toUpperCase()
                    .bold()
                    .fontSizeRes(R.dimen.folder_circular_icon_text_size)
                    .build("${folder.name.subSequence(0, 1)}",
                            ContextCompat.getColor(MiteFenApplication.INSTANCE, R.color.medium_gray))
        }

        super.setImageView(imageView)
    }

    companion object {

        fun createList(folders: List<Folder>?): ArrayList<FolderListItem> {
            val folderListItems = arrayListOf<FolderListItem>()
            // Null or empty input returns a new empty list, never null; otherwise input order is
            // preserved.
            if(folders.isNullOrEmpty()) return folderListItems

            folders.forEach {
                folderListItems.add(FolderListItem(it))
            }

            return folderListItems
        }

        @JvmField val CREATOR: Parcelable.Creator<FolderListItem> = object : Parcelable.Creator<FolderListItem> {
            override fun createFromParcel(source: Parcel): FolderListItem = FolderListItem(source)
            override fun newArray(size: Int): Array<FolderListItem?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The folder goes first because the private constructor reads it first.
        dest.writeParcelable(folder, 0)
        super.writeToParcel(dest, flags)
    }

    // The non-null assertions mean a parcel missing its folder or intent fails with a
    // NullPointerException.
    private constructor(source: Parcel) : this(
            source.readParcelable<Folder>(Folder::class.java.classLoader)!!,
            source.readString().toString(),
            source.readParcelable<Photo>(Photo::class.java.classLoader),
            source.readInt(),
            source.readParcelable<Intent>(Intent::class.java.classLoader)!!
    )
}
