/*
 * Shows the advanced search filters (course and dietary spinners, include and exclude ingredient
 * token fields, and a clear-all button) and forwards every change to the host Activity through
 * AdvancedSearchOptionsViewListener. The host is captured as the listener in onAttach and dropped
 * in onDetach, so each view callback checks it for null before forwarding. onCreateView binds the
 * views and wires their listeners. onActivityCreated then starts an autocomplete loader whose
 * results feed one suggestion adapter shared by both ingredient fields. The exclude-ingredients
 * and dietary filters are gated by the user's account level: when access is missing, their inputs
 * are blocked by a touch listener that shows an upgrade toast.
 */
package com.mitefen.android.search.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.grocerylist.model.AutocompleteLoader;
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.grocerylist.view.GroceryListAutocompleteAdapter;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.chips.IngredientTokenCompleteTextView;
import com.mitefen.android.widgets.chips.TokenCompleteTextView;

import java.util.ArrayList;

public class AdvancedSearchOptionsViewFragment extends BaseFragment {
    /**
     * Set by ButterKnife in onCreateView and used in onDestroyView to clear the bound view fields;
     * calling unbind on it a second time throws.
     */
    private Unbinder unbinder;

    @BindView(R.id.search_filter_courses_spinner)
    Spinner coursesSpinner;
    @BindView(R.id.search_filter_dietary_routines_spinner)
    Spinner dietaryRestrictionsSpinner;
    @BindView(R.id.search_filter_dietary_routines_title)
    TextView dietaryRestrictionsTitleTextView;
    @BindView(R.id.search_filter_include_ingredients_token_complete_text_view)
    IngredientTokenCompleteTextView includeIngredientsTokenCompleteTextView;
    @BindView(R.id.search_filter_exclude_ingredients_title)
    TextView excludeIngredientsTitleTextView;
    @BindView(R.id.search_filter_exclude_ingredients_token_complete_text_view)
    IngredientTokenCompleteTextView excludeIngredientsTokenCompleteTextView;
    @BindView(R.id.search_filter_clear_all_button)
    ImageButton clearAllButton;

    /**
     * One adapter instance serves both ingredient fields. It is created on the first loader result
     * and is not cleared in onDestroyView, so onActivityCreated can reattach it to freshly
     * inflated fields.
     */
    private GroceryListAutocompleteAdapter ingredientAutocompleteAdapter;
    /**
     * Host Activity, set only between onAttach and onDetach, which is why every forwarding
     * callback below guards against null.
     */
    private AdvancedSearchOptionsViewListener listener;

    public static AdvancedSearchOptionsViewFragment newInstance() {
        return new AdvancedSearchOptionsViewFragment();
    }

    /**
     * Called by Android during process of attaching this Fragment to its context
     *
     * @param activity Activity to attach to
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        try {
            // The cast fails at attach time, so a host without the interface is reported with a
            // readable message rather than a failure at the first filter change.
            listener = (AdvancedSearchOptionsViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AdvancedSearchOptionsViewFragmentViewListener");
        }

        // super.onAttach runs only after the cast succeeds, so a wrong host throws before
        // attachment completes.
        super.onAttach(activity);
    }

    /**
     * Called by Android when Fragment detaches from Activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, view callbacks find no listener and do nothing.
        listener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 111 keys this loader in the fragment's LoaderManager; initLoader reuses an
        // existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(111, null, new LoaderManager.LoaderCallbacks<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>>() {
            @NonNull
            @Override
            public Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> onCreateLoader(int id, @Nullable Bundle args) {
                return new AutocompleteLoader(getContext());
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> loader, Catchable<ArrayList<AutocompleteSuggestion>, LoaderError> data) {
                try {
                    // The first result creates the shared adapter and attaches it to both fields.
                    // Later results only swap the suggestion list, so both fields keep the same
                    // adapter.
                    if (AdvancedSearchOptionsViewFragment.this.ingredientAutocompleteAdapter == null) {
                        // getValue throws LoaderError when the load failed; the catch below leaves
                        // the current suggestions as they were.
                        ingredientAutocompleteAdapter = new GroceryListAutocompleteAdapter(getContext(), data.getValue());
                        excludeIngredientsTokenCompleteTextView.setAdapter(ingredientAutocompleteAdapter);
                        includeIngredientsTokenCompleteTextView.setAdapter(ingredientAutocompleteAdapter);
                    } else {
                        ingredientAutocompleteAdapter.setList(data.getValue());
                    }

                } catch (LoaderError loaderError) {
                    /* Loader errors are ignored. */
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> loader) {
                if (AdvancedSearchOptionsViewFragment.this.ingredientAutocompleteAdapter != null) {
                    // On reset, the suggestions are emptied so nothing from the released data
                    // stays visible, but the adapter itself is kept.
                    ingredientAutocompleteAdapter.setList(new ArrayList<>());
                }
            }
        });

        // Both ingredient fields get the default typeface in normal style.
        excludeIngredientsTokenCompleteTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        includeIngredientsTokenCompleteTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // When the adapter already exists from an earlier view, the newly inflated fields need it
        // set again. On the very first creation it is still null here, and onLoadFinished attaches
        // it instead.
        if (ingredientAutocompleteAdapter != null) {
            excludeIngredientsTokenCompleteTextView.setAdapter(ingredientAutocompleteAdapter);
            includeIngredientsTokenCompleteTextView.setAdapter(ingredientAutocompleteAdapter);
        }
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View topView = inflater.inflate(R.layout.fragment_advanced_search, container, false);
        // Binding has to happen before any @BindView field is touched below.
        unbinder = ButterKnife.bind(this, topView);

        // These value arrays are read by spinner position inside the selection listeners.
        String[] coursesValues = getResources().getStringArray(R.array.search_courses_values);
        String[] dietaryRestrictionsValues = getResources().getStringArray(R.array.search_dietary_restrictions_values);

        coursesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }

                // Position 0 means no course filter and is reported as null. Positions at or past
                // the end of coursesValues send nothing; for example, with 4 values a selection at
                // position 4 is ignored.
                if (position == 0) {
                    listener.onCourseSelected(null);
                } else if (position < coursesValues.length) {
                    listener.onCourseSelected(coursesValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) {
                    listener.onCourseSelected(null);
                }
            }
        });

        dietaryRestrictionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }

                // Unlike courses, position 0 is not special here and forwards
                // dietaryRestrictionsValues[0]; null is sent only when nothing is selected.
                if (position < dietaryRestrictionsValues.length) {
                    listener.onDietaryRestrictionSelected(dietaryRestrictionsValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) {
                    listener.onDietaryRestrictionSelected(null);
                }
            }
        });

        // Both fields get the same token rules before their listeners are attached.
        setupTokenCompleteTextView(includeIngredientsTokenCompleteTextView);
        setupTokenCompleteTextView(excludeIngredientsTokenCompleteTextView);

        // Include and exclude tokens go to separate listener methods so the host can keep the two
        // sets apart.
        includeIngredientsTokenCompleteTextView.setTokenListener(new TokenCompleteTextView.TokenListener<IngredientInfo>() {
            @Override
            public void onTokenAdded(IngredientInfo token) {
                if (listener != null) {
                    listener.onIncludedIngredientAdded(token);
                }
            }

            @Override
            public void onTokenRemoved(IngredientInfo token) {
                if (listener != null) {
                    listener.onIncludedIngredientRemoved(token);
                }
            }
        });

        excludeIngredientsTokenCompleteTextView.setTokenListener(new TokenCompleteTextView.TokenListener<IngredientInfo>() {
            @Override
            public void onTokenAdded(IngredientInfo token) {
                if (listener == null) {
                    return;
                }

                listener.onExcludedIngredientAdded(token);
            }

            @Override
            public void onTokenRemoved(IngredientInfo token) {
                if (listener != null) {
                    listener.onExcludedIngredientRemoved(token);
                }
            }
        });

        // The clear-all icon is tinted with the app's red colour resource.
        clearAllButton.setImageDrawable(Utils.getTintedDrawable(getContext(),
                R.drawable.ic_clear_all_white_24dp,
                R.color.big_oven_red));
        // The host is told first; then both token fields are emptied and both spinners return to
        // position 0. If the spinner reports that change, position 0 maps to null for courses but
        // to the first value for diets.
        clearAllButton.setOnClickListener(clickedView -> {
            if (listener != null) {
                listener.onAdvancedOptionsCleared();
            }

            includeIngredientsTokenCompleteTextView.clear();
            excludeIngredientsTokenCompleteTextView.clear();

            coursesSpinner.setSelection(0);
            dietaryRestrictionsSpinner.setSelection(0);
        });

        // The exclude-ingredients title and field are gated by the named requirement parameter;
        // the dietary filter below works the same way.
        setRequiredUserLevelIdentifiersAndAccess(
                excludeIngredientsTitleTextView,
                excludeIngredientsTokenCompleteTextView,
                R.string.advanced_search_exclude_ingredients,
                "exclude_ingredients_search_requirement");

        setRequiredUserLevelIdentifiersAndAccess(
                dietaryRestrictionsTitleTextView,
                dietaryRestrictionsSpinner,
                R.string.advanced_search_dietary_restrictions,
                "dietary_restrictions_search_requirement");

        return topView;
    }

    /**
     * Sets the label for a feature that requires an elevated user level and, if the user
     * isn't authorized for it, blocks touches on its input with an upgrade hint.
     *
     * @param labelView label to fill with the required level
     * @param relatedInputView input of the feature
     * @param textResourceId format string for the label
     * @param remoteParameterNameString name of the feature requirement parameter
     */
    public final void setRequiredUserLevelIdentifiersAndAccess(TextView labelView,
                                                               View relatedInputView,
                                                               int textResourceId,
                                                               String remoteParameterNameString) {

        // Filled only when the user lacks access; for authorized users, the label is formatted
        // with no level identifier.
        String levelIdentifierId = "";
        if (!MiteFenAccountUtils.isAuthorizedForFeatureAccess(remoteParameterNameString)) {
            levelIdentifierId = MiteFenAccountUtils.getAuthorizedLevelForFeatureAccess(remoteParameterNameString);
        }

        // Known level codes become their localized identifiers; any other code is shown exactly as
        // returned.
        switch (levelIdentifierId) {
            case "pro":
                levelIdentifierId = getString(R.string.pro_identifier);
                break;
            case "free":
                levelIdentifierId = getString(R.string.free_identifier);
                break;
        }

        labelView.setText(getString(textResourceId, levelIdentifierId));
        // When access is still denied, ACTION_DOWN is consumed so the input never gets the gesture
        // and an upgrade toast is shown instead; all other actions return false.
        if (!MiteFenAccountUtils.isAuthorizedForFeatureAccess(remoteParameterNameString)) {
            relatedInputView.setOnTouchListener((touchedView, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Utils.showToast(requireContext(), getString(R.string.upgrade_to_pro_text), Toast.LENGTH_SHORT);
                    return true;
                }

                return false;
            });
        }
    }

    /**
     * Asks each ingredient field to complete its pending input, exclude field first, then include.
     */
    public void completeSearch() {
        excludeIngredientsTokenCompleteTextView.performCompletion();
        includeIngredientsTokenCompleteTextView.performCompletion();
    }
    public final void setupTokenCompleteTextView(IngredientTokenCompleteTextView ingredientsTokenCompleteTextView) {
        // Duplicates are allowed, each field holds at most 3 tokens, best-guess completion is off,
        // and clicking a token deletes it.
        ingredientsTokenCompleteTextView.allowDuplicates(true);
        ingredientsTokenCompleteTextView.setTokenLimit(3);
        ingredientsTokenCompleteTextView.performBestGuess(false);
        ingredientsTokenCompleteTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment no longer refers to the destroyed views; it
        // must run only once per bind, since a second unbind throws.
        unbinder.unbind();
    }

    /**
     * Interface implemented by all parent views, e.g. Activities that would host instances of this Fragment.
     */
    public interface AdvancedSearchOptionsViewListener {
        /**
         * Receives an entry of the dietary value array, or null when nothing is selected.
         */
        void onDietaryRestrictionSelected(String value);

        /**
         * null means no course filter, either from spinner position 0 or from no selection.
         */
        void onCourseSelected(String value);

        void onIncludedIngredientAdded(IngredientInfo ingredientInfo);

        void onIncludedIngredientRemoved(IngredientInfo removedToken);

        void onExcludedIngredientAdded(IngredientInfo ingredientInfo);

        void onExcludedIngredientRemoved(IngredientInfo removedToken);

        /**
         * Sent before the token fields and spinners are reset.
         */
        void onAdvancedOptionsCleared();
    }
}
