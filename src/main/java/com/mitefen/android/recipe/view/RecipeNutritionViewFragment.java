/*
 * Renders a nutrition facts label for a recipe and gates it behind feature access. The
 * NutritionInfo comes from the newInstance arguments; when it is absent, the fragment asks the
 * host activity through RecipeNutritionViewListener, and onNutritionInfoUpdated accepts the data
 * along with the serving total. onCreateView binds the views, fills them if data is present, wires
 * the insights and upsell buttons and asks the remote config repository whether the user may see
 * the label. The answer either reveals the label and the insights button, or blurs the label and
 * shows an account or pro upsell. setNutritionViews fills the header values and passes each
 * nutrient to setValues, which fills one line item row.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.recipe.model.api.NutritionInfo;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.ui.Utils;

import icepick.State;

import java.text.DecimalFormat;

/**
 * Fragment for showing the nutritional deets for this particular recipe.
 */
public class RecipeNutritionViewFragment extends BaseFragment {

    /**
     * Must be implemented by the host activity; onAttach casts the activity to it.
     */
    public interface RecipeNutritionViewListener {
        void onNutritionInfoRequested();
        void onInsightsClicked();
        void onNutritionUpsellClicked();
    }

    private static final String NUTRITION_INFO_KEY = "NutritionInfoKey";

    /**
     * "0.#" keeps at most one decimal digit and drops a trailing zero, so 2.0 becomes "2" and
     * 12.34 becomes "12.3".
     */
    public final DecimalFormat prettyDecimalFormat = new DecimalFormat("0.#");

    /**
     * Null until the arguments or onNutritionInfoUpdated supply it; setNutritionViews and the
     * insights button do nothing while it is null.
     */
    @State NutritionInfo nutritionInfo;

    /**
     * Holds the bindings made in onCreateView so onDestroyView can release them.
     */
    public Unbinder unbinder;
    public RecipeNutritionViewListener listener;

    /**
     * Only onNutritionInfoUpdated sets this; until then it is 0, and the servings header shows
     * "0".
     */
    public double recipeServingsTotal;

    /**
     * ButterKnife.bind fills these fields in onCreateView and unbind sets them back to null in
     * onDestroyView, which is why the methods below check them for null.
     */
    @BindView(R.id.serving_size_header_text) public TextView servingSizeTextView;
    @BindView(R.id.servings_per_recipe_header_text) public TextView servingsPerRecipeTextView;
    @BindView(R.id.calories_count_text) public TextView caloriesTextView;
    @BindView(R.id.fat_calories_count_text) public TextView caloriesFromFatTextView;
    @BindView(R.id.total_fat_line_item) public LinearLayout totalFatLayout;
    @BindView(R.id.sat_fat_line_item) public LinearLayout satFatLayout;
    @BindView(R.id.monounsat_fat_line_item) public LinearLayout monounsatFatLayout;
    @BindView(R.id.polyunsat_fat_line_item) public LinearLayout polyunsatFatLayout;
    @BindView(R.id.trans_fat_line_item) public LinearLayout transFatLayout;
    @BindView(R.id.cholesterol_line_item) public LinearLayout cholesterolLayout;
    @BindView(R.id.sodium_line_item) public LinearLayout sodiumLayout;
    @BindView(R.id.potassium_line_item) public LinearLayout potassiumLayout;
    @BindView(R.id.total_carbs_line_item) public LinearLayout totalCarbsLayout;
    @BindView(R.id.dietary_fiber_line_item) public LinearLayout dietaryFiberLayout;
    @BindView(R.id.sugar_line_item) public LinearLayout sugarLayout;
    @BindView(R.id.protein_line_item) public LinearLayout proteinLayout;

    @BindView(R.id.recipe_insights_button) public Button insightsButton;

    /**
     * Overlay that covers the label when access is not authorized; a tap on it opens the upsell.
     */
    @BindView(R.id.nutrition_facts_blur) public View nutritionFactsBlur;
    @BindView(R.id.pro_badge) public ImageView proStar;
    @BindView(R.id.pro_upsell_button) public Button proUpsellButton;
    @BindView(R.id.nutrition_facts_upsell_text) public TextView upsellText;

    /**
     * Passes the NutritionInfo as a Parcelable argument; a null argument makes onCreate ask the
     * host for the data instead.
     */
    public static RecipeNutritionViewFragment newInstance(NutritionInfo nutritionInfo) {
        RecipeNutritionViewFragment fragment = new RecipeNutritionViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(NUTRITION_INFO_KEY, nutritionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Because the cast runs before super, a host without the listener fails with a
        // ClassCastException that names the host.
        try {
            listener = (RecipeNutritionViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RecipeNutritionViewListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nutritionInfo = getArguments().getParcelable(NUTRITION_INFO_KEY);
        }
        // With no data from the arguments, the host is asked for it; this relies on onAttach
        // having set the listener.
        if (nutritionInfo == null) {
            listener.onNutritionInfoRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nutrition_facts_label, container, false);
        // Binding must happen before any view field below is touched, since every view field
        // starts out null.
        unbinder = ButterKnife.bind(this, root);

        // Data from the arguments is shown at once; otherwise the label stays empty until
        // onNutritionInfoUpdated.
        if (nutritionInfo != null) {
            setNutritionViews();
        }

        insightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insights click is only forwarded once data exists.
                if (nutritionInfo != null) {
                    listener.onInsightsClicked();
                }

            }
        });

        proUpsellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNutritionUpsellClicked();
            }
        });

        // The access check runs on every view creation, so a recreated view gets the blur or the
        // reveal again.
        onUpgradedUserLevel();

        // 12dp is converted to pixels for the current density; only the left and right padding
        // change, and the top and bottom padding are kept.
        int horizontalPadding = Utils.convertDpToPixel(getContext(), 12);

        proUpsellButton.setPadding(horizontalPadding, proUpsellButton.getPaddingTop(),
                horizontalPadding, proUpsellButton.getPaddingBottom());

        insightsButton.setPadding(horizontalPadding, insightsButton.getPaddingTop(),
                horizontalPadding, insightsButton.getPaddingBottom());

        return root;
    }

    /**
     * Each of the three callbacks sets up the view for one access outcome: authorized hides the
     * blur and shows insights, while account or pro required blurs the label and sets that tier's
     * upsell title, badge icon and button text. The null checks make a callback that arrives after
     * onDestroyView return without touching any view.
     */
    public void onUpgradedUserLevel() {
        Injection.provideRemoteConfigRepository().authorizeFeatureAccess("recipe_nutrition_requirement",
                new MiteFenAccountUtils.AuthorizationListener() {
                    @Override
                    public void onAuthorized(final String parameterString) {
                        if (nutritionFactsBlur == null || insightsButton == null) {
                            return;
                        }

                        nutritionFactsBlur.setVisibility(View.GONE);
                        insightsButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAccountRequired(final String parameterString) {
                        blurNutritionFacts();

                        if (upsellText == null || proStar == null || proUpsellButton == null) {
                            return;
                        }

                        // The account case clears the upsell title, while the pro case below sets
                        // it.
                        upsellText.setText(null);
                        proStar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_white));
                        proUpsellButton.setText(getString(R.string.see_more_nutrition_facts_free));
                    }

                    @Override
                    public void onProRequired(final String parameterString) {
                        blurNutritionFacts();

                        if (upsellText == null || proStar == null || proUpsellButton == null) {
                            return;
                        }

                        upsellText.setText(getString(R.string.pro_features_title));
                        proStar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_white_24dp));
                        proUpsellButton.setText(getString(R.string.see_more_nutrition_facts_pro));
                    }
                });
    }

    /**
     * Shows the overlay at alpha 250 of 255, so the label beneath is almost fully covered, sends
     * taps on it to the upsell callback and hides the insights button.
     */
    public final void blurNutritionFacts() {
        if (nutritionFactsBlur == null || insightsButton == null) {
            return;
        }
        nutritionFactsBlur.setVisibility(View.VISIBLE);
        nutritionFactsBlur.getBackground().setAlpha(250);

        nutritionFactsBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNutritionUpsellClicked();
            }
        });
        insightsButton.setVisibility(View.GONE);
    }

    public final void setNutritionViews() {
        // Without data there is nothing to format, so the views keep their current content.
        if (nutritionInfo == null) {
            return;
        }
        if (servingSizeTextView != null) {
            servingSizeTextView.setText(getString(R.string.serving_size_header, nutritionInfo.singularYieldUnit));
        }

        if (servingsPerRecipeTextView != null) {
            servingsPerRecipeTextView.setText(getString(R.string.servings_per_recipe_header,
                    prettyDecimalFormat.format(recipeServingsTotal)));
        }

        if (caloriesTextView != null) {
            caloriesTextView.setText(prettyDecimalFormat.format(nutritionInfo.totalCalories));
        }

        if (caloriesFromFatTextView != null) {
            caloriesFromFatTextView.setText(prettyDecimalFormat.format(nutritionInfo.caloriesFromFat));
        }

        setValues(totalFatLayout, getString(R.string.total_fat), nutritionInfo.totalFat,
                getString(R.string.grams), nutritionInfo.totalPercentageFat);
        setValues(satFatLayout, getString(R.string.saturated_fat), nutritionInfo.saturatedFat,
                getString(R.string.grams), nutritionInfo.percentageSaturatedFat);
        // Nutrients without a percentage pass -1, which setValues treats as having no percentage
        // text.
        setValues(monounsatFatLayout, getString(R.string.monounsaturated_fat), nutritionInfo.monounsaturatedFat,
                getString(R.string.grams), -1);
        setValues(polyunsatFatLayout, getString(R.string.polyunsaturated_fat), nutritionInfo.polyunsaturatedFat,
                getString(R.string.grams), -1);
        setValues(transFatLayout, getString(R.string.trans_fat), nutritionInfo.transFat,
                getString(R.string.grams), -1);
        setValues(cholesterolLayout, getString(R.string.cholesterol), nutritionInfo.cholesterol,
                getString(R.string.milligrams), nutritionInfo.percentageCholesterol);
        setValues(sodiumLayout, getString(R.string.sodium), nutritionInfo.sodium,
                getString(R.string.milligrams), nutritionInfo.percentageSodium);
        setValues(potassiumLayout, getString(R.string.potassium), nutritionInfo.potassium,
                getString(R.string.milligrams), nutritionInfo.percentagePotassium);

        setValues(totalCarbsLayout, getString(R.string.total_carbs), nutritionInfo.totalCarbs,
                getString(R.string.grams), nutritionInfo.percentageTotalCarbs);
        setValues(dietaryFiberLayout, getString(R.string.dietary_fiber), nutritionInfo.dietaryFiber,
                getString(R.string.grams), nutritionInfo.percentageDietaryFiber);
        setValues(sugarLayout, getString(R.string.sugar), nutritionInfo.sugar,
                getString(R.string.grams), -1);

        setValues(proteinLayout, getString(R.string.protein), nutritionInfo.protein,
                getString(R.string.grams), nutritionInfo.percentageProtein);
    }

    /**
     * Fills one line item whose layout holds the nutrition_title, nutrition_quantity and
     * nutrition_percent views. A null row is skipped, since it is null once the bindings are
     * released.
     */
    public final void setValues(LinearLayout nutritionLineItem, String name, double quantity,
                           String quantityMeasure, double percentage) {
        if (nutritionLineItem == null) {
            return;
        }
        TextView titleTextView = nutritionLineItem.findViewById(R.id.nutrition_title);
        TextView quantityTextView = nutritionLineItem.findViewById(R.id.nutrition_quantity);
        TextView percentageTextView = nutritionLineItem.findViewById(R.id.nutrition_percent);
        titleTextView.setText(name);
        quantityTextView.setText(getString(R.string.quantity_format, prettyDecimalFormat.format(quantity), quantityMeasure));

        // Percentages are fractions: 0.125 becomes 12.5 and is formatted as "12.5". A negative
        // value yields null text, which is passed to setTextAndVisibility together with View.GONE.
        String percentageTitle = percentage < 0 ? null : getString(R.string.percentage, prettyDecimalFormat.format(percentage * 100));
        Utils.setTextAndVisibility(percentageTextView, percentageTitle, View.GONE);
    }

    public void onNutritionInfoUpdated(NutritionInfo nutritionInfo, double recipeServingsTotal) {
        // Both values are stored before redrawing; a null nutritionInfo clears the field and
        // leaves the views unchanged.
        this.nutritionInfo = nutritionInfo;
        this.recipeServingsTotal = recipeServingsTotal;
        setNutritionViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the binding throws if it is released twice.
        unbinder.unbind();
    }
}
