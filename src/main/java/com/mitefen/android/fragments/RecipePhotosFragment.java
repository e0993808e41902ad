/*
 * Shows a recipe's photos in a horizontal Gallery, with an extra upload tile when the device has a
 * camera. onResume pulls the host activity's current recipe into updateRecipe, which records the
 * id, shows the loading footer and rebuilds the header, and then starts GetImages if an id is set.
 * GetImages fetches the image records from the API on a background thread and turns each one into
 * a 300x300 centre-cropped bitmap. Its onPostExecute installs the adapter and a click handler that
 * sends taps on the upload tile to login or to the warning and upload dialogs. onPause cancels the
 * running task, and onDestroy frees the bitmaps through the adapter.
 */
package com.mitefen.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.mitefen.android.BrowsePicture;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.TakePicture;
import com.mitefen.android.adapters.FragmentAdapter;
import com.mitefen.android.adapters.GalleryAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.models.Image;
import com.mitefen.android.api.models.RecipeExtended;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** This fragment shows all photos associated with a recipe.
 */
public class RecipePhotosFragment extends AbstractRecipeFragment implements
		FragmentAdapter.UpdateableRecipeFragment {

	/**
	 * Stays 0 until updateRecipe sets it; onResume skips loading images while it is 0.
	 */
	private int recipeId;
	private Gallery photo_gallery;
	
	private File galleryCacheDir;
	/**
	 * Assigned from the background thread inside GetImages.doInBackground.
	 */
	private List<Image> all_images;
	private TextView emptyText;
	private View loadingView;
	private FrameLayout recipeHeaderFrame;
	/**
	 * Kept so that onPause can cancel the load that onResume started.
	 */
	private GetImages getImages;
	/**
	 * Decides whether the upload tile is appended and whether the upload dialog offers taking a
	 * picture.
	 */
	private boolean hasCamera;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.recipe_photos_gallery, container, false);

		photo_gallery = (Gallery) myView.findViewById(R.id.photo_gallery);
		
		//Display loading footer
    	loadingView = myView.findViewById(R.id.loading_layout);
    	TextView loadingText = (TextView) loadingView.findViewById(R.id.footer_1);
    	loadingText.setText(getString(R.string.loading_photos_title));
    	
    	emptyText = (TextView) myView.findViewById(R.id.photos_empty_text);
    	
    	// Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses the app's folder on external storage when it is mounted, and falls back to the
            // internal cache dir otherwise.
            galleryCacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.mitefen.android/MiteFenSearchListPics");
        } else {
        	galleryCacheDir = getActivity().getCacheDir();
        }
        if (!galleryCacheDir.exists()) {
        	galleryCacheDir.mkdirs();
        }
        
        recipeHeaderFrame = (FrameLayout) myView.findViewById(R.id.recipe_header_layout);
		
        PackageManager packageManager = getActivity().getPackageManager();
        // Any failure of the feature query is treated as having no camera.
        try {
            hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } catch (Exception e) {
        	hasCamera = false;
        }
        
		return myView;
	}
	

	
	//Given a url, returns a bitmap that fits and is scaled for the photo gallery
	public Bitmap getBitmapForPhotoGallery(String src) {
		
		// Does blocking network I/O on the calling thread, so it is called from
		// GetImages.doInBackground. Any IOException, including a malformed URL, returns the
		// bundled default_recipe image, which is not resized.
		Bitmap bitmap;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        
	        bitmap = resizeBitmapForGallery(myBitmap);
	    }
		
	    catch (IOException e){
	    	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_recipe);
	    }
		finally {
			// The stream is closed before the connection is disconnected, and errors while closing
			// are ignored so the bitmap is still returned.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Crops the centred square whose side is the shorter edge, then scales it to 300x300. For
	 * example, 400x300 gives an offset of 50, x1=50, y1=0, side 300 and scale 1.0. For 600x800 the
	 * offset is 100, x1=0, y1=100, side 600 and scale 0.5.
	 */
	private Bitmap resizeBitmapForGallery(Bitmap myBitmap) {
		// Get dimensions of bitmap
		int width = myBitmap.getWidth();
		int height = myBitmap.getHeight();
	    Bitmap resizedBitmap;

	    // Get the difference between width and height to use as offset later
	    float size_difference = (width > height) ? (width - height) / 2.0F : (height - width) / 2.0F;
	    
	    // Calculate the coordinates of the rectangle
	    int x1 = (int) ((width > height) ? size_difference : 0);
	    int y1 = (int) ((width > height) ? 0 : size_difference);
	    // From here on, width holds the square's side, which is the shorter of the two edges.
	    width = (width < height) ? width : height;

    	// Target size of the gallery image
    	int newWidth = 300;
    	int newHeight = 300;
    	
    	// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		// Both scales divide by the same side, so the image is scaled evenly and is not stretched.
		float scaleHeight = ((float) newHeight) / width;
		
		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		
		// recreate the new Bitmap
    	resizedBitmap = Bitmap.createBitmap(myBitmap, x1, y1, width, width, matrix, true);

    	return resizedBitmap;
	}

	
	/**
	 * Which options appear depends on hasCamera. The click handler picks the activity by comparing
	 * the label text, so "Use existing picture" must match in both places.
	 */
	private void showUploadDialog() {
		final CharSequence[] items = {"Take picture", "Use existing picture"};
		final CharSequence[] itemsCamera = {"Take picture", "Use existing picture"};
		final CharSequence[] itemsNoCamera = {"Use existing picture"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.recipe_upload_photo_title));
		final CharSequence[] displayItems;
		if (hasCamera) {
			displayItems = itemsCamera;
		} else {
			displayItems = itemsNoCamera;
		}
		builder.setItems(displayItems, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if ((displayItems[item]).equals("Use existing picture")) {
					Intent intent = new Intent(getActivity(), BrowsePicture.class);
					// Both branches pass the upload endpoint for this recipe, formatted with
					// recipeId, as the "uploadUrl" extra.
					intent.putExtra("uploadUrl", String.format(APIConstants.API_RECIPE_PHOTO_FULL, recipeId));
					startActivity(intent);
					
				} else {
					// Any option other than "Use existing picture" (only "Take picture") starts
					// the camera activity.
					Intent intent = new Intent(getActivity(), TakePicture.class);
					intent.putExtra("uploadUrl", String.format(APIConstants.API_RECIPE_PHOTO_FULL, recipeId));
					startActivity(intent);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * The user counts as logged in when the preferences file holds a "user_email" key.
	 */
	private boolean isUserLoggedIn() {
		String FILENAME = "bigovenpreferences";
		SharedPreferences settings = getActivity().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		
		return settings.contains("user_email");
	}
	
	private void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.recipe_scan_title));
		builder.setMessage(getString(R.string.warning_dialog_text));
		// The dialog's single button leads straight to the upload dialog, so the warning is always
		// shown before the upload options.
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				showUploadDialog();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/** This adds the header to this recipe fragment
	 * 
	 */
	public void updateRecipe(RecipeExtended recipe) {
		recipeId = recipe.RecipeID;
		
		// The gallery stays hidden behind the loading footer until GetImages.onPostExecute swaps
		// them back.
		loadingView.setVisibility(View.VISIBLE);
		photo_gallery.setVisibility(View.GONE);
		
		//Get the header for this fragment
		recipeHeaderFrame.removeAllViews();
		// Replaces any earlier header so that repeated calls from onResume do not stack headers.
		recipeHeaderFrame.addView(getRecipeHeaderView((SearchResults) getActivity(), 2));
	}


	/**
	 * params[0] is passed to the API as the page value; onResume passes "1".
	 */
	public class GetImages extends AsyncTask<String, Void, ArrayList<Bitmap>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			
			ArrayList<Bitmap> photoBitmapArray = new ArrayList<Bitmap>();
			try
			{
				all_images = API.GetImagesByRecipeID(getActivity().getApplicationContext(), recipeId, params[0], getString(R.string.search_results_returned));
				 // Any exception stops the loop, but the bitmaps already downloaded are kept and
				 // shown.
				 for (int i=0;i<all_images.size();i++)
				 {
					photoBitmapArray.add(getBitmapForPhotoGallery(all_images.get(i).ImageURL256));
				 }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// The upload tile always goes last, and the click handler relies on finding it at the
			// last position.
			if (hasCamera) {
				Bitmap uploadPhotoImage = BitmapFactory.decodeResource(getResources(), R.drawable.upload_photo);
				photoBitmapArray.add(resizeBitmapForGallery(uploadPhotoImage));
			}
			 
			return photoBitmapArray;
		}

		protected void onPostExecute(final ArrayList<Bitmap> recipePhotoBitmapArray) {
			
			photo_gallery.setAdapter(new GalleryAdapter(getActivity(), R.layout.gallery, recipePhotoBitmapArray));
			photo_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Only the upload tile reacts; taps on ordinary photos do nothing.
					if (hasCamera && position == recipePhotoBitmapArray.size() - 1) {
						if (isUserLoggedIn()){
							showWarningDialog();
						} else {
							//Go to login screen
							((SearchResults) getActivity()).showLogin();
						}
					}
					
				}


			});
			
			loadingView.setVisibility(View.GONE);
			photo_gallery.setVisibility(View.VISIBLE);
			
			// The list is empty only when there is no camera and no photos, because otherwise the
			// upload tile is present.
			if (recipePhotoBitmapArray.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
				photo_gallery.setVisibility(View.GONE);
			} else {
				emptyText.setVisibility(View.GONE);
			}
			super.onPostExecute(recipePhotoBitmapArray);
		}

	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Requires the host to be a SearchResults activity.
		RecipeExtended activityRecipe = ((SearchResults) getActivity()).getCurrentRecipe();
		if (activityRecipe != null) {
			updateRecipe(activityRecipe);
		}
		
		if (recipeId != 0) {
			// A new task is started on every resume, because the previous one is cancelled in
			// onPause.
			getImages = (GetImages) new GetImages().execute(Integer.toString(1));
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		if (getImages != null) {
			// cancel(true) may interrupt the download, and AsyncTask then skips onPostExecute.
			getImages.cancel(true);
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		//Free the gallery bitmaps
		if (photo_gallery != null && photo_gallery.getAdapter() != null) {
			((GalleryAdapter) photo_gallery.getAdapter()).destroy();
		}
	}



	@Override
	public void updateFragmentOnDisplay() {
		
	}



}
