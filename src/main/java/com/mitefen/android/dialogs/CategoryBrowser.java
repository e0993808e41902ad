/*
 * A picker dialog that lists category names; choosing one starts a search for the matching value
 * from category_values, notifies the optional listener, then dismisses. Inside a SearchResults
 * host the search runs in place through startByType, using the given parameters when present and
 * otherwise the search group and sidebar flag. From any other host the parameters get the menu
 * category and are sent in an Intent to a new SearchResults. The constructors and setIsSidebar
 * fill fields that are saved and restored across re-creation, so a re-created dialog searches the
 * same way.
 */
package com.mitefen.android.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.Window;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.listeners.OnSelectionCompletedListener;

/**
 * A no-argument constructor exists for re-creation; the state passed to the others lives in plain fields,
 * kept in the saved state.
 */
@SuppressLint("ValidFragment")
public class CategoryBrowser extends DialogFragment {

    /**
     * Used only inside SearchResults and only when no parameters were given.
     */
    private SearchGroup type = SearchGroup.CATEGORIES;
    /**
     * Only forwarded as the "from_collections" extra when a new SearchResults is started.
     */
    private boolean fromCollections = false;
	/**
	 * Passed to startByType only on the group-based path.
	 */
	private boolean mIsSidebar = false;
	/**
	 * Null unless a constructor supplied it; when present it takes precedence over type, and the
	 * path outside SearchResults requires it to be non-null.
	 */
	private RecipeSearchParameters  searchParameters;
    
    public CategoryBrowser() {
    }

    public CategoryBrowser(final SearchGroup type) {
        this.type = type;      
    }
    
    public CategoryBrowser(final RecipeSearchParameters  searchParameters)
    {
    	this.searchParameters = searchParameters;
    }
    
    public CategoryBrowser(final RecipeSearchParameters  searchParameters, final boolean fromCollections)
    {
    	this.searchParameters = searchParameters;
    	this.fromCollections=fromCollections;
    }
    
    public void setIsSidebar(boolean isSideBar) {
    	mIsSidebar = isSideBar;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance takes back the state its constructor was given.
        if (savedInstanceState != null) {
            type = (SearchGroup) savedInstanceState.getSerializable("type");
            // putSerializable accepts only Serializable values, so RecipeSearchParameters must be
            // Serializable for this save and restore.
            searchParameters = (RecipeSearchParameters) savedInstanceState.getSerializable("searchParameters");
            fromCollections = savedInstanceState.getBoolean("fromCollections");
            mIsSidebar = savedInstanceState.getBoolean("isSidebar");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("type", type);
        outState.putSerializable("searchParameters", searchParameters);
        outState.putBoolean("fromCollections", fromCollections);
        outState.putBoolean("isSidebar", mIsSidebar);
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setCancelable(true);
            dialog.setItems(R.array.category_names, new DialogInterface.OnClickListener() {

            	@Override
            	public void onClick(final DialogInterface dialog, final int which) {
            		// Item position which indexes category_values, so category_names and
            		// category_values must be parallel arrays.
            		String[] values = getActivity().getResources().getStringArray(R.array.category_values);
            		String[] names = getActivity().getResources().getStringArray(R.array.category_names);
            		startSearchActivity(which, values);
            		// The listener is told true only after the search has been started, before the
            		// dialog is dismissed.
            		if (selectionCompletedListener != null) {
            			selectionCompletedListener.onSelectionCompleted(true);
            		}
            		dialog.dismiss();
            	}
            });
            AlertDialog ad = dialog.create();
            // Requested on the created dialog's window before it is shown, which hides its title
            // bar.
            ad.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return ad;
    }

    private OnSelectionCompletedListener selectionCompletedListener;
    
    public void setOnSelectionCompletedListener(OnSelectionCompletedListener l) {
        this.selectionCompletedListener = l;
    }
    
    private void startSearchActivity(int which, String[] values) {
    	if (getActivity() instanceof SearchResults) {
        	if (searchParameters != null)
        		((SearchResults)getActivity()).startByType(searchParameters, values[which]);
        	else
        		((SearchResults)getActivity()).startByType(type, values[which],mIsSidebar);
        }
        else {
            // Sets the menu category on this fragment's own parameters object before it goes into
            // the Intent as a Serializable extra.
            searchParameters.setMenuCategory(values[which]);
            Intent intent = new Intent(getActivity(), SearchResults.class);
            intent.putExtra("com.mitefen.android.intent.SEARCH_PARAMETERS", searchParameters);
            intent.putExtra("CATEGORY_NAME", values[which]);
            intent.putExtra("from_collections", fromCollections);
            getActivity().startActivity(intent);
        }
    }
}
