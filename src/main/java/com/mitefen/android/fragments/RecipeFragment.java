/*
 * A fragment that shows a RecipeExtended as a description and author section, an ingredient list,
 * a list of instruction steps and a yield line. onCreateView inflates the layout, styles the three
 * section headers and hides the content until there is a recipe to show. Each onResume takes the
 * current recipe from the host SearchResults activity and passes it to updateRecipe. That method
 * splits the instructions into steps and fills the description, then fill_in_controls_view binds
 * both lists and shows the layout. updateUnitType and the receiver rebuild only the ingredient
 * list from the stored recipe, so fill_in_controls_view must have run first.
 */
package com.mitefen.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.FragmentAdapter;
import com.mitefen.android.adapters.RecipeListIngredientsAdapter;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.LinearListView;
import com.mitefen.android.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecipeFragment extends AbstractRecipeFragment implements FragmentAdapter.UpdateableRecipeFragment
{

	private LinearListView							recipe_ingredients_listview;
	private RecipeListIngredientsAdapter			expandibleAdapter;
	private RecipeListIngredientsAdapter			expandibleAdapterInstructions;
	private LinearListView							recipe_instructions_listview;
	View											recipe_details;
	TextView										recipeNumServings;
	TextView										recipeDescription;
	/**
	 * Name of the shared-preferences file handed to every list adapter; it is set in onCreateView.
	 */
	private String									fileName;
	/**
	 * Set by fill_in_controls_view and cleared in onDestroy; the receiver and updateUnitType read
	 * it.
	 */
	private RecipeExtended							recipe;
	/**
	 * Each non-blank instruction line is wrapped as an Ingredient with only Name set, so the
	 * ingredient adapter class can list the steps too.
	 */
	List<Ingredient>								instructions;
	View											author_header;
	private ObservableScrollView					recipeScrollView;
	private View									mainLayout;
	private FrameLayout								recipeHeaderFrame;

	public RecipeFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View myView = inflater.inflate(R.layout.recipe_main, container, false);
		fileName = "bigovenpreferences";
		recipe_ingredients_listview = (LinearListView)myView.findViewById(R.id.ingredients);
		recipe_instructions_listview = (LinearListView)myView.findViewById(R.id.instructions);

		recipeScrollView = (ObservableScrollView)myView.findViewById(R.id.recipe_scrollview);

		mainLayout = myView.findViewById(R.id.listview_layout);
		// INVISIBLE keeps the layout's space while it is hidden, until fill_in_controls_view shows
		// it.
		mainLayout.setVisibility(View.INVISIBLE);

		recipeHeaderFrame = (FrameLayout)myView.findViewById(R.id.recipe_header_layout);

		recipeNumServings = (TextView)myView.findViewById(R.id.recipe_num_servings);
		recipeDescription = (TextView)myView.findViewById(R.id.recipe_description_inline);
		author_header = myView.findViewById(R.id.recipe_author_header);
		recipe_details = myView.findViewById(R.id.recipe_details);

		doHeaders(myView);

		return myView;
	}

	/**
	 * Pairs a section header view with the resource ids of its flag drawable, title string and
	 * title colour.
	 */
	static class Header
	{
		protected View	headerView;
		protected int	flagDrawable;
		protected int	headerText;
		protected int	headerColor;

		public Header(View headerView, int flagDrawable, int headerText, int headerColor)
		{
			this.headerView = headerView;
			this.flagDrawable = flagDrawable;
			this.headerText = headerText;
			this.headerColor = headerColor;
		}
	}

	/**
	 * Styles three sections: description in brown, ingredients in green and instructions in red.
	 * Each header view must contain a recipe_title and a recipe_title_flag.
	 */
	private void doHeaders(View myView)
	{
		Header headers[] = {
		new Header(myView.findViewById(R.id.recipe_header), R.drawable.tag_brown_background, R.string.recipe_description_title, R.color.brown),
		new Header(myView.findViewById(R.id.ingredients_header), R.drawable.tag_green_background, R.string.recipe_ingredients_title, R.color.green),
		new Header(myView.findViewById(R.id.instructions_header), R.drawable.tag_red_background, R.string.recipe_instructions_title, R.color.red) };

		for (Header header : headers)
		{
			doFonts((TextView)header.headerView.findViewById(R.id.recipe_title));
			header.headerView.setBackgroundResource(R.color.white);
			ImageView recipe_title_flag = (ImageView)header.headerView.findViewById(R.id.recipe_title_flag);
			recipe_title_flag.setImageResource(header.flagDrawable);
			TextView recipe_title = (TextView)header.headerView.findViewById(R.id.recipe_title);
			recipe_title.setTextColor(getResources().getColor(header.headerColor));
			recipe_title.setText(getResources().getString(header.headerText));
		}
	}

	/**
	 * The split accepts both \n and \r\n line ends. For example, "Boil.\r\n\r\nServe." splits into
	 * "Boil.", "" and "Serve.", and the blank line is dropped, leaving two steps. This must run
	 * before fill_in_controls_view, which reads the instructions.
	 */
	public void updateRecipe(RecipeExtended recipe)
	{
		instructions = new ArrayList<Ingredient>();
		String[] recipeInstructions = recipe.Instructions.split("\\r?\\n");

		for (int i = 0; i < recipeInstructions.length; i++)
		{

			if (recipeInstructions[i].trim().length() > 0)
			{
				Ingredient newIngredient = new Ingredient();
				newIngredient.Name = (recipeInstructions[i]);
				instructions.add(newIngredient);
			}
		}

		fillInUser(author_header, recipe, (SearchResults)getActivity());

		if (recipe.Description != null && recipe.Description.trim().length() > 0)
		{
			recipe_details.setVisibility(View.VISIBLE);
			recipeDescription.setVisibility(View.VISIBLE);
			recipeDescription.setText(recipe.Description);
			// A new plain TextView gives the platform's default text size in pixels. The
			// description is reset to that size before Utils applies the preference setting.
			TextView defaultTextView = new TextView(getActivity());
			float originalTextSize = defaultTextView.getTextSize();
			recipeDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			Utils.setTextSizeFromPreferences(recipeDescription, getActivity());

		}
		else
		{
			// With no description, the section is hidden unless the poster has a user name. In
			// that case the section shows only the author part.
			if (recipe.Poster == null || recipe.Poster.UserName == null)
			{
				recipe_details.setVisibility(View.GONE);
			}
			else
			{
				recipe_details.setVisibility(View.VISIBLE);
				recipeDescription.setVisibility(View.GONE);
			}
		}

		fill_in_controls_view(recipe);

		// The scroll goes back to the top, and the header frame is emptied so the header from an
		// earlier recipe does not stay stacked under the new one.
		recipeScrollView.scrollTo(0, 0);
		this.recipeHeaderFrame.removeAllViews();
		this.recipeHeaderFrame.addView(getRecipeHeaderView((SearchResults)getActivity(), 0));

	}

	/**
	 * Rebuilds only the ingredient adapter, which reads the preferences file again. It needs
	 * recipe to have been set by fill_in_controls_view.
	 */
	public class UpdateIngriedentMeasure extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			expandibleAdapter = new RecipeListIngredientsAdapter(getActivity(), R.layout.recipe_ingredients, recipe.Ingredients, getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE), false);
			recipe_ingredients_listview.setAdapter(expandibleAdapter);
		}
	}


	/**
	 * Stores the recipe for later rebuilds, then binds the ingredients and the instruction steps
	 * to adapters that share the same preferences file.
	 */
	protected void fill_in_controls_view(RecipeExtended recipe)
	{
		this.recipe = recipe;
		expandibleAdapter = new RecipeListIngredientsAdapter(getActivity(), R.layout.recipe_ingredients, recipe.Ingredients, getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE), false);
		recipe_ingredients_listview.setAdapter(expandibleAdapter);
		expandibleAdapterInstructions = new RecipeListIngredientsAdapter(getActivity(), R.layout.recipe_instruction, instructions, getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE), true);
		recipe_instructions_listview.setAdapter(expandibleAdapterInstructions);
		// The cast drops the fraction of the yield, so a YieldNumber of 2.5 is shown as 2.
		recipeNumServings.setText(String.format(getString(R.string.makes_servings), (int)recipe.YieldNumber, recipe.YieldUnit));
		mainLayout.setVisibility(View.VISIBLE);
	}

	private void doFonts(TextView tv)
	{
		// The font is loaded from the assets on every call, which happens once for each of the
		// three headers.
		Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/HelveticaNeue.otf");
		tv.setTypeface(tf);
	}

	/**
	 * The recipe is refreshed from the activity on every resume; if the activity has none, the
	 * content stays hidden.
	 */
	public void onResume()
	{
		super.onResume();
		RecipeExtended activityRecipe = ((SearchResults)getActivity()).getCurrentRecipe();
		if (activityRecipe != null)
		{
			updateRecipe(activityRecipe);
		}
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onDestroy()
	{
		super.onDestroy();
		recipe = null;
	}

	@Override
	public void updateFragmentOnDisplay()
	{

	}

	/**
	 * Rebuilds only the ingredient adapter from the preferences file and leaves the instruction
	 * steps and the yield line as they are.
	 */
	public void updateUnitType()
	{
		expandibleAdapter = new RecipeListIngredientsAdapter(getActivity(), R.layout.recipe_ingredients, recipe.Ingredients, getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE), false);
		recipe_ingredients_listview.setAdapter(expandibleAdapter);
	}

}
