/*
 * Collects a recipe search (free keywords, title keywords, ingredients, excluded ingredients, a
 * category and dietary-restriction flags) into a RecipeSearchParameters object and launches it.
 * onCreateView builds the form, pre-fills it from the host activity's parameters in refine mode,
 * and wires the listeners. The search button turns each text field into a word list through
 * setKeywordListFromEditText. It then either hands the parameters to the SearchResults host or
 * sends them as JSON to a new ResultListActivity. The searchParameters field is shared by the
 * button handler and the dietary-restriction picker, so choices made in the picker travel with the
 * next search. refineSearchMode must be set before the view is built.
 */
package com.mitefen.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.ResultListActivity;
import com.mitefen.android.SearchResults;
import com.mitefen.android.Upsell;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.utilities.ActivityResultCodes;
import com.mitefen.android.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Set;

public class AdvancedSearch extends DialogFragment{
	
	/**
	 * When true, the form starts from the host's parameters instead of fresh ones, shows the
	 * refine titles, and hides fields that do not apply to the host's search group.
	 */
	public boolean refineSearchMode=false;
	/**
	 * Starts false and is updated only by the switch's change listener; when true, the keyword
	 * field is merged into the title keywords instead of being searched as free keywords.
	 */
	private boolean isSearchKeywordTitleOnly;
	/**
	 * Replaced in onCreateView; with a SearchResults host in refine mode it is that activity's own
	 * field object, so edits made here reach the host's parameters.
	 */
	RecipeSearchParameters searchParameters ;
	/**
	 * When set, the search goes to the SearchResults host through startSearchFromFragment instead
	 * of a new activity; it is cleared after one such search.
	 */
	private boolean fromMenuPlanner=false;
	/**
	 * Selects which list of searchParameters setKeywordListFromEditText replaces.
	 */
	private enum KeywordType {
		INGREDIENT,TITLE_KEYWORD, KEYWORD, EXCLUDE_INGREDIENTS
	}

	/**
	 * No-argument constructor so the framework can re-create the fragment; the opener sets the
	 * mode flags on the instance afterwards.
	 */
	public AdvancedSearch() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the modes its opener set.
		if (savedInstanceState != null) {
			refineSearchMode = savedInstanceState.getBoolean("refineSearchMode");
			fromMenuPlanner = savedInstanceState.getBoolean("fromMenuPlanner");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onCreate.
		outState.putBoolean("refineSearchMode", refineSearchMode);
		outState.putBoolean("fromMenuPlanner", fromMenuPlanner);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void setFromMenuPlanner(boolean fromMenuPlanner){
		this.fromMenuPlanner = fromMenuPlanner;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View myView = inflater.inflate(R.layout.dialog_advanced_search, container, false);
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(com.mitefen.android.R.drawable.bg_card);

		Button search = (Button) myView.findViewById(R.id.search_ingredients_button);
		final CompoundButton switch_search = (CompoundButton) myView.findViewById(R.id.switch_search);
		final TextView txtMoreLess = (TextView) myView.findViewById(R.id.txt_more_less);
		final ImageView imgMoreLess = (ImageView) myView.findViewById(R.id.img_show_more);
		final EditText edit_keyword = (EditText) myView.findViewById(R.id.keyword_advancedsearch);
		final EditText text = (EditText) myView.findViewById(R.id.title_keyword_advancedsearch);
		final Spinner category_spinner = (Spinner) myView.findViewById(R.id.category);
		final EditText edit_ingredient = (EditText) myView.findViewById(R.id.ingredient_advancedsearch);
		final EditText edit_exclude_ingredients = (EditText) myView.findViewById(R.id.exclude_ingredients_advancedsearch);
		// A single drawable serves as the clear icon of all three fields, and its intrinsic width
		// also sets the tap zone checked in clearEditText.
		final Drawable x = getResources().getDrawable(R.drawable.clear_image);
		final Button btnDietaryRestrictions = (Button) myView.findViewById(R.id.dietary_add);
		
		// Fresh parameters for a new search; in refine mode they are replaced only if the host is
		// one of the two known activities, otherwise the fresh object stays.
		searchParameters = new RecipeSearchParameters();
		if(refineSearchMode){
			if (this.getActivity() instanceof com.mitefen.android.SearchResults) {
				searchParameters = ((SearchResults)getActivity()).searchParameters;
			}
			else if (this.getActivity() instanceof com.mitefen.android.ResultListActivity) {
				searchParameters = ((ResultListActivity)this.getActivity()).getSearchParameters();
			}
			// Each list is joined with single spaces and the trailing space trimmed, so
			// ["chicken","rice"] becomes "chicken rice", which setKeywordListFromEditText splits
			// back into the same list on search; title keywords are not pre-filled.
			String keywords="";
			for(String keyword: searchParameters.keywords)
			{
				keywords=keywords+keyword+" ";
			} 
			keywords=keywords.trim();
			edit_keyword.setText(keywords);
			String ingredients="";
			for(String keyword: searchParameters.ingredients)
			{
				ingredients=ingredients+keyword+" ";
			} 
			ingredients=ingredients.trim();
			edit_ingredient.setText(ingredients);
			String excludeIngredients="";
			for(String exludeIngredient: searchParameters.exclude_ingredients)
			{
				excludeIngredients=excludeIngredients+exludeIngredient+" ";
			} 
			excludeIngredients=excludeIngredients.trim();
			edit_exclude_ingredients.setText(excludeIngredients);
		}
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set first or
		// the icon would have zero size.
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		edit_keyword.setCompoundDrawables(null, null, x, null);
		edit_ingredient.setCompoundDrawables(null, null, x, null);
		edit_exclude_ingredients.setCompoundDrawables(null, null, x, null);
		imgMoreLess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The label text holds the toggle state: while it reads "more" the extra fields
				// are hidden, so a tap reveals the spinner, the two ingredient fields and the
				// dietary button, and the next tap hides them again.
				if(txtMoreLess.getText().equals(getString(R.string.title_search_more)) ){
					txtMoreLess.setText(getString(R.string.title_search_less));
					
					imgMoreLess.setImageDrawable(getResources().getDrawable(R.drawable.expander_close_holo_light)) ;
					
					category_spinner.setVisibility(View.VISIBLE);
					edit_ingredient.setVisibility(View.VISIBLE);
					edit_exclude_ingredients.setVisibility(View.VISIBLE);
					btnDietaryRestrictions.setVisibility(View.VISIBLE);
					
				}
				else{
					txtMoreLess.setText(getString(R.string.title_search_more));
					imgMoreLess.setImageDrawable(getResources().getDrawable(R.drawable.expander_open_holo_light)) ;
					
					category_spinner.setVisibility(View.GONE);
					
					edit_ingredient.setVisibility(View.GONE);
					
					edit_exclude_ingredients.setVisibility(View.GONE);
					
					btnDietaryRestrictions.setVisibility(View.GONE);
				}
			}
		});
		
		switch_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// A checked switch searches keywords everywhere; unchecked limits them to titles.
				isSearchKeywordTitleOnly = !isChecked;
			}
		});
		
		edit_keyword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// clearEditText returns true only for a press on the clear icon, which consumes
				// it; any other touch returns false and reaches normal editing.
				return clearEditText(edit_keyword, x, event);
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
			public boolean onTouch(View view, MotionEvent event) {
				
				return clearEditText(edit_exclude_ingredients, x, event);
			}
		});
		
		// Exclude ingredients is a Pro-only feature.
		edit_exclude_ingredients.setOnTouchListener(new View.OnTouchListener() {

			// For non-Pro users every touch is consumed, so the field can't be edited, and the
			// upsell appears once per gesture, on release. For Pro users only a tap on the clear
			// icon is consumed, so normal editing goes on.
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = false;
				if (!Utils.isPro(getActivity())) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showUpsell();
					}
					handled = true;
				}
				return handled || clearEditText(edit_exclude_ingredients, x, event);
			}
		});
		// Exclude ingredients is a Pro-only feature.
		edit_exclude_ingredients.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Covers focus that reaches the field without a touch, so non-Pro users see the
				// upsell either way.
				if (!Utils.isPro(getActivity()) && hasFocus) {
					showUpsell();
				}
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String ingredient = edit_ingredient.getText().toString();
				String keyword = edit_keyword.getText().toString();
				String excludeIngredients = edit_exclude_ingredients.getText().toString();
				String titleKeyword = text.getText().toString();

				// Takes the entry at the spinner's position, so category_values must line up with
				// the spinner's entries.
				String category_value=getResources().getStringArray(R.array.category_values)[category_spinner.getSelectedItemPosition()];
				// An empty keyword field stops the search with a toast and leaves the dialog open;
				// the other fields may be empty, and a keyword field holding only spaces passes
				// this check but yields an empty keyword list.
				if(keyword.length()==0 || keyword ==null)
				{
					Toast.makeText(getActivity().getApplicationContext(), "Please enter a keyword", Toast.LENGTH_SHORT).show();
				}
				else{
					setKeywordListFromEditText(ingredient, KeywordType.INGREDIENT);
					// In title-only mode the keyword text is put in front of the title text and
					// the free keywords are cleared; for example, keyword "pasta" with title
					// "quick" gives title keywords [pasta, quick] and no free keywords.
					if(isSearchKeywordTitleOnly) {
						titleKeyword = keyword + " " + titleKeyword;
						searchParameters.resetKeywords();
					}
					else
						setKeywordListFromEditText(keyword, KeywordType.KEYWORD);
					setKeywordListFromEditText(excludeIngredients, KeywordType.EXCLUDE_INGREDIENTS);
					setKeywordListFromEditText(titleKeyword, KeywordType.TITLE_KEYWORD);
	
					searchParameters.addCategory(category_value);
					searchParameters.setType(SearchGroup.SEARCH);
					searchParameters.resetPage();
					// This path requires the host activity to be SearchResults, since it is cast
					// without a check.
					if(fromMenuPlanner){
						((SearchResults)getActivity()).startSearchFromFragment(searchParameters, true);
						fromMenuPlanner=false;
					}
					else{
						
						// Otherwise the parameters are serialized with Gson and passed as the
						// "parameters_json" extra of a new ResultListActivity.
						Gson gson=new Gson();
						String paramsJson=gson.toJson(searchParameters, RecipeSearchParameters.class);
						Intent intent = new Intent(getActivity(), ResultListActivity.class);
						intent.putExtra("parameters_json", paramsJson);
						startActivity(intent);
					}
					// Reached only after a search was started; the empty-keyword case keeps the
					// dialog open.
					dismiss();
				}
			}
		});
		if(!refineSearchMode)
			getDialog().setTitle(getString(R.string.title_search));
		else {
			getDialog().setTitle(getString(R.string.title_refine_search));
			search.setText(getString(R.string.refine_search_title));
			// When refining a list-based group (favourites, posted, made, try soon), the three
			// text fields are hidden, while a category search hides the category spinner instead.
			if(searchParameters.getType()==SearchGroup.FAVS || searchParameters.getType() == SearchGroup.POSTED || 
					searchParameters.getType()==SearchGroup.MADE || searchParameters.getType() == SearchGroup.TRY_SOON)
			{
				edit_keyword.setVisibility(View.GONE);
				edit_ingredient.setVisibility(View.GONE);
				edit_exclude_ingredients.setVisibility(View.GONE);
			}
			else if(searchParameters.getType() == SearchGroup.CATEGORIES )
			{
				category_spinner.setVisibility(View.GONE);
			}
		}
		btnDietaryRestrictions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Dietary filters are for Pro users only; others are sent to the upsell.
				if (Utils.isPro(getActivity())) {
					displayDietaryRestrictionFilters();
				} else {
					showUpsell();
				}
			}
		});
		

		return myView;

	}
	
	/** The upsell, opened as SearchResults opens it, from either host. */
	private void showUpsell() {
		// startActivityForResult is called on the activity rather than the fragment, so the
		// DISPLAY_BILLING result goes to the host's onActivityResult.
		getActivity().startActivityForResult(new Intent(getActivity(), Upsell.class), ActivityResultCodes.DISPLAY_BILLING);
	}

	/**
	 * Clears the field and returns true only for an ACTION_DOWN to the right of the measured width
	 * minus the right padding and icon width; with width 400, padding 16 and icon 48, presses past
	 * x 336 clear. Index 2 of getCompoundDrawables is the right-hand drawable, so a field without
	 * one is never cleared.
	 */
	private boolean clearEditText(final EditText edittext,final Drawable x, MotionEvent event)
	{
		if (edittext.getCompoundDrawables()[2] == null) {
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (event.getX() > edittext.getMeasuredWidth()- edittext.getPaddingRight() - x.getIntrinsicWidth()) {
			edittext.setText("");
			return true;
		}
		return false;
	}
	
	/**
	 * Splits on runs of whitespace and drops empty pieces, such as the one a leading space
	 * produces, then resets the chosen list and adds each word. The list is replaced rather than
	 * appended to: "  egg  flour " gives [egg, flour], and an empty string clears it.
	 */
	private void setKeywordListFromEditText(final String keywords, final KeywordType type){
		String pattern= "\\s+";
		String array[] = keywords.split(pattern);
		ArrayList<String> newKeywords = new ArrayList<String>();
		for(String s: array)
		{
			if(!s.equals(""))
				newKeywords.add(s);
		}
		if(type==KeywordType.INGREDIENT)
		{
			searchParameters.resetIngredientKeywords();
			for(String ingredient: newKeywords)
				searchParameters.addIngredient(ingredient);
		}
		else if(type==KeywordType.KEYWORD)
		{
			searchParameters.resetKeywords();
			for(String keyword: newKeywords)
				searchParameters.addKeyword(keyword);
		}
		else if(type==KeywordType.TITLE_KEYWORD)
		{
			searchParameters.resetTitleKeywords();
			for(String titleKeyword: newKeywords)
				searchParameters.addTitleKeyword(titleKeyword);
		}
		else if(type==KeywordType.EXCLUDE_INGREDIENTS)
		{
			searchParameters.resetExcludeIngredients();
			for(String excludedIngredient: newKeywords)
				searchParameters.addExcludeIngredient(excludedIngredient);
		}
	}
	
	/**
	 * Display names and code names are paired by index, and an option starts checked when its code
	 * name is already a key in searchParameters.parameters. Each toggle edits that map at once,
	 * putting ["1"] under the code name or removing it, so choices stick even if the dialog is
	 * cancelled.
	 */
	private void displayDietaryRestrictionFilters() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] choices = getResources().getStringArray(R.array.dietary_restriction_names);
		final String[] choiceCodeNames = getResources().getStringArray(R.array.dietary_restriction_codenames);
		Set<String> parameterKeys = searchParameters.parameters.keySet();
		boolean[] selections = new boolean[choices.length];
		for (int i = 0; i < choices.length; i++) {
			selections[i] = parameterKeys.contains(choiceCodeNames[i]);
		}
		builder.setMultiChoiceItems(choices, selections, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
				if (isChecked) {
					ArrayList<String> parameter = new ArrayList<String>();
					parameter.add("1");
					searchParameters.parameters.put(choiceCodeNames[which], parameter);
				} else {
					searchParameters.parameters.remove(choiceCodeNames[which]);
				}
			}
		});
		AlertDialog alert = builder.create();
		// If the window token is no longer valid, show throws BadTokenException; it is caught, and
		// the picker is simply not shown.
		try{
			alert.show();
		}catch(WindowManager.BadTokenException e)
		{
			
		}
	}


}
