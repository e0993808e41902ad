package com.mitefen.android.myrecipes.model.database;

import android.content.Intent;

import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;

import java.util.ArrayList;

/**
 * Static method repository that knows how to recover incoming My Recipes data
 * from intents.
 */
class MyRecipesIntentExtrasHelper {

	/**
	 * Checks the given activity intent for ArrayList Extras for recipes and
	 * returns all of them as one ArrayList of RecipeDetails.
	 * 
	 * @return list of recipe type objects
	 */
	public static ArrayList<RecipeDetail> getRecipesFromExtras(Intent intent) {
		// Result order is snapshots, then infos, then details. Each key is optional, so an intent
		// with none of them yields an empty list, not null.
		final ArrayList<RecipeDetail> recipes = new ArrayList<RecipeDetail>();

		// Snapshots and infos are converted to RecipeDetail one by one. Details are added as they
		// are.
		final ArrayList<RecipeSnapshot> recipeSnapshots = intent
				.getParcelableArrayListExtra("RecipeSnapshots");
		if (recipeSnapshots != null) {
			for (RecipeSnapshot recipe : recipeSnapshots) {
				recipes.add(new RecipeDetail(recipe));
			}
		}

		final ArrayList<RecipeInfo> recipeInfos = intent.getParcelableArrayListExtra("RecipeInfos");
		if (recipeInfos != null) {
			for (RecipeInfo recipe : recipeInfos) {
				recipes.add(new RecipeDetail(recipe));
			}
		}

		final ArrayList<RecipeDetail> recipeDetails = intent
				.getParcelableArrayListExtra("RecipeDetails");
		if (recipeDetails != null) {
			recipes.addAll(recipeDetails);
		}

		return recipes;
	}

	/**
	 * Checks the given intent for a recipe extra (or recipe id) under the
	 * "RecipeDetail" key and, if found, attempts to retrieve a matching
	 * RecipeDetail from the database.
	 *
	 * @return the matching RecipeDetail found in the database
	 * @throws RecipeNotFoundException if no recipe is given or no match is found
	 */
	public static RecipeDetail getDatabaseRecipeFromExtras(Intent intent) throws RecipeNotFoundException {
		final RecipeDetail recipeExtra = intent.getParcelableExtra("RecipeDetail");
		// A parcelable under "RecipeDetail" takes precedence over an int under the same key. -1
		// stands for no id given.
		final int id = recipeExtra != null ? recipeExtra.id : intent
                .getIntExtra("RecipeDetail", -1);

		if (recipeExtra != null) {
			// When a parcelable is present, the lookup is given the whole object, not only its id.
			final RecipeDetail recipe = MyRecipesDatabase.getRecipeDetail(recipeExtra);
			if (recipe == null) {
				throw new RecipeNotFoundException(id);
			} else {
				return recipe;
			}
		} else if (id >= 0) {
			final RecipeDetail recipe = MyRecipesDatabase.getRecipeDetail(id);
			if (recipe == null) {
				throw new RecipeNotFoundException(id);
			} else {
				return recipe;
			}

		} else {
			// Reached with no parcelable and a negative id. The exception carries that id, which
			// is -1 when the extra is absent.
			throw new RecipeNotFoundException(id);
		}
	}

	/**
	 * Checks the given intent for a folder extra or a folder name, returns a folder from My Recipes Database
	 *
	 * @return the matching Folder found in the database
	 * @throws FolderNotFoundException if no matching folder is found
	 */
	public static Folder getDatabaseFolderFromExtras(Intent intent, String extraFolderKey, String extraFolderKeyName) throws FolderNotFoundException {
		final Folder folderExtra = intent.getParcelableExtra(extraFolderKey);
		final String name = folderExtra != null ? folderExtra.name : intent
				.getStringExtra(extraFolderKeyName);

		// The lookup is by name only, even when a Folder parcelable was supplied.
		final Folder folder = MyRecipesDatabase.getFolder(name);
		if (folder == null) {
			// The reported name is trimmed, so it can differ from the name that was looked up.
			throw new FolderNotFoundException(name != null ? name.trim() : null);
		} else {
			return folder;
		}
	}

	public static Folder getDatabaseFolderFromExtras(Intent intent) throws FolderNotFoundException {
		// Uses the default keys "Folder" and "folderName".
		return getDatabaseFolderFromExtras(intent, "Folder", "folderName");
	}

	/**
	 * This exception is thrown when there is an attempt to retrieve a recipe
	 * from the My Recipes Database but is not found in the list.
	 */
	public static class RecipeNotFoundException extends Throwable {
		/**
		 * Because this extends Throwable rather than Exception, catch (Exception) blocks do not
		 * catch it.
		 */
		public final int recipeId;

		public RecipeNotFoundException(int recipeId) {
			this.recipeId = recipeId;
		}
	}

	/**
	 * This exception is thrown when we are unable to get a folder from My Recipes
	 * Database
	 */
	public static class FolderNotFoundException extends Throwable {
		/**
		 * Also extends Throwable, so catch (Exception) does not catch it.
		 */
		public final String folderName;

		public FolderNotFoundException(String folderName) {
			this.folderName = folderName;
		}
	}
}
