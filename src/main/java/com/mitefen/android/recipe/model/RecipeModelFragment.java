/*
 * A fragment that loads one recipe, keeps it and its related recipes as saved state, and pushes
 * parts of it to the hosting activity through RecipeModelListener. A recipe arrives in three ways:
 * passed in the arguments, from a database lookup run by MyRecipesJobIntentService and reported
 * back by broadcast, or from an authenticated Volley GET of recipes/{id}. Each of these ends in
 * updateRecipe, which scales the recipe and notifies the listener. Paged photo requests and a
 * related-recipe search run alongside it. Receivers registered on the application context in
 * onCreate, and unregistered in onDestroy, turn review, folder, grocery-list and meal-plan results
 * for the same recipe id into listener callbacks. A server error is held back until the database
 * check has reported, so that a recipe found locally prevents the unavailable message.
 */
package com.mitefen.android.recipe.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.NutritionInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeImages;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.util.list.ListSectioner;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.logging.ServerLog;

import icepick.State;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Acts as the success and error listener for the recipe detail request and as the listener for the
 * related-recipe search, so those results come back to onResponse, onErrorResponse,
 * onSearchCompleted and onSearchFailed.
 */
public class RecipeModelFragment extends BaseFragment
        implements Response.Listener<RecipeDetail>, Response.ErrorListener, SearchFacade.RecipeSearchRequestListener {

    // Servings the recipe is scaled to; zero or less keeps the original serving size.
    @State
    private double scaleToServings = 0;

    // Saved/progressive data
    @State
    private PagingRequest imagePagingRequest;
    /**
     * Id of the recipe this fragment owns; every receiver compares incoming broadcasts against it.
     * When a recipe is passed in, it is set from that recipe's id.
     */
    @State
    private int recipeId;
    /**
     * Current recipe as last scaled by updateRecipe or scaleRecipe; null until one of the load
     * paths delivers it.
     */
    @State
    private RecipeDetail recipe;
    /**
     * Related recipes from the last completed search; null means the search has not finished, and
     * an empty list means it finished with no results.
     */
    @State
    private ArrayList<RecipeInfo> relatedRecipes;

    // Current runtime user state
    public int relatedRecipesError;
    /**
     * Set only once recipeChangeReceiver has seen a database result for recipeId; until then
     * onErrorResponse stores server errors instead of reporting them.
     */
    public boolean hasCheckedDatabase;
    /**
     * Host activity, set in onAttach and cleared in onDetach; every callback checks it for null
     * because broadcasts and network replies can arrive while the fragment is detached.
     */
    public RecipeModelListener listener;
    /**
     * Meal-plan items gathered across several broadcasts until one carries the LastCall flag, then
     * cleared.
     */
    public ArrayList<MealPlanItem> items;
    /**
     * True only after onCreate has registered all receivers, so onDestroy does not unregister
     * receivers that were never registered when onCreate returned early.
     */
    private boolean receiversRegistered;
    /**
     * Latest server error seen before the database check finished; it is replayed through
     * onErrorResponse once the database result arrives.
     */
    private VolleyError pendingServerError;


    /**
     * Builds a fragment that must fetch the recipe by id. A serving amount of zero or less keeps
     * the recipe's original serving size.
     */
    public static RecipeModelFragment newInstance(int recipeId, double scaleToServingAmount) {
        RecipeModelFragment fragment = new RecipeModelFragment();
        Bundle args = new Bundle();
        args.putInt("RecipeId", recipeId);
        args.putDouble("ServingSize", scaleToServingAmount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that starts from an already loaded recipe, passed as a parcelable.
     * onCreate still refreshes this recipe from the database and the server.
     */
    public static RecipeModelFragment newInstance(RecipeDetail recipe, double scaleToServingAmount) {
        RecipeModelFragment fragment = new RecipeModelFragment();
        Bundle args = new Bundle();
        args.putParcelable("Recipe", recipe);
        args.putDouble("ServingSize", scaleToServingAmount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a descriptive ClassCastException when the host activity does not implement
     * RecipeModelListener, since later code calls the listener without any type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (RecipeModelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RecipeModelListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * On a restore with no recipe held, it only reloads. On a fresh start it reads the arguments,
     * shows any passed recipe at once, then starts a full refresh. Receivers are registered last,
     * and only when no early return occurred.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (recipe == null) {
                refreshRecipe();
            }
        } else {
            // onAttach runs before onCreate, so the listener is already set when it is told here
            // that the recipe cannot be loaded.
            if (getArguments() == null) {
                // We can't load a recipe if we don't know the id!
                listener.onRecipeUnavailable(recipeId, getString(R.string.recipe_retrieval_error));
                getActivity().finish();
                return;
            }

            // A passed recipe takes precedence over the RecipeId argument, and its id becomes
            // recipeId.
            recipe = getArguments().getParcelable("Recipe");
            scaleToServings = getArguments().getDouble("ServingSize");
            if (recipe != null) {
                recipeId = recipe.id;
                updateRecipe(recipe);
            } else {
                recipeId = getArguments().getInt("RecipeId");
            }

            // A negative id ends the activity before any receiver is registered, leaving
            // receiversRegistered false.
            if (recipeId < 0) {
                getActivity().finish();
                return;
            }

            // Runs even when a recipe was passed in, so the shown copy is replaced by fresher
            // database and server data.
            refreshRecipe();
        }
        registerGroceryListActionReceiver();
        registerMealPlanActionReceiver();
        registerRecipeChangeReceiver();
        registerMyRecipesActionReceiver();
        registerReviewChangesReceiver();
        receiversRegistered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreate returned before registering; unregistering a receiver
        // that was never registered would throw.
        if (!receiversRegistered) {
            return;
        }
        receiversRegistered = false;
        MiteFenApplication.getINSTANCE().unregisterReceiver(recipeChangeReceiver);
        MiteFenApplication.getINSTANCE().unregisterReceiver(myRecipesChangesReceiver);
        MiteFenApplication.getINSTANCE().unregisterReceiver(groceryListAddReceiver);
        MiteFenApplication.getINSTANCE().unregisterReceiver(mealPlanBroadcastReceiver);
        MiteFenApplication.getINSTANCE().unregisterReceiver(reviewChangesReceiver);
    }

    /**
     * Listens for both review actions. The receivers are registered as not exported, so only
     * broadcasts from this app reach them.
     */
    public final void registerReviewChangesReceiver() {

        IntentFilter filter = new IntentFilter("ReviewAdded");
        filter.addAction("ReviewUpdated");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), reviewChangesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final BroadcastReceiver reviewChangesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, because the branches below depend on it.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            // Review updates only need a refresh from the server
            if ("ReviewUpdated".equals(intent.getAction())) {
                // ReviewUpdated is handled before the recipe id check, so it refetches regardless
                // of which recipe the review belongs to.
                refreshFromServer();
                return;
            }

            // A missing Error extra defaults to -1, which the switch below treats as success.
            int error = intent.getIntExtra("Error", -1);

            // make sure we own this task
            if (intent.getIntExtra("RecipeId", -1) != recipeId) {
                return;
            }
            switch (error) {
                case -1: {
                    // Success
                    RecipeReview review = intent.getParcelableExtra("Review");
                    // Rebuilds the rating total from the average and the count before adding the
                    // new review. For example, a 4.0 average over 3 reviews plus a 5-star review
                    // gives a total of 17, a count of 4 and a new average of 4.25.
                    double totalStarReview = recipe.starRating * recipe.reviewCount + review.starRating;
                    // Update the current recipe objects review count
                    recipe.reviewCount++;

                    // Recalculate and update the current recipe objects star rating
                    recipe.starRating = totalStarReview / recipe.reviewCount;

                    // Update the recipe in its entirety
                    updateRecipe(recipe);
                    // After the local estimate is shown, the server copy is fetched to replace it
                    // with the stored figures.
                    refreshFromServer();
                    break;
                }

                // Failed review posts change nothing here.
                default:
                {
                    break;
                }
            }
        }
    };


    /**
     * Meal-plan results may arrive split over several broadcasts; mealPlanBroadcastReceiver
     * batches them.
     */
    public final void registerMealPlanActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddItemToMealPlan");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), mealPlanBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Registers recipeChangeReceiver for the database lookup result, which that receiver handles
     * the same way as RecipeUpdated.
     */
    public final void registerRecipeDatabaseRetrievalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("RetrievedRecipe");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), recipeChangeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final void registerRecipeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("RecipeUpdated");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), recipeChangeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final void registerMyRecipesActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddedRecipesToFolder");
        filter.addAction("RemovedRecipesFromFolder");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), myRecipesChangesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * One receiver handles both add and remove grocery-list results, and tells them apart by
     * action.
     */
    public final void registerGroceryListActionReceiver() {
        IntentFilter filter = new IntentFilter("AddRecipeToGroceryList");
        filter.addAction("RemoveRecipeFromGroceryList");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), groceryListAddReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Applies the current scale: zero or less returns the recipe to its original servings,
     * anything else scales to scaleToServings. The recipe then becomes the held recipe and is
     * pushed to the listener. A null recipe is ignored, so the current one is kept.
     */
    public final void updateRecipe(RecipeDetail alteredRecipe) {
        if (alteredRecipe != null) {
            // Adjust the serving size and update accordingly
            if (scaleToServings <= 0.0) {
                alteredRecipe.returnToOriginalServingSize();
            } else {
                alteredRecipe.scale(scaleToServings);
            }
            recipe = alteredRecipe;

            // Update the recipe in its entirety
            requestRecipe();
        }
    }

    /**
     * Registers the retrieval receiver before starting the database service, so the result
     * broadcast cannot arrive unheard. The database lookup, the server request, the related search
     * and the image paging then run at the same time. Both recipe results pass through
     * updateRecipe, so whichever arrives last is the one shown.
     */
    public void refreshRecipe() {
        registerRecipeDatabaseRetrievalReceiver();
        // Prefer the id of the loaded recipe when there is one
        MyRecipesJobIntentService.startServiceToGetRecipeForViewing((recipe == null ? recipeId : recipe.id));

        // Refresh from server, initiate related recipes and images
        refreshFromServer();
        retrieveRelatedRecipes();
        loadMoreImages();
    }

    /**
     * For recipe 42 the path is recipes/42. It uses the held recipe's id when one exists,
     * otherwise recipeId. The reply comes back to this fragment's onResponse or onErrorResponse.
     */
    public final void refreshFromServer() {
        //Step 1: Create the request
        String url = String.format(Locale.US, "recipes/%d", (recipe == null ? recipeId : recipe.id));

        RequestParameters gsonParams = new RequestParameters.Builder<>(Request.Method.GET, url, RecipeDetail.class, this, this)
                .buildMiteFenAuthenticated();
        GsonRequest<RecipeDetail> recipeDetailRequest = new GsonRequest<>(gsonParams);
        recipeDetailRequest.setPriority(Request.Priority.IMMEDIATE);
        // Queued under the tag GetRecipe.
        MiteFenApplication.addToRequestQueue(recipeDetailRequest, "GetRecipe");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Before the database has reported, only the most recent error is kept; later errors
        // overwrite earlier ones.
        if (!hasCheckedDatabase) {
            pendingServerError = error;
        }
        // After the database check, an error is reported only when no recipe was found locally;
        // with a recipe already shown, server failures stay silent.
        if (hasCheckedDatabase && recipe == null) {
            if (listener != null) {
                // The status code stays 0 when the error has no network response, such as a
                // timeout or no connection, and VolleyUtils builds the message from it.
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                listener.onRecipeUnavailable(recipeId, VolleyUtils.getErrorMessage(getContext(), getString(R.string.recipe_retrieval_error), R.plurals.recipe, 1, statusCode));
            }
        }
    }

    @Override
    public void onResponse(RecipeDetail response) {
        // A null body is treated as a failed request, so it follows the same deferred-error rules.
        if (response == null) {
            //Handle recipe errors here.
            onErrorResponse(new VolleyError(getString(R.string.api_failed_error)));
            return;
        }

        // The recipe is updated first, because loadMoreImages reads the new recipe's
        // imagesDownloaded flag and video fields.
        updateRecipe(response);
        // Retrieve images and update database with additional information and changes from server.
        loadMoreImages();
        // Writes the server copy back to the local database so later database lookups return it.
        MyRecipesJobIntentService.startServiceToUpdateMyRecipeInDatabase(response);
    }

    /**
     * Each requestX method lets the host pull the current state on demand, for example after its
     * views are rebuilt. Nothing is sent while no recipe is loaded.
     */
    public void requestRecipe() {
        if (recipe == null) {
            return;
        }

        if (listener != null) {
            listener.onRecipeUpdated(recipe);
        }

    }

    public void requestInstructions() {
        if (listener != null && recipe != null) {
            listener.onInstructionsUpdated(recipe.bookmarkURL, recipe.instructions, recipe.isPrivate);
        }
    }

    public void requestNutritionInfo() {
        if (recipe == null) {
            return;
        }

        if (listener != null) {
            // Nutrition is reported with the current, possibly scaled, serving count.
            listener.onNutritionInfoUpdated(recipe.nutritionInfo, recipe.getServings());
        }
    }

    public void requestPrepOverview() {
        if (recipe == null) {
            return;
        }

        if (listener != null) {
            listener.onPrepOverviewUpdated(recipe.totalMinutes, recipe.getServings(), recipe.servingUnit);
        }
    }

    /**
     * When the recipe carries no ingredients, it loads them from the app database's ingredient
     * table by recipe id, on the calling thread. The listener is told only if that lookup produced
     * a list.
     */
    public void requestIngredients() {
        if (recipe == null) {
            return;
        }

        Log.e("RECIPE ID",": " + recipe.id);
        Log.e("RECIPE_ID",": " + recipeId);
        if (recipe.getRecipeIngredients()==null){
            recipe.setIngredients((ArrayList<Ingredient>) MiteFenApplication.getINSTANCE().getAppDatabase().ingredientDao().getIngredientsByRecipeId(recipe.id));
        }

        if (recipe!=null && recipe.getRecipeIngredients()!=null){
            if (listener != null) {
                listener.onIngredientsUpdated(recipe.getRecipeIngredients());
            }
        }
    }

    /**
     * A stored related-search error is delivered once and then cleared; the list is delivered
     * every time it exists.
     */
    public void requestRelatedRecipes() {
        if (listener == null) {
            return;
        }

        if (relatedRecipesError != 0) {
            listener.onRelatedRecipesError(relatedRecipesError);
            relatedRecipesError = 0;
        }

        if (relatedRecipes == null) {
            return;
        }

        if (listener != null) {
            listener.onRelatedRecipesUpdated(relatedRecipes);
        }

    }

    /**
     * Does nothing without a recipe or once the recipe reports that its images are downloaded.
     */
    public void loadMoreImages() {
        if (recipe == null || recipe.imagesDownloaded) {
            return;
        }

        // Noop if there isn't a paging request yet
        if (imagePagingRequest != null) {
            // The page is advanced before the video check below, so the page counter still moves
            // even when the fetch is skipped.
            imagePagingRequest.nextPage();
        }

        // Skip image retrieval when the recipe has a video with its own image.
        if (recipe.getVideo() != null && recipe.getVideoImage() != null) {
            return;
        }

        retrieveImages();
    }

    /**
     * Fetches the current page of photos. Each non-empty page is appended to the recipe, and the
     * whole recipe is re-sent to the listener.
     */
    public final void retrieveImages() {
        if (recipe == null) {
            return;
        }

        // Step 0: Create the paging request if it does not exist
        if (imagePagingRequest == null) {
            // For recipe 42 the path is recipe/42/photos. The request is created once and reused,
            // so loadMoreImages can advance its page.
            imagePagingRequest = new PagingRequest(null, String.format(Locale.US, "recipe/%d/photos", recipe.id));
        }
        // Listeners
        Response.Listener<RecipeImages> gsonResponseListener = new Response.Listener<RecipeImages>() {
            @Override
            public void onResponse(RecipeImages response) {
                // An empty or missing page changes nothing and sends no update.
                if (response == null || response.list == null || response.list.isEmpty()) {
                    return;
                }

                recipe.addImages(response.list);
                if (listener != null) {
                    listener.onRecipeUpdated(recipe);
                }
            }
        };
        // Image errors are ignored; the recipe stays shown with the images it already has.
        Response.ErrorListener gsonErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Step 1: Build the gson request
        RequestParameters gsonParams = new RequestParameters.Builder<>(Request.Method.GET,
                imagePagingRequest.getUrl(), RecipeImages.class, gsonResponseListener, gsonErrorListener)
                .addUrlParameters(imagePagingRequest.getParameters())
                .buildMiteFenAuthenticated();
        GsonRequest<RecipeImages> gsonImagesRequest = new GsonRequest<>(gsonParams);

        // Step 2: Add to the request queue
        MiteFenApplication.addToRequestQueue(gsonImagesRequest, "GetImagesRequest" + recipe.id);
    }

    /**
     * Checks the name with Folder.validateName first. Any non-empty message is reported to the
     * listener and returns false without starting the service. The outcome of the add arrives
     * later through myRecipesChangesReceiver.
     */
    public boolean addToFolder(final String folderName) {
        String validationErrorMessage = Folder.validateName(folderName);
        if (!TextUtils.isEmpty(validationErrorMessage)) {
            if (listener != null) {
                listener.onFolderNameInvalid(folderName, validationErrorMessage);
            }
            return false;
        }

        ArrayList recipes = new ArrayList<>();
        recipes.add(recipe);
        MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(recipes, folderName);
        return true;
    }

    /**
     * Takes an existing folder, so no name validation is done.
     */
    public void addToFolder(final Folder folder) {
        ArrayList recipes = new ArrayList<>();
        recipes.add(recipe);
        MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(recipes, folder);
    }

    public void removeFromFolder(String folderName) {
        ArrayList recipes = new ArrayList<>();
        recipes.add(recipe);
        MyRecipesJobIntentService.startServiceToRemoveRecipeFromServerFolder(recipes, folderName);
    }

    /**
     * Ignores results for other recipes by comparing the Recipe extra's id with the held recipe.
     * The local variable hides the field, hence the qualified RecipeModelFragment.this.recipe.
     */
    public final BroadcastReceiver groceryListAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null || intent.getAction() == null) {
                return;
            }

            RecipeDetail recipe = extras.getParcelable("Recipe");
            if (recipe == null || RecipeModelFragment.this.recipe == null) {
                return;
            }

            if (RecipeModelFragment.this.recipe.id != recipe.id) {
                return;
            }

            // A missing ActionStatus counts as failure.
            boolean actionStatus = extras.getBoolean("ActionStatus");
            if (RecipeModelFragment.this.listener != null) {
                if (actionStatus) {
                    updateListenerOfSuccessfulAction(intent);
                } else {
                    // An explicit error message from the service wins; otherwise a message is
                    // chosen from the error code.
                    String message = intent.getStringExtra("GroceryListErrorMessage");
                    if (TextUtils.isEmpty(message)) {
                        final int errorCode = intent.getIntExtra("GroceryListActionError", 0);

                        // A success status code is handled as a success even though ActionStatus
                        // was false.
                        if (VolleyUtils.isSuccessStatusCode(errorCode)) {
                            updateListenerOfSuccessfulAction(intent);
                            return;
                        }

                        switch (errorCode) {
                            case 2:
                            case 400: {
                                message = getString(R.string.client_failed_error);
                                break;
                            }
                            case 1: {
                                // offline
                                message = getString(R.string.network_connectivity_error);
                                break;
                            }
                            case 402: {
                                message = getString(R.string.pro_required);
                                break;
                            }
                            case 408:
                            case 413: {
                                message = getString(R.string.slow_connection_error);
                                break;
                            }
                            default: {
                                message = getString(R.string.api_failed_error);
                                break;
                            }
                        }
                    }

                    // The chosen message is inserted into an action-specific string. For example,
                    // an add that failed with 402 shows add_to_gl_failed filled with the
                    // pro_required text. Unknown actions fall back to gl_action_failed.
                    int defaultError = R.string.gl_action_failed;
                    switch (intent.getAction()) {
                        case "RemoveRecipeFromGroceryList": {
                            defaultError = R.string.remove_from_gl_failed;
                            break;
                        }

                        case "AddRecipeToGroceryList": {
                            defaultError = R.string.add_to_gl_failed;
                            break;
                        }
                    }
                    RecipeModelFragment.this.listener.onGroceryListActionFailed(getString(defaultError, message));
                }
            }
        }

        // Only RemoveRecipeFromGroceryList, in any letter case, counts as a removal; every other
        // action is reported as an add.
        public final void updateListenerOfSuccessfulAction(Intent intent) {
            if ("RemoveRecipeFromGroceryList".equalsIgnoreCase(intent.getAction())) {
                RecipeModelFragment.this.listener.onRemovedFromGroceryList();
            } else {
                RecipeModelFragment.this.listener.onAddedToGroceryList();
            }
        }
    };

    /**
     * Handles both the database retrieval result and RecipeUpdated, matching on recipeId rather
     * than on the held recipe's id.
     */
    public final BroadcastReceiver recipeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            RecipeDetail alteredRecipe = extras.getParcelable("RecipeDetail");
            if (alteredRecipe != null && alteredRecipe.id == recipeId) {
                // A failed lookup leaves the recipe unchanged but still marks the database as
                // checked.
                if (extras.getBoolean("ActionStatus")) {
                    updateRecipe(alteredRecipe);
                }
                hasCheckedDatabase = true;
                // Replays a deferred server error. If this broadcast supplied a recipe,
                // onErrorResponse stays silent; otherwise the listener gets the unavailable
                // message. The field is cleared first so the error is replayed only once.
                if (pendingServerError != null) {
                    VolleyError pending = pendingServerError;
                    pendingServerError = null;
                    onErrorResponse(pending);
                }
            }
        }
    };

    /**
     * Reports folder add and remove results for this recipe. On success it updates the favorite
     * and try-soon flags; on failure it builds a message and undoes those flags.
     */
    public final BroadcastReceiver myRecipesChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            ArrayList<RecipeDetail> alteredRecipeList = extras.getParcelableArrayList("RecipeDetails");
            // Noop if no recipes passed.
            if (alteredRecipeList == null || alteredRecipeList.isEmpty()) {
                return;
            }

            if (doesNotContainTheRecipeWeCareAbout(alteredRecipeList)) {
                // Noop if our recipe was not altered.
                return;
            }

            // Failure branch: nothing is reported unless a folder name can be found.
            if (!extras.getBoolean("ActionStatus")) {
                String message = intent.getStringExtra("MyRecipesErrorMessage");
                // A Folder extra's name overrides the plain folderName string.
                final Folder folder = intent.getParcelableExtra("Folder");
                String folderName = intent.getStringExtra("folderName");
                if (folder != null) {
                    folderName = folder.name;
                }
                if (TextUtils.isEmpty(folderName)) {
                    return;
                }

                // A message is built only when the service sent none and the error code is not a
                // success code. With a success code the message stays empty.
                if (TextUtils.isEmpty(message)) {
                    final int errorCode = intent.getIntExtra("MyRecipesErrorCode", 0);

                    if (!VolleyUtils.isSuccessStatusCode(errorCode)) {
                        switch (errorCode) {
                            case 2:
                            case 400: {
                                message = getString(R.string.client_failed_error);
                                break;
                            }
                            case 1: {
                                // offline
                                message = getString(R.string.network_connectivity_error);
                                break;
                            }
                            case 402: {
                                message = getString(R.string.pro_required);
                                break;
                            }
                            case 408:
                            case 413: {
                                message = getString(R.string.slow_connection_error);
                                break;
                            }
                            default: {
                                message = getString(R.string.api_failed_error);
                                break;
                            }
                        }

                        // Wraps the code's message in text that names the folder, for example
                        // remove_from_folder_failed with the folder name and the connectivity
                        // text.
                        if (intent.getAction() != null) {
                            switch (intent.getAction()) {
                                case "AddedRecipesToFolder": {
                                    message = getString(R.string.add_to_folder_failed, folderName, message);
                                    break;
                                }

                                case "RemovedRecipesFromFolder": {
                                    message = getString(R.string.remove_from_folder_failed, folderName, message);
                                    break;
                                }
                                case "RecipeUpdated": {
                                    return;
                                }
                                default: {
                                    message = getString(R.string.recipe_action_failed, message);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Revert the folder flags for the failed action
                if (intent.getAction() != null) {
                    // folderName is non-empty here, as checked above. Only the folder names Try
                    // and Favorites map to recipe flags, and each flag is set back to its state
                    // before the failed action.
                    switch (folderName) {
                        case "Try": {
                            switch (intent.getAction()) {
                                case "AddedRecipesToFolder": {
                                    recipe.isTrySoon = false;
                                    break;
                                }

                                case "RemovedRecipesFromFolder": {
                                    recipe.isTrySoon = true;
                                    break;
                                }
                            }
                            break;
                        }

                        case "Favorites": {
                            switch (intent.getAction()) {
                                case "AddedRecipesToFolder": {
                                    recipe.isFavorite = false;
                                    break;
                                }

                                case "RemovedRecipesFromFolder": {
                                    recipe.isFavorite = true;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }

                if (listener != null) {
                    listener.onFolderOperationFailed(folderName, message);
                }
                return;
            }

            // Success branch: Favorites and Try set or clear the matching flag, and every folder
            // is reported to the listener.
            Folder folder = extras.getParcelable("Folder");

            if (intent.getAction() != null) {
                switch (intent.getAction()) {

                    case "AddedRecipesToFolder": {
                        if ( recipe == null || folder == null) {
                            return;
                        }

                        if ("Favorites".equals(folder.name)) {
                            recipe.isFavorite = true;
                        } else if ("Try".equals(folder.name)) {
                            recipe.isTrySoon = true;
                        }

                        if (listener != null) {
                            listener.onAddedToFolder(recipe, folder);
                        }
                        break;
                    }

                    case "RemovedRecipesFromFolder": {
                        if ( recipe == null || folder == null) {
                            return;
                        }

                        if ("Favorites".equals(folder.name)) {
                            recipe.isFavorite = false;
                        } else if ("Try".equals(folder.name)) {
                            recipe.isTrySoon = false;
                        }

                        if (listener != null) {
                            listener.onRemovedFromFolder(recipe, folder);
                        }
                        break;
                    }
                }
            }
        }

        // Scans in order and returns true at the first null entry, even if a later entry matches.
        // For example, [null, ours] counts as not containing our recipe, while [other, ours] does
        // contain it.
        public boolean doesNotContainTheRecipeWeCareAbout(ArrayList<RecipeDetail> alteredRecipeList) {
            for (RecipeDetail recipe : alteredRecipeList) {
                if (recipe == null) {
                    return true;
                }
                // Search the changed recipes to see if we would like to receive news of our recipe.
                if (recipe.id == recipeId) {
                    return false;
                }
            }
            return true;
        }
    };

    public final BroadcastReceiver mealPlanBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Without a listener, the broadcast is dropped without being added to the batch.
            if (listener == null) {
                return;
            }

            ArrayList<MealPlanItem> mealPlanItems = intent.getParcelableArrayListExtra("MealPlanItems");
            if (mealPlanItems != null) {
                if (items == null) {
                    items = new ArrayList<>();
                }

                items.addAll(intent.getParcelableArrayListExtra("MealPlanItems"));
            }

            // Keeps batching until a broadcast marked LastCall arrives; only then are the gathered
            // items checked.
            if (!intent.getBooleanExtra("LastCall", false)) {
                return;
            }

            if (items == null) {
                // We don't want NPEs!
                return;
            }


            // Loop through the list to find the item that matches the one in the current recipe.
            for (MealPlanItem mealPlanItem : items) {
                // Only recipe items for recipeId are reported. Each matching item gets its own
                // callback, and the single ActionStatus of the last broadcast decides success or
                // failure for all of them.
                if (mealPlanItem instanceof MealPlanRecipeItem) {
                    MealPlanRecipeItem castedMealPlanItem = (MealPlanRecipeItem) mealPlanItem;
                    if (castedMealPlanItem.recipeId != recipeId) {
                        continue;
                    }

                    if (listener != null) {
                        if (intent.getBooleanExtra("ActionStatus", false)) {
                            listener.onAddedToMealPlan(castedMealPlanItem);
                        } else {
                            listener.onMealPlanActionFailed(intent.getStringExtra("MealPlanError"));
                        }
                    }
                }
            }
            // Clears the batch so the next series of broadcasts starts empty.
            items = null;

        }
    };

    /**
     * The outcome of the add arrives later through groceryListAddReceiver.
     */
    public void addToGroceryList(ArrayList<Ingredient> selectedIngredients) {
        if (recipe != null) {
            GroceryListSyncJobIntentService.startServiceToAddRecipeToGroceryList(recipe, selectedIngredients);
        }
    }

    /**
     * Uses recipeId rather than the held recipe, so it works before any recipe has loaded. The
     * result comes back to onSearchCompleted or onSearchFailed.
     */
    public final void retrieveRelatedRecipes() {
        PagingRequest pagingRequest = new PagingRequest(getString(R.string.search_related_recipes),
                String.format(Locale.US, "recipe/%d/related", recipeId));

        SearchFacade.getInstance().performRecipeSearch(pagingRequest, this);
    }

    @Override
    public void onSearchCompleted(String url, RecipeSearchResult result) {
        // A null result list becomes an empty list, so requestRelatedRecipes can tell "no related
        // recipes" apart from "not loaded yet".
        relatedRecipes = result.results;
        if (relatedRecipes == null) {
            relatedRecipes = new ArrayList<>();
        }

        if (listener != null) {
            listener.onRelatedRecipesUpdated(relatedRecipes);
        }
    }

    /**
     * Returns null without ingredients. Otherwise it drops headings, sorts the rest by name with a
     * null name first, and groups them into two titled sections: ingredients usually on hand and
     * the rest. The sections are ordered by title in descending order.
     */
    public ArrayList<Section<Ingredient>> getIngredientsToAddToGroceryList() {
        if (recipe == null || recipe.getRecipeIngredients() == null) {
            return null;
        }

        ArrayList<Ingredient> ingredients = new ArrayList<>();

        for (Ingredient ingredient : recipe.getRecipeIngredients()) {
            if (!ingredient.isHeading) {
                ingredients.add(ingredient);
            }
        }

        return new ListSectioner<>(ingredients,
                new Comparator<Ingredient>() {
                    @Override
                    public int compare(Ingredient lhs, Ingredient rhs) {
                        if (lhs.name == null) {
                            return -1;
                        }

                        if (rhs.name == null) {
                            return 1;
                        }

                        return lhs.name.compareTo(rhs.name);
                    }
                },
                new Comparator<Section<Ingredient>>() {
                    @Override
                    public int compare(Section<Ingredient> lhs, Section<Ingredient> rhs) {
                        // The arguments are swapped, which gives descending order by title.
                        return rhs.getTitle().toString().compareTo(lhs.getTitle().toString());
                    }
                },
                new ListSectioner.SectionTitleGenerator<Ingredient>() {
                    @Override
                    public String getTitle(Ingredient item) {
                        if (item.ingredientInfo != null && item.ingredientInfo.isUsuallyOnHand) {
                            return getString(R.string.common_ingredients);
                        }
                        return getString(R.string.recipe_ingredients);
                    }
                }).getSections();
    }

    @Override
    public void onSearchFailed(String url, int errorCode) {
        // The error stays stored after being delivered here, so the next requestRelatedRecipes
        // call reports it again before clearing it.
        relatedRecipesError = errorCode;
        if (listener != null) {
            listener.onRelatedRecipesError(errorCode);
            ServerLog.error("RelatedRecipes", "Error: " + errorCode + " encountered for recipeId = " + recipeId);
        }
    }

    // Scales the recipe to the given servings and notifies the listener.
    public void scaleRecipe(double servingCount) {
        // Stored even when no recipe is loaded yet, so the next updateRecipe applies the same
        // scale to whichever recipe arrives.
        this.scaleToServings = servingCount;
        if (recipe != null) {
            recipe.scale(scaleToServings);

            if (listener != null) {
                // Reports the requested serving count directly rather than reading it back from
                // the recipe.
                listener.onPrepOverviewUpdated(recipe.totalMinutes, scaleToServings, recipe.servingUnit);
                listener.onIngredientsUpdated(recipe.getRecipeIngredients());
            }
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this. Every call is made from
     * this fragment's receivers, network listeners or requestX methods, and only while the
     * activity is attached.
     */
    public interface RecipeModelListener {

        void onRecipeUnavailable(int recipeId, String message);

        void onRecipeUpdated(RecipeDetail recipe);

        void onInstructionsUpdated(String bookmarkUrl, String instructions, boolean isPrivate);

        void onNutritionInfoUpdated(NutritionInfo nutritionInfo, double currentServingQty);

        void onPrepOverviewUpdated(int totalMinutes, double servingCount, String servingUnit);

        void onIngredientsUpdated(ArrayList<Ingredient> ingredients);

        void onRelatedRecipesUpdated(ArrayList<RecipeInfo> relatedRecipes);

        void onRelatedRecipesError(int errorCode);

        void onFolderNameInvalid(String folderName, String message);

        void onFolderOperationFailed(String folderName, String message);

        void onAddedToFolder(RecipeDetail recipe, Folder folder);

        void onRemovedFromFolder(RecipeDetail recipe, Folder folder);

        void onAddedToMealPlan(MealPlanItem mealPlanItem);

        void onMealPlanActionFailed(String message);

        void onGroceryListActionFailed(String message);

        void onAddedToGroceryList();

        void onRemovedFromGroceryList();
    }
}
