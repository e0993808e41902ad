/*
 * Shows the user's Facebook friends in a list and lets them open a friend's MiteFen profile or
 * invite them. On creation it requests the friends asynchronously; the success handler parses the
 * JSON into a FacebookFriendsAdapter wrapped by an EndlessFriendAdapter. Tapping a friend whose
 * installed flag is set runs DoFacebookLookupTask, which either opens the found user's profile
 * through GetUserProfileTask or offers a Facebook invitation. Tapping any other friend offers an
 * invite dialog. setActivity must be called before the friends response arrives or anything is
 * tapped, because every callback routes UI and errors through that activity.
 */
package com.mitefen.android.facebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.mitefen.android.tasks.GetUserProfileTask;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class FriendPickerDialog extends Dialog {

	/**
	 * Supplies the context, UI thread access and error display for every callback; it is assigned
	 * only through setActivity.
	 */
	private SearchResults activity;
	private ListView list;
	/**
	 * Kept so onStop can cancel a lookup still in progress when the dialog stops.
	 */
	private DoFacebookLookupTask lookupTask;

	public FriendPickerDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FriendPickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public FriendPickerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_friend_picker);
		
		// The list stays hidden behind a progress view until friends arrive.
		list = (ListView) findViewById(R.id.list);
		
		// Async call to get facebook friends
		BOFacebookHelper.getFacebookFriends(friendResponseHandler);
		
		//Invite new friends button
		findViewById(R.id.container_invite_friends).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BOFacebookHelper.startSendRequest(activity);
					}
				});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling with interruption allows the background lookup to stop, and skips
		// onPostExecute, so no dialog or profile opens after the picker closes.
		if(lookupTask != null)
			lookupTask.cancel(true);
	}

	// Response handler.  Do some UI work here for getting friends async, then create the adapter and 
	// set it up with the list
	private AsyncHttpResponseHandler friendResponseHandler = new AsyncHttpResponseHandler() {
		// On a network failure the connection error is shown and the picker closes.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					activity.showError(
							activity.getString(R.string.error_connection_failure), 
							activity.getString(R.string.error_connection), 
							false);
					dismiss();
				}
			});
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) 
		{
			// The body is decoded with the platform default charset before being handed to the
			// adapter as a JSON string.
			final String response = new String(body);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					// The endless adapter wraps the friends adapter and shows the loading row
					// layout; friends are added to the wrapped adapter it exposes.
					EndlessFriendAdapter endlessAdapter = new EndlessFriendAdapter(activity, new FacebookFriendsAdapter(activity), R.layout.recipe_grid_loading);
					FacebookFriendsAdapter adapter =  endlessAdapter.wrapped;
					//Straight addition of JSON String to parse instead using string for pages
					adapter.addFriends(response);
					adapter.setShowAllFriends(false);
					list.setAdapter(endlessAdapter);
					
					findViewById(R.id.progress).setVisibility(View.GONE);
			
					// With no friends a notice is shown, but the empty list is still made visible
					// below.
					if(adapter.getCount()<= 0){
						Dialogs.showDialog(activity, "No results", "None of your friends are on MiteFen.  Invite them!");
					}
			
	
					list.setVisibility(View.VISIBLE);
					list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> adapter, View arg1,
								int index, long arg3) {
							// The clicked row is read back from the list's adapter as a
							// FacebookUser.
							FacebookUser user = (FacebookUser)adapter.getItemAtPosition(index);
							if(user.installed){
								//if the friend has mitefen installed
								lookupTask = new DoFacebookLookupTask(user);
								lookupTask.execute();
							}
							else{
								//if the friend does not have mitefen installed
								String inviteText = String.format(activity.getString(R.string.facebook_invite_to_bo_facebook), user.firstName + " " + user.lastName, user.firstName);
									
								// The positive button opens the Facebook send-request flow; the
								// negative one just closes the notice.
								Dialogs.showDialog(activity, 
											activity.getString(R.string.facebook_dialog_invite_title),
											inviteText, 
											activity.getString(R.string.alert_negative_ok), 
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													BOFacebookHelper.startSendRequest(activity);
												}
											},
											activity.getString(R.string.button_no_upgrade),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							}
						}
	
					});
					
				}
			});
			
		}
	};
	
	/**
	 * Must run before the dialog is shown, since the response handler and click listeners read
	 * this field.
	 */
	public void setActivity(SearchResults activity){
		this.activity = activity;
	}
	
	// Does a lookup for a friend's MiteFen user from their facebook login
	private class DoFacebookLookupTask extends AsyncTask<String, String, User>{
		FacebookUser user;
		public DoFacebookLookupTask(FacebookUser user){
			this.user= user;
		}
		@Override
		protected User doInBackground(String... arg0) {
			// Looks up the MiteFen account by the friend's Facebook id and email; a null result
			// means no linked account was found.
			return API.facebookLookup(activity, user.id, user.email);
		}
		
		@Override
		protected void onPostExecute(User result){
			// The offline check comes first, so a null caused by lost connectivity gives the
			// connection error instead of the invitation.
			if(Utils.isOffline(getContext())){
				activity.showError(
						activity.getString(R.string.error_connection_failure), 
						activity.getString(R.string.error_connection), 
						false);
				dismiss();
			}
			else if(result==null){
				// This error will be displayed when a friend is on BO mobile but doesn't have the facebook login, display 
				//  alternative invitation
				
				String inviteText = String.format(activity.getString(R.string.facebook_on_bo_invite_facebook), user.firstName + " " + user.lastName, user.firstName);
	
	
				// Offers to post an invitation to the friend's Facebook feed, passing the friend's
				// id.
				Dialogs.showDialog(activity, 
						activity.getString(R.string.facebook_dialog_invite_title),
						inviteText, 
						activity.getString(R.string.alert_negative_ok), 
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								BOFacebookHelper.startFriendInviteFeed(activity, user.id, true);
							}
						},
						activity.getString(R.string.button_no_upgrade),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
			else {
				//if the friend has a BO facebook login we can GetUserProfile
				new GetUserProfileTask(activity, result.UserID, true).execute();
				// The picker closes once the profile load starts; the profile itself is opened by
				// GetUserProfileTask.
				dismiss();
			}
		}
	}
}
