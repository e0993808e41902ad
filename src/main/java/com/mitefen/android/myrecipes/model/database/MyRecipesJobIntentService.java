/*
 * Runs the saved-recipe library's background work. Callers use the static startServiceTo helpers,
 * which pack an action string and extras into an Intent and enqueue it under one job id.
 * onHandleWork then sends each action to a static or instance worker. Workers mix blocking server
 * calls through MyRecipesNetworkOperation with local writes through MyRecipesDatabase and the app
 * database DAOs, and they report results as broadcasts built by the nested MyRecipesIntentBuilder.
 * A full sync is a chain of enqueued jobs: fetch the folder list, refresh each folder not yet
 * downloaded, download its recipes page by page, then fetch missing recipe details and images,
 * with the service in the foreground while this runs. Adding folders and adding recipes to folders
 * is gated by a remote-config authorization callback and by stored-recipe count limits.
 */
package com.mitefen.android.myrecipes.model.database;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.help.ReviewPromptManager;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.Image;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeImages;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.FolderFilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.logging.ServerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@SuppressLint("Registered")
public class MyRecipesJobIntentService extends JobIntentService {

    /**
     * JobIntentService needs the same id on each enqueue for a given service class, so every
     * helper in this class passes this constant through enqueueWork.
     */
    private static final int JOB_ID = 1;

    /**
     * Set in onCreate to the running instance, and read by createNotificationChannel to reach
     * NotificationManager. It stays null until an instance has been created, and in that case no
     * channel is made.
     */
    public static Context mContext;

    public int offset = 0;

    /**
     * Every startServiceTo helper ends here. The intent is handled later on the job's worker
     * thread by onHandleWork, not on the caller's thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MyRecipesJobIntentService.class, JOB_ID, work);
    }

    /**
     * Reads the stored ingredient list through IngredientInfo.ingredients() and sends it through
     * the application instance rather than the given context. This lets both the worker and static
     * callers such as populateAutocompleteIngredientsList use it.
     */
    public static void getAutocompleteIngredientsList(Context context) {
        Intent intent = new Intent("QueryAutocompleteIngredientsListForLoader");
        intent.putExtra("AutocompleteIngredients", IngredientInfo.ingredients());
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    /**
     * Reuses the caller's work intent, so its action and extras go to the account screen along
     * with the two boolean flags. FLAG_ACTIVITY_NEW_TASK is set because a service context has no
     * task to start an activity into.
     */
    public static void showAccountUpsell(Context context, Intent intent) {
        intent.setClass(context, AccountCreationActivity.class);
        intent.putExtra("StartMyRecipesService", true);
        intent.putExtra("IncludeUpsellKey", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same pattern as showAccountUpsell, but opens the pro screen and tags it with a referrer
     * string. The callers in this class pass either "Folders" or "Recipe Storage".
     */
    public static void showProUpsell(Context context, Intent intent, String referrer) {
        intent.setClass(context, ProUpsellActivity.class);
        intent.putExtra("Referrer", referrer);
        intent.putExtra("StartMyRecipesService", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Pro users skip every check and go straight to the static server add. For other users the
     * request is split into recipes already stored somewhere in My Recipes and new ones. The
     * caller's list is changed in place and keeps only the new recipes. Reserved folders bypass
     * the remote-config authorization and custom folders go through it. In both paths only the new
     * recipes are held against the storage limits.
     */
    public final void addToFolderOnServer(final Intent intent, final ArrayList<RecipeDetail> recipes, final Folder folder) {
        if (MiteFenAccountUtils.isProUser()) {
            addToFolderOnServer(recipes, folder);
            return;
        }


        // A recipe that is already stored does not raise the stored count when added to another
        // folder. So these recipes are moved out of the caller's list and are not checked against
        // any storage limit.
        final ArrayList<RecipeDetail> recipesAlreadyInMyRecipes = new ArrayList<>(recipes.size());

        // Removing at ii shifts later items left, so ii is stepped back to test the same index
        // again. For example, with [A, B, C] where A is already stored, A is removed, ii returns
        // to 0, and B is tested next.
        for (int ii = 0; ii < recipes.size(); ++ii) {
            if (MyRecipesDatabase.existsInMyRecipes(recipes.get(ii))) {
                recipesAlreadyInMyRecipes.add(recipes.remove(ii));
                --ii;
            }
        }

        //reserved folders skip the folder authorization check
        if (folder.isReserved) {
            // Both calls return at once on an empty list, so this branch needs no emptiness checks
            // of its own.
            addToFolderOnServer(recipesAlreadyInMyRecipes, folder);
            addToFolderOnServerIfLimitNotExceeded(folder, intent, recipes);
        } else if (!recipes.isEmpty() || !recipesAlreadyInMyRecipes.isEmpty()) {
            // When both lists are empty, nothing is sent to the server and no broadcast goes out.
            // Otherwise the add_to_folder_requirement parameter decides which of the three
            // callbacks runs.
            Injection.provideRemoteConfigRepository().authorizeFeatureAccess("add_to_folder_requirement", new MiteFenAccountUtils.AuthorizationListener() {
                //region FOLDER AUTHORIZATION FAILED
                @Override
                public void onAccountRequired(String remoteConfigParameterString) {
                    // Even when only an account is required, the free_recipe_limit value decides
                    // the outcome. At or above it, the pro upsell opens and the whole request is
                    // reported as failed with 401. Below it, only the account screen opens and no
                    // broadcast is sent.
                    long guestLimit = MiteFenApplication.getRemoteConfig().getLong("free_recipe_limit");
                    if (MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipesCount() >= guestLimit) {
                        // Merges the stored recipes back into the caller's list, so the failure
                        // broadcast names every recipe the caller asked to add.
                        recipes.addAll(recipesAlreadyInMyRecipes);
                        showProUpsell(MyRecipesJobIntentService.this, intent, "Recipe Storage");
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 401, getString(R.string.account_required_feature)).setFolder(folder).setRecipes(recipes).build());
                    } else {
                        MyRecipesJobIntentService.showAccountUpsell(MyRecipesJobIntentService.this, intent);
                    }
                }

                @Override
                public void onProRequired(String remoteConfigParameterString) {
                    // A pro requirement rejects the whole request, including recipes already
                    // stored. All of them are merged back so the 402 broadcast lists the full
                    // request.
                    recipes.addAll(recipesAlreadyInMyRecipes);
                    showProUpsell(MyRecipesJobIntentService.this, intent, "Folders");
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 402, getString(R.string.pro_required)).setFolder(folder).setRecipes(recipes).build());
                }
                //endregion

                //region FOLDER AUTHORIZATION SUCCEEDED
                @Override
                public void onAuthorized(String remoteConfigParameterString) {
                    // Already-stored recipes are sent at once because they do not change the
                    // stored count. The remaining new recipes may still be refused by the limit
                    // check below.
                    if (!recipesAlreadyInMyRecipes.isEmpty()) {
                        addToFolderOnServer(recipesAlreadyInMyRecipes, folder);
                    }

                    if (recipes.isEmpty()) return;

                    addToFolderOnServerIfLimitNotExceeded(folder, intent, recipes);
                }
                //endregion
            });
        }
    }

    /**
     * Checks the free limit first, for any user, then the guest limit for guests only. For
     * example, with a guest_recipe_limit of 10 and a free_recipe_limit of 50, a guest with 10
     * stored recipes gets 401 and the account screen. Any user with 50 or more gets 402 and the
     * pro screen. Below both limits, the batch goes to the server.
     */
    public final void addToFolderOnServerIfLimitNotExceeded(Folder folder, Intent intent, ArrayList<RecipeDetail> recipes){
        if (recipes == null || recipes.isEmpty()) return;

        final long guestImit = MiteFenApplication.getRemoteConfig().getLong("guest_recipe_limit");

        final long freeLimit = MiteFenApplication.getRemoteConfig().getLong("free_recipe_limit");

        // The limits compare only this current count, so a batch is accepted whole even if it
        // carries the count past a limit. For example, 49 stored with a limit of 50 lets five new
        // recipes through in one request.
        final long recipeCount = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipesCount();

        if (recipeCount >= freeLimit) {
            MyRecipesJobIntentService.showProUpsell(this, intent, "Recipe Storage");
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 402, getString(R.string.pro_required)).setFolder(folder).setRecipes(recipes).build());
        } else if (MiteFenAccountUtils.isGuestUser() && recipeCount >= guestImit) {
            MyRecipesJobIntentService.showAccountUpsell(this, intent);
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 401, getString(R.string.account_required_feature)).setFolder(folder).setRecipes(recipes).build());
        } else {
            MyRecipesJobIntentService.addToFolderOnServer(recipes, folder);
        }

    }

    /**
     * Server first, then device. The local folder is written only when the server answers 200, so
     * any other status leaves the device unchanged and sends no broadcast from this method.
     */
    public static void addToFolderOnServer(ArrayList<RecipeDetail> recipes, Folder folder) {
        if (recipes == null || recipes.isEmpty()) return;
        // Recorded as a positive experience as soon as a non-empty add is attempted, before the
        // server has replied.
        ReviewPromptManager.getInstance().userHadPositiveExperience();
        int result = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).addToFolder(recipes, folder);
        // Analytics are logged only on success, once under the achievement name and once as an
        // unlock_achievement event. Both carry the folder name in the same bundle.
        if (result == 200) {
            Bundle params = new Bundle();
            params.putString("folder", folder.name);
            Analytics.logAchievement("Added Recipe to Folder", params);
            MiteFenApplication.getFirebaseAnalytics().logEvent("unlock_achievement", params);

            // Saves the folder links locally, starts any missing detail or image downloads, and
            // sends the AddedRecipesToFolder success broadcast.
            MyRecipesJobIntentService.addToFolderOnDevice(recipes, folder);
        }
    }

    /**
     * Runs when image paging for a recipe has finished. If images were found, the database helper
     * stores them and returns the updated recipe, which is then broadcast as DownloadedImages. If
     * none were found, the recipe is only marked imagesDownloaded and saved, with no broadcast, so
     * it no longer counts as missing images. A null recipe is returned unchanged.
     */
    public static RecipeDetail onRecipeImageDownloadComplete(RecipeDetail recipeDetail, ArrayList<Image> imageResults) {
        if (recipeDetail != null) {
            if (imageResults != null && !imageResults.isEmpty()) {
                recipeDetail = MyRecipesDatabase.saveDownloadedImages(recipeDetail, imageResults);
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("DownloadedImages").setRecipeDetail(recipeDetail).build());
            } else {
                recipeDetail.imagesDownloaded = true;
                MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().insertRecipeDetail(recipeDetail);
            }
        }

        return recipeDetail;
    }

    /**
     * A missing folder gives a RetrievedFolder failure with status 2 that carries only the
     * requested name, and the method returns null. A found folder first goes through onViewed, and
     * that returned object is broadcast with its title-sorted recipe list and returned.
     */
    public static Folder getFolder(String folderName) {
        Folder folder = MyRecipesDatabase.getFolder(folderName);

        if (folder == null) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedFolder", 2, MiteFenApplication.getINSTANCE().getString(R.string.folder_not_found)).setFolderName(folderName).build());
            return null;
        }

        folder = MyRecipesDatabase.onViewed(folder);
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedFolder").setFolder(folder).includeRecipesInFolderList().build());
        return folder;
    }

    /**
     * Retrieves a recipe from the local database, downloading it from the server if it's not yet fully downloaded,
     * and broadcasts the result.
     *
     * @param recipeID ID number of the recipe to retrieve
     */
    public static RecipeDetail getRecipeForViewing(int recipeID) {
        // Negative ids include the -1 that onHandleWork uses when the intent has no RecipeId
        // extra. They get the same not-found broadcast as a lookup miss, with a stub RecipeDetail
        // carrying the id.
        if (recipeID < 0) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedRecipe", 2, MiteFenApplication.getINSTANCE().getString(R.string.recipe_not_found_in_database)).setRecipeDetail(new RecipeDetail(recipeID)).build());
            return null;
        } else {
            RecipeDetail recipeDetail = MyRecipesDatabase.getFullRecipe(recipeID);

            if (recipeDetail == null) {
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedRecipe", 2, MiteFenApplication.getINSTANCE().getString(R.string.recipe_not_found_in_database)).setRecipeDetail(new RecipeDetail(recipeID)).build());
                return null;
            } else {
                recipeDetail = MyRecipesDatabase.onViewed(recipeDetail);

                // A fully downloaded local copy is answered straight from the database with no
                // network call.
                if (recipeDetail.isDownloaded) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedRecipe").setRecipeDetail(recipeDetail).build());
                    return recipeDetail;
                } else {
                    final RecipeDetail finalRecipeDetail = recipeDetail;
                    // Blocks this worker thread until the server replies. On error, the listener
                    // broadcasts RetrievedRecipe with the status code taken from the error,
                    // attached to the local stub recipe.
                    RecipeDetail networkRecipeDetail = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).retrieveRecipeSynchronously(recipeDetail.id, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedRecipe", VolleyUtils.getStatusCode(error)).setRecipeDetail(finalRecipeDetail).build());
                        }
                    });

                    if (networkRecipeDetail != null) {
                        MyRecipesDatabase.saveRecipe(networkRecipeDetail);
                        // After saving, the recipe is read back with getFullRecipe, so the
                        // broadcast carries the stored form. The method itself returns the network
                        // object.
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RetrievedRecipe").setRecipeDetail(MyRecipesDatabase.getFullRecipe(networkRecipeDetail.id)).build());
                    }

                    return networkRecipeDetail;
                }
            }
        }
    }

    /**
     * Each device transaction is sorted by success or failure. Separately, it is also marked when
     * the recipe left My Recipes entirely, so one recipe can appear in two broadcasts. Up to three
     * broadcasts go out, each only when its list is non-empty.
     */
    public static BulkMyRecipesOperationResult removeFromFolderOnDevice(ArrayList<RecipeDetail> recipes, Folder folder) {
        ArrayList<MyRecipesTransaction> deviceChangeResults = MyRecipesDatabase.removeFromFolder(recipes, folder);
        ArrayList<RecipeDetail> recipesSuccessfullyRemoved = new ArrayList<>();
        ArrayList<RecipeDetail> recipesFailedToRemove = new ArrayList<>();
        ArrayList<RecipeDetail> recipesRemovedFromMyRecipesAsWell = new ArrayList<>();

        for (MyRecipesTransaction result : deviceChangeResults) {
            RecipeDetail managedChangedRecipe = result.getRecipeDetail();

            //Sorting by outcome
            if (result.wasSuccessful()) {
                recipesSuccessfullyRemoved.add(managedChangedRecipe);
            } else {
                recipesFailedToRemove.add(managedChangedRecipe);
            }

            //Determining if myRecipes needed to be notified
            if (result.myRecipesModifiedByTransaction()) {
                recipesRemovedFromMyRecipesAsWell.add(managedChangedRecipe);
            }
        }

        if (!recipesSuccessfullyRemoved.isEmpty())
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder").setFolder(folder).setRecipes(recipesSuccessfullyRemoved).build());

        if (!recipesFailedToRemove.isEmpty())
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder", 2).setFolder(folder).setRecipes(recipesFailedToRemove).build());

        if (!recipesRemovedFromMyRecipesAsWell.isEmpty())
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes").setRecipes(recipesRemovedFromMyRecipesAsWell).build());


        return new BulkMyRecipesOperationResult(recipesSuccessfullyRemoved, recipesFailedToRemove);
    }

    /**
     * A recipe is removed from My Recipes by removing it from each folder that holds it. That
     * takes one server call per folder, and each call that returns 200 is followed by the device
     * removal. For example, a recipe in three folders where the server fails once gives two device
     * removals and one failure entry. The recipe then sits in both lists and both broadcasts fire.
     */
    public static void removeRecipeFromMyRecipes(ArrayList<RecipeDetail> recipesToRemove) {

        // An empty request is rejected at once with status 2 and the no-recipes-selected message.
        if (recipesToRemove.isEmpty()) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes", 2, MiteFenApplication.getINSTANCE().getString(R.string.no_recipes_selected)).build());
            return;
        }

        ArrayList<RecipeDetail> successRemove = new ArrayList<>();
        ArrayList<RecipeDetail> failedRemove = new ArrayList<>();

        for (RecipeDetail recipeDetail : recipesToRemove) {
            // Reloads each recipe by id so the folder lookup uses the stored row. Recipes not
            // found on the device are skipped and not reported.
            recipeDetail = MyRecipesDatabase.getRecipeDetail(recipeDetail.id);
            if (recipeDetail == null) continue;

            ArrayList<Folder> folderContainingRecipe = MyRecipesDatabase.getFoldersContaining(recipeDetail);
            // A one-element list is built because both the network call and
            // removeFromFolderOnDevice take lists.
            ArrayList<RecipeDetail> recipe = new ArrayList<>();
            recipe.add(recipeDetail);
            for (Folder folder : folderContainingRecipe) {
                if (new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).removeFromFolder(recipe, folder) == 200) {
                    BulkMyRecipesOperationResult result = MyRecipesJobIntentService.removeFromFolderOnDevice(recipe, folder);
                    if (result.successes != null) {
                        successRemove.addAll(result.successes);
                    }

                    if (result.failures != null) {
                        failedRemove.addAll(result.failures);
                    }
                } else {
                    failedRemove.add(recipeDetail);
                }
            }
        }

        if (!failedRemove.isEmpty()) {
            // The failure broadcast carries only the status 2 flag and no recipe list.
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes", 2).build());
        }
        if (!successRemove.isEmpty()) {
            Analytics.logAchievement("Removed Recipes from My Recipes");
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes").setRecipes(successRemove).build());
        }
    }

    /**
     * Fetches through the download request queue. A null result leaves the stored ingredients
     * untouched. Otherwise, ingredients not tied to stored recipes are removed before the new list
     * is saved, so the fresh entries are not swept away by the cleanup. The combined list is then
     * broadcast.
     */
    public static void populateAutocompleteIngredientsList() {
        List<IngredientInfo> ingredients = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue()).getAutocompleteIngredients();

        if (ingredients == null) return;

        MyRecipesDatabase.removeIngredientsNotBelongingToRecipes();

        MyRecipesDatabase.saveIngredientsToDatabase(ingredients);

        getAutocompleteIngredientsList(mContext);
    }

    /**
     * Adds to the destination first, then removes from the source, and each step needs HTTP 200.
     * If the add fails, nothing changes and one MovedRecipes broadcast with code 0 reports the
     * whole batch. If the remove fails after a successful add, the recipes stay in both folders on
     * the server and the device. In that case the AddedRecipesToFolder broadcast has already gone
     * out and the same code-0 broadcast follows.
     */
    public static void moveRecipes(ArrayList<RecipeDetail> recipesToMove, Folder fromFolder, Folder toFolder) {
        ArrayList<RecipeDetail> successMove;
        ArrayList<RecipeDetail> failedMove;

        if (new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).addToFolder(recipesToMove, toFolder) != 200) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 0).setRecipes(recipesToMove).setFromFolder(fromFolder).setToFolder(toFolder).build());
            return;
        } else {
            // Runs between the two server calls, so the destination is written locally before the
            // source removal is attempted.
            MyRecipesJobIntentService.addToFolderOnDevice(recipesToMove, toFolder);
        }

        if (new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).removeFromFolder(recipesToMove, fromFolder) == 200) {
            BulkMyRecipesOperationResult removeResult = MyRecipesJobIntentService.removeFromFolderOnDevice(recipesToMove, fromFolder);

            // The result of the move is the result of the device removal: recipes removed from the
            // source folder count as moved.
            successMove = removeResult.successes;
            failedMove = removeResult.failures;
        } else {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 0).setRecipes(recipesToMove).setFromFolder(fromFolder).setToFolder(toFolder).build());
            return;
        }

        if (!successMove.isEmpty()) {
            Analytics.logAchievement("Moved Recipes in My Recipes");
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes").setRecipes(successMove).setFromFolder(fromFolder).setToFolder(toFolder).build());
        }
        if (failedMove != null && !failedMove.isEmpty())
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 2).setRecipes(failedMove).setFromFolder(fromFolder).setToFolder(toFolder).build());
    }

    /**
     * Saves the folder links, then checks each requested recipe, not only those saved
     * successfully. A full-detail download is queued when the passed object is not marked
     * downloaded, and an image job is enqueued when its images are not marked downloaded. The
     * flags are read from the caller's objects, not from the stored rows.
     */
    public static void addToFolderOnDevice(ArrayList<RecipeDetail> recipes, Folder folder) {
        ArrayList<RecipeDetail> success = MyRecipesDatabase.saveRecipesToFolder(folder, recipes);

        for (RecipeDetail recipeDetail : recipes) {
            if (!recipeDetail.isDownloaded) {
                new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue()).downloadRecipe(recipeDetail);
            }
            if (!recipeDetail.imagesDownloaded) {
                startServiceToDownloadRecipeImages(recipeDetail);
            }
        }

        // Re-reads the folder so the broadcast carries its stored state after the save, not the
        // object the caller passed in.
        folder = MyRecipesDatabase.getFolder(folder);
        if (!success.isEmpty()) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder").setRecipes(success).setFolder(folder).build());
        }


        BulkMyRecipesOperationResult results = new BulkMyRecipesOperationResult(success, null);
    }

    /**
     * Saves recipes referenced by grocery list items, downloads any missing details and images, and hands the
     * saved recipes to the grocery list sync service.
     *
     * @param recipes Recipes referenced by grocery list items.
     */
    public static void addRecipesFromGroceryList(ArrayList<RecipeDetail> recipes) {
        // Unlike addToFolderOnDevice, the download checks below use the objects returned by
        // saveRecipes, not the ones passed in.
        ArrayList<RecipeDetail> savedRecipes = MyRecipesDatabase.saveRecipes(recipes);

        for (RecipeDetail savedRecipe : savedRecipes) {
            if (!savedRecipe.isDownloaded) {
                new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue()).downloadRecipe(savedRecipe);
            }
            if (!savedRecipe.imagesDownloaded) {
                startServiceToDownloadRecipeImages(savedRecipe);
            }
        }

        // Passes only the saved recipes on, so grocery list items are linked to stored rows.
        GroceryListSyncJobIntentService.startServiceToSaveRecipesOnGroceryListItems(savedRecipes);
    }

    /**
     * Updates a recipe that is already in My Recipes and broadcasts the saved version. Does nothing if the
     * recipe is not in My Recipes.
     *
     * @param recipe Recipe to be updated in My Recipes.
     */
    public static void updateMyRecipe(RecipeDetail recipe) {
        if (recipe == null) return;

        // This lookup is only a guard. A recipe not already stored locally is never added by an
        // update.
        RecipeDetail managedRecipe = MyRecipesDatabase.getRecipeDetail(recipe);
        if (managedRecipe == null) return;

        managedRecipe = MyRecipesDatabase.saveRecipe(recipe);
        // Re-reads the saved row in full, so the RecipeUpdated broadcast carries the complete
        // stored recipe.
        managedRecipe = MyRecipesDatabase.getFullRecipe(managedRecipe.id);
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RecipeUpdated").setRecipeDetail(managedRecipe).build());
    }

    /**
     * Decides where an interrupted sync restarts. With no local folders, a full sync is started.
     * If every folder is downloaded, only missing recipe details and images are fetched, without
     * going to the foreground. Otherwise the notification is shown and the first pending folder is
     * refreshed, which then chains on through onFolderDownloadComplete.
     */
    public final void resumeDownload(MyRecipesJobIntentService context) {
        ArrayList<Folder> folders = MyRecipesDatabase.getFolders();

        if (folders != null && !folders.isEmpty()) {
            Folder folderNeedingDownload = MyRecipesDatabase.getFirstFolderNotYetDownloaded();
            if (folderNeedingDownload == null) {
                //All folders have been downloaded, we should check to see if all recipes and images, etc... have also been downloaded
                downloadFullRecipes();
                downloadRecipeImages();
            } else {
                putServiceInForeground(context);
                startServiceToRefreshFolder(folderNeedingDownload);
            }
        } else {
            syncMyRecipes(context);
        }
    }

    /**
     * Removes a folder from the device and broadcasts the recipes that are no longer in My Recipes as a result.
     *
     * @param folder Folder to be removed
     */
    public static void removeFolderOnDevice(Folder folder) {

        // Read before the folder is removed, so the broadcasts below can still list the folder's
        // recipes.
        ArrayList<RecipeDetail> recipesInFolder = MyRecipesDatabase.getRecipesInFolder(folder);

        if (MyRecipesDatabase.removeFolder(folder)) {
            ArrayList<RecipeDetail> onlyInRemovedFolder = new ArrayList<>();
            if (recipesInFolder != null) {
                for (RecipeDetail recipeDetail : recipesInFolder) {
                    // Checked after the removal, so a recipe that is still in another folder still
                    // exists and is kept out of the removal broadcast.
                    if (!MyRecipesDatabase.existsInMyRecipes(recipeDetail)) {
                        onlyInRemovedFolder.add(recipeDetail);
                    }
                }
            }

            if (!onlyInRemovedFolder.isEmpty())
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes").setRecipes(onlyInRemovedFolder).build());

            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedFolder").setFolder(folder).setRecipes(recipesInFolder).build());
            // Sent after the per-recipe and per-folder broadcasts, so listeners that reload the
            // folder list see the change already applied.
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RefreshFolders").build());
        } else {
            // A refused removal reports status 2 with the folder-not-deletable message. The recipe
            // list read beforehand is still attached.
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedFolder", 2, MiteFenApplication.getINSTANCE().getString(R.string.folder_not_deletable)).setFolder(folder).setRecipes(recipesInFolder).build());
        }
    }

    /**
     * Gated by the add_folder_requirement parameter. A pro requirement gives 402 and the pro
     * screen, an account requirement gives 401 and the account screen, and authorization runs the
     * static add. Callers in onHandleWork look the folder up with Folder.findInDatabase right
     * after this returns, so they find it only if the save has already happened by then.
     */
    public final void addFolderToServer(final Intent intent, final String folderName) {
        Injection.provideRemoteConfigRepository().authorizeFeatureAccess("add_folder_requirement", new MiteFenAccountUtils.AuthorizationListener() {
            @Override
            public void onProRequired(String remoteConfigParameterString) {
                showProUpsell(MyRecipesJobIntentService.this, intent, "Folders");
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedFolder", 402, getString(R.string.pro_required)).setFolderName(folderName).build());
            }

            @Override
            public void onAccountRequired(String remoteConfigParameterString) {
                showAccountUpsell(MyRecipesJobIntentService.this, intent);
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedFolder", 401, getString(R.string.account_required_feature)).setFolderName(folderName).build());
            }

            @Override
            public void onAuthorized(String remoteConfigParameterString) {
                addFolderToServer(folderName);
            }
        });

    }

    /**
     * Adds a folder to the server under My Recipes and saves the result on the device
     *
     * @param folderName Name of the folder to be added
     */
    public static void addFolderToServer(final String folderName) {

        // Blocks until the server answers. Conflicts and errors are handled inside postToServer's
        // listener.
        Folder newFolder = postToServer(folderName);

        // Stores the object the server returned, so the local row takes its fields from the
        // server.
        MyRecipesDatabase.saveFolder(newFolder, "");
    }

    /**
     * On a 409 the name already exists on the server, so the existing folder is fetched and
     * refreshed locally. If that fetch fails with 404, nothing more is done. Any other fetch error
     * is logged and marks My Recipes as needing an update. Errors other than 409 are broadcast as
     * an AddedFolder failure carrying that status code.
     */
    public static Folder postToServer(final String folderName) {
        return new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).addFolder(folderName, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (VolleyUtils.getStatusCode(error) == 409) {
                    getFolderFromServer(folderName, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (VolleyUtils.getStatusCode(error) == 404) {
                                //Folder not found, nothing to do
                            } else {
                                //server reported a conflict but the folder couldn't be retrieved
                                ServerLog.error("My Recipes", "Attempted to add a folder with name: " + folderName + " but server told us it already existed. When we tried to get folder, we received an error: " + VolleyUtils.getStatusCode(error));
                                // Setting this flag makes MyRecipesIntentBuilder.build report
                                // MyRecipesUpToDate as false in later broadcasts, until a sync
                                // clears it.
                                Preferences.INSTANCE.setMyRecipesNeedsUpdate(true);
                            }
                        }
                    });
                } else {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedFolder", VolleyUtils.getStatusCode(error)).setFolderName(folderName).build());
                }
            }
        });
    }

    /**
     * Clears the folder's recipes on the device and starts downloading them again from the server
     *
     * @param folder Folder to be refreshed
     */
    public static void refreshFolder(Folder folder) {
        // Captured before the wipe, so listeners are told exactly which recipes left the folder.
        final ArrayList<RecipeDetail> previousRecipes = MyRecipesDatabase.getRecipesInFolder(folder);

        MyRecipesDatabase.removeAllRecipes(folder);
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder").setFolder(folder).setRecipes(previousRecipes).build());

        ArrayList<RecipeDetail> recipesNoLongerInMyRecipes = new ArrayList<>();

        // Null entries are skipped. A recipe still linked to another folder still exists in My
        // Recipes and is not reported.
        for (RecipeDetail recipe : previousRecipes) {
            if (recipe != null && !MyRecipesDatabase.existsInMyRecipes(recipe)) {
                recipesNoLongerInMyRecipes.add(recipe);
            }
        }

        // Sent even when the list is empty, unlike the other removal broadcasts in this class.
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemoveRecipesFromMyRecipes").setRecipes(recipesNoLongerInMyRecipes).build());

        // Marking the folder not downloaded and saving it makes it pending again.
        // getFirstFolderNotYetDownloaded can then return it until its last page completes.
        folder.isDownloaded = false;
        MyRecipesDatabase.saveFolder(folder, "");

        // Starts paging at 20 results per page. Each page runs as its own job, and
        // downloadNextPageOfRecipes moves the same request forward until a page comes back empty.
        FolderFilterablePagingRequest immediateSearchRequest = new FolderFilterablePagingRequest(folder.name);
        immediateSearchRequest.setResultsPerPage(20);
        startServiceToDownloadNextPageOfRecipes(folder, immediateSearchRequest);
    }

    /**
     * Fetches one folder synchronously. On success it is saved, refreshed (which clears its local
     * recipes and starts paging), and announced as AddedFolder. Errors go only to the caller's
     * listener.
     */
    public static void getFolderFromServer(String folderName, Response.ErrorListener errorListener) {
        Folder folder = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).getFolder(folderName, errorListener);

        if (folder != null) {
            MyRecipesJobIntentService.refreshFolder(MyRecipesDatabase.saveFolder(folder, ""));
            //Notifies listeners that the folder is now present in My Recipes
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedFolder").setFolder(folder).build());
        }
    }

    /**
     * Handles one page per job. A non-empty page is queued to be saved into the folder, and the
     * next page is enqueued as a new job. An empty or null page completes the folder. If that was
     * the last pending folder, details and images are fetched and the foreground notification is
     * dropped. For example, 45 recipes at 20 per page give jobs with 20, 20 and 5 results, and a
     * fourth request returning nothing completes the folder.
     */
    public static void downloadNextPageOfRecipes(final MyRecipesJobIntentService context, final Folder folder, final FolderFilterablePagingRequest folderFilterablePagingRequest) {
        Timber.e("Downloading next page of recipes for folder %1$s, page #%2$d", folder.name, folderFilterablePagingRequest.getPageNumber());
        SearchFacade.getInstance().performRecipeSearchSynchronously(folderFilterablePagingRequest, new SearchFacade.RecipeSearchRequestListener() {
            @Override
            public void onSearchCompleted(String tag, RecipeSearchResult searchResult) {

                if (searchResult.results == null || searchResult.results.isEmpty()) {
                    if (onFolderDownloadComplete(folder)) {
                        downloadFullRecipes();
                        downloadRecipeImages();
                        context.stopForeground(true);
                    }
                } else {

                    startServiceToAddRecipesToDeviceFolder(searchResult.results, folder);

                    // nextPage changes this same request object, which is then parcelled into the
                    // next job's intent.
                    folderFilterablePagingRequest.nextPage();
                    startServiceToDownloadNextPageOfRecipes(folder, folderFilterablePagingRequest);
                }
            }

            @Override
            public void onSearchFailed(String tag, int error) {

                Timber.i("Failed to retrieve recipes for folder; error = " + error);

                //Determine what to do if this was the last folder not downloaded
                Folder nextFolder = MyRecipesDatabase.getFirstFolderNotYetDownloaded();

                // A failed page is not retried. The sync is wrapped up only when no folder is
                // pending, or when this folder is the single pending one. Otherwise no further job
                // is started from here.
                if (nextFolder == null || (nextFolder.id.equals(folder.id) && MyRecipesDatabase.getFoldersNeedingDownloadCount() == 1)) {
                    downloadFullRecipes();
                    downloadRecipeImages();
                    context.stopForeground(true);
                }
            }
        });
    }

    /**
     * Marks the folder as downloaded and starts refreshing the next folder that hasn't been downloaded yet.
     *
     * @param folder Folder that has just finished being downloaded.
     * @return true if all folders have been downloaded
     */
    public static boolean onFolderDownloadComplete(Folder folder) {
        //Retrieving the current version from the database
        folder = MyRecipesDatabase.getFolder(folder);

        // A folder deleted in the meantime is not re-inserted. The completion broadcast still goes
        // out with a null folder, and includeRecipesInFolderList then adds no list.
        if (folder != null) {
            folder.isDownloaded = true;
            MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(folder);
        }

        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AllRecipesDownloadedForFolder").setFolder(folder).includeRecipesInFolderList().build());

        Timber.e("Checking if download finished.");
        //Check if all folders have been downloaded
        Folder noDownloaded = MyRecipesDatabase.getFirstFolderNotYetDownloaded();

        // Each completed folder starts the refresh of the next pending one, so folders download
        // one after another through the job queue.
        if (noDownloaded == null) {
            Timber.e("Finished download.");
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("FoldersDownloaded").includeMyRecipesList().build());
            return true;
        } else {
            startServiceToRefreshFolder(noDownloaded);
            return false;
        }
    }

    /**
     * Queues one download per recipe that lacks full details, using the separate download request
     * queue. A null or empty list does nothing.
     */
    public static void downloadFullRecipes() {
        ArrayList<RecipeDetail> withoutFullRecipeInfo = MyRecipesDatabase.getRecipesNotYetDownloaded();

        if (withoutFullRecipeInfo == null || withoutFullRecipeInfo.isEmpty()) return;

        for (RecipeDetail recipeDetailStub : withoutFullRecipeInfo) {
            new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue()).downloadRecipe(recipeDetailStub);
        }
    }

    /**
     * Enqueues one image job per recipe missing images. Each job then handles its own paging
     * through downloadRecipeImages.
     */
    public static void downloadRecipeImages() {
        ArrayList<RecipeDetail> withoutImages = MyRecipesDatabase.getRecipesWithImagesNotYetDownloaded();
        if (withoutImages == null) return;

        for (RecipeDetail withoutImage : withoutImages) {
            startServiceToDownloadRecipeImages(withoutImage);
        }
    }

    /**
     * Sets needs-update before fetching, so broadcasts made during the sync report not up to date.
     * The flag is cleared only when at least one folder is pending after the save. If none is
     * pending, for example when the server list was null and no local folder is pending, a 500
     * failure broadcast is sent and the flag stays set.
     */
    public final void syncMyRecipes(JobIntentService intentService) {
        putServiceInForeground(intentService);
        Preferences.INSTANCE.setMyRecipesNeedsUpdate(true);

        List<Folder> foldersFromServer = getFoldersFromServer();

        saveFolders(foldersFromServer);

        Folder nextFolder = MyRecipesDatabase.getFirstFolderNotYetDownloaded();

        if (nextFolder != null) {
            startServiceToRefreshFolder(nextFolder);
            Preferences.INSTANCE.setMyRecipesNeedsUpdate(false);
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("SyncMyRecipes").build());
        } else {
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("SyncMyRecipes", 500, MiteFenApplication.getINSTANCE().getString(R.string.api_failed_error)).build());
        }
    }

    /**
     * A null list is broadcast as SyncMyRecipes with code 0. Otherwise the summed recipe count is
     * stored on the application instance and also broadcast under AllRecipesCountAction.
     */
    public static List<Folder> getFoldersFromServer() {
        List<Folder> foldersFromServer = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).getFolders();

        if (foldersFromServer == null)
            MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("SyncMyRecipes", 0).build());
        else {
            MiteFenApplication.getINSTANCE().setMaxMyRecipes(getAllRecipesFromFolders(foldersFromServer));
            MiteFenApplication.getINSTANCE().sendBroadcast(new Intent().setAction("AllRecipesCountAction").putExtra("AllRecipesCount", getAllRecipesFromFolders(foldersFromServer)));
        }

        return foldersFromServer;
    }

    /**
     * Sums downloadedRecipeCount across the folders. For example, folders reporting 12, 0 and 8
     * give 20. An empty list gives 0.
     */
    public static int getAllRecipesFromFolders(List<Folder> folders) {
        int allRecipes = 0;
        for (int i = 0; i < folders.size(); i++) {
            allRecipes += folders.get(i).downloadedRecipeCount;
        }
        return allRecipes;
    }

    /**
     * Deletes device folders whose name matches no server folder, then saves the server list. For
     * example, device folders A, B and C with server folders A, C and D delete B and save A, C and
     * D. Names are compared exactly with String.equals. A null or empty server list returns early
     * and deletes nothing.
     */
    public static ArrayList<Folder> saveFolders(List<Folder> foldersFromServer) {
        if (foldersFromServer == null || foldersFromServer.isEmpty()) return new ArrayList<>();

        ArrayList<Folder> managedFolders = MyRecipesDatabase.getFolders();
        if (managedFolders != null) {
            for (Folder folderOnDevice : managedFolders) {
                boolean onServer = false;
                for (Folder folderFromServer : foldersFromServer) {
                    if (folderOnDevice.name.equals(folderFromServer.name)) {
                        onServer = true;
                    }
                }
                if (!onServer) {
                    MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().deleteByFolderName(folderOnDevice.name);
                }
            }
        }
        return MyRecipesDatabase.saveFolders(foldersFromServer);
    }

    public static String createNotificationChannel(String channelId, String channelName) {
        // Channels exist only from Android 8 (O), where a notification has to name a registered
        // channel. On older versions an empty string is returned and the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE is the level passed for this channel. Creating a channel with an id
            // that is already registered does not duplicate it.
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);

            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Looks up the system service on mContext. A null mContext, or a service of another
            // type, leaves service null, and then no channel is created.
            NotificationManager service = (NotificationManager) (mContext != null && mContext.getSystemService(Context.NOTIFICATION_SERVICE) != null && mContext.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager ? mContext.getSystemService(Context.NOTIFICATION_SERVICE) : null);
            if (service != null) {
                service.createNotificationChannel(chan);
                return channelId;
            }
        }

        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each new instance overwrites the static mContext with itself.
        mContext = this;
    }

    /**
     * Builds an ongoing notification and promotes this service to the foreground so the sync chain
     * can keep running. The context argument is used only to build the notification and read its
     * strings. startForeground is called on this instance. From Android 10 (Q) the DATA_SYNC
     * service type is passed, and below that 0.
     */
    public final void putServiceInForeground(JobIntentService context) {


        String NOTIFICATION_CHANNEL_ID = "MyRecipesIntentService_channel";
        String channelName = "Big Oven My Recipes";

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelId = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_my_recipes_white_24dp)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.my_recipes_notification_download_content_text)))
                .setContentTitle(context.getString(R.string.my_recipes_notification_download_content_title))
                .setContentText(context.getString(R.string.my_recipes_notification_download_content_text)).build();

        // A fixed id means repeated calls replace the same notification instead of adding new
        // ones.
        final int myRecipesServiceNotificationID = 5678;
        int type = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            type = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
        }
        ServiceCompat.startForeground(this, myRecipesServiceNotificationID, notification, type);
    }

    /**
     * Handles each image page job. Stored images for the recipe are deleted on every call, then
     * paging continues. On the first call both extras are null, so an empty accumulator is made
     * along with a request for recipe/<id>/photos; for example, id 42 gives recipe/42/photos.
     * Later pages come in through startServiceToDownloadNextPageOfImages with both values filled
     * in.
     */
    public static void downloadRecipeImages(RecipeDetail recipeDetail, RecipeImages passedImageResults, PagingRequest imagePagingRequest) {

        MyRecipesDatabase.deleteImages(recipeDetail);

        RecipeImages results = passedImageResults;
        if (results == null) {
            results = new RecipeImages();
        }

        PagingRequest pagingRequest = imagePagingRequest;
        if (pagingRequest == null) {
            // Locale.US keeps the recipe id in ASCII digits whatever the device locale, so the
            // path stays valid.
            pagingRequest = new PagingRequest(null, String.format(Locale.US, "recipe/%d/photos", recipeDetail.id));
        }

        MyRecipesNetworkOperation.getNextPageOfImages(pagingRequest, results, recipeDetail);
    }

    /**
     * Collects result data and turns it into a broadcast Intent whose action is the given string.
     * build writes the status, error fields, up-to-date flag and every payload key, null ones
     * included, so receivers can read any key without checking for it first.
     */
    public static class MyRecipesIntentBuilder {
        public final String action;
        public final boolean successStatus;
        public int errorCode;
        public String errorMessage;

        public String folderName;
        public Folder folder;
        public ArrayList<DatabaseQuery> queries;
        public Folder toFolder;
        public Folder fromFolder;
        public ArrayList<RecipeDetail> recipes;
        public ArrayList<Tile> tiles;
        public RecipeDetail recipeDetail;
        public ArrayList<RecipeDetail> myRecipesList;
        public ArrayList<RecipeDetail> recipesInFolder;

        /**
         * Success constructor. errorCode stays 0 and errorMessage stays null.
         */
        public MyRecipesIntentBuilder(String action) {
            this.action = action;
            this.successStatus = true;
        }

        /**
         * Failure constructor. Codes used in this class include 2 for local failures, 401 and 402
         * for account and pro gating, and HTTP statuses passed through from server calls.
         */
        public MyRecipesIntentBuilder(String action, int errorCode, String errorMessage) {
            this.action = action;
            this.successStatus = false;

            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Failure with no message. The receiver gets only the code.
         */
        public MyRecipesIntentBuilder(String action, int errorCode) {
            this(action, errorCode, null);
        }

        /**
         * The queries are not run here. Each one writes its own result into the intent during
         * build, on the thread that calls build.
         */
        public MyRecipesIntentBuilder setQueries(ArrayList<DatabaseQuery> queries) {
            this.queries = queries;
            return this;
        }

        public MyRecipesIntentBuilder includeMyRecipesList() {
            Log.e("includeMyRecipesList", "-------------------------------->");
            // Loads the list when this method is called, so it reflects the database as it was
            // when the builder was filled. The raw cast turns the DAO's list into the ArrayList
            // the extra needs.
            this.myRecipesList = (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipesListForMyRecipes();
            return this;
        }

        /**
         * Requires setFolder to have been called first, since the folder's name selects the rows;
         * a null folder (one no longer on the device) includes no list.
         * Replaces any earlier list, then sorts the recipes by title.
         */
        public MyRecipesIntentBuilder includeRecipesInFolderList() {
            Log.e("includeRecipesInFolder", "-------------------------------->");
            if (folder == null) return this;
            // Folder rows are matched by the folder's name, so a folder renamed after this call
            // would not match.
            List<MyRecipes> myRecipes = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipesByFolderName(folder.name);
            if (this.recipesInFolder == null) {
                this.recipesInFolder = new ArrayList<>();
            } else {
                this.recipesInFolder.clear();
            }

            Log.e("RECIPES IN FOLDER", ": " + recipesInFolder.size());
            Log.e("RETRIEVED RECIPES", ": " + myRecipes.size());
            for (MyRecipes mr : myRecipes) {
                // Each row triggers one detail lookup by recipe id. The results keep the order in
                // which the rows were returned until the sort below.
                this.recipesInFolder.add(MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById(mr.getRecipeId()));
            }

            if (this.recipesInFolder != null) {
                // Both branches give the same order. The split avoids Comparator.comparing, which
                // needs API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Collections.sort(this.recipesInFolder, Comparator.comparing(RecipeDetail::getTitle));
                } else {
                    Collections.sort(this.recipesInFolder, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
                }
            }

            return this;
        }

        public MyRecipesIntentBuilder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public MyRecipesIntentBuilder setFolder(Folder folder) {
            this.folder = folder;
            return this;
        }

        public MyRecipesIntentBuilder setRecipeDetail(RecipeDetail recipeDetail) {
            this.recipeDetail = recipeDetail;
            return this;
        }

        public MyRecipesIntentBuilder setFromFolder(Folder fromFolder) {
            this.fromFolder = fromFolder;
            return this;
        }

        public MyRecipesIntentBuilder setToFolder(Folder toFolder) {
            this.toFolder = toFolder;
            return this;
        }

        public MyRecipesIntentBuilder setRecipes(ArrayList<RecipeDetail> recipeSnapshots) {
            this.recipes = recipeSnapshots;
            return this;
        }

        public MyRecipesIntentBuilder setSpotlightTiles(ArrayList<Tile> tiles) {
            this.tiles = tiles;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(action);
            intent.putExtra("ActionStatus", successStatus);
            intent.putExtra("MyRecipesErrorCode", errorCode);
            intent.putExtra("MyRecipesErrorMessage", errorMessage);

            // Runs each query against the intent being built, so query results travel in the same
            // broadcast as the status fields.
            if (queries != null && !queries.isEmpty()) {
                for (DatabaseQuery query : queries) {
                    query.setResult(intent);
                }
            }

            // Read at build time, so the flag reflects the stored preference at the moment the
            // broadcast is created.
            intent.putExtra("MyRecipesUpToDate", !Preferences.INSTANCE.getMyRecipesNeedsUpdate());

            intent.putExtra("folderName", folderName);
            intent.putExtra("RecipeDetail", recipeDetail);
            intent.putExtra("Folder", folder);
            intent.putExtra("FromFolder", fromFolder);
            intent.putExtra("ToFolder", toFolder);
            intent.putExtra("RecipeDetails", recipes);
            intent.putExtra("SpotlightTiles", tiles);
            intent.putExtra("MyRecipesList", myRecipesList);
            intent.putExtra("RecipesInFolder", recipesInFolder);

            return intent;
        }
    }

    /***********************************************************************************************/
    //region HELPER METHODS TO CREATE AND START SERVICE INTENTS W/ ACTION SET
    /***********************************************************************************************/

    public static void startServiceToAddRecipesToServerFolder(ArrayList<? extends RecipeSnapshot> recipes, String folderName) {
        // This overload sends the recipes under RecipeInfos with a folder name. The Folder
        // overload below uses RecipeSnapshots. onHandleWork reads recipes once through
        // MyRecipesIntentExtrasHelper for all actions.
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddRecipesToServerFolder");
        intent.putExtra("RecipeInfos", recipes);
        intent.putExtra("folderName", folderName);
        // MessagePriority is set on each job. The helpers here use 0 or 1, with 1 on jobs such as
        // refresh, paging, image download and autocomplete population.
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Same action as the name-based overload but with a Folder parcel. The worker resolves it
     * against the database before adding.
     */
    public static void startServiceToAddRecipesToServerFolder(ArrayList<? extends RecipeSnapshot> recipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddRecipesToServerFolder");
        intent.putExtra("RecipeSnapshots", recipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The name-based variant. The worker reports destination_folder_invalid when this name finds
     * no local folder.
     */
    public static void startServiceToAddRecipesToDeviceFolder(ArrayList<? extends RecipeSnapshot> recipes, String folderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddRecipesToDeviceFolder");
        intent.putExtra("RecipeSnapshots", recipes);
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Used by the page download to save each page of results into the folder being synced.
     */
    public static void startServiceToAddRecipesToDeviceFolder(ArrayList<? extends RecipeSnapshot> recipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddRecipesToDeviceFolder");
        intent.putExtra("RecipeSnapshots", recipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Recipes go under RecipeDetails. They are saved and then handed to the grocery list sync
     * service.
     */
    public static void startServiceToAddRecipesFromGroceryList(ArrayList<RecipeDetail> recipes) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddRecipesFromGroceryList");
        intent.putExtra("RecipeDetails", recipes);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Device-only removal. No server call is made for this action.
     */
    public static void startServiceToRemoveRecipeFromDeviceFolder(ArrayList<? extends RecipeSnapshot> recipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RemoveRecipesFromDeviceFolder");
        intent.putExtra("RecipeSnapshots", recipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The server removal runs first, and the device copy follows only on HTTP 200.
     */
    public static void startServiceToRemoveRecipeFromServerFolder(ArrayList<? extends RecipeSnapshot> recipes, String folderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RemoveRecipesFromServerFolder");
        intent.putExtra("RecipeSnapshots", recipes);
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The login action wipes local My Recipes and then falls through into the full sync.
     */
    public static void startServiceToPopulateMyRecipesFromServer() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RetrieveAllMyRecipesFromServerOnLogin");
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Restarts an interrupted sync from wherever resumeDownload finds the database.
     */
    public static void startServiceToResumeMyRecipesDownload() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("ResumeDownload");
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Starts image paging with no request or results extras, so downloadRecipeImages builds both
     * from scratch.
     */
    public static void startServiceToDownloadRecipeImages(RecipeDetail recipeDetail) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("DownloadRecipeImages");
        intent.putExtra("RecipeDetail", recipeDetail);
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker resolves the folder locally. If it is missing, the folder is fetched from the
     * server instead.
     */
    public static void startServiceToRefreshFolder(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("Refresh");
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Runs the full folder sync without clearing local data first.
     */
    public static void startServiceToSyncMyRecipes() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("SyncMyRecipes");
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Wraps the snapshot in a RecipeDetail so the worker can look it up. The worker re-downloads
     * it only if it is already stored locally.
     */
    public static void startServiceToRefreshRecipe(RecipeSnapshot recipe) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RefreshRecipe");
        intent.putExtra("RecipeDetail", new RecipeDetail(recipe));
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker updates the recipe only if it already exists in My Recipes.
     */
    public static void startServiceToUpdateMyRecipeInDatabase(RecipeDetail recipe) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RecipeUpdated");
        intent.putExtra("RecipeDetail", recipe);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker saves this folder and then queues its refresh.
     */
    public static void startServiceToAddNewFolderToDevice(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddFolderToDevice");
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Only the name is sent. The worker creates the folder on the server when no local folder has
     * that name.
     */
    public static void startServiceToAddNewFolderToServer(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("AddFolderToServer");
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Fetches the ingredient list from the server and then broadcasts the stored list.
     */
    public static void startServiceToPopulateAutocompleteIngredients() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("PopulateAutocompleteIngredientsList");
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Name-based destination. If no local folder has this name, the worker tries to create it on
     * the server before moving.
     */
    public static void startServiceToMoveRecipes(ArrayList<? extends RecipeSnapshot> recipes, Folder fromFolder, String toFolderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("MoveRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("FromFolder", fromFolder);
        intent.putExtra("ToFolderName", toFolderName);
        intent.putExtra("RecipeSnapshots", recipes);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Folder-based destination, resolved against the database by the worker.
     */
    public static void startServiceToMoveRecipes(ArrayList<? extends RecipeSnapshot> recipes, Folder fromFolder, Folder toFolder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("MoveRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("FromFolder", fromFolder);
        intent.putExtra("ToFolder", toFolder);
        intent.putExtra("RecipeSnapshots", recipes);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker removes each recipe from every folder that holds it, one server call per folder.
     */
    public static void startServiceToRemoveRecipeFromMyRecipes(ArrayList<? extends RecipeSnapshot> recipes) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RemoveRecipesFromMyRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("RecipeSnapshots", recipes);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Resolved by name. The worker returns silently if no local folder matches.
     */
    public static void startServiceToRemoveFolderFromDevice(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RemoveFolderFromDevice");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("folderName", folderName);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The device copy is removed only after the server deletion returns 200.
     */
    public static void startServiceToRemoveFolderFromServer(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RemoveFolderFromServer");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("Folder", folder);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The old name locates the folder and the new name goes under folderName. No server call is
     * made.
     */
    public static void startServiceToRenameFolderOnDevice(String previousName, String newName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RenameFolderOnDevice");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("PreviousFolderName", previousName);
        intent.putExtra("folderName", newName);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The server rename runs first, and the device rename follows on HTTP 200.
     */
    public static void startServiceToRenameFolderOnServer(String previousName, String newName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("RenameFolderOnServer");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("PreviousFolderName", previousName);
        intent.putExtra("folderName", newName);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker passes the tiles through MyRecipesDatabase.updateTiles and broadcasts the result
     * as ChangedTiles.
     */
    public static void startServiceToSetTileFolderStatus(ArrayList<Tile> tiles) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("SetTileFolderStatus");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("SpotlightTiles", tiles);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker broadcasts the folder with its title-sorted recipes, or a status-2 not-found
     * result.
     */
    public static void startServiceToGetFolderForViewing(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("GetFolderForViewing");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("folderName", folderName);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Same execution as QueryDatabase, but the results are broadcast under the
     * MyRecipesModelFragment action.
     */
    public static void startServiceToQueryDatabaseForAllRecipes(ArrayList<DatabaseQuery> queries) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("QueryDatabaseForAllRecipes");
        intent.putExtra("Queries", queries);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The queries run while the broadcast is built and write their results into it.
     */
    public static void startServiceToQueryDatabase(ArrayList<DatabaseQuery> queries) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("QueryDatabase");
        intent.putExtra("Queries", queries);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Only the id is sent. The worker also accepts a RecipeDetail extra when one is present.
     */
    public static void startServiceToGetRecipeForViewing(int recipeID) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("GetRecipeForViewing");
        intent.putExtra("RecipeId", recipeID);
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The paging request is parcelled, so the worker receives a copy carrying the page number that
     * was current when this was called.
     */
    public static void startServiceToDownloadNextPageOfRecipes(Folder folder, FolderFilterablePagingRequest folderFilterablePagingRequest) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("DownloadNextPageOfRecipes");
        intent.putExtra("Folder", folder);
        intent.putExtra("FolderSearchRequest", folderFilterablePagingRequest);
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The worker reloads the stored recipe before saving the images. A recipe not stored locally
     * is ignored.
     */
    public static void startServiceToSaveImagesInDatabase(RecipeDetail recipeDetail, ArrayList<Image> imageResults) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("SaveImagesToDatabase");
        intent.putExtra("RecipeDetail", recipeDetail);
        intent.putExtra("RecipeImages", imageResults);
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Wipes all local My Recipes data, leaves the foreground and stops the service.
     */
    public static void startServiceToClearQueue() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("ClearQueue");
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Shares the DownloadRecipeImages action with startServiceToDownloadRecipeImages. Here both
     * paging extras are filled, so the worker carries on from where the last page stopped.
     */
    public static void startServiceToDownloadNextPageOfImages(RecipeDetail recipeDetail, PagingRequest imagePagingRequest, RecipeImages allResults) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("DownloadRecipeImages");
        intent.putExtra("RecipeDetail", recipeDetail);
        intent.putExtra("RecipeImageRequest", imagePagingRequest);
        intent.putExtra("RecipeImageResults", allResults);
        intent.putExtra("MessagePriority", 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToQueryAutocompleteIngredients() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MyRecipesJobIntentService.class);
        intent.setAction("QueryAutocompleteIngredientsList");
        intent.putExtra("MessagePriority", 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * stopForeground(true) also removes the ongoing notification when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    /**
     * Runs on JobIntentService's worker thread, handling enqueued intents one at a time, so
     * blocking network calls are allowed here. Recipes are read from the extras once, before the
     * switch, for all actions. Most folder actions resolve the folder through
     * MyRecipesIntentExtrasHelper and send a status-2 broadcast when it is missing.
     */
    @Override
    public void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        Timber.i("Handling intent with action = " + action);

        if (TextUtils.isEmpty(action)) return;

        // Returns a list that the recipes.isEmpty() checks below depend on.
        ArrayList<RecipeDetail> recipes = MyRecipesIntentExtrasHelper.getRecipesFromExtras(intent);

        switch (action) {

            //region MyRecipesModelFragment
            case "QueryDatabaseForAllRecipes":
                // Executes the queries and returns them under the MyRecipesModelFragment action,
                // not under the incoming action name.
                ArrayList<DatabaseQuery> queriesToRetrieveAllRecipes = intent.getParcelableArrayListExtra("Queries");
                Intent executedMyRecipesAllQueriesIntent = new MyRecipesIntentBuilder("MyRecipesModelFragment").setQueries(queriesToRetrieveAllRecipes).build();
                MiteFenApplication.getINSTANCE().sendBroadcast(executedMyRecipesAllQueriesIntent);
                break;
            case "QueryDatabase":
                ArrayList<DatabaseQuery> queriesToRetrieveRecipes = intent.getParcelableArrayListExtra("Queries");
                Intent executedMyRecipesQueriesIntent = new MyRecipesIntentBuilder("QueryDatabase").setQueries(queriesToRetrieveRecipes).build();
                MiteFenApplication.getINSTANCE().sendBroadcast(executedMyRecipesQueriesIntent);
                break;
            case "QueryAutocompleteIngredientsList":
                getAutocompleteIngredientsList(this);
                break;
            //endregion

            //region General Actions
            case "AddRecipesToDeviceFolder":
                Folder folderToAddTo;
                try {
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {

                    // The exception carries the name that failed to resolve, so the failure
                    // broadcast can report it.
                    Intent error = new MyRecipesIntentBuilder("AddedRecipesToFolder", 2, getString(R.string.destination_folder_invalid)).setRecipes(recipes).setFolderName(e.folderName).build();
                    MiteFenApplication.getINSTANCE().sendBroadcast(error);
                    return;
                }

                // An empty request is logged to the server and rejected with status 2 before any
                // database write.
                if (recipes.isEmpty()) {
                    ServerLog.inform("My Recipes", "Request to add recipe(s) to a folder on the device was received, but no recipes were passed in.");
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 2, getString(R.string.no_recipes_selected)).setFolder(folderToAddTo).build());
                    return;
                }

                MyRecipesJobIntentService.addToFolderOnDevice(recipes, folderToAddTo);
                break;
            case "AddRecipesFromGroceryList":
                MyRecipesJobIntentService.addRecipesFromGroceryList(recipes);
                break;
            case "AddFolderToDevice":
                // A missing Folder extra ends the action with no broadcast. Otherwise the folder
                // is saved and a separate refresh job downloads its recipes.
                Folder folder = intent.getParcelableExtra("Folder");
                if (folder == null) return;
                MyRecipesDatabase.saveFolder(folder, "");
                MyRecipesJobIntentService.startServiceToRefreshFolder(folder);
                break;
            case "Refresh":

                // A folder missing locally is fetched from the server, which saves and refreshes
                // it. Fetch errors are ignored here.
                try {
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                    MyRecipesJobIntentService.refreshFolder(folderToAddTo);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MyRecipesJobIntentService.getFolderFromServer(e.folderName, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //do nothing
                        }
                    });
                }
                break;
            case "RetrieveAllMyRecipesFromServerOnLogin":

                //Clear the database
                MyRecipesDatabase.clearAllMyRecipes();
            // The login case above has no break, so after the wipe it falls through into this
            // sync, and login rebuilds My Recipes from the server.
            case "SyncMyRecipes":
                syncMyRecipes(this);
                break;
            case "ResumeDownload":
                resumeDownload(this);
                break;
            case "PopulateAutocompleteIngredientsList":
                populateAutocompleteIngredientsList();
                break;
            case "ClearQueue":
                // Wipes local data, then drops the foreground notification and stops the service.
                MyRecipesDatabase.clearAllMyRecipes();
                stopForeground(true);
                stopSelf();
                break;
            //endregion

            //region My Recipes Actions
            case "RemoveFolderFromDevice":
                // A missing folder ends the action silently, with no failure broadcast.
                try {
                    Folder folderToRemove = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                    removeFolderOnDevice(folderToRemove);
                    return;
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    return;
                }
            case "RemoveFolderFromServer":
                try {
                    Folder folderToDelete = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                    // The device removal runs only on HTTP 200. Any other status ends the action
                    // with no broadcast from here.
                    if (new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).deleteFolder(folderToDelete.name) == 200) {
                        Analytics.logAchievement("Removed Folder from My Recipes");
                        removeFolderOnDevice(folderToDelete);
                    }
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    // The not-found broadcast echoes both the name and the Folder parcel from the
                    // incoming intent, whichever were supplied.
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedFolder", 2, getString(R.string.folder_not_found)).setFolderName(intent.getStringExtra("folderName")).setFolder((Folder) intent.getParcelableExtra("Folder")).build());
                }
                break;
            case "AddRecipesToServerFolder":
                try {
                    folder = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {

                    // A folder that is missing but named is first created on the server. The local
                    // lookup right after succeeds only if that add has already been saved. A
                    // missing or empty name is rejected with status 2.
                    if (TextUtils.isEmpty(e.folderName)) {
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 2, getString(R.string.folder_not_found)).setFolderName(e.folderName).setRecipes(recipes).build());
                        return;
                    }

                    addFolderToServer(intent, e.folderName);
                    folder = Folder.findInDatabase(e.folderName);
                    if (folder == null) {
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 2, getString(R.string.folder_not_found)).setFolderName(e.folderName).setRecipes(recipes).build());
                        return;
                    }
                }
                //No recipes were passed in
                if (recipes.isEmpty()) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedRecipesToFolder", 2, getString(R.string.no_recipes_selected)).setFolder(folder).build());
                    return;
                }

                // The instance overload applies the pro, reserved-folder and storage-limit rules
                // before any server call.
                addToFolderOnServer(intent, recipes, folder);

                break;
            case "AddFolderToServer":
                try {
                    // A folder that already exists on the device ends this action with no
                    // broadcast. Only an unresolved, non-empty name leads to a server add.
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    if (!TextUtils.isEmpty(e.folderName)) {
                        addFolderToServer(intent, e.folderName);
                        folderToAddTo = Folder.findInDatabase(e.folderName);
                        if (folderToAddTo != null) {
                            Analytics.logAchievement("Added Folder to My Recipes");
                            // Queues the refresh only when the folder is already readable locally
                            // at this point.
                            MyRecipesJobIntentService.startServiceToRefreshFolder(folderToAddTo);
                        }
                    } else {
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("AddedFolder", 2, getString(R.string.add_folder_name_required)).build());
                    }
                }
                break;
            case "RemoveRecipesFromServerFolder":
                try {
                    folder = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder", 2, getString(R.string.folder_not_found)).setFolderName(e.folderName).setRecipes(recipes).build());
                    return;
                }

                if (recipes.isEmpty()) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder", 2, getString(R.string.no_recipes_selected)).setFolder(folder).build());
                    return;
                }
                // Blocks for the server status. The device removal happens only when this is 200.
                int status = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).removeFromFolder(recipes, folder);
                if (status == 200) {
                    Bundle params = new Bundle();
                    params.putString("folder", folder.name);
                    // Tags the analytics event with whether the folder is reserved or custom.
                    params.putString("folder_type", folder.isReserved ? "reserved" : "custom");
                    Analytics.logAchievement("Removed Recipes from Folder in My Recipes", params);
                    MiteFenApplication.getFirebaseAnalytics().logEvent("unlock_achievement", params);

                    MyRecipesJobIntentService.removeFromFolderOnDevice(recipes, folder);
                } else {

                    // A non-200 status is passed through as the error code, along with the folder
                    // and the recipes that stayed in it.
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder", status).setFolder(folder).setRecipes(recipes).build());
                }
                break;
            case "RemoveRecipesFromDeviceFolder":
                try {
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RemovedRecipesFromFolder", 2, getString(R.string.source_folder_invalid)).setRecipes(recipes).build());
                    return;
                }
                // Device-only removal. The broadcasts come from removeFromFolderOnDevice.
                MyRecipesJobIntentService.removeFromFolderOnDevice(recipes, folderToAddTo);
                break;
            case "RemoveRecipesFromMyRecipes":
                MyRecipesJobIntentService.removeRecipeFromMyRecipes(recipes);
                break;
            case "MoveRecipes":

                Folder fromFolder;
                try {
                    // The source is looked up under the FromFolder parcel key or the
                    // FromFolderName string key. A miss is reported as source_folder_invalid.
                    fromFolder = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent, "FromFolder", "FromFolderName");
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 2, getString(R.string.source_folder_invalid)).setRecipes(recipes).build());

                    return;
                }

                Folder toFolder;
                try {
                    toFolder = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent, "ToFolder", "ToFolderName");
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {

                    if (TextUtils.isEmpty(e.folderName)) {
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 2, getString(R.string.destination_folder_invalid)).setFromFolder(fromFolder).setRecipes(recipes).build());
                        return;
                    }

                    // Same create-then-look-up pattern as AddRecipesToServerFolder. The move
                    // proceeds only if the new folder is already readable locally.
                    addFolderToServer(intent, e.folderName);
                    toFolder = Folder.findInDatabase(e.folderName);
                    if (toFolder == null) {
                        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 2, getString(R.string.folder_not_found)).setFolderName(e.folderName).setRecipes(recipes).build());
                        return;
                    }
                }

                // Checked after both folders resolve, so the failure broadcast can name both of
                // them.
                if (recipes.isEmpty()) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("MovedRecipes", 2, getString(R.string.no_recipes_selected)).setToFolder(toFolder).setFromFolder(fromFolder).build());
                    return;
                }

                MyRecipesJobIntentService.moveRecipes(recipes, fromFolder, toFolder);
                break;
            case "RecipeUpdated":
                // Passes null through when the extra is absent, and updateMyRecipe returns at once
                // in that case.
                MyRecipesJobIntentService.updateMyRecipe((RecipeDetail) intent.getParcelableExtra("RecipeDetail"));
                break;
            case "RefreshRecipe":
                try {
                    // Only recipes already stored locally are re-downloaded. Others are logged to
                    // the server and skipped.
                    final RecipeDetail recipeFromServer = MyRecipesIntentExtrasHelper.getDatabaseRecipeFromExtras(intent);
                    new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue()).downloadRecipe(recipeFromServer);
                } catch (MyRecipesIntentExtrasHelper.RecipeNotFoundException e) {
                    ServerLog.error("My Recipes", "Change log event received to refresh recipe on update, but the recipe did not exist on the user's device in My Recipes.");
                }
                break;
            //endregion

            //region Autocomplete and Spotlight Actions
            case "SetTileFolderStatus":
                ArrayList<Tile> tiles = intent.getParcelableArrayListExtra("SpotlightTiles");
                // updateTiles returns the tiles that are broadcast as ChangedTiles.
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("ChangedTiles").setSpotlightTiles(MyRecipesDatabase.updateTiles(tiles)).build());
                break;
            //endregion

            //region Viewing Folder Actions
            case "GetFolderForViewing":
                String folderName = intent.getStringExtra("folderName");

                // Broadcasts the folder with its title-sorted recipes, or status 2 if the name
                // finds no local folder.
                getFolder(folderName);
                break;
            //endregion

            //region Download Folder Actions
            case "DownloadNextPageOfRecipes":
                try {
                    Folder folderToDownload = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent);
                    FolderFilterablePagingRequest folderFilterablePagingRequest = intent.getParcelableExtra("FolderSearchRequest");

                    // A missing paging request drops this page silently, and the folder stays
                    // pending until a later resume or refresh.
                    if (folderFilterablePagingRequest == null) return;

                    downloadNextPageOfRecipes(this, folderToDownload, folderFilterablePagingRequest);
                    return;
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    return;
                }
            //endregion


            //region Viewing Recipe Actions
            case "GetRecipeForViewing":
                int recipeID;
                RecipeDetail recipeDetail;
                // A RecipeDetail extra takes priority. Otherwise the RecipeId extra is used, and
                // its default of -1 is answered with the not-found broadcast.
                if (intent.hasExtra("RecipeDetail")) {
                    recipeDetail = intent.getParcelableExtra("RecipeDetail");
                    recipeID = recipeDetail.id;
                } else {
                    recipeID = intent.getIntExtra("RecipeId", -1);
                }

                getRecipeForViewing(recipeID);
                break;
            case "DownloadRecipeImages":
                try {
                    // The recipe must be stored locally. If it is not, the image job ends
                    // silently.
                    recipeDetail = MyRecipesIntentExtrasHelper.getDatabaseRecipeFromExtras(intent);
                } catch (MyRecipesIntentExtrasHelper.RecipeNotFoundException e) {
                    return;
                }
                // On the first page both extras are absent and come through as null.
                // downloadRecipeImages then creates a fresh accumulator and request.
                downloadRecipeImages(recipeDetail, (RecipeImages) intent.getParcelableExtra("RecipeImageResults"), (PagingRequest) intent.getParcelableExtra("RecipeImageRequest"));
                break;
            case "SaveImagesToDatabase":
                ArrayList<Image> imageResults = intent.getParcelableArrayListExtra("RecipeImages");
                RecipeDetail rd = intent.getParcelableExtra("RecipeDetail");
                // Reloads the stored row. If the recipe is no longer stored this is null, and
                // onRecipeImageDownloadComplete then does nothing.
                RecipeDetail recipe = MyRecipesDatabase.getRecipeDetail(rd);
                onRecipeImageDownloadComplete(recipe, imageResults);
                break;
            //endregion

            //region RENAME FOLDER ACTIONS
            case "RenameFolderOnDevice":

                String newFolderName = intent.getStringExtra("folderName");

                try {
                    // Passes null as the Folder parcel key and PreviousFolderName as the name key,
                    // so the folder is located by its old name.
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent, null, "PreviousFolderName");
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RenamedFolder", 2, getString(R.string.folder_not_found)).setFolderName(newFolderName).build());
                    return;
                }


                // The new name is checked only after the old folder resolves, so this failure
                // broadcast can carry that folder.
                if (TextUtils.isEmpty(newFolderName)) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RenamedFolder", 2, getString(R.string.destination_folder_invalid)).setFolder(folderToAddTo).build());
                    return;
                }
                // Device-only rename. This action sends no success broadcast from here.
                MyRecipesDatabase.renameFolderOnDevice(folderToAddTo, newFolderName);
                break;
            case "RenameFolderOnServer":

                newFolderName = intent.getStringExtra("folderName");

                try {
                    folderToAddTo = MyRecipesIntentExtrasHelper.getDatabaseFolderFromExtras(intent, null, "PreviousFolderName");
                } catch (MyRecipesIntentExtrasHelper.FolderNotFoundException e) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RenamedFolder", 2, getString(R.string.folder_not_found)).setFolderName(newFolderName).build());
                    return;
                }


                if (TextUtils.isEmpty(newFolderName)) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RenamedFolder", 2, getString(R.string.destination_folder_invalid)).setFolder(folderToAddTo).build());
                    return;
                }

                // Server rename first. A non-200 status is broadcast with that code and leaves the
                // device name unchanged.
                status = new MyRecipesNetworkOperation(MiteFenApplication.getINSTANCE().getRequestQueue()).renameFolder(folderToAddTo, newFolderName);
                if (status != 200) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesIntentBuilder("RenamedFolder", status).setFolder(folderToAddTo).build());
                } else {
                    Analytics.logAchievement("Renamed Folder from My Recipes");
                    MyRecipesDatabase.renameFolderOnDevice(folderToAddTo, newFolderName);
                }
                break;
            //endregion

            default:
        }
    }
}
