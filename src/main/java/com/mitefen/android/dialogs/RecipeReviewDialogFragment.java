/*
 * Shows a list of reviews for the recipe given to setRecipe, in a dialog with no title bar. The
 * recipe is kept across re-creation as JSON in the saved state. Each onResume builds a fresh
 * ReviewsListAdapter over an empty list, wraps it in an EndlessReviewAdapter keyed by the recipe
 * ID, and attaches it to the list view. With no recipe, the dialog closes itself.
 */
package com.mitefen.android.dialogs;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mitefen.android.R;
import com.mitefen.android.adapters.EndlessReviewAdapter;
import com.mitefen.android.adapters.ReviewsListAdapter;
import com.mitefen.android.api.models.RecipeExtended;

import java.util.ArrayList;

public class RecipeReviewDialogFragment extends DialogFragment {

	private RecipeExtended recipe;
	
    /**
     * Call this before the dialog resumes; a null recipe makes onResume close the dialog.
     */
    public void setRecipe(RecipeExtended r){
    	recipe = r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance takes back the recipe setRecipe was given.
        if (savedInstanceState != null)
        	recipe = new Gson().fromJson(savedInstanceState.getString("recipe"), RecipeExtended.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // As JSON: the recipe's ingredients and nutrition are not Serializable.
        outState.putString("recipe", new Gson().toJson(recipe));
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.dialog_reviews_list, container, false);

        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        
        return myView;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		if(recipe != null){
			// The inner adapter starts empty; the wrapping adapter gets the recipe ID and a
			// loading row layout to fill the list.
			ReviewsListAdapter rla = new ReviewsListAdapter(getActivity(), getActivity(), new ArrayList<>());
			EndlessReviewAdapter endlessReviewAdapter = new EndlessReviewAdapter(getActivity().getApplication(), rla, R.layout.loading_recipe, recipe.RecipeID);
			ListView list = (ListView)getView().findViewById(R.id.review_list);
			// A new adapter is set on every resume, so returning to the dialog rebuilds the list
			// from the start.
			list.setAdapter(endlessReviewAdapter);
			list.invalidateViews();
		}
		else {
			// With no recipe the dialog closes instead of showing an empty list.
			dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Only calls the superclass; the adapter set in onResume is left in place.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
