/*
 * Builds authenticated Volley requests for the recipe, folder and ingredient endpoints, then
 * either fires them with callbacks or blocks on a RequestFuture for at most 30 seconds. Blocking
 * methods return the parsed body or null, or an int status: 200 on success, 2 when the request
 * body could not be built, and otherwise the code from VolleyUtils.getStatusCode. Image paging
 * loops through a service: each non-empty page is appended to one shared RecipeImages, and the
 * service is then started for the next page, while an empty page starts the save instead.
 */
package com.mitefen.android.myrecipes.model.database;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeImages;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.util.logging.ServerLog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network requests relating to the My Recipes database
 */
public class MyRecipesNetworkOperation {
    /**
     * Used by most instance methods. addFolder, renameFolder and getAutocompleteIngredients go
     * through MiteFenApplication.addToRequestQueue instead.
     */
    public final RequestQueue requestQueue;

    public MyRecipesNetworkOperation(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Static and independent of requestQueue, so it can be called without an instance; each call
     * fetches a single page, and the service it starts continues the loop.
     */
    public static void getNextPageOfImages(final PagingRequest imagePagingRequest, final RecipeImages allResults, final RecipeDetail recipe) {
        GsonRequest request = new GsonRequest<>(new RequestParameters.Builder<>(
                Request.Method.GET,
                imagePagingRequest.getUrl(),
                RecipeImages.class,
                new Response.Listener<RecipeImages>() {
                    @Override
                    public void onResponse(RecipeImages response) {
                        // A null or empty page is the stop signal; only a page with items advances
                        // the loop.
                        if (response.list != null && !response.list.isEmpty()) {
                            // On the first page the response list is adopted as is and totalCount
                            // is read from it; later pages only append, so totalCount keeps the
                            // first page's value.
                            if (allResults.list == null) {
                                allResults.list = response.list;
                                allResults.totalCount = response.totalCount;
                            } else {
                                allResults.list.addAll(response.list);
                            }
                            // The page is advanced before the service starts, so the same
                            // PagingRequest object handed on already points at the following page.
                            imagePagingRequest.nextPage();

                            MyRecipesJobIntentService.startServiceToDownloadNextPageOfImages(recipe, imagePagingRequest, allResults);
                        } else {
                            // If allResults arrived with a null list and the first page is empty,
                            // null is what gets passed to the save.
                            MyRecipesJobIntentService.startServiceToSaveImagesInDatabase(recipe, allResults.list);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On error neither service is started, so the loop stops and pages gathered so
                    // far are not saved through this path.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are ignored
                    }
                })
                .addUrlParameters(imagePagingRequest.getParameters())
                .buildMiteFenAuthenticated());

        // The tag joins recipe id and page number as text; for example, recipe 42 on page 3 gives
        // "GetImagesRequest423".
        MiteFenApplication.addToRequestQueue(request, "GetImagesRequest" + recipe.id + imagePagingRequest.getPageNumber());
    }

    /**
     * Fire-and-forget: the fetched recipe is handed to the service to update the database, and
     * failures are dropped silently.
     */
    public void downloadRecipe(RecipeDetail recipe) {
        GsonRequest request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                String.format(Locale.US,"recipes/%d", recipe.id),
                RecipeDetail.class,
                new Response.Listener<RecipeDetail>() {
                    @Override
                    public void onResponse(RecipeDetail response) {
                        MyRecipesJobIntentService.startServiceToUpdateMyRecipeInDatabase(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored
            }
        })
                .addUrlParameters(VolleyUtils.getNoCacheParameters())
                .buildMiteFenAuthenticated());
        request.setTag("GetRecipeRequest" + recipe.id);
        // LOW priority lets queued IMMEDIATE work, such as getFolders, run ahead of these
        // background refreshes.
        request.setPriority(Request.Priority.LOW);
        requestQueue.add(request);
    }

    /**
     * Blocks the calling thread for up to 30 seconds; the future serves as both the success and
     * the error listener, so get either returns the parsed recipe or throws.
     */
    public RecipeDetail getRecipeSynchronously(RecipeDetail searchedRecipe) {
        RequestFuture<RecipeDetail> future = RequestFuture.newFuture();
        GsonRequest<RecipeDetail> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                String.format(Locale.US, "recipes/%d", searchedRecipe.id),
                RecipeDetail.class,
                future,
                future)
                .addUrlParameters(VolleyUtils.getNoCacheParameters())
                .buildMiteFenAuthenticated());
        request.setTag("GetRecipeRequest" + searchedRecipe.id);
        request.setPriority(Request.Priority.LOW);
        requestQueue.add(request);
        try {
            // A timeout, an interruption or an HTTP error all land in the catch, so callers see
            // only null and can't tell these cases apart.
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
        }
        return null;
    }

    /**
     * Fetches a folder with the given folderName from the server
     */
    public Folder getFolder(String folderName, Response.ErrorListener errorListener) {
        // Uri.encode keeps the name inside a single path segment; for example, "My Pies" becomes
        // "folder/My%20Pies".
        RequestFuture<Folder> future = RequestFuture.newFuture();
        GsonRequest request = new GsonRequest<>(new RequestParameters.Builder<>(
                Request.Method.GET,
                String.format(Locale.US, "folder/%s", Uri.encode(folderName)),
                Folder.class,
                future,
                future)
                .buildMiteFenAuthenticated());
        request.setTag("GetFolderFromServerRequest");
        requestQueue.add(request);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
            // The error listener is called on the thread that is blocking here, before null is
            // returned.
            errorListener.onErrorResponse(new VolleyError(e));
        }
        return null;
    }


    public List<Folder> getFolders() {
        // A TypeToken is needed because a class literal can't express List<Folder>, so Gson would
        // otherwise not know the element type.
        Type listOfFolders = new TypeToken<List<Folder>>() {}.getType();
        RequestFuture<List<Folder>> future = RequestFuture.newFuture();
        GsonRequest<List<Folder>> request = new GsonRequest<>(new RequestParameters.Builder<>(
                Request.Method.GET,
                "folders",
                listOfFolders,
                future,
                future)
                .buildMiteFenAuthenticated());
        // IMMEDIATE puts this ahead of the LOW recipe fetches sharing the same queue.
        request.setPriority(Request.Priority.IMMEDIATE);
        request.setTag("RetrieveFoldersRequest");
        requestQueue.add(request);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
        }
        return null;
    }

    public int addToFolder(ArrayList<RecipeDetail> recipes, Folder folder) {
        return manageRecipesInFolder(Request.Method.POST, recipes, folder);
    }

    /**
     * Collects ids in list order, so recipes with ids 5 and 9 give {"recipeIds":[5,9]}; returns
     * null only if JSONObject.put throws.
     */
    public final JSONObject getJsonForRecipeIds(ArrayList<RecipeDetail> recipes) {
        final ArrayList<Integer> ids = new ArrayList<>(recipes.size());
        for (int i = 0; i < recipes.size(); i++) {
            ids.add(recipes.get(i).id);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("recipeIds", new JSONArray(ids));
            return body;
        } catch (JSONException e) {
            return null;
        }

    }

    public int removeFromFolder(final ArrayList<RecipeDetail> recipes, final Folder folder) {
        return manageRecipesInFolder(Request.Method.DELETE, recipes, folder);
    }

    /**
     * Shared by addToFolder (POST) and removeFromFolder (DELETE); the same id body is sent for
     * both, and the HTTP method is what picks the action.
     */
    public final int manageRecipesInFolder(int method, final ArrayList<RecipeDetail> recipes, final Folder folder) {

        // 2 marks a request that could not be built
        if (recipes.isEmpty()) {
            // An empty list returns before any network call is made.
            return 2;
        }

        JSONObject body = getJsonForRecipeIds(recipes);
        if (body == null) {
            return 2;
        }

        RequestFuture<Object> future = RequestFuture.newFuture();
        GsonRequest request = new GsonRequest<>(new RequestParameters.Builder<>(
                method,
                String.format("folder/%s/recipes", Uri.encode(folder.name)),
                Object.class,
                future,
                future)
        .setJson(body)
        .buildMiteFenAuthenticated());
        // The tag carries the numeric method constant, so POST and DELETE requests get different
        // tags.
        request.setTag("ManageFolderRecipes" + method);
        requestQueue.add(request);
        try {
            // The response body is discarded; any completion within 30 seconds counts as 200.
            future.get(30, TimeUnit.SECONDS);
            return HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
            return VolleyUtils.getStatusCode(e);
        }
    }

    /**
     * Like getRecipeSynchronously but keyed by a bare id, and it also reports a failure to
     * errorListener before returning null.
     */
    public RecipeDetail retrieveRecipeSynchronously(int recipeId, Response.ErrorListener errorListener) {
        RequestFuture<RecipeDetail> future = RequestFuture.newFuture();
        GsonRequest<RecipeDetail> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                String.format(Locale.US, "recipes/%d", recipeId),
                RecipeDetail.class,
                future,
                future)
                .addUrlParameters(VolleyUtils.getNoCacheParameters())
                .buildMiteFenAuthenticated());
        request.setTag("GetRecipe");
        request.setPriority(Request.Priority.LOW);
        requestQueue.add(request);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
            errorListener.onErrorResponse(new VolleyError(e));
        }
        return null;
    }

    public List<IngredientInfo> getAutocompleteIngredients() {
        Type listOfIngredients = new TypeToken<List<IngredientInfo>>() {}.getType();
        RequestFuture<List<IngredientInfo>> future = RequestFuture.newFuture();
        GsonRequest<List<IngredientInfo>> request = new GsonRequest<>(new RequestParameters.Builder<>(
                Request.Method.GET,
                "utils/config/ingredients",
                listOfIngredients,
                future,
                future)
                .buildMiteFenAuthenticated());
        request.setPriority(Request.Priority.LOW);
        // Queued through MiteFenApplication rather than requestQueue, under a fixed tag.
        MiteFenApplication.addToRequestQueue(request, "AutocompleteIngredientsRequest");
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
        }
        return null;
    }

    /**
     * Deletes a folder from My Recipes
     *
     * @return 200 on success or when the folder is not found on the server,
     * 0 on an empty response, otherwise the error status code
     */
    public int deleteFolder(String folderName) {
        RequestFuture<GenericServerResponse> future = RequestFuture.newFuture();
        final RequestParameters parameters = new RequestParameters.Builder<>(
                Request.Method.DELETE,
                String.format(Locale.US, "folder/%s", Uri.encode(folderName)),
                GenericServerResponse.class,
                future,
                future)
                .buildMiteFenAuthenticated();
        GsonRequest request = new GsonRequest(parameters);
        request.setTag("DeleteFolderRequest");
        requestQueue.add(request);
        try {
            final GenericServerResponse response = future.get(30, TimeUnit.SECONDS);
            // A null parsed body falls through to the final return of 0.
            if (response != null) return HttpURLConnection.HTTP_OK;
        } catch (ExecutionException e) {
            ServerLog.logNetworkError(request, e);
            // The future wraps the VolleyError in an ExecutionException, so the HTTP status has to
            // be read from the cause.
            if (e.getCause() != null && e.getCause() instanceof ServerError) {
                // A 404 means the folder is already absent on the server, so the delete is treated
                // as done.
                if (((ServerError) e.getCause()).networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    return HttpURLConnection.HTTP_OK;
                }
            }
            return VolleyUtils.getStatusCode(e);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
            return VolleyUtils.getStatusCode(e);
        }
        return 0;
    }

    /**
     * Add a folder to My Recipes
     *
     * @return the created folder, or null on failure
     */

    public Folder addFolder(String newFolderName, Response.ErrorListener errorListener) {
        // The body sent is {"folderName": newFolderName}; a JSONException returns null before
        // anything is queued.
        RequestFuture<Folder> future = RequestFuture.newFuture();
        JSONObject body = new JSONObject();
        try {
            body.put("folderName", newFolderName);
        } catch (JSONException e) {
            return null;
        }
        final RequestParameters parameters = new RequestParameters.Builder<>(Request.Method.POST,
                "folder",
                Folder.class,
                future,
                future)
                .setJson(body)
                .buildMiteFenAuthenticated();
        GsonRequest<Folder> request = new GsonRequest<>(parameters);

        MiteFenApplication.addToRequestQueue(request, "AddFolderRequest");
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Only a 409 conflict reaches errorListener; every other failure is logged and
            // reported only as a null return.
            if (e.getCause() != null && e.getCause() instanceof ServerError) {
                if (((ServerError) e.getCause()).networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
            ServerLog.logNetworkError(request, e);
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
        }
        return null;
    }

    /**
     * The URL path uses the old folder name, while the body carries the new name together with the
     * old folder's id.
     */
    public int renameFolder(final Folder oldFolder, final String newFolderName) {
        JSONObject body = new JSONObject();
        try {
            body.put("newFolderName", newFolderName);
            body.put("oldFolderId", oldFolder.id);
        } catch (JSONException e) {
            ServerLog.inform("My Recipes", "JsonException occurred when trying to PUT a renamed folder on the server. Message = " + e.getMessage());
            // Returns 2, the same code that manageRecipesInFolder uses for a body that could not
            // be built.
            return 2;
        }
        RequestFuture<GenericServerResponse> future = RequestFuture.newFuture();
        GsonRequest<GenericServerResponse> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.PUT,
                String.format(Locale.US, "folder/%s", Uri.encode(oldFolder.name)),
                GenericServerResponse.class,
                future,
                future)
                .setJson(body)
                .buildMiteFenAuthenticated());
        MiteFenApplication.addToRequestQueue(request, "RenameFolderRequest");
        try {
            // Any response within the timeout counts as success; its content is not checked.
            future.get(30, TimeUnit.SECONDS);
            return HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            ServerLog.logNetworkError(request, e);
            return VolleyUtils.getStatusCode(e);
        }
    }
}
