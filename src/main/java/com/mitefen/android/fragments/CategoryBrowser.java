/*
 * Shows a cancelable list of recipe category names. Picking one passes the category value at the
 * same index to the host SearchResults activity's startByType, with the stored search parameters
 * when present and with the search group otherwise. Both values are saved in the instance state
 * and read back in onCreate, so a re-created dialog behaves as before.
 */
package com.mitefen.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;

public class CategoryBrowser extends DialogFragment{
	
	/**
	 * Defaults to CATEGORIES for the constructors that do not set it.
	 */
	private SearchGroup type = SearchGroup.CATEGORIES;
	private RecipeSearchParameters searchParameters;
	
	/**
	 * Lets the framework re-create the fragment; its state then comes from the saved bundle.
	 */
	public CategoryBrowser(){
	}
	
	public CategoryBrowser(SearchGroup type){
		this.type = type;
	}
	
	public CategoryBrowser(RecipeSearchParameters searchParameters){
        this.searchParameters = searchParameters;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance takes back the state its constructor was given.
		if (savedInstanceState != null) {
			type = (SearchGroup) savedInstanceState.getSerializable("type");
			searchParameters = (RecipeSearchParameters) savedInstanceState.getSerializable("searchParameters");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("type", type);
		outState.putSerializable("searchParameters", searchParameters);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(true);
		
		dialog.setTitle(getString(R.string.category_title));
		
		dialog.setItems(R.array.category_names, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// category_names and category_values are matched by index, so which picks the
            	// value for the tapped name.
            	String[] values = getActivity().getResources().getStringArray(R.array.category_values);
            	getActivity().getResources().getStringArray(R.array.category_names);
            	// When parameters were given they take precedence over type.
            	if(searchParameters != null){
            	    ((SearchResults)getActivity()).startByType(searchParameters, values[which]);
            	}else{
            	    ((SearchResults)getActivity()).startByType(type, values[which]);
                }
            	dialog.dismiss();
            }
        });
		
		return dialog.create();
	}
	
}
