/*
 * Shows the reviews of a recipe in a single ListView. onCreateView first fills the list with only
 * the recipe header. onResume passes the activity's current recipe to updateRecipe and, once a
 * recipe and id are known, starts GetReviews for page 1. GetReviews fetches the reviews in the
 * background, and its onPostExecute replaces the adapter with a MergeAdapter of the header, a
 * styled review-count title and an EndlessReviewAdapter wrapping ReviewsListAdapter. onPause
 * cancels the task.
 */
package com.mitefen.android.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.EndlessReviewAdapter;
import com.mitefen.android.adapters.FragmentAdapter;
import com.mitefen.android.adapters.MergeAdapter;
import com.mitefen.android.adapters.ReviewsListAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.Review;
import com.mitefen.android.utilities.DebugLog;

import java.io.File;
import java.util.List;

/** This fragment shows the reviews for a recipe
 * 
 *
 */
public class RecipeReviewsFragment extends AbstractRecipeFragment implements
	FragmentAdapter.UpdateableRecipeFragment {

	// ListView that holds the reviews.
	private ListView reviewsList;
	
	// The reviews for the recipe.
	private List<Review> all_reviews;
	
	/**
	 * Set from the recipe's ReviewCount after a fetch and compared with 11 when the result is
	 * shown.
	 */
	private long search_count;
	
	// Cache dir for photos.
	private File cacheDir;
	
	private TextView recipe_title;
	
	/**
	 * Stays null until a load succeeds, which is why onDestroy wraps its use in a try.
	 */
	private ReviewsListAdapter expandibleReviewsAdapter;

	private View loading_footer;
	
	private GetReviews getReviews;

	private RecipeExtended recipe;
	
	/**
	 * Stays 0 until updateRecipe runs, and onResume will not load while it is 0.
	 */
	private int recipeId;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myView = inflater.inflate(R.layout.recipe_reviews, container, false);
		
		loading_footer = (View) myView.findViewById(R.id.loading_layout);
    	TextView loadingText = (TextView) loading_footer.findViewById(R.id.footer_1);
    	loadingText.setText(getString(R.string.loading_more_reviews_title));
		
    	// Get the initial search count
        search_count = 0;
    	
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses external storage when it is mounted and the internal cache dir otherwise.
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.mitefen.android/MiteFenSearchListPics");
        } else {
              cacheDir = getActivity().getCacheDir();
        }
        if (!cacheDir.exists()) {
              cacheDir.mkdirs();
        }
		
        reviewsList = (ListView) myView.findViewById(R.id.review_list);
        
        // The list shows the recipe header at once, before any reviews arrive.
        MergeAdapter mergedAdapter = new MergeAdapter();
        //Get the header for this fragment
        View recipeHeaderView = getRecipeHeaderView((SearchResults) getActivity(), 1);
        // List rows need AbsListView layout params, not the params of the header's original
        // parent.
        recipeHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mergedAdapter.addView(recipeHeaderView);
        reviewsList.setAdapter(mergedAdapter);
        
        return myView;
	}
	
	/**
	 * Colours the flag and the title, then sets the font. The assignment to recipe_title must come
	 * first because doFonts uses it.
	 */
	public void setupHeader(View header_view) {
		ImageView flag = (ImageView) header_view.findViewById(R.id.recipe_title_flag);		
	    flag.setImageResource(R.drawable.tag_red_background);

		recipe_title = (TextView) header_view.findViewById(R.id.recipe_title);
		recipe_title.setTextColor(getResources().getColor(R.color.red));

		doFonts();
	}
	
	private void doFonts() {
		
		Typeface tf;
		// The typeface is loaded from the assets on every call.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue.otf");
		recipe_title.setTypeface(tf);
	}
	

	
	// Stop loader thread before destroying.
	@Override
	public void onDestroy() {
		// Any exception, such as the adapter still being null because no load finished, is
		// swallowed so that destruction goes on.
		try {
			expandibleReviewsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			//Dont do anything, we dont know why it fails sometimes
		}
		super.onDestroy();
	}
	
	
	/** Stores the recipe to load reviews for and shows the loading footer
	 * 
	 */
	@Override
	public void updateRecipe(RecipeExtended recipe) {
		// A null recipe is ignored and the previous one is kept.
		if (recipe != null) {

			this.recipe = recipe;
			this.recipeId = recipe.RecipeID;
			
			loading_footer.setVisibility(View.VISIBLE);
			
		}
	}

	
	/**
	 * Keeps its own reference to the recipe it was started for, so later changes to the fragment
	 * field do not affect it.
	 */
	public class GetReviews extends AsyncTask<Integer, Void, List<Review>> {
		private RecipeExtended recipe;
		public GetReviews(RecipeExtended recipe) {
			this.recipe = recipe;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected List<Review> doInBackground( Integer... params) {
			
			try {
				// params[0] is the recipe id, and params[1] is the page, sent as a string.
				all_reviews = API.GetReviewsByRecipeID(getActivity().getApplicationContext(), params[0], Integer.toString(params[1]), getString(R.string.search_results_returned));
				// The count comes from the recipe's ReviewCount, not from the number of reviews
				// returned.
				search_count = this.recipe.ReviewCount;
				return all_reviews;
			}
			catch (Exception e)
			{
				DebugLog.LOGE("Error getting reviews: ", e);

			}
			// A null result tells onPostExecute not to rebuild the list.
			return null;

		}

		protected void onPostExecute(List<Review> result) {
			if (result != null) {
				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View reviewHeader = inflater.inflate(R.layout.recipe_title, null);
				
				recipe_title = (TextView) reviewHeader.findViewById(R.id.recipe_title);
								
				setupHeader(reviewHeader);
		        // The plural form and the number shown both come from ReviewCount.
		        String reviewsTitle = getResources().getQuantityString(R.plurals.title_recipe_section, recipe.ReviewCount, recipe.ReviewCount);
		        recipe_title.setText(reviewsTitle);
			
				
				expandibleReviewsAdapter = new ReviewsListAdapter(getActivity(), getActivity(), result);
				// Wraps the reviews adapter for paging with the loading_recipe row layout and the
				// recipe id.
				EndlessReviewAdapter endlessAdapter = new EndlessReviewAdapter(getActivity().getApplicationContext(), expandibleReviewsAdapter, R.layout.loading_recipe, recipe.RecipeID);
				MergeAdapter mergedAdapter = new MergeAdapter();
				
				//Get the header for this fragment
		        View recipeHeaderView = getRecipeHeaderView((SearchResults) getActivity(), 1);
		        recipeHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mergedAdapter.addView(recipeHeaderView);
		        mergedAdapter.addView(reviewHeader);
		        // The rows come in this order: recipe header, review-count title, then the
		        // reviews.
		        mergedAdapter.addAdapter(endlessAdapter);
		        reviewsList.setAdapter(mergedAdapter);
				reviewsList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				
	            if (search_count < 11) {
	            	loading_footer.setVisibility(View.GONE);
	            } else {
	            	loading_footer.setVisibility(View.VISIBLE);
	            }
			}
			
			loading_footer.setVisibility(View.GONE);
			reviewsList.setVisibility(View.VISIBLE);
			
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		RecipeExtended activityRecipe = ((SearchResults) getActivity()).getCurrentRecipe();
		if (activityRecipe != null) {
			updateRecipe(activityRecipe);
		}
		
		// Loading needs both a stored recipe and a non-zero id.
		if (recipe != null && recipeId != 0) {
			getReviews = (GetReviews) new GetReviews(recipe).execute(recipe.RecipeID, 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getReviews != null) {
			getReviews.cancel(true);
		}
	}

	@Override
	public void updateFragmentOnDisplay() {
		
	}
	
}
