/*
 * Shows a recipe's nutrition facts to logged-in pro users and a tappable notice to everyone else.
 * On resume it reads the recipe held by the host RecipeDetailActivity and, if refreshed
 * preferences show both an email and pro status, calls updateRecipe. updateRecipe fills each label
 * from the recipe's NutritionInfo, hides the notice, and reveals the facts panel and an insights
 * link. updateAfterLogout reverses those visibility changes. Every call to getActivity() is cast
 * to RecipeDetailActivity, so the fragment only works inside that activity.
 */
package com.mitefen.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.WebViewActivity;
import com.mitefen.android.adapters.FragmentAdapter;
import com.mitefen.android.api.models.RecipeExtended;

import java.text.DecimalFormat;

public class NutritionFragment extends Fragment implements FragmentAdapter.UpdateableRecipeFragment {

    /**
     * One label per nutrition line, bound once in onCreateView; updateRecipe and updateAfterLogout
     * write to them, so both must run only after the view exists.
     */
    private TextView serving_size, recipe_makes, calories, calories_from_fat,
            total_fat_grams, total_fat_percent, saturated_fat_grams, saturated_fat_percentage,
            monounsaturated_fat_grams, polyunsaturated_fat_grams, trans_fat_grams, cholesterol_grams, cholesterol_percent,
            sodium_grams, sodium_percent, potassium_grams, potassium_percent, total_carbohydrate_grams, total_carbohydrate_percent,
            dietary_grams, dietary_percentage, sugars_grams, protein_grams, protein_percent, notProText;
    /**
     * Shown and hidden together with nutritionLayout; updateRecipe gives it a click listener that
     * opens the recipe's nutrition web page.
     */
    private View insights;
    private RelativeLayout nutritionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.nutrition, container, false);
        serving_size = (TextView) myView.findViewById(R.id.serving_size);
        recipe_makes = (TextView) myView.findViewById(R.id.recipe_makes);
        calories = (TextView) myView.findViewById(R.id.calories);
        calories_from_fat = (TextView) myView.findViewById(R.id.calories_fat);
        total_fat_grams = (TextView) myView.findViewById(R.id.total_fat_text);
        total_fat_percent = (TextView) myView.findViewById(R.id.total_fat);
        saturated_fat_grams = (TextView) myView.findViewById(R.id.saturated_fat_text);
        saturated_fat_percentage = (TextView) myView.findViewById(R.id.saturated_fat);
        monounsaturated_fat_grams = (TextView) myView.findViewById(R.id.monounsaturated_fat_text);
        polyunsaturated_fat_grams = (TextView) myView.findViewById(R.id.polyunsaturated_fat_text);
        trans_fat_grams = (TextView) myView.findViewById(R.id.trans_fat_text);
        cholesterol_grams = (TextView) myView.findViewById(R.id.cholesterol_text);
        cholesterol_percent = (TextView) myView.findViewById(R.id.cholesterol);
        sodium_grams = (TextView) myView.findViewById(R.id.sodium_text);
        sodium_percent = (TextView) myView.findViewById(R.id.sodium);
        potassium_grams = (TextView) myView.findViewById(R.id.potassium_text);
        potassium_percent = (TextView) myView.findViewById(R.id.potassium);
        total_carbohydrate_grams = (TextView) myView.findViewById(R.id.total_carbohydrate_text);
        total_carbohydrate_percent = (TextView) myView.findViewById(R.id.total_carbohydrate);
        dietary_grams = (TextView) myView.findViewById(R.id.dietary_fibre_text);
        dietary_percentage = (TextView) myView.findViewById(R.id.dietary_fibre);
        sugars_grams = (TextView) myView.findViewById(R.id.sugars_text);
        protein_grams = (TextView) myView.findViewById(R.id.protein_text);
        protein_percent = (TextView) myView.findViewById(R.id.protein);
        insights = (View) myView.findViewById(R.id.insights);

        nutritionLayout = (RelativeLayout) myView.findViewById(R.id.layout_nutrition_facts);

        notProText = (TextView) myView.findViewById(R.id.txt_nutrition_nonpro);
        // A logged-in pro user gets no action on tap, a logged-in non-pro user gets the upsell,
        // and a user with no stored email gets the login screen.
        notProText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Determine if we are logged in
                    MiteFenPreferences prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();

                    // A stored email is what counts as being logged in; preferences are re-read on
                    // each tap, so a login made meanwhile takes effect at once.
                    if (prefs.email != null) {
                        if (!prefs.isPro) {
                            ((RecipeDetailActivity)getActivity()).showUpsell();
                        }
                    } else {
                        ((RecipeDetailActivity)getActivity()).showLogin();
                    }
                }
            });

        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity's recipe may still be null here, in which case nothing is filled in until
        // updateRecipe is called with a recipe.
        RecipeExtended recipe = ((RecipeDetailActivity)getActivity()).mRecipe;

        if (recipe != null) {

            // Determine if we should display
            MiteFenPreferences prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();
            // Both conditions must hold, so a logged-out or non-pro user never gets the facts
            // filled in from this path.
            if (prefs.email != null && prefs.isPro) {
                updateRecipe(recipe);
            }
        }
    }

    @Override
    public void updateFragmentOnDisplay() {
        // Not required to implement
    }

    /**
     * No pro check is done here; the check in onResume is what gates this call from that path, so
     * any other caller decides visibility itself.
     */
    @Override
    public void updateRecipe(final RecipeExtended recipe) {
        if (recipe != null) {

            int isLinked_counter = 0;

            // Patterns come from string resources; the grams formatter is also used for the
            // milligram values, which only differ by the suffix appended.
            DecimalFormat df = new DecimalFormat(getString(R.string.decimal_grams_format));
            DecimalFormat dfPer = new DecimalFormat(getString(R.string.decimal_percentage_format));
            DecimalFormat dfCal = new DecimalFormat(getString(R.string.decimal_calories_format));

            calories.setText(dfCal.format(recipe.NutritionInfo.TotalCalories));
            calories_from_fat.setText(dfCal.format(recipe.NutritionInfo.CaloriesFromFat));
            cholesterol_grams.setText(df.format(recipe.NutritionInfo.Cholesterol) + "mg");
            // The Pct fields are fractions of a daily value, scaled by 100 before formatting, so a
            // CholesterolPct of 0.125 becomes 12.5 and is then shaped by the percentage pattern
            // and given a "%" suffix.
            cholesterol_percent.setText(dfPer.format(recipe.NutritionInfo.CholesterolPct * 100.0) + "%");
            dietary_grams.setText(df.format(recipe.NutritionInfo.DietaryFiber) + "g");
            dietary_percentage.setText(dfPer.format(recipe.NutritionInfo.DietaryFiberPct * 100.0) + "%");
            monounsaturated_fat_grams.setText(df.format(recipe.NutritionInfo.MonoFat) + "g");
            polyunsaturated_fat_grams.setText(df.format(recipe.NutritionInfo.PolyFat) + "g");
            potassium_grams.setText(df.format(recipe.NutritionInfo.Potassium) + "mg");
            potassium_percent.setText(dfPer.format(recipe.NutritionInfo.PotassiumPct * 100.0) + "%");
            protein_grams.setText(df.format(recipe.NutritionInfo.Protein) + "g");
            protein_percent.setText(dfPer.format(recipe.NutritionInfo.ProteinPct * 100.0) + "%");
            saturated_fat_grams.setText(df.format(recipe.NutritionInfo.SatFat) + "g");
            saturated_fat_percentage.setText(dfPer.format(recipe.NutritionInfo.SatFatPct * 100.0) + "%");
            sodium_grams.setText(df.format(recipe.NutritionInfo.Sodium) + "mg");
            sodium_percent.setText(dfPer.format(recipe.NutritionInfo.SodiumPct * 100.0) + "%");
            total_carbohydrate_grams.setText(df.format(recipe.NutritionInfo.TotalCarbs) + "g");
            total_carbohydrate_percent.setText(dfPer.format(recipe.NutritionInfo.TotalCarbsPct * 100.0) + "%");
            total_fat_grams.setText(df.format(recipe.NutritionInfo.TotalFat) + "g");
            total_fat_percent.setText(dfPer.format(recipe.NutritionInfo.TotalFatPct * 100.0) + "%");
            trans_fat_grams.setText(df.format(recipe.NutritionInfo.TransFat) + "g");
            sugars_grams.setText(df.format(recipe.NutritionInfo.Sugar) + "g");
            // Only the singular unit text is shown for the serving, with no number in front of it.
            serving_size.setText(recipe.NutritionInfo.SingularYieldUnit);
            // The yield number and unit are joined with one space and no formatting applied to the
            // number.
            recipe_makes.setText(recipe.YieldNumber + " " + recipe.YieldUnit);

            // Count the linked ingredients
            for (int i = 0; i < recipe.Ingredients.size(); i++) {
                if (recipe.Ingredients.get(i).IsLinked) {
                    isLinked_counter += 1;
                }
            }

            // The notice is hidden and both the panel and link are revealed in one step, so the
            // facts and the non-pro text are never visible at the same time after this.
            notProText.setVisibility(View.GONE);
            nutritionLayout.setVisibility(View.VISIBLE);
            insights.setVisibility(View.VISIBLE);
            // A new listener is set on every update and captures this call's recipe, so the link
            // always follows the most recently shown recipe.
            insights.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showSite = new Intent(getActivity(), WebViewActivity.class);
                    // The target is the recipe's share URL with "/nutrition" appended, passed
                    // under the key the intent extra names.
                    showSite.putExtra("extra_webview_url", recipe.getShareUrl() + "/nutrition");
                    startActivity(showSite);
                }
            });
        }
    }

    /**
     * Only visibility changes; the labels keep their last values while hidden, and the next
     * updateRecipe overwrites them.
     */
    public void updateAfterLogout() {
    	notProText.setVisibility(View.VISIBLE);
        nutritionLayout.setVisibility(View.GONE);
        insights.setVisibility(View.GONE);
    }
}
