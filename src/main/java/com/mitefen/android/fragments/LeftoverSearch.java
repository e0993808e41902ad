/*
 * Shows a dialog with three ingredient fields and a search button that joins the filled fields
 * with commas and hands the result to the hosting activity. Each field shows a clear icon at its
 * right edge, and a press on that icon, detected by clearEditText, empties the field. The click
 * handler casts getActivity() to SearchResults, so the host must be that activity.
 */
package com.mitefen.android.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.utilities.Consts;

public class LeftoverSearch extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.dialog_leftovers, container, false);

		getDialog().setTitle(getText(R.string.search_leftovers_title).toString());
		
		Button search = (Button) myView.findViewById(R.id.search_ingredients_button);
		final EditText first_ingredient = (EditText) myView.findViewById(R.id.first_ingredient);
		final EditText second_ingredient = (EditText) myView.findViewById(R.id.second_ingredient);
		final EditText third_ingredient = (EditText) myView.findViewById(R.id.third_ingredient);
		
		// One drawable, bounded once, serves as the right icon of all three fields and as the icon
		// width that clearEditText measures against.
		final Drawable x = getResources().getDrawable(R.drawable.clear_image);
		
		// When Consts reports this device case, the dialog gets a white window background and the
		// fields get extra padding.
		if (Consts.isNook()) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			first_ingredient.setPadding(6, 6, 6, 6);
			second_ingredient.setPadding(6, 6, 6, 6);
			third_ingredient.setPadding(6, 6, 6, 6);
		};

		// setCompoundDrawables draws nothing without bounds, so they are set to the icon's own
		// size.
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		
		first_ingredient.setCompoundDrawables(null, null, x, null);
		second_ingredient.setCompoundDrawables(null, null, x, null);
		third_ingredient.setCompoundDrawables(null, null, x, null);

		//The leftover search fields always start out blank
		String firstIngredient = "";
		String secondIngredient = "";
		String thirdIngredient = "";
		
		first_ingredient.setText(firstIngredient);
		second_ingredient.setText(secondIngredient);
		third_ingredient.setText(thirdIngredient);
		
		first_ingredient.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return clearEditText(first_ingredient, x, event);
			}
		});
		
		second_ingredient.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return clearEditText(second_ingredient, x, event);
			}
		});
		
		third_ingredient.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return clearEditText(third_ingredient, x, event);
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {

				// Only entries longer than one character count, and a comma is added only when
				// text is already there. Example: "eggs", "x", "rice" gives "eggs,rice".
				String ingredients = "";
				ingredients += ((first_ingredient.getText().toString().length() > 1) ? first_ingredient.getText().toString() : "");
				ingredients += (((ingredients.length() > 0) && (second_ingredient.getText().toString().length() > 1)) ? "," :"");
				ingredients += ((second_ingredient.getText().toString().length() > 1) ? second_ingredient.getText().toString() : "");
				ingredients += (((ingredients.length() > 0) && (third_ingredient.getText().toString().length() > 1)) ? "," :"");
				ingredients += ((third_ingredient.getText().toString().length() > 1) ? third_ingredient.getText().toString() : "");

				//only want to do this if the user has provided some input  
				if(ingredients.length() < 1)  
					Toast.makeText(getActivity(), R.string.alert_msg_error_need_keyword, Toast.LENGTH_LONG).show();
				else 
				{	
					((SearchResults)getActivity()).trackEventAnalytics("RecipeSearch", "LeftoversSearch");
					((SearchResults)getActivity()).startLeftoverSearchFromFragment(LeftoverSearch.this, ingredients);
				}
			}  
		});  

		return myView;
	}

	/**
	 * Returns true, consuming the touch, only for a press that lands in the icon's strip at the
	 * right edge.
	 */
	private boolean clearEditText (EditText edittext, Drawable x, MotionEvent event ) {
		// Index 2 is the right compound drawable; a field without one is never cleared.
		if (edittext.getCompoundDrawables()[2] == null) 
			return false;

		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;

		// Example: with a width of 300, right padding of 10 and an icon 40 wide, a press at any x
		// above 250 clears the field.
		if (event.getX() > edittext.getMeasuredWidth() - edittext.getPaddingRight() - x.getIntrinsicWidth()) {
			edittext.setText("");
			return true;
		}
		return false;
	}
}
