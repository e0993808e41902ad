/*
 * Gson model holding a single exposed flag read from the JSON key isFollowing.
 */
package com.mitefen.android.social.follow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowingState {

    @Expose
    @SerializedName("isFollowing")
    public boolean isFollowing;

}
