package com.mitefen.android.videos.view;

import com.mitefen.android.spotlight.model.api.VideoHomeTile;
import com.mitefen.android.spotlight.model.api.VideoTile;

/**
 * Clicks on a recipe video, from the videos list or from a video tile of the home feed. Only the
 * home screen acts on the home feed tile.
 */
public interface OnVideoListRecipeClickListener {
    void onRecipeClicked(VideoTile tile);

    default void onRecipeHomeClicked(VideoHomeTile tile) {
    }
}
