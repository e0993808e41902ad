/*
 * Fetches the user's profile with an email and password after a three-second pause. On success it
 * stores the account details in shared preferences and in the screen's preferences object, then
 * starts a sync. If the profile comes back without a user name, or not at all, it starts one more
 * attempt with the credentials held in preferences. The screen's hasRetriedLogin flag stops any
 * further retries. doInBackground leaves its outcome in the user field and returns null, so the
 * string result carries nothing.
 */
package com.mitefen.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.quantcast.measurement.service.QuantcastClient;

public class GetLogInInfo extends AsyncTask<String, Void, String> {
	private User user;
	private String username;
	private String password;
	SearchResults searchResults;

	public GetLogInInfo(SearchResults activity){
		this.searchResults = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold the email first and the password second; both are reused when the
		// details are saved.
		username = params[0];
		password = params[1];

		try {
			// Interrupting this sleep, as cancel(true) does, skips the profile request and leaves
			// user null.
			Thread.sleep(3000);
		}
		catch(InterruptedException e) {
			return null;
		}
		user = API.GetProfile(searchResults.getApplicationContext(), username,
				password);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		if (user != null) {
			if (user.UserName != null) {
				MiteFenPreferences prefs = searchResults.updatePreferences();
				// Save the user info in prefs
				SharedPreferences.Editor editor = searchResults.mPreferences
						.edit();
				editor.putString("user_name", user.UserName);
				editor.putString("user_email", username);
				editor.putString("user_secure_pass", password);
				editor.putBoolean("isPro", user.IsPremium);
				editor.putInt("user_id", user.UserID);

				editor.putInt("fav_count", user.FavoritesCount);
				editor.putInt("try_soon_count", user.TrySoonCount);
				editor.putInt("added_count", user.AddedCount);
				editor.putInt("menus_count", user.MenusCount);

				// Commit these changes:
				editor.commit();
				prefs.username = user.UserName;
				prefs.email = username;
				prefs.password_secure = password;
				prefs.isPro = user.IsPremium;
				prefs.adFreeEnabled = user.AdFreeEnabled;
				prefs.powerFeaturesEnabled = user.PowerFeaturesEnabled;
				prefs.userId = user.UserID;

				QuantcastClient.recordUserIdentifier(user.UserID + "");

				MiteFenApplication app = (MiteFenApplication) (searchResults
						.getApplicationContext());
				app.startSync(searchResults);
			} else {
				if (!searchResults.hasRetriedLogin) {
					searchResults.hasRetriedLogin = true;
					MiteFenPreferences prefs = searchResults.updatePreferences();
					// Cancels any earlier task stored on the screen before replacing it with the
					// retry, so the screen references only the newest task.
					if (searchResults.getLogInInfo != null) {
						searchResults.getLogInInfo.cancel(true);
						searchResults.getLogInInfo = null;
					}
					searchResults.getLogInInfo = new GetLogInInfo(
							searchResults);

					searchResults.getLogInInfo.execute(prefs.email,
							prefs.password_secure);
				}
			}
		} else {
			if (!searchResults.hasRetriedLogin) {
				searchResults.hasRetriedLogin = true;
				MiteFenPreferences prefs = searchResults.updatePreferences();
				// Unlike the branch above, this retry task is not stored on the screen.
				GetLogInInfo getLogInInfo = new GetLogInInfo(searchResults);

				getLogInInfo.execute(prefs.email,
						prefs.password_secure);
			}
		}

		super.onPostExecute(result);
	}
}
