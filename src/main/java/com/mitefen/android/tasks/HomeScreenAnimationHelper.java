/*
 * Cycles the home screen background through recipes picked at random from a bundled JSON list,
 * bringing in a new one every 20 seconds with a fade-and-zoom animation and showing its title in a
 * view that opens the recipe when tapped. startAnimation sets the public isAnimating flag and
 * calls updateHomescreenRecipe, which shows a recipe, animates it in and then posts itself again
 * on the foreground image view. Each run checks the flag first, so stopAnimation ends the chain at
 * the next tick rather than cancelling the posted callback. The outgoing recipe stays painted on a
 * second view underneath until the new image has finished animating in.
 */
package com.mitefen.android.tasks;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.utilities.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

// change the recipe being displayed on the homescreen
public class HomeScreenAnimationHelper {

	private SearchResults searchResults;
	private ImageView image;
	/**
	 * The recipe now on screen. It is used to avoid showing the same RecipeID twice in a row and
	 * to paint the outgoing image, and the title click listener reads it at the moment of the tap.
	 */
	private Recipe currentRecipe;
	private ImageView imagePrevious;
	
	private final int recipeChangeDelay = 20000;
	
	/**
	 * The pending self-rescheduling callback, kept so that startAnimation can remove it before it
	 * starts a new chain.
	 */
	private Runnable animationRunnable;
	
	public boolean isAnimating = false;
	
	public HomeScreenAnimationHelper(SearchResults results) {
		image = (ImageView)results.findViewById(R.id.home_background); 
		imagePrevious = (ImageView)results.findViewById(R.id.home_background_previous);
		this.searchResults = results;
	}
	
	private void updateHomescreenRecipe(final SearchResults searchResults, final boolean skipPlacecard) {
		// Runs only while animating and, unless skipPlacecard is set, only until the activity
		// reports that a placecard has been fetched. Skipping the body also skips the postDelayed
		// at the end, and that is what stops the cycle.
		if (isAnimating && (!searchResults.placecardFetched || skipPlacecard)) {
			DebugLog.LOGI("Starting home animation...");
			List<Recipe> recipeList = getRecipeList(searchResults);
			if (currentRecipe != null) {
				// ImageURL is used as the name of a drawable resource in this package.
				// getIdentifier returns 0 when no drawable has that name.
				int drawableId =
						searchResults.getResources().getIdentifier(currentRecipe.ImageURL, "drawable", searchResults.getPackageName());				
				imagePrevious.setImageResource(drawableId);
				imagePrevious.setVisibility(View.VISIBLE);
			}
			
			// select a random recipe from the list
			Random rand = new Random();
			Recipe chosenRecipe = recipeList.get(rand.nextInt(recipeList.size()));
			
			// make sure we don't choose the same one as before
			while (currentRecipe != null && chosenRecipe.RecipeID == currentRecipe.RecipeID) {
				chosenRecipe = recipeList.get(rand.nextInt(recipeList.size()));
			}
			
			currentRecipe = chosenRecipe;
			
			int drawableId =
					searchResults.getResources().getIdentifier(currentRecipe.ImageURL, "drawable", searchResults.getPackageName());
			
			image.setImageResource(drawableId);		
			
			Animation animation = AnimationUtils.loadAnimation(searchResults, R.anim.fade_in_zoom_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The underlay is hidden only once the new image has fully animated in, so the
					// old recipe stays visible behind the fade.
					DebugLog.LOGI("Hiding previous background image - showing foreground image");
					if (imagePrevious != null) {
						imagePrevious.setVisibility(View.GONE);
					}
	
					image.setVisibility(View.VISIBLE);					
				}
			});
			image.startAnimation(animation);
			
			final TextView display = (TextView)searchResults.findViewById(R.id.recipe_text);
			display.setText(currentRecipe.Title);
			
			searchResults.findViewById(R.id.recipe_text_layout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// currentRecipe is read when the tap happens, so after a later cycle the tap
					// opens the recipe shown at that time.
					searchResults.startGetRecipe(currentRecipe.RecipeID, 0, true, false);
				}
				
			});
			
			animationRunnable = new Runnable() {

				@Override
				public void run() {
					updateHomescreenRecipe(searchResults, skipPlacecard);
				}

				
			};
			
			// just in case the user is still poking around in the menu - leave this info hidden
			if (!searchResults.isAMenuOpen()) {
				showRecipeInfo();
			}
			
			// The next run re-enters this method after recipeChangeDelay with the same
			// skipPlacecard value.
			image.postDelayed(animationRunnable, recipeChangeDelay);
		}
	}
	
	/**
	 * With fadeOut set, the current background fades out first, and the cycle starts only in the
	 * end callback and only if animating was not stopped in the meantime. Without fadeOut the
	 * cycle starts at once.
	 */
	private void updateHomescreenRecipe(final SearchResults searchResults, final boolean skipPlacecard, boolean fadeOut) {
		if (fadeOut) {
			ImageView image = (ImageView)searchResults.findViewById(R.id.home_background);
			
			Animation anim2 = AnimationUtils.loadAnimation(searchResults, R.anim.fade_out);
			anim2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DebugLog.LOGI("Starting updatehomescreenrecipe after fadeout");
					if (isAnimating) {
						updateHomescreenRecipe(searchResults, skipPlacecard);
					}
				}
				
			});
			DebugLog.LOGI("Starting fade out");
			image.startAnimation(anim2);
		}
		else {
			updateHomescreenRecipe(searchResults, skipPlacecard);
		}
	}
	
	/**
	 * Reads the raw recipes resource line by line into one string, then Gson builds a List<Recipe>
	 * from it. A read error returns null, and the reader is closed in every case.
	 */
	private static List<Recipe> getRecipeList(SearchResults results) {
		BufferedReader jsonReader = new BufferedReader(new InputStreamReader(results.getResources().openRawResource(R.raw.recipes)));
		String jsonData = "";
		String line;
		List<Recipe> list = null;
		
		try {
			line = jsonReader.readLine();
			while (line != null) {
				jsonData += line + "\n";
				line = jsonReader.readLine();
			}
		} catch (IOException e) {
			return list;
		} finally {
			try {
				jsonReader.close();
			} catch (IOException e) {
				// nothing more to do if closing fails
			}
		}
		
		Gson gson = new Gson();
		
		Type listType = new TypeToken<List<Recipe>>(){}.getType();
		
		list = gson.fromJson(jsonData, listType);

		return list;
	}
	
	public void showRecipeInfo() {
		final View view = searchResults.findViewById(R.id.recipe_text_layout);

		if (!isAnimating) {
			view.setVisibility(View.GONE);
		}
		else {
			view.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(searchResults, R.anim.slide_in_bottom);
			view.startAnimation(animation);
		}
	}
	
	public void hideRecipeInfo() {
		final View view = searchResults.findViewById(R.id.recipe_text_layout);
		
		if (!isAnimating) {
			view.setVisibility(View.GONE);
		}
		else {
			Animation animation = AnimationUtils.loadAnimation(searchResults, R.anim.slide_out_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					view.setVisibility(View.GONE);
				}
				
			});
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Only clears the flag. A tick that is already posted still runs, but it does nothing because
	 * updateHomescreenRecipe checks isAnimating first.
	 */
	public void stopAnimation() {
		isAnimating = false;
	}
	
	public void startAnimation(boolean skipPlacecard) {
		// Removing the pending tick stops repeated starts from running two timer chains at once.
		if (animationRunnable != null && image != null) {
			image.removeCallbacks(animationRunnable);
		}
		
		isAnimating = true;
		
		updateHomescreenRecipe(searchResults, skipPlacecard, false);
	}
}
