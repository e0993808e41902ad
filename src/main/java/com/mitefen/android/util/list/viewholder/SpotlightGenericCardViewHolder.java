/*
 * Binds a generic spotlight tile to a card with a title, photo and share button, and routes share
 * and image taps to one listener. The share button is shown only when the tile has a non-empty web
 * URL, and both handlers read the tile captured at bind time.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.spotlight.model.api.GenericTile;
import com.mitefen.android.spotlight.view.SpotlightViewFragment;

public class SpotlightGenericCardViewHolder extends RecyclerView.ViewHolder {

    public final BaseCardViewHolder baseCardViewHolder;
    public final ShareViewHolder shareViewHolder;

    public SpotlightGenericCardViewHolder(View itemView) {
        super(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
    }

    /**
     * Returns false for a null tile and leaves the views as they were. A null listener is allowed,
     * because each click handler checks it before calling.
     */
    public boolean bindViews(final GenericTile tile, int width, int height,
                             final SpotlightViewFragment.OnGenericTileClickedListener listener) {
        if (tile == null) {
            return false;
        }
        baseCardViewHolder.bindViews(tile.title, tile.getPhoto(width, height), null);
        shareViewHolder.shareButton.setVisibility(TextUtils.isEmpty(tile.webUrl) ? View.GONE : View.VISIBLE);
        shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareTileClicked(tile.title, tile.webUrl);
                }
            }
        });
        baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenericTileClicked(tile);
                }
            }
        });
        return true;
    }

}
