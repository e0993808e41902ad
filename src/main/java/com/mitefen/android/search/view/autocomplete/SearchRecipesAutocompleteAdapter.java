/*
 * Shows recipe-title suggestions fetched from the search facade for the typed text. The anonymous
 * Filter's performFiltering asks for matching titles, and publishResults copies them into
 * resultList, which getCount and getItem read.
 */
package com.mitefen.android.search.view.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mitefen.android.R;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.QueryPagingRequest;

import java.util.ArrayList;

public class SearchRecipesAutocompleteAdapter extends ArrayAdapter<String> {

    /**
     * Holds only the latest result set and is rebuilt in full on each publish.
     */
    public final ArrayList<String> resultList = new ArrayList<>();

    public SearchRecipesAutocompleteAdapter(final Context context) {
        super(context, R.layout.list_item_single_line, R.id.title);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(final int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is built on every call; none is cached.
        return new Filter() {
            @Override
            public FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                // Filter runs performFiltering on a worker thread, which is where this blocking
                // search happens; a null constraint returns a result with count 0.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    final ArrayList<String> recipes = SearchFacade.getInstance().performRecipeAutoCompleteSearchSynchronously(new QueryPagingRequest(constraint.toString(), "recipe/autocomplete"));
                    // Assign the data to the FilterResults
                    filterResults.values = recipes;
                    filterResults.count = recipes.size();
                }
                return filterResults;
            }

            @Override
            public void publishResults(final CharSequence constraint, final FilterResults results) {
                // Cleared even when nothing came back, so an empty or null result empties the
                // suggestions and invalidates the list.
                resultList.clear();
                if (results != null && results.count > 0) {
                    //noinspection unchecked
                    resultList.addAll((ArrayList<String>)results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
