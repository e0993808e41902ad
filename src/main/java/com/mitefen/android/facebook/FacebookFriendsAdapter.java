/*
 * Backs a list view of Facebook friends, keeping two sorted lists: every friend added, and the
 * subset whose installed flag is set. currentData points at one of them according to
 * showAllFriends, and setShowAllFriends swaps it and refreshes the view. addFriends(String) parses
 * one page of JSON with a "data" array and a "paging.next" link into FacebookUser objects and
 * stores that link. It then hands the users to addFriends(List), which appends them, re-sorts both
 * lists and notifies the view.
 */
package com.mitefen.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.widgets.TrimmableNetworkImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsAdapter extends BaseAdapter {
	/**
	 * The two lists hold the same FacebookUser objects; an installed friend appears in both.
	 */
	List<FacebookUser> allFacebookFriends;
	List<FacebookUser> miteFenFacebookFriends;

	/**
	 * An alias of one of the two lists, not a copy, so getCount and getView see additions at once.
	 */
	List<FacebookUser> currentData;
	private boolean showAllFriends = true;

	/**
	 * Set from the paging.next of the last non-empty page; an empty or failed page leaves it as it
	 * was.
	 */
	public String nextPageURL;

	private Activity activity;

	public FacebookFriendsAdapter(Activity activity){
		this.activity = activity;
		miteFenFacebookFriends = new ArrayList<FacebookUser>();
		allFacebookFriends = new ArrayList<FacebookUser>();
		currentData = allFacebookFriends;
	}

	public void addFriends(List<FacebookUser> facebookUsers){
		for(FacebookUser user : facebookUsers){
			allFacebookFriends.add(user);
			if(user.installed){
				miteFenFacebookFriends.add(user);
			}
		}
		// Both whole lists are re-sorted by FacebookUser's natural order after each page, so
		// earlier friends can change position; duplicates are not removed.
		Collections.sort(allFacebookFriends);
		Collections.sort(miteFenFacebookFriends);
		if(showAllFriends){
			currentData = allFacebookFriends;
		}else{
			currentData = miteFenFacebookFriends;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return currentData.size();
	}

	@Override
	public Object getItem(int position) {
		return currentData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View toReturn = convertView;

		// Recycled rows are reused, and every field below is overwritten for the new position.
		if( toReturn == null ) { 
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toReturn = inflater.inflate(R.layout.collections_item, parent, false);
		} 

		FacebookUser friend = currentData.get(position);

		TrimmableNetworkImageView image = (TrimmableNetworkImageView) toReturn.findViewById(R.id.image);
		MiteFenApplication application = (MiteFenApplication) activity.getApplication();
		image.setImageUrl(friend.pictureURL, application.getImageLoader());
		TextView title = (TextView) toReturn.findViewById(R.id.title);
		title.setText(friend.firstName + " " + friend.lastName);
		ImageView imageview = (ImageView) toReturn.findViewById(R.id.pro_badge);
		imageview.setVisibility(View.GONE);
		//TODO: maybe have a "powered by mitefen icon for mitefen app users?"

		return toReturn;
	}

	/**
	 * Returns true only when a non-empty page was parsed completely, including its paging link.
	 */
	public boolean addFriends(String jsonResponse){
		//parsing response
		boolean didParse = false;
		if(jsonResponse != null){
			try{
				JSONObject object = new JSONObject(jsonResponse);
				JSONArray data = object.getJSONArray("data");

				List<FacebookUser> friends = new ArrayList<FacebookUser>();

				Gson gson = new Gson();
				for(int x = 0; x < data.length(); x++){
					// Each element is turned back into a string and mapped by Gson, and the
					// picture URL is then read from the raw object.
					FacebookUser friend = gson.fromJson(data.getString(x), FacebookUser.class);
					
					//picture url is nested under picture.data.url
					friend.pictureURL = data.getJSONObject(x).getJSONObject("picture").getJSONObject("data").getString("url");
					friends.add(friend);
				}

				// A page with no friends returns false and changes nothing. If any element lacks
				// the picture path, or the page lacks paging.next, a JSONException skips the whole
				// page before addFriends runs.
				if(friends.size() != 0){
					JSONObject pagingObject = object.getJSONObject("paging");
					nextPageURL = pagingObject.getString("next");
					addFriends(friends);
					didParse = true;
				}

			}catch(JSONException e){
				//unparseable response, nothing added
			}
		}
		return didParse;
	}

	public void setShowAllFriends(boolean showAllFriends){
		// Notifies the view only when the value actually changes.
		if(this.showAllFriends != showAllFriends){
			this.showAllFriends = showAllFriends;
			if(showAllFriends){
				currentData = allFacebookFriends;
			}else{
				currentData = miteFenFacebookFriends;
			}
			notifyDataSetChanged();
		}
	}
}
