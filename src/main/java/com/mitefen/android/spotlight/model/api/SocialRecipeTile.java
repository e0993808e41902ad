/*
 * Extends the social activity tile with the recipe the activity concerns and its comment count. It
 * is valid only when that recipe is present as well as the social fields.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialRecipeTile extends SocialTile {

	@Expose
	@SerializedName("CommentCount")
	private int commentCount;

	@Expose
	@SerializedName("Recipe")
	public RecipeInfo recipeInfo;

	public SocialRecipeTile() {
	}

	@Override
	public boolean isValid() {
		return super.isValid() && recipeInfo != null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The recipe and comment count are appended after everything SocialTile writes, and the
		// Parcel constructor reads them in that same order after super(in).
		super.writeToParcel(dest, flags);
		dest.writeParcelable(recipeInfo, 0);
		dest.writeInt(commentCount);
	}

	/**
	 * Private, so parcels are turned into this type only through CREATOR.
	 */
	private SocialRecipeTile(Parcel in) {
		super(in);
		recipeInfo = in.readParcelable(RecipeInfo.class.getClassLoader());
		commentCount = in.readInt();
	}

	@Override
	public int getViewType() {
		return R.id.tile_social_recipe_list_item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SocialRecipeTile> CREATOR = new Parcelable.Creator<SocialRecipeTile>() {
		@Override
		public SocialRecipeTile createFromParcel(Parcel source) {
			return new SocialRecipeTile(source);
		}

		@Override
		public SocialRecipeTile[] newArray(int size) {
			return new SocialRecipeTile[size];
		}
	};
}
