/*
 * Models a spotlight tile that shows a recipe collection, filled from JSON by Gson and carried
 * between Android components as a Parcelable. writeToParcel appends the collection, the display
 * recipes and the description after the base Tile fields, and the Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CollectionTile extends Tile {

	@Expose
	@SerializedName("Collection")
	public RecipeCollection recipeCollection;

	@SerializedName("DisplayRecipes")
	private ArrayList<RecipeInfo> displayRecipes;

	@Expose
	@SerializedName("Description")
	private String description;

	public CollectionTile() {
	}

	public CollectionTile(String type, String id) {
		super(type, id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(recipeCollection, 0);
		dest.writeTypedList(displayRecipes);
		dest.writeString(description);
	}

	public CollectionTile(Parcel in) {
		super(in);
		recipeCollection = in.readParcelable(RecipeCollection.class.getClassLoader());
		// createTypedArrayList pairs with the writeTypedList call in writeToParcel, and a list
		// that was written as null comes back as null.
		displayRecipes = in.createTypedArrayList(RecipeInfo.CREATOR);
		description = in.readString();
	}

	@Override
	public int getViewType() {
		return R.id.tile_collection_list_item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CollectionTile> CREATOR = new Parcelable.Creator<CollectionTile>() {
		@Override
		public CollectionTile createFromParcel(Parcel source) {
			return new CollectionTile(source);
		}

		@Override
		public CollectionTile[] newArray(int size) {
			return new CollectionTile[size];
		}
	};
}
