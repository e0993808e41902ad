/*
 * Represents a titled list icon that is either a Photo thumbnail or a tinted drawable resource,
 * and can be sent through a Parcel. The constructor sizes the thumbnail to the shared ICON_DIMENS
 * square. setImageView resolves the drawable once, caches it in iconDrawable, and updates the
 * ImageView only when the drawable differs. iconDrawable is transient and not parceled, so a
 * restored item resolves it again on its next bind.
 */
package com.mitefen.android.util.list

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils

open class IconListItem : Parcelable {

    val title: String?
    private val thumbnail: Photo?
    val iconDrawableResId: Int

    @Transient
    var iconDrawable: Drawable? = null

    /**
     * Chooses the image layout when a thumbnail exists, and otherwise the plain icon layout.
     */
    open val viewType: Int
        get() = if (thumbnail == null) R.id.view_type_default_icon else R.id.view_type_image_icon

    constructor(title: String?, thumbnail: Photo?, iconDrawableResId: Int) {
        this.title = title
        this.thumbnail = thumbnail
        this.iconDrawableResId = iconDrawableResId

        this.thumbnail?.setDimensions(ICON_DIMENS, ICON_DIMENS)
    }

    open fun setImageView(imageView: ImageView) {

        // Resolution runs only while nothing is cached. The thumbnail branch sizes the view to the
        // photo dimensions, and the icon branch uses a 24dp square.
        if (iconDrawable == null) {
            if (thumbnail != null) {
                val imageLayoutParams = imageView.layoutParams
                imageLayoutParams.width = thumbnail.photoWidth
                imageLayoutParams.height = thumbnail.photoHeight
                imageView.layoutParams = imageLayoutParams

                Utils.load(imageView, thumbnail, null)

                // Caches whatever drawable the view holds right after Utils.load returns.
                iconDrawable = imageView.drawable
                imageView.visibility = View.VISIBLE

            } else {
                val context = imageView.context
                val iconSize = Utils.convertDpToPixel(context, 24f)

                val imageLayoutParams = imageView.layoutParams
                imageLayoutParams.width = iconSize
                imageLayoutParams.height = iconSize
                imageView.layoutParams = imageLayoutParams

                 iconDrawable = Utils.getTintedDrawable(context, iconDrawableResId, R.color.search_category_title_gray)
            }
        }

        // Skips setImageDrawable and the visibility change when the view already shows the cached
        // drawable.
        if (iconDrawable == imageView.drawable) {
            return
        }

        imageView.setImageDrawable(iconDrawable)
        if (iconDrawable == null) {
            Utils.setInvisible(imageView)
        } else {
            Utils.setVisible(imageView)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeString(title)
        dest.writeParcelable(thumbnail, i)
        dest.writeInt(iconDrawableResId)
    }

    /**
     * Reads fields in the order writeToParcel writes them: title, thumbnail, resource id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(Photo::class.java.classLoader),
        parcel.readInt()
    )

    companion object {

        @JvmField
        val ICON_DIMENS = MiteFenApplication.INSTANCE.resources.getDimensionPixelSize(R.dimen.inbox_notification_icon_width_height)

        @JvmField
        val CREATOR: Parcelable.Creator<IconListItem?> = object : Parcelable.Creator<IconListItem?> {
            override fun createFromParcel(source: Parcel): IconListItem {
                return IconListItem(source)
            }

            override fun newArray(size: Int): Array<IconListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
