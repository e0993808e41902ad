/*
 * Uploads one file to a given URL on a background thread. A progress dialog stays up from start to
 * finish, and a toast then reports whether Uploader succeeded.
 */
package com.mitefen.android.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitefen.android.api.Uploader;
import com.mitefen.android.utilities.Dialogs;

public class UploadFilesTask extends AsyncTask<String, Void, Boolean> {
	
	// TODO Replace this with an interface
	Context context;
	Activity mActivity;
	
	public UploadFilesTask(Context context, Activity activity) {
		super();
		this.context = context;
		mActivity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(mActivity, "Uploading image to MiteFen...");
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// Can only be one file!
		String filePath = params[0];
		// Callers pass the file path first and the target URL second, and this call needs both.
		String url = params[1];
		
		return Uploader.doFileUpload(filePath, mActivity, url);
	}
	
	@Override
	protected void onPostExecute(Boolean bResult) {
		if (bResult)
			Toast.makeText(context,
					"Upload completed successfully", Toast.LENGTH_LONG).show();
		else 
			Toast.makeText(context,"An error was encountered while uploading the image",
					Toast.LENGTH_LONG).show();
		// The dialog is hidden after either toast is shown.
		Dialogs.hideProgressDialog(mActivity);
	}
}
