/*
 * Loads one menu by ID in the background behind a progress dialog and passes the outcome and the
 * menu to the menu detail screen. The ID is the first argument to execute, and the request uses
 * the application's shared HTTP client. A null reply or any exception becomes a false result.
 */
package com.mitefen.android.tasks;

import android.os.AsyncTask;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

/**
 * Get menus off the main thread to keep app responsive.
 * 
 */
public class GetMenu extends AsyncTask<Integer, Void, Boolean> {

	private SavedMenu mMenu;
	private MenuDetailActivity mMenuDetailActivity;
	private boolean mIsMyMenu;

	/**
	 * isMyMenu is not sent with the request; it is copied onto the menu once the menu arrives.
	 */
	public GetMenu(boolean isMyMenu, MenuDetailActivity menuDetailActivity) {
		mIsMyMenu = isMyMenu;
		mMenuDetailActivity = menuDetailActivity;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(mMenuDetailActivity,
			getString(R.string.getting_menu_dialog));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		try {
			mMenu = API.GetMenuByID(
					((MiteFenApplication) mMenuDetailActivity.getApplicationContext()).getHttpClient(),
					params[0], mMenuDetailActivity.getApplicationContext());

			if (mMenu == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			DebugLog.LOGE("Error getting recipe: ", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			if (mMenu == null) {
				result = false;
			} else {
				mMenu.isMyMenu = mIsMyMenu;
			}
		}

		// On failure, setMenu receives false and a menu that may be null; this task does not hide
		// the progress dialog itself.
		mMenuDetailActivity.setMenu(result, mMenu);

	}

	private String getString(int stringResId) {
		return mMenuDetailActivity.getString(stringResId);
	}

}
