/*
 * Clips a recipe from a web page URL by posting the URL to the server's recipe/clip endpoint
 * through the shared Volley request queue, and reports the outcome to the host activity through
 * ClipRecipeModelListener. Outcomes are cached per exact URL string, successes in clippedRecipes
 * and failures in clippedErrors. A repeat call for the same URL is answered from memory without a
 * request, so a URL that failed is not retried while this fragment lives. A successful clip is
 * also handed to MyRecipesJobIntentService for storage on the device.
 */
package com.mitefen.android.recipeclipper.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The headless fragment that handles the network request and caching results.
 * Attach to parent activity and use onClipSucceeded and onClipFailed callbacks
 * to handle connecting changes to UI code.
 */
public class ClipRecipeModelFragment extends BaseFragment {

    /**
     * Implemented by the host activity; onAttach casts the activity to this type, so attaching to
     * any other activity fails.
     */
    public interface ClipRecipeModelListener {
        void onClipSucceeded(RecipeDetail recipeDetail);
        void onClipFailed(String errorMessage);
        void onUrlInvalid(String url);
    }


    /**
     * Holds the host activity between onAttach and onDetach and is null otherwise; every callback
     * site checks it, so results arriving while detached can still be cached but are not
     * delivered.
     */
    public ClipRecipeModelListener listener;
    /**
     * Keyed by the URL string exactly as passed to clipRecipe; only responses whose id is greater
     * than zero are stored.
     */
    public final HashMap<String, RecipeDetail> clippedRecipes = new HashMap<>();
    /**
     * Filled by notifyListenerOfError and never cleared, so a URL that failed once is answered
     * with its stored message on every later call.
     */
    public final HashMap<String, String> clippedErrors = new HashMap<>();

    public static ClipRecipeModelFragment newInstance() {
        return new ClipRecipeModelFragment();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        try {
            listener = (ClipRecipeModelListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's description so the crash message says which activity
            // lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement ClipRecipeModelListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Returns true only when a network request was queued, so the caller knows whether to show
     * progress; cached, rejected and JSON-failure paths return false after informing the listener.
     * Example: the first call for URL U queues a request and returns true; once a response with id
     * 42 arrives, a second call for U calls onClipSucceeded at once and returns false.
     */
    public boolean clipRecipe(final String url) {
        // Null, empty or non-URL text is rejected before either cache is read, so invalid input is
        // never cached.
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            if (listener != null) {
                listener.onUrlInvalid(url);
            }
            return false;
        }

        // Check if successfully clipped already
        if (clippedRecipes.containsKey(url)) {
            RecipeDetail recipeDetail = clippedRecipes.get(url);
            if (recipeDetail != null && listener != null) {
                listener.onClipSucceeded(recipeDetail);
            }

            // No network call, no progress status
            return false;
        }

        // Check if the clip attempt has failed before
        if (clippedErrors.containsKey(url)) {
            if (listener != null) {
                listener.onClipFailed(clippedErrors.get(url));
            }
            return false;
        }

        // Not in data set, clip from server

        // Build request
        JSONObject json = new JSONObject();
        try {
            json.put("targetUrl", url);
        } catch (JSONException e) {
            notifyListenerOfError(url, getString(R.string.client_failed_error));
            return false;
        }

        GsonRequest<RecipeDetail> clipRecipeRequest = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
                "recipe/clip",
                RecipeDetail.class,
                new Response.Listener<RecipeDetail>() {
                    @Override
                    public void onResponse(RecipeDetail recipeDetail) {
                        // Add to received clips
                        if (recipeDetail != null) {
                            // A response that parses but carries an id of zero or less counts as a
                            // failed clip rather than a recipe.
                            if (recipeDetail.id > 0) {
                                clippedRecipes.put(url, recipeDetail);
                                if (listener != null) {
                                    listener.onClipSucceeded(recipeDetail);
                                }
                                // Place recipe in device recipe collection
                                ArrayList<RecipeDetail> recipeToPlaceInFolder = new ArrayList<>();
                                recipeToPlaceInFolder.add(recipeDetail);
                                // The same one-item list is sent twice, once with each label,
                                // starting two separate service jobs.
                                MyRecipesJobIntentService.startServiceToAddRecipesToDeviceFolder(recipeToPlaceInFolder, "Added");
                                MyRecipesJobIntentService.startServiceToAddRecipesToDeviceFolder(recipeToPlaceInFolder, "Try");
                            } else if (getContext() != null) {
                                notifyListenerOfError(url, getString(R.string.recipe_clipper_failed_error));
                            }
                        } else if (getContext() != null) {
                            notifyListenerOfError(url, getString(R.string.api_failed_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged before the attachment check, so failures are recorded even when no
                // listener is attached.
                Analytics.trackEvent("RecipeClipper",
                        "ImportFailed", "Url failed: "+url+error, 0L);
                if (getContext() != null) {
                    // No network response when the request never reached the server
                    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    // The plural resource is resolved for one recipe, and the status code, 0 when
                    // there was no response, lets VolleyUtils pick the message.
                    notifyListenerOfError(url, VolleyUtils.getErrorMessage(getContext(),
                            getString(R.string.recipe_clipper_failed_error), R.plurals.recipe, 1, statusCode));
                }
            }
        })
                .setJson(json)
                .buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(clipRecipeRequest, "ClipRecipeRequest"+url);
        return true;
    }

    /**
     * Notifies first, then records the message, so the failure is cached even when no listener is
     * attached.
     */
    public final void notifyListenerOfError(String clippedUrl, String errorMessage) {
        if (listener != null) {
            listener.onClipFailed(errorMessage);
        }
        clippedErrors.put(clippedUrl, errorMessage);
    }

}
