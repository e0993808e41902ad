/*
 * Models a spotlight tile for a single recipe, filled from JSON by Gson or built directly from a
 * RecipeInfo. It is passed between components as a Parcelable whose recipe and description follow
 * the base Tile fields in a fixed order.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class RecipeTile extends Tile {

	@Expose
	@SerializedName("Recipe")
	public RecipeInfo recipeInfo;

	@Expose
	@SerializedName("Description")
	private String description;

	public RecipeTile() {
	}

	public RecipeTile(String type, String id) {
		super(type, id);
	}

	/**
	 * Gives each tile built this way the type "recipe" and a fresh random UUID as its id, so two
	 * tiles for the same recipe still have different ids.
	 */
	public RecipeTile(RecipeInfo recipeInfo) {
		super("recipe", UUID.randomUUID().toString());
		this.recipeInfo = recipeInfo;
		description = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(recipeInfo, flags);
		dest.writeString(description);
	}

	public RecipeTile(Parcel in) {
		super(in);
		recipeInfo = in.readParcelable(RecipeInfo.class.getClassLoader());
		description = in.readString();
	}

	@Override
	public int getViewType() {
		return R.id.tile_recipe_list_item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RecipeTile> CREATOR = new Parcelable.Creator<RecipeTile>() {
		@Override
		public RecipeTile createFromParcel(Parcel source) {
			return new RecipeTile(source);
		}

		@Override
		public RecipeTile[] newArray(int size) {
			return new RecipeTile[size];
		}
	};
}
