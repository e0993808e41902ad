/*
 * Adds endless paging to a Facebook friend list: EndlessAdapter calls cacheInBackground, which
 * fetches the wrapped adapter's next page URL and hands the response to addFriends.
 */
package com.mitefen.android.facebook;

import android.content.Context;

import com.mitefen.android.api.API;
import com.commonsware.cwac.endless.EndlessAdapter;

public class EndlessFriendAdapter extends EndlessAdapter {
	public FacebookFriendsAdapter wrapped;
	int pendingResource;
	Context context;
	int listPendingResource;
	String newData;
	boolean fetchSuccess;

	public EndlessFriendAdapter(Context context, FacebookFriendsAdapter wrapped, int pendingResource) {
		super(context, wrapped, pendingResource);
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
	}

	@Override
	protected void appendCachedData() {

	}

	@Override
	protected boolean cacheInBackground() {
		// A null or empty next-page URL returns false, which tells EndlessAdapter to stop loading;
		// otherwise addFriends decides whether more pages follow.
		String url = wrapped.nextPageURL;
		if (url != null && !url.equals("")) {
			String responseString = API.doHttpGetSynchronous(context, url);
			return wrapped.addFriends(responseString);
		} else {
			return false;
		}
	}
}
