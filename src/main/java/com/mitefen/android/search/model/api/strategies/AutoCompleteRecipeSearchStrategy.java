package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.search.model.api.requests.QueryPagingRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AutoCompleteRecipeSearchStrategy {


    // GSON TypeToken for deserializing the return type on this facade's API.
    public final Type listType = (new TypeToken<ArrayList<String>>() {
    }).getType();

    /**
     * Performs a recipe search for auto-completing the search term.  Be sure to call this method
     * from a background thread.
     *
     * @param search the parameter package containing the information to search for
     * @return A list of potential search terms
     */
    public ArrayList<String> performSearchSynchronously(final QueryPagingRequest search) {
        // Null or shorter-than-3-character queries return an empty list without sending any
        // request.
        if (!isValid(search.getQuery())) {
            return new ArrayList<>();
        }

        RequestFuture<ArrayList<String>> searchFuture = RequestFuture.newFuture();

        final GsonRequest<ArrayList<String>> request =
            new GsonRequest<>(new RequestParameters.Builder<ArrayList<String>>(Request.Method.GET,
                "recipe/autocomplete",
                listType,
                searchFuture,
                searchFuture)
                .addUrlParameters(search.getParameters())
                .buildMiteFenAuthenticated());

        // The request is tagged with the search's tag, so pending requests with that tag can be
        // cancelled together.
        MiteFenApplication.addToRequestQueue(request, search.getTag());

        try {
            // Blocks the calling thread for up to 30 seconds. A timeout, interrupt or request
            // error also yields an empty list, indistinguishable from no suggestions.
            return searchFuture.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public final boolean isValid(String query) {
        return query != null && query.length() >= 3;
    }
}
