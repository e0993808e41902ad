/*
 * Fetches a user's profile, by the ID given at construction, in the background behind a progress
 * dialog. On success, a folders screen receives the user directly, while any other screen gets a
 * profile dialog fragment added, which can optionally show private details. On failure, meaning a
 * null profile or an exception, the dialog is only hidden.
 */
package com.mitefen.android.tasks;

import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mitefen.android.FoldersActivity;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.mitefen.android.dialogs.UserProfileDialogFragment;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

public class GetUserProfileTask extends AsyncTask<Integer, Void, Boolean> {

	FragmentActivity activity;
	User user;
	private int id;
	/**
	 * Stays false unless the three-argument constructor is used.
	 */
	private boolean showPrivate;

	public GetUserProfileTask(FragmentActivity activity, int userId) {
		this.activity = activity;
		id = userId;
	}

	public GetUserProfileTask(FragmentActivity activity, int userId, boolean showPrivate) {
		this(activity, userId);
		this.showPrivate = showPrivate;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		Boolean responseBool;
		try {
			// Uses the ID from the constructor; the arguments to execute are ignored.
			user = API.getUserProfileById(activity, id);
			if (user == null) {
				responseBool = false;
			} else {
				responseBool = true;
			}
		} catch (Exception e) {
			DebugLog.LOGE("Error getting profileuser: ", e);
			responseBool = false;
		}
		return responseBool;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		Dialogs.hideProgressDialog(activity);
		if(result){
			if(activity instanceof FoldersActivity){
				((FoldersActivity) activity).setUserAndGetFolders(user);
			} else {
				if(activity instanceof RecipeDetailActivity){
					((RecipeDetailActivity) activity).setDialogShowing();
				}
				UserProfileDialogFragment newFragment = new UserProfileDialogFragment();
				newFragment.setUser(user);
				newFragment.setShowPrivate(showPrivate);
			    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			    // The fragment is added without a container, and its tag is its hash code as a
			    // string.
			    ft.add(newFragment, "" + newFragment.hashCode());
			    // commitAllowingStateLoss avoids the IllegalStateException that commit throws once
			    // the activity has saved its state, which can happen while the request is still
			    // running.
			    ft.commitAllowingStateLoss();
			}
		}

	}

}
