/*
 * Connects a loader manager to the activity's autocomplete adapter. Each created loader is a
 * sponsored autocomplete loader bound to the activity, and a finished load replaces the adapter's
 * list with its result. The result arrives wrapped in a catchable, so a failure is read inside a
 * try.
 */
package com.mitefen.android

import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mitefen.android.grocerylist.model.SponsoredAutocompleteLoader
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError

import java.util.ArrayList

class AutoSuggestLoaderCallbacks(private val activity: HomescreenActivity) : LoaderManager.LoaderCallbacks<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> {
        // The id and arguments are ignored, so every id gets the same kind of loader.
        return SponsoredAutocompleteLoader(activity)
    }

    override fun onLoadFinished(loader: Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>>, autocompleteSuggestionLoaderCatchable: Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>) {
        try {
            // Reading the value of a failed result raises a LoaderError, which the catch below
            // handles.
            activity.miteFenAutocompleteAdapter.setList(autocompleteSuggestionLoaderCatchable.value)
        } catch (loaderError: LoaderError) {
            // On a load error the current suggestions are kept.
        }
    }

    override fun onLoaderReset(loader: Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>>) {
        // On reset the adapter is given an empty list, so it no longer shows the old loader's
        // data.
        activity.miteFenAutocompleteAdapter.setList(ArrayList())
    }

}
