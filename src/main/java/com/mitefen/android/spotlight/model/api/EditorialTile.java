/*
 * Models an editorial article tile read from JSON by Gson and passed between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them
 * (id, title, keyword, author, approval flag, summary, image, category), after the base Tile
 * fields, so a change to one must be mirrored in the other.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditorialTile extends Tile {

	/**
	 * Declares its own id, which hides the inherited Tile id inside this class; code holding the
	 * object as a Tile reads the base field instead.
	 */
	@Expose
	@SerializedName("ArticleId")
	public String id;

	@Expose
	@SerializedName("Title")
	public String title;

	@Expose
	@SerializedName("PrimaryImage")
	public String primaryImage;

	@Expose
	@SerializedName("Summary")
	public String summary;

	@Expose
	@SerializedName("Author")
	public String author;

	@Expose
	@SerializedName("ApprovedForDisplay")
	public Boolean approvedForDisplay;

	@Expose
	@SerializedName("KeywordUnique")
	public String keywordUnique;

	/**
	 * Not mapped from JSON: it is set through setCategoryID and still carried across parcelling.
	 */
	public String categoryID;

	@Override
	public int getViewType() {
		return R.id.tile_article_list_item;
	}

	@Override
	public boolean isValid() {
		return super.isValid();
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public EditorialTile(Parcel in) {
		super(in);
		id = in.readString();
		title = in.readString();
		keywordUnique = in.readString();
		author = in.readString();
		byte tmpApprovedForDisplay = in.readByte();
		// Decodes the three-state byte: 0 gives null, 1 gives true, and 2 or any other value gives
		// false.
		approvedForDisplay = tmpApprovedForDisplay == 0 ? null : tmpApprovedForDisplay == 1;
		summary = in.readString();
		primaryImage = in.readString();
		categoryID = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		super.writeToParcel(dest, i);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(keywordUnique);
		dest.writeString(author);
		// 0 = null, 1 = true, 2 = false
		dest.writeByte((byte) (approvedForDisplay == null ? 0 : approvedForDisplay ? 1 : 2));
		dest.writeString(summary);
		dest.writeString(primaryImage);
		dest.writeString(categoryID);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EditorialTile> CREATOR = new Parcelable.Creator<EditorialTile>() {
		@Override
		public EditorialTile createFromParcel(Parcel in) {
			return new EditorialTile(in);
		}

		@Override
		public EditorialTile[] newArray(int size) {
			return new EditorialTile[size];
		}
	};
}
