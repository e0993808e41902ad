/*
 * Builds a recipe search from four space-separated text fields, a category spinner and optional
 * dietary filters, then hands the RecipeSearchParameters to the host SearchResults activity and
 * closes. In refine mode it starts from the activity's current parameters, fills the fields with
 * their words and hides the controls that do not apply to the current search group. Each text
 * field has a clear icon on its right edge that empties the field when pressed. The
 * exclude-ingredients field and the dietary filter button work only when the activity reports
 * isPro(); otherwise they show the upsell.
 */
package com.mitefen.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.utilities.Consts;

import java.util.ArrayList;
import java.util.Set;

public class AdvancedSearch extends DialogFragment{
    
    /**
     * In refine mode this is the activity's own object, not a copy, so every edit made here,
     * dietary ticks included, changes the activity's parameters in place.
     */
    RecipeSearchParameters searchParameters;
    /**
     * Must be set before the view is created; onCreateView reads it to prefill the fields, pick
     * the title and hide controls.
     */
    public boolean refineSearchMode = false;

    /**
     * Chooses which list of searchParameters setKeywordListFromEditText clears and refills.
     */
    private enum KeywordType {
        INGREDIENT, TITLE_KEYWORD, KEYWORD, EXCLUDE_INGREDIENTS
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.dialog_advanced_search, container, false);
        Button search = (Button) myView.findViewById(R.id.search_ingredients_button);
        final EditText edit_keyword = (EditText) myView.findViewById(R.id.keyword_advancedsearch);
        final EditText edit_title_keyword = (EditText) myView.findViewById(R.id.title_keyword_advancedsearch);
        final Spinner category_spinner = (Spinner) myView.findViewById(R.id.category);
        final EditText edit_ingredient = (EditText) myView.findViewById(R.id.ingredient_advancedsearch);
        final EditText edit_exclude_ingredients = (EditText) myView.findViewById(R.id.exclude_ingredients_advancedsearch);
        
        // One drawable serves as the clear icon of all four fields, and its intrinsic width also
        // sets the touch zone in clearEditText.
        final Drawable x = getResources().getDrawable(R.drawable.clear_image);
        
        searchParameters = new RecipeSearchParameters();
        
        if (refineSearchMode) {
            searchParameters = ((SearchResults) getActivity()).searchParameters;
            // Each list is joined with single spaces for display, e.g. keywords chicken and rice
            // become "chicken rice"; the search button splits them back on whitespace.
            String keywordTexts = "";
            for (String keyword: searchParameters.keywords) {
                keywordTexts = keywordTexts + keyword + " "; 
            }
            keywordTexts = keywordTexts.trim();
            edit_keyword.setText(keywordTexts);
            
            String titlekeywordTexts = "";
            for (String keyword: searchParameters.titleKeywords) {
                titlekeywordTexts = titlekeywordTexts + keyword + " ";
            }
            titlekeywordTexts = titlekeywordTexts.trim();
            edit_title_keyword.setText(titlekeywordTexts);
            
            String ingredientTexts = "";
            for (String keyword: searchParameters.ingredients) {
                ingredientTexts = ingredientTexts + keyword + " ";
            }
            ingredientTexts = ingredientTexts.trim();
            edit_ingredient.setText(ingredientTexts);
            
            String excludeIngredientTexts = "";
            for (String keyword: searchParameters.exclude_ingredients) {
                excludeIngredientTexts = excludeIngredientTexts + keyword + " ";
            }
            excludeIngredientTexts = excludeIngredientTexts.trim();
            edit_exclude_ingredients.setText(excludeIngredientTexts);
        }
        
        // When Consts.isNook() is true the dialog gets a white background and the fields get extra
        // padding.
        if(Consts.isNook()){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            edit_keyword.setPadding(6, 6, 6, 6);
            edit_title_keyword.setPadding(6, 6, 6, 6);
            edit_ingredient.setPadding(6, 6, 6, 6);
            edit_exclude_ingredients.setPadding(6, 6, 6, 6);
        }
        
        // setCompoundDrawables draws nothing unless bounds were set first, so the bounds here
        // match the icon's own size.
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        edit_keyword.setCompoundDrawables(null, null, x, null);
        edit_title_keyword.setCompoundDrawables(null, null, x, null);
        edit_ingredient.setCompoundDrawables(null, null, x, null);
        edit_exclude_ingredients.setCompoundDrawables(null, null, x, null);
        
        edit_keyword.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return clearEditText(edit_keyword, x, event);
            }
        });
        
        edit_title_keyword.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return clearEditText(edit_title_keyword, x, event);
            }
        });
        
        edit_ingredient.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return clearEditText(edit_ingredient, x, event);
            }
        });
        
        edit_exclude_ingredients.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return clearEditText(edit_exclude_ingredients, x, event);
            }
        });
        
        // A view keeps only one touch listener, so this replaces the clear-icon listener set just
        // above. For non-pro users every touch is consumed and the upsell shows on ACTION_UP. For
        // pro users the clear icon still works and other touches fall through to normal editing.
        edit_exclude_ingredients.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!((SearchResults)getActivity()).isPro()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((SearchResults)getActivity()).showUpsell();
                    }
                    
                    return true;
                }
                
                return clearEditText(edit_exclude_ingredients, x, event);
            }
        });
        
        search.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String ingredients = edit_ingredient.getText().toString();
                String keywords = edit_keyword.getText().toString();
                String title_keywords = edit_title_keyword.getText().toString();
                String exclude_ingredients = edit_exclude_ingredients.getText().toString();
                // category_values is read at the spinner position, so it must list its values in
                // the same order as the spinner's entries.
                String category_value = getResources().getStringArray(R.array.category_values)[category_spinner
                        .getSelectedItemPosition()];
                // Each call clears the list for its type before adding, so the words in the fields
                // fully replace earlier ones.
                setKeywordListFromEditText(ingredients, KeywordType.INGREDIENT);
                setKeywordListFromEditText(keywords, KeywordType.KEYWORD);
                setKeywordListFromEditText(title_keywords, KeywordType.TITLE_KEYWORD);
                setKeywordListFromEditText(exclude_ingredients, KeywordType.EXCLUDE_INGREDIENTS);
                searchParameters.addCategory(category_value);
                searchParameters.resetPage();
                ((SearchResults) getActivity()).startSearchFromFragment(searchParameters, true);
                ((SearchResults)getActivity()).trackEventAnalytics("RecipeSearch", "AdvancedSearch");
                dismiss();
            }
        });

        if (!refineSearchMode) {
            getDialog().setTitle(getString(R.string.title_search));
        } else {
            getDialog().setTitle(getString(R.string.title_refine_search));
            search.setText(getString(R.string.refine_search_title));
            // The FAVS, POSTED, MADE and TRY_SOON groups hide all four text fields, which leaves
            // the category spinner and dietary filters; CATEGORIES hides the spinner instead.
            if (searchParameters.getType() == RecipeSearchParameters.SearchGroup.FAVS ||
                searchParameters.getType() == RecipeSearchParameters.SearchGroup.POSTED ||
                searchParameters.getType() == RecipeSearchParameters.SearchGroup.MADE ||
                searchParameters.getType() == RecipeSearchParameters.SearchGroup.TRY_SOON ) {
                edit_keyword.setVisibility(View.GONE);
                edit_ingredient.setVisibility(View.GONE);
                edit_title_keyword.setVisibility(View.GONE);
                edit_exclude_ingredients.setVisibility(View.GONE);
            } else if (searchParameters.getType() == RecipeSearchParameters.SearchGroup.CATEGORIES) {
                category_spinner.setVisibility(View.GONE);
            }
        }
        
        myView.findViewById(R.id.dietary_add).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Non-pro users get the upsell instead of the filter list.
                if(((SearchResults)getActivity()).isPro()){
                    displayDietaryRestrictionFilters();
                }else{
                    ((SearchResults)getActivity()).showUpsell();
                }
            }
        });
        
        return myView;
    }
    
    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable. Only ACTION_DOWN inside the icon
     * zone clears; e.g. with width 400, right padding 10 and icon width 40, a touch at x 355
     * clears because 355 > 350. Returning true consumes that touch, while false lets the EditText
     * handle it as usual.
     */
    private boolean clearEditText(EditText edittext, Drawable x, MotionEvent event) {
        if (edittext.getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() > edittext.getMeasuredWidth() - edittext.getPaddingRight() - x.getIntrinsicWidth()) {
                    edittext.setText("");
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Splitting on "\\s+" gives an empty first element when the text starts with whitespace, and
     * blank text gives one empty string; both are dropped, so "  eggs  milk" yields eggs and milk,
     * and an empty field just clears the list.
     */
    private void setKeywordListFromEditText(String keywords, KeywordType type) {
        String[] splitKeywords = keywords.split("\\s+");
        ArrayList<String> newKeywords = new ArrayList<String>();
        for (String s: splitKeywords) {
            if (!s.equals("")) {
                newKeywords.add(s);
            }
        }
        
        if (type == KeywordType.INGREDIENT) {
            searchParameters.resetIngredientKeywords();
            for (String s: newKeywords) {
                this.searchParameters.addIngredient(s);
            }
        } else if (type == KeywordType.KEYWORD) {
            searchParameters.resetKeywords();
            for (String s: newKeywords) {
                this.searchParameters.addKeyword(s);
            }
        } else if (type == KeywordType.TITLE_KEYWORD) {
            searchParameters.resetTitleKeywords();
            for (String s: newKeywords) {
                this.searchParameters.addTitleKeyword(s);
            }
        } else if (type == KeywordType.EXCLUDE_INGREDIENTS) {
            searchParameters.resetExcludeIngredients();
            for (String s: newKeywords) {
                this.searchParameters.addExcludeIngredient(s);
            }
        }
    }
    
    /**
     * Ticks start from the codenames already present as keys in searchParameters.parameters.
     * choices and dietary_restriction_codenames are matched by index, so the codename array must
     * be at least as long. Each tick takes effect at once, without waiting for the search button:
     * checking stores a one-element list "1" under the codename, and unchecking removes that key.
     */
    private void displayDietaryRestrictionFilters() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] choices = getResources().getStringArray(R.array.dietary_restriction_names);
        final String[] choiceCodeNames = getResources().getStringArray(R.array.dietary_restriction_codenames);
        Set<String> parameterKeys = searchParameters.parameters.keySet();
        boolean[] selections = new boolean[choices.length];
        for(int i = 0; i < choices.length; i ++){
            selections[i] = parameterKeys.contains(choiceCodeNames[i]);
        }
        
        builder.setTitle(getString(R.string.advanced_search_dietary_restriction_title));
        builder.setMultiChoiceItems(choices, selections, new DialogInterface.OnMultiChoiceClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if(isChecked){
                    ArrayList<String> parameter = new ArrayList<String>();
                    parameter.add("1");
                    searchParameters.parameters.put(choiceCodeNames[which], parameter);
                }else{
                    searchParameters.parameters.remove(choiceCodeNames[which]);
                }
            }
        });
        
        AlertDialog alert = builder.create();
        // alert.show() may throw a BadTokenException; if so, disregard it.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
        
    }
    
}
