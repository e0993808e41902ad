/*
 * Takes a recipe photo with the system camera and returns the path of the saved image to the
 * caller. onCreate starts the capture only while the shared flag Consts.cameraIntentStarted is
 * set, and clears the flag first so a recreated activity doesn't launch the camera again. The full
 * photo goes to recipe_photo_high.png in the directory chosen by setCacheDir. On success, a
 * returned thumbnail saved as scanned_recipe_low.png takes precedence over the full photo, and the
 * chosen path comes back under image_path; a cancelled capture just finishes.
 */
package com.mitefen.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePicture extends AppCompatActivity
{
	private File cacheDir;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowse);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);

		setCacheDir();

		if(Consts.cameraIntentStarted)
		{
			Consts.cameraIntentStarted = false;

			startCameraPictureIntent();
		}
	}


	private void startCameraPictureIntent()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.cacheDir, "recipe_photo_high.png")));
		startActivityForResult(intent, 100);
	}

	/**
	 * Uses the app folder on external storage when it is mounted and the internal cache otherwise,
	 * creating the directory if it is missing.
	 */
	private void setCacheDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(),"/Android/data/com.mitefen.android/MiteFenUploadPics");
		else
			cacheDir = getApplication().getCacheDir();
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);

		if(requestCode == 100 && resultCode == RESULT_OK)
		{
			boolean high = true;


			try
			{
				// Missing extras or a null data value end in a NullPointerException, which leaves
				// high true so that the full-size photo is used.
				Bitmap bmp = (Bitmap) resultIntent.getExtras().get("data");

				try (FileOutputStream fos = new FileOutputStream(new File(this.cacheDir, "scanned_recipe_low.png")))
				{
					bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				}
				high = false;
			}
			catch(NullPointerException ex)
			{
				// No thumbnail returned; the full-size photo is used instead.
			}
			catch(IOException ex)
			{
				DebugLog.LOGE("Error saving RecipeScan image to disk.", ex);
			}

			String path;

			if(high)
				path = new File(this.cacheDir, "recipe_photo_high.png").getAbsolutePath();


			else
				path = new File(this.cacheDir, "scanned_recipe_low.png").getAbsolutePath();

			Intent intent = new Intent();
			intent.putExtra("image_path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(requestCode == 100 && resultCode != RESULT_OK)
		{
			finish();
		}
	}
   }
