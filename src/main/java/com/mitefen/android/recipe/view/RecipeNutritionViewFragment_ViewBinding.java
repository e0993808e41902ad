/*
 * Connects each view field of RecipeNutritionViewFragment to its view in the inflated nutrition
 * layout, and clears those fields again on unbind. The constructor looks up every id under the
 * given root and assigns it, so a layout that lacks any of them, or holds a view of the wrong
 * type, fails at bind time rather than on first use. The quoted field name in each lookup
 * identifies the offending view in that failure. unbind is the only path that nulls the fields,
 * and it may run once.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class RecipeNutritionViewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null to mark the bindings as released.
   */
  public RecipeNutritionViewFragment target;

  public RecipeNutritionViewFragment_ViewBinding(RecipeNutritionViewFragment target,
      View source) {
    this.target = target;

    // Each lookup searches the source view, the root the fragment inflated, and casts the result
    // to the field's type; a missing id or a wrong type throws.
    target.servingSizeTextView = Utils.findRequiredViewAsType(source, R.id.serving_size_header_text, "field 'servingSizeTextView'", TextView.class);
    target.servingsPerRecipeTextView = Utils.findRequiredViewAsType(source, R.id.servings_per_recipe_header_text, "field 'servingsPerRecipeTextView'", TextView.class);
    target.caloriesTextView = Utils.findRequiredViewAsType(source, R.id.calories_count_text, "field 'caloriesTextView'", TextView.class);
    target.caloriesFromFatTextView = Utils.findRequiredViewAsType(source, R.id.fat_calories_count_text, "field 'caloriesFromFatTextView'", TextView.class);
    target.totalFatLayout = Utils.findRequiredViewAsType(source, R.id.total_fat_line_item, "field 'totalFatLayout'", LinearLayout.class);
    target.satFatLayout = Utils.findRequiredViewAsType(source, R.id.sat_fat_line_item, "field 'satFatLayout'", LinearLayout.class);
    target.monounsatFatLayout = Utils.findRequiredViewAsType(source, R.id.monounsat_fat_line_item, "field 'monounsatFatLayout'", LinearLayout.class);
    target.polyunsatFatLayout = Utils.findRequiredViewAsType(source, R.id.polyunsat_fat_line_item, "field 'polyunsatFatLayout'", LinearLayout.class);
    target.transFatLayout = Utils.findRequiredViewAsType(source, R.id.trans_fat_line_item, "field 'transFatLayout'", LinearLayout.class);
    target.cholesterolLayout = Utils.findRequiredViewAsType(source, R.id.cholesterol_line_item, "field 'cholesterolLayout'", LinearLayout.class);
    target.sodiumLayout = Utils.findRequiredViewAsType(source, R.id.sodium_line_item, "field 'sodiumLayout'", LinearLayout.class);
    target.potassiumLayout = Utils.findRequiredViewAsType(source, R.id.potassium_line_item, "field 'potassiumLayout'", LinearLayout.class);
    target.totalCarbsLayout = Utils.findRequiredViewAsType(source, R.id.total_carbs_line_item, "field 'totalCarbsLayout'", LinearLayout.class);
    target.dietaryFiberLayout = Utils.findRequiredViewAsType(source, R.id.dietary_fiber_line_item, "field 'dietaryFiberLayout'", LinearLayout.class);
    target.sugarLayout = Utils.findRequiredViewAsType(source, R.id.sugar_line_item, "field 'sugarLayout'", LinearLayout.class);
    target.proteinLayout = Utils.findRequiredViewAsType(source, R.id.protein_line_item, "field 'proteinLayout'", LinearLayout.class);
    target.insightsButton = Utils.findRequiredViewAsType(source, R.id.recipe_insights_button, "field 'insightsButton'", Button.class);
    // The blur overlay field is a plain View, so it is looked up without a type cast.
    target.nutritionFactsBlur = Utils.findRequiredView(source, R.id.nutrition_facts_blur, "field 'nutritionFactsBlur'");
    target.proStar = Utils.findRequiredViewAsType(source, R.id.pro_badge, "field 'proStar'", ImageView.class);
    target.proUpsellButton = Utils.findRequiredViewAsType(source, R.id.pro_upsell_button, "field 'proUpsellButton'", Button.class);
    target.upsellText = Utils.findRequiredViewAsType(source, R.id.nutrition_facts_upsell_text, "field 'upsellText'", TextView.class);
  }

  @Override
  public void unbind() {
    RecipeNutritionViewFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding must be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the fragment at hand while the field is cleared before the view fields
    // are reset.
    this.target = null;

    // Nulling the view fields lets the fragment drop its views after onDestroyView, and the
    // fragment's null checks rely on them being null.
    target.servingSizeTextView = null;
    target.servingsPerRecipeTextView = null;
    target.caloriesTextView = null;
    target.caloriesFromFatTextView = null;
    target.totalFatLayout = null;
    target.satFatLayout = null;
    target.monounsatFatLayout = null;
    target.polyunsatFatLayout = null;
    target.transFatLayout = null;
    target.cholesterolLayout = null;
    target.sodiumLayout = null;
    target.potassiumLayout = null;
    target.totalCarbsLayout = null;
    target.dietaryFiberLayout = null;
    target.sugarLayout = null;
    target.proteinLayout = null;
    target.insightsButton = null;
    target.nutritionFactsBlur = null;
    target.proStar = null;
    target.proUpsellButton = null;
    target.upsellText = null;
  }
}
