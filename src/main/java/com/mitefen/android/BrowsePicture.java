package com.mitefen.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.mitefen.android.tasks.UploadFilesTask;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an existing picture from the device's gallery and copies it into the app's cache. Started
 * for a result, it returns the copy's path as "image_path"; started with an "uploadUrl" extra, it
 * uploads the copy there itself and closes when the upload is done.
 */
public class BrowsePicture extends AppCompatActivity {

	private static final int PICK_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowse);
		// Callers set this flag to block a second launch; it is cleared once the picker is open.
		Consts.browsePictureStarted = false;
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PICTURE) {
			return;
		}
		String path = (resultCode == RESULT_OK && data != null && data.getData() != null) ? copyToCache(data.getData()) : null;
		if (path == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String uploadUrl = getIntent().getStringExtra("uploadUrl");
		if (uploadUrl != null) {
			new UploadFilesTask(getApplicationContext(), this) {
				@Override
				protected void onPostExecute(Boolean uploaded) {
					super.onPostExecute(uploaded);
					finish();
				}
			}.execute(path, uploadUrl);
		} else {
			Intent result = new Intent();
			result.putExtra("image_path", path);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * The picked picture's bytes in a file of its own; null when they cannot be read.
	 */
	private String copyToCache(Uri picture) {
		File copy = new File(getCacheDir(), "browsed_picture.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			DebugLog.LOGE("Error reading the picked picture: ", e);
			return null;
		}
	}
}
