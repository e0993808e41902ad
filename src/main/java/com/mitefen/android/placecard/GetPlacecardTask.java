/*
 * Fetches the list of placecards on a background thread through API.getPlacecards, ignoring any
 * arguments passed to execute, then hands the result to the listener on the UI thread. A null
 * result is dropped silently, so the listener is called only when a list came back, and that list
 * may be empty.
 */
package com.mitefen.android.placecard;

import android.content.Context;
import android.os.AsyncTask;

import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Placecard;

import java.util.List;

public class GetPlacecardTask extends AsyncTask<String, String, List<Placecard>> {

    private Context context;
    private OnPlacecardFetchedListener listener;

    public GetPlacecardTask(Context context, OnPlacecardFetchedListener someListener) {
        this.context = context;
        this.listener = someListener;
    }

    @Override
    protected List<Placecard> doInBackground(String... params) {
        return API.getPlacecards(context);
    }

    @Override
    protected void onPostExecute(List<Placecard> placecard) {
        if (placecard != null) {
            listener.placecardFetched(placecard);
        }
    }

    public interface OnPlacecardFetchedListener {
        public void placecardFetched(List<Placecard> placecard);
    }

}
