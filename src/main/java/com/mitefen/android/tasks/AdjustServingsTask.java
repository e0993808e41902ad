package com.mitefen.android.tasks;

import android.os.AsyncTask;

import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.Dialogs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.fraction.Fraction;
import org.apache.commons.math.fraction.FractionConversionException;

public class AdjustServingsTask extends AsyncTask<Double, Integer, Integer> {

	RecipeDetailActivity recipeDetailActivity;
	RecipeExtended mRecipe;

	public AdjustServingsTask(RecipeDetailActivity detailActivity,
			RecipeExtended recipe) {
		recipeDetailActivity = detailActivity;
		mRecipe = recipe;
	}

	@Override
	protected void onPreExecute() {
		Dialogs.showProgressDialog(
				recipeDetailActivity,
				recipeDetailActivity
						.getString(R.string.progress_calculating_servings));
	}

	@Override
	protected Integer doInBackground(Double... params) {
		float yieldRatio = (float) (params[0] / mRecipe.YieldNumber);
		mRecipe.Ingredients = getScaledIngredients(mRecipe.Ingredients,
				yieldRatio);
		mRecipe.YieldNumber = params[0];
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Dialogs.hideProgressDialog(recipeDetailActivity);
		recipeDetailActivity.updateReceivedRecipe(true, mRecipe, false);
	}

	public static List<Ingredient> getScaledIngredients(
			List<Ingredient> oldIngredients, float yieldRatio) {

		List<Ingredient> newIngredients = new ArrayList<Ingredient>();

		for (Ingredient ingredient : oldIngredients) {

			ingredient = new Ingredient(ingredient);

			ingredient.Quantity *= yieldRatio;
			ingredient.MetricQuantity *= yieldRatio;

			if (ingredient.IsHeading || Double.isNaN(ingredient.Quantity)
					|| Double.isNaN(ingredient.MetricQuantity)) {
				if (Double.isNaN(ingredient.Quantity)) {
					ingredient.Quantity = 1d;
				}

				if (Double.isNaN(ingredient.MetricQuantity)) {
					ingredient.MetricQuantity = 1d;
				}

				newIngredients.add(ingredient);
				continue;
			}

			try {
				Fraction test = new Fraction(ingredient.Quantity);
				int wholeNumber = test.getNumerator() / test.getDenominator();
				int fractionNumerator = test.getNumerator()
						- (test.getDenominator() * wholeNumber);
				double newDouble = (double) fractionNumerator
						/ (double) test.getDenominator();
				Fraction newFraction = new Fraction(newDouble);

				ingredient.DisplayQuantity = "";

				// No leading zero for quantities below one
				if (wholeNumber > 0) {
					ingredient.DisplayQuantity = Integer.toString(wholeNumber);
				}

				if (!newFraction.toString().trim().equals("0")) {
					ingredient.DisplayQuantity += " "
							+ newFraction.toString().trim().replace(" ", "");
				}
			} catch (FractionConversionException e) {
				ingredient.DisplayQuantity = NumberFormat.getInstance().format(
						ingredient.Quantity);
			}

			ingredient.MetricDisplayQuantity = NumberFormat.getInstance()
					.format(ingredient.MetricQuantity);

			newIngredients.add(ingredient);
		}

		return newIngredients;
	}
}
