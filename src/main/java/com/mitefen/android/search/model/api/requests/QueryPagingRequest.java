/*
 * Paging request for a free-text query sent to the endpoint named by type. It adds "query" to the
 * paging parameters and always uses the autocomplete title string.
 */
package com.mitefen.android.search.model.api.requests;

import android.os.Parcel;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;

import java.util.HashMap;

public class QueryPagingRequest extends PagingRequest {
    public final String query;
    public final String type;

    public String getQuery() {
        return query;
    }

    /**
     * Uses the superclass no-argument constructor, so the page size stays 20 even on tablets and
     * the url and title fields stay null; getUrl returns type instead.
     */
    public QueryPagingRequest(String query, String type) {
        this.type = type;
        this.query = query;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("query", query);

        return parameters;
    }

    @Override
    public String getUrl() {
        return type;
    }

    @Override
    public String getTitle() {
        return MiteFenApplication.getINSTANCE().getString(R.string.search_autocomplete);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(query);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads query and then type after the superclass fields, in the order writeToParcel writes
     * them.
     */
    private QueryPagingRequest(Parcel in) {
        super(in);
        query = in.readString();
        type = in.readString();
    }

    public static final Creator<QueryPagingRequest> CREATOR = new Creator<QueryPagingRequest>() {
        @Override
        public QueryPagingRequest createFromParcel(Parcel source) {
            return new QueryPagingRequest(source);
        }

        @Override
        public QueryPagingRequest[] newArray(int size) {
            return new QueryPagingRequest[size];
        }
    };
}
