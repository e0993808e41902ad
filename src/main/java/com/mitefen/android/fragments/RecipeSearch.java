/*
 * Advanced recipe search form with keyword and ingredient fields, each with a tappable clear icon
 * at its right edge, and a category spinner. The search button builds RecipeSearchParameters from
 * the three inputs and passes them to SearchResults.startSearchFromFragment. When both text fields
 * are empty it shows a toast instead.
 */
package com.mitefen.android.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;

public class RecipeSearch extends Fragment {

	RecipeSearchParameters searchParameters;
	
	EditText edit_keyword;
	EditText edit_ingredient;
	Spinner category_spinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View myView = inflater.inflate(R.layout.dialog_recipe_search, container, false);
		
		Button search = (Button) myView.findViewById(R.id.search_ingredients_button);
		edit_keyword = (EditText) myView.findViewById(R.id.keyword_advancedsearch);
		category_spinner = (Spinner) myView.findViewById(R.id.category);
		edit_ingredient = (EditText) myView.findViewById(R.id.ingredient_advancedsearch);
		
		// One drawable is shared by both fields. Its bounds must be set by hand because
		// setCompoundDrawables uses the bounds as given.
		Drawable x = getResources().getDrawable(R.drawable.clear_image);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		
		edit_keyword.setCompoundDrawables(null, null, x, null);
		edit_ingredient.setCompoundDrawables(null, null, x, null);
		
		// Returning true only for touches on the clear icon consumes those touches. Other touches
		// reach the EditText normally.
		edit_keyword.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return clearEditText(edit_keyword, x, event);
		    }
		});
		
		edit_ingredient.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return clearEditText(edit_ingredient, x, event);
		    }
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RecipeSearchParameters searchParameters = new RecipeSearchParameters();

				String ingredient = edit_ingredient.getText().toString();
				String keyword = edit_keyword.getText().toString();
				// The category value is taken from a parallel resource array by spinner position,
				// so that array must line up with the spinner's entries.
				String category_value = getResources().getStringArray(R.array.category_values)[category_spinner.getSelectedItemPosition()];

				//Only search when there is an ingredient or a keyword
				if ((ingredient.length() > 0 ) || (keyword.length() > 0 )) {
					searchParameters.addIngredient(ingredient);
					searchParameters.addKeyword(keyword);
					searchParameters.addCategory(category_value);
					
					((SearchResults)getActivity()).startSearchFromFragment(searchParameters, true);
				
				} else {
					Toast.makeText(getActivity().getBaseContext(), R.string.alert_msg_error_need_keyword, Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		return myView;
	}
	
	public void updateWithSearchParameters(RecipeSearchParameters searchParameters) {
		
	}
	

	//Clears the text when the clear icon at the right edge is touched
	private boolean clearEditText(EditText edittext, Drawable x, MotionEvent event) {
		// Clears the text only on ACTION_DOWN inside the strip as wide as the icon at the right
		// edge. For example, with a width of 500, right padding of 10 and an icon 40 wide, any
		// touch with x above 450 clears the field.
		boolean handled = false;
        if(edittext.getCompoundDrawables()[2] != null) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(event.getX() > edittext.getMeasuredWidth() - edittext.getPaddingRight() - x.getIntrinsicWidth()) {
                    edittext.setText("");
                    handled = true;
                }
            }
        }
        return handled;
	}
}
