/*
 * Fills four text views with one recipe. The views are looked up once in onCreateView and filled
 * by updateRecipe, which both onResume and outside callers use. Nothing can show until the view
 * exists.
 */
package com.mitefen.android.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.api.models.RecipeExtended;

/**
 * The details card of RecipeDetailActivity: the recipe's title, who posted it, its times and its
 * description. It shows the host's recipe when it resumes and a new one on updateRecipe.
 */
public class RecipeDetailsFragment extends Fragment {

	private TextView title;
	private TextView author;
	private TextView times;
	private TextView description;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_recipe_details, container, false);
		title = (TextView) myView.findViewById(R.id.recipe_title);
		author = (TextView) myView.findViewById(R.id.recipe_author_name);
		times = (TextView) myView.findViewById(R.id.recipe_prep_time_text);
		description = (TextView) myView.findViewById(R.id.recipe_description);
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is a RecipeDetailActivity; any other host throws
		// ClassCastException. mRecipe may still be null here, which updateRecipe ignores.
		updateRecipe(((RecipeDetailActivity) getActivity()).mRecipe);
	}

	public void updateRecipe(RecipeExtended recipe) {
		// title stays null until onCreateView has run, so a call made before the view exists does
		// nothing. The recipe has to be passed again later, which onResume does.
		if (recipe == null || title == null) {
			return;
		}
		title.setText(recipe.Title);
		boolean hasPoster = recipe.Poster != null && recipe.Poster.UserName != null;
		// With no poster name the line is emptied and hidden rather than left showing an earlier
		// recipe's poster.
		author.setText(hasPoster ? getString(R.string.recipe_posted_by, recipe.Poster.UserName) : "");
		author.setVisibility(hasPoster ? View.VISIBLE : View.GONE);
		times.setText(getString(R.string.recipe_details_times, recipe.ActiveMinutes, recipe.TotalMinutes));
		// The times text is set even when it will be hidden; a TotalMinutes of 0 or less hides the
		// line.
		times.setVisibility(recipe.TotalMinutes > 0 ? View.VISIBLE : View.GONE);
		// Surrounding whitespace of the description is trimmed, and a null description clears the
		// view.
		description.setText(recipe.Description != null ? recipe.Description.trim() : "");
	}
}
