/*
 * Base paging request. It holds the page number, page size, priority and a tag, turns page state
 * into the "rpp" and "pg" parameters, and round-trips through Parcel. Subclasses override
 * getParameters, getUrl and getTitle, and extend the Parcel format by calling super first so the
 * base fields keep their position.
 */
package com.mitefen.android.search.model.api.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;

import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("unused")
public class PagingRequest implements Parcelable {
    /**
     * Each instance gets a fresh random UUID as its tag unless setTag replaces it.
     */
    public String tag = UUID.randomUUID().toString();
    public String url;
    public String title;

    /**
     * Pages are 1-based; resetPage returns to 1.
     */
    public int pageNumber = 1;
    public int resultsPerPage = 20;
    public boolean retrieveAllResults = false;
    public Request.Priority priority = Request.Priority.NORMAL;

    public PagingRequest() {
    }

    /**
     * Only this constructor applies the tablet size of 40; the no-argument constructor keeps the
     * default of 20.
     */
    public PagingRequest(String title, String url) {
        this.title = title;
        this.url = url;

        this.resultsPerPage = MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet) ?
                40 :
                20;
    }

    @SuppressWarnings("WeakerAccess")
    public PagingRequest(Parcel in) {
        tag = in.readString();
        url = in.readString();
        title = in.readString();
        pageNumber = in.readInt();
        resultsPerPage = in.readInt();
        retrieveAllResults = in.readByte() != 0;
        int tmpPriority = in.readInt();
        // -1 decodes to a null priority; any other value indexes the enum by ordinal, so both
        // sides must share the same Request.Priority order.
        priority = tmpPriority == -1 ? null : Request.Priority.values()[tmpPriority];
    }

    public boolean retrieveAllResults() {
        return retrieveAllResults;
    }

    /**
     * Enabling this sets the page size to 100; disabling it does not restore the previous size.
     */
    public void setRetrieveAllResults(boolean retrieveAllResults) {
        this.retrieveAllResults = retrieveAllResults;

        if (retrieveAllResults) {
            this.resultsPerPage = 100;
        }
    }

    public void resetPage() {
        pageNumber = 1;
    }

    public void setPageNumber(int number) {
        pageNumber = number;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void nextPage() {
        pageNumber++;
    }

    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("rpp", Integer.toString(resultsPerPage));
        parameters.put("pg", Integer.toString(pageNumber));

        return parameters;
    }

    public boolean isLimitedAccess() {
        return false;
    }

    /**
     * Returns "free" when isLimitedAccess is true and "guest" otherwise, so a subclass that
     * overrides isLimitedAccess changes this result too.
     */
    public String requiredUserLevelForUnlimitedAccess() {
        if (isLimitedAccess()) {
            return "free";
        }

        return "guest";
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int describeContents() {
        return 0;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(pageNumber);
        dest.writeInt(resultsPerPage);
        dest.writeByte(retrieveAllResults ? (byte) 1 : (byte) 0);
        // A null priority is encoded as -1, which the Parcel constructor reverses.
        dest.writeInt(priority == null ? -1 : priority.ordinal());
    }

    public static final Creator<PagingRequest> CREATOR = new Creator<PagingRequest>() {
        @Override
        public PagingRequest createFromParcel(Parcel source) {
            return new PagingRequest(source);
        }

        @Override
        public PagingRequest[] newArray(int size) {
            return new PagingRequest[size];
        }
    };
}
