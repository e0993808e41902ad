/*
 * Holds the state of one paged video query (URL, title, page number and page size) and turns it
 * into page and pagesize query parameters. Callers move to the next page with nextPage and rebuild
 * the parameters for each fetch. It can pass between Android components through a Parcel, and the
 * Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.mitefen.android.videos.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;

import java.util.HashMap;
import java.util.UUID;

public class VideosPagingRequest implements Parcelable {

	/**
	 * A new random value is made for each instance; the Parcel constructor overwrites it with the
	 * written value, so a copy made through a Parcel keeps the same tag.
	 */
	public String tag = UUID.randomUUID().toString();

	public String title;

	public String url;

	public int pageNumber = 1;

	public int resultsPerPage = 20;

	public boolean retrieveAllResults = false;

	public Request.Priority priority = Request.Priority.NORMAL;

	public VideosPagingRequest(Parcel in) {
		this.tag = in.readString();
		this.url = in.readString();
		this.title = in.readString();
		this.pageNumber = in.readInt();
		this.resultsPerPage = in.readInt();
		this.retrieveAllResults = in.readByte() != 0;
		int tmpPriority = in.readInt();
		// -1 stands for a null priority; any other value indexes Request.Priority by ordinal, so
		// the writer and reader depend on the same enum order.
		this.priority = tmpPriority == -1 ? null : Request.Priority.values()[tmpPriority];
	}

	/**
	 * Page size is 40 when the isTablet resource is true, otherwise 20.
	 */
	public VideosPagingRequest(String title, String url) {
		this.title = title;
		this.url = url;

		// Set resultsPerPage based on device characteristics.
		this.resultsPerPage = MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet) ? 40 : 20;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void nextPage() {
		pageNumber++;
	}

	/**
	 * A fresh map is built on every call; page 3 with 20 per page yields pagesize=20 and page=3.
	 */
	public HashMap<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("pagesize", Integer.toString(resultsPerPage));
		parameters.put("page", Integer.toString(pageNumber));

		return parameters;
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match the Parcel constructor exactly, because Parcel values are
		// read back by position.
		dest.writeString(this.tag);
		dest.writeString(this.url);
		dest.writeString(this.title);
		dest.writeInt(this.pageNumber);
		dest.writeInt(this.resultsPerPage);
		dest.writeByte(this.retrieveAllResults ? (byte) 1 : (byte) 0);
		dest.writeInt(this.priority == null ? -1 : this.priority.ordinal());
	}

	@SuppressWarnings("unused")
    public static final Creator<VideosPagingRequest> CREATOR = new Creator<VideosPagingRequest>() {
		@Override
		public VideosPagingRequest createFromParcel(Parcel source) {
			return new VideosPagingRequest(source);
		}

		@Override
		public VideosPagingRequest[] newArray(int size) {
			return new VideosPagingRequest[size];
		}
	};
}
