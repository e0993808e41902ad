/*
 * Parcelable change-log event carrying a recipe snapshot that Gson fills from the "Recipe" key.
 * Consuming it asks MyRecipesJobIntentService to refresh that recipe. It extends ChangeLogEvent,
 * parcelling the base fields first and its recipe after them, and it always reports itself valid.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyRecipesRecipeUpdatedChangeLogEvent extends ChangeLogEvent {
	
	public static final Parcelable.Creator<MyRecipesRecipeUpdatedChangeLogEvent> CREATOR = new Parcelable.Creator<MyRecipesRecipeUpdatedChangeLogEvent>() {
		@Override
		public MyRecipesRecipeUpdatedChangeLogEvent createFromParcel(Parcel source) {
			return new MyRecipesRecipeUpdatedChangeLogEvent(source);
		}

		@Override
		public MyRecipesRecipeUpdatedChangeLogEvent[] newArray(int size) {
			return new MyRecipesRecipeUpdatedChangeLogEvent[size];
		}
	};

	@SerializedName("Recipe")
	@Expose
	private RecipeSnapshot recipe;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields; the Parcel constructor reads in this same order, so the
		// two must change together.
		dest.writeParcelable(recipe, flags);
	}
	
	public MyRecipesRecipeUpdatedChangeLogEvent(){
		
	}
	
	public MyRecipesRecipeUpdatedChangeLogEvent(Parcel in) {
		super(in);
		// RecipeSnapshot's class loader lets the nested parcelable's class be found when reading.
		recipe = in.readParcelable(RecipeSnapshot.class.getClassLoader());
	}
	
	@Override
	public void consume() {
		MyRecipesJobIntentService.startServiceToRefreshRecipe(recipe);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
