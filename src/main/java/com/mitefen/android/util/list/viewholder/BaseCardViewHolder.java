/*
 * Holds the image, title and optional video thumbnail views of a card, bound by ButterKnife from
 * the row view, and fills them from a title and a Photo. Each bindViews overload sets the title
 * and loads the photo into the image view through Utils.load, with an optional palette listener.
 * When the layout has a thumbnail, each overload also sets its visibility.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;

public class BaseCardViewHolder {
    @BindView(R.id.headerImageView)
    public ImageView imageView;
    /**
     * Optional, so it stays null in layouts without this view, and the binding methods check for
     * that.
     */
    @Nullable
    @BindView(R.id.videoThumbnailImageView)
    public ImageView videoThumbnail;
    @BindView(R.id.textTitle)
    public TextView titleTextView;

    public BaseCardViewHolder(final View itemView) {
        ButterKnife.bind(this, itemView);
    }

    public void bindViews(final String title, final Photo photo) {
        // The cast selects the listener overload, which hides the video thumbnail.
        bindViews(title, photo, (Palette.PaletteAsyncListener) null);
    }

    public void bindViews(final String title, final Photo photo, final boolean hasVideos) {
        bindViews(title, photo, null, hasVideos);
    }

    public void bindViews(final String title, final Photo photo, final Palette.PaletteAsyncListener listener, final boolean hasVideos) {
        titleTextView.setText(title);
        Utils.load(imageView, photo, listener);
        if (videoThumbnail != null) {
            // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
            videoThumbnail.setVisibility(hasVideos ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void bindViews(final String title, final Photo photo, final Palette.PaletteAsyncListener listener) {
        titleTextView.setText(title);
        Utils.load(imageView, photo, listener);
        if (videoThumbnail != null) {
            videoThumbnail.setVisibility(View.INVISIBLE);
        }
    }

}
