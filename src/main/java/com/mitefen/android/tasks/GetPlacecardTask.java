/*
 * Fetches placecards for an ad location on a background thread through API.getPlacecards. It hands
 * the list to a listener on the UI thread. The location comes from the constructor, and execute
 * arguments are ignored. A null result skips the callback, so the listener hears nothing in that
 * case.
 */
package com.mitefen.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Placecard;

import java.util.List;

public class GetPlacecardTask extends AsyncTask<String, String, List<Placecard>>
{
	private Context context;
	private OnPlacecardFetchedListener listener;
	private String adLocation;

	public GetPlacecardTask(Context context,
			OnPlacecardFetchedListener placecardlistener, String adLocation)
	{
		super();
		this.context = context;
		this.listener = placecardlistener;
		this.adLocation = adLocation;
	}

	@Override
	protected List<Placecard> doInBackground(String... arg0)
	{
		// Runs off the main thread; the varargs are not used.
		return API.getPlacecards(context, adLocation);
	}

	@Override
	protected void onPostExecute(List<Placecard> placecard)
	{
		// The listener is called only for a non-null list; an empty list is still delivered.
		if (placecard != null)
		{
			this.listener.placecardFetched(placecard);
		}
	}

	public interface OnPlacecardFetchedListener
	{
		public void placecardFetched(List<Placecard> placecard);
	}
}
