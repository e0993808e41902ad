/*
 * Holds a titled group of Parcelable items, plus the positions that place it in a sectioned list,
 * and can be written to and read from a Parcel. ListSectioner creates sections by title, fills
 * them through addItem and sorts them. Sections compare by firstPosition. The parcel form stores
 * the first item's class before the list, so the reading side can take that class's loader.
 */
package com.mitefen.android.util.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Section
 */
public class Section<T extends Parcelable> implements Parcelable, Comparable<Section<T>> {
	/**
	 * setItems or the two-argument constructor may replace this list with null, which getSize
	 * reports as zero.
	 */
	public ArrayList<T> items = new ArrayList<>();
	public CharSequence title;
	public int sectionedPosition;
	public int firstPosition = 0;
	public boolean contentRequiredForDisplay = true;
	/**
	 * Random for each instance, including one rebuilt from a Parcel, so it is not kept across
	 * parcelling; getId uses it only when the title is empty.
	 */
	public final long id = UUID.randomUUID().getMostSignificantBits();

	/**
	 * Parcelable
	 *
	 * @param source
	 */
	@SuppressWarnings({"unchecked", "cast"})
	public Section(Parcel source) {
		firstPosition = source.readInt();
		sectionedPosition = source.readInt();
		title = source.readString();
		contentRequiredForDisplay = (source.readByte() != 0);

		// Zero means neither a class nor a list follows, and the list then stays the empty
		// default.
		final int size = source.readInt();
		if (size > 0) {
			items = new ArrayList<>(size);
			// All items are read with the class loader of the first item's class.
			final Class<T> type = (Class<T>) source.readSerializable();
			source.readList(items, type.getClassLoader());
		}
	}

	public Section(CharSequence title) {
		this.title = title;
	}

	public Section(CharSequence title, ArrayList<T> items) {
		this.title = title;
		this.items = items;
	}

	public ArrayList<T> getItems() {
		return items;
	}

	public void setItems(ArrayList<T> items) {
		this.items = items;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public CharSequence getTitle() {
		return title;
	}

	/**
	 * Get the item count (excludes header)
	 *
	 * @return int itemCount
	 */
	public int getSize() {
		return items != null ? items.size() : 0;
	}

	public boolean contentRequiredForDisplay() {
		return contentRequiredForDisplay;
	}

	public void setContentRequiredForDisplay(boolean contentRequiredForDisplay) {
		this.contentRequiredForDisplay = contentRequiredForDisplay;
	}

	/**
	 * Compare by first position
	 */
	@Override
	public int compareTo(Section<T> another) {
		// Collections.sort is stable, so sections with equal firstPosition keep their relative
		// order.
		return (firstPosition == another.firstPosition) ? 0 : ((firstPosition < another.firstPosition) ? -1 : 1);
	}

	/**
	 * @return hash of the title, or a random id when the title is empty
	 */
	public long getId() {
		if (!TextUtils.isEmpty(title)) {
			// Sections with the same title text get the same id; the int hash is widened to long.
			return title.toString().hashCode();
		}
		return id;
	}

	//========================================================/
	// Parcelable
	//========================================================/


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(firstPosition);
		dest.writeInt(sectionedPosition);
		dest.writeString(title != null ? title.toString() : null);
		dest.writeByte((byte) (contentRequiredForDisplay ? 1 : 0));

		// Writes must stay in the same order as the reads in the Parcel constructor. An empty or
		// null list writes only a zero size.
		if (items == null || items.size() == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(items.size());
			// The runtime class of the first item is written so the reader can get a class loader
			// for readList.
			dest.writeSerializable(items.get(0).getClass());
			dest.writeList(items);
		}
	}

	public final static Parcelable.Creator<Section> CREATOR = new Creator<Section>() {
		@SuppressWarnings("rawtypes")
		@Override
		public Section createFromParcel(Parcel source) {
			return new Section(source);
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};
}
