package com.mitefen.android.myrecipes.model.database;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.a.p;
import com.android.a.u;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.AppPreferences;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncIntentService;
import com.mitefen.android.help.HelpManager;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.network.error.ErrorCodes;
import com.mitefen.android.recipe.model.api.Image;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeImages;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.RecipeSearchService;
import com.mitefen.android.search.model.api.requests.FolderFilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.personalization.RequirementsManager;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.util.BaseIntentService;
import com.mitefen.android.util.DeviceUtils;
import com.mitefen.android.util.database.DatabaseUtils;
import com.mitefen.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles My Recipes folder and recipe operations on a background thread and reports
 * the results through local broadcasts.
 */
public class MyRecipesIntentService extends BaseIntentService {

    public MyRecipesIntentService() {
        super("MyRecipesIntentService");
    }

    /**
     * Looks the folder up by name and answers with a RetrievedFolder broadcast either way. A
     * missing folder gives a failure with code 2, the folder_not_found message and the requested
     * name. A found folder is first expanded by getFolderDetails and then sent along with its
     * recipes sorted by title. Returns the expanded folder, or null when the name matched nothing.
     */
    static Folder loadFolder(String folderName) {
        Folder folder = FolderRecipeStore.getFolder(folderName);

        if (folder == null) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedFolder", 2, MiteFenApplication.getInstance().getString(R.string.folder_not_found))
                    .setFolderName(folderName).toIntent());
            return null;
        }

        folder = FolderRecipeStore.getFolderDetails(folder);

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedFolder")
                .setFolder(folder)
                .loadFolderRecipes().toIntent());

        return folder;
    }

    /**
     * Removes the recipes from the folder in the local store only, with no server call, so callers
     * that need the server change make it first and call this after a 200. Each RecipeFolderEntry
     * reports two flags, so one recipe can land in both the removed list and the
     * removed-from-My-Recipes list, while a recipe not removed from the folder goes to the error
     * list. Example: entries A (removed, gone from My Recipes) and B (not removed) give a success
     * broadcast with A, a code 2 failure broadcast with B, and a RemoveRecipesFromMyRecipes
     * broadcast with A.
     */
    static RecipeRemovalResult removeRecipesFromFolder(ArrayList<RecipeDetail> recipeDetails, Folder folder) {
        ArrayList<RecipeFolderEntry> entries = FolderRecipeStore.removeRecipesFromFolder(recipeDetails, folder);
        ArrayList<RecipeDetail> recipesRemovedFromFolder = new ArrayList<>();
        ArrayList<RecipeDetail> errorRemovingRecipes = new ArrayList<>();
        ArrayList<RecipeDetail> recipesRemovedFromMyRecipes = new ArrayList<>();

        for (RecipeFolderEntry entry : entries) {
            RecipeDetail recipeDetail = entry.getRecipe();

            if (entry.isRemovedFromFolder()) {
                recipesRemovedFromFolder.add(recipeDetail);
            } else {
                errorRemovingRecipes.add(recipeDetail);
            }

            if (entry.isRemovedFromMyRecipes()) {
                recipesRemovedFromMyRecipes.add(recipeDetail);
            }
        }

        // Each of the three broadcasts is sent only when its list is non-empty, so when the store
        // returns no entries nothing is sent and the result holds two empty lists.
        if (!recipesRemovedFromFolder.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder")
                    .setFolder(folder).setRecipeDetails(recipesRemovedFromFolder).toIntent());
        }

        if (!errorRemovingRecipes.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder", 2)
                    .setFolder(folder).setRecipeDetails(errorRemovingRecipes).toIntent());
        }

        if (!recipesRemovedFromMyRecipes.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes")
                    .setRecipeDetails(recipesRemovedFromMyRecipes).toIntent());
        }

        // Only the folder outcome is returned; removals from My Recipes are reported through the
        // broadcast alone.
        return new RecipeRemovalResult(recipesRemovedFromFolder, errorRemovingRecipes);
    }

    /**
     * Returns the stored recipe, fetching its full details from the server when the stored copy is
     * not fully downloaded. Negative ids, including the -1 default that onHandleIntent uses when
     * no id extra is present, fail at once with code 2 and the recipe_not_found_in_database
     * message. The failure broadcasts carry a placeholder RecipeDetail built from the id, so
     * receivers can tell which request failed.
     */
    static RecipeDetail loadRecipe(int recipeId) {
        if (recipeId < 0) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedRecipe", 2, MiteFenApplication.getInstance().getString(R.string.recipe_not_found_in_database))
                    .setRecipeDetail(new RecipeDetail(recipeId)).toIntent());
            return null;
        }

        // An unknown id falls to the final else, which sends the same not-found failure as a
        // negative id.
        RecipeDetail recipe = FolderRecipeStore.getRecipe(recipeId);

        if (recipe != null) {
            recipe = FolderRecipeStore.loadRecipeDetails(recipe);

            // A fully downloaded copy is answered from the store without any network call.
            if (recipe.isFullyDownloaded) {
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedRecipe")
                        .setRecipeDetail(recipe).toIntent());
                return recipe;
            } else {
                final RecipeDetail recipeToRetrieve = recipe;
                // The server fetch uses the user request queue. The anonymous callback converts
                // its argument with ErrorCodes.getStatusCode and sends that value as the failure
                // code, together with the stored, partly downloaded recipe.
                recipe = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).getRecipe(recipeToRetrieve.id, new p.a_2() {
                    @Override
                    public void a(u error) {
                        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance())
                                .sendBroadcast(new BroadcastBuilder("RetrievedRecipe", ErrorCodes.getStatusCode((Exception) error))
                                        .setRecipeDetail(recipeToRetrieve).toIntent());
                    }
                });

                // A fetched recipe is saved and then read back by id, so the success broadcast
                // carries the stored form; the value returned is still the one the server call
                // produced.
                if (recipe != null) {
                    FolderRecipeStore.saveRecipe(recipe);

                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedRecipe")
                            .setRecipeDetail(FolderRecipeStore.getRecipe(recipe.id)).toIntent());
                }

                return recipe;
            }
        } else {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RetrievedRecipe", 2, MiteFenApplication.getInstance().getString(R.string.recipe_not_found_in_database))
                    .setRecipeDetail(new RecipeDetail(recipeId)).toIntent());
            return null;
        }
    }

    /**
     * Stores the image list on the recipe and announces it with DownloadedImages. A null recipe, a
     * null list or an empty list skips both steps and the recipe comes back unchanged, so an empty
     * page of images sends no broadcast.
     */
    static RecipeDetail attachImages(RecipeDetail recipe, ArrayList<Image> images) {
        if (recipe != null && images != null && !images.isEmpty()) {
            recipe = FolderRecipeStore.saveImages(recipe, images);

            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("DownloadedImages")
                    .setRecipeDetail(recipe).toIntent());
        }

        return recipe;
    }

    /**
     * Reconciles the server folder list with the stored folders through DatabaseUtils.syncItems
     * and then saves the server list. A null or empty server list leaves the store untouched and
     * returns an empty list; this is the path a failed fetch in performSync takes.
     */
    static ArrayList<Folder> mergeFolders(List<Folder> folders) {
        int folderCount = folders != null ? folders.size() : 0;
        ArrayList<Folder> refreshFolders = null;

        ArrayList<Folder> databaseFolders = null;

        if (folderCount > 0) {
            databaseFolders = FolderRecipeStore.getFolders();

            DatabaseUtils.syncItems(folders, databaseFolders, new DatabaseUtils.ItemComparer<Folder>() {
                @Override
                public boolean isSameItem(Folder obj1, Folder obj2) {
                    // Two folders count as the same only when the first is non-null and the names
                    // are equal by String.equals, which is case-sensitive, so "Dinner" and
                    // "dinner" do not match.
                    return obj1 != null && obj1.name.equals(obj2.name);
                }
            });

            refreshFolders = FolderRecipeStore.saveFolders(folders);
        } else {
            refreshFolders = new ArrayList<>();
        }

        return refreshFolders;
    }

    /**
     * Queues the login action. onStart sees this action when it arrives and clears the queue and
     * the foreground state before passing it on; onHandleIntent then empties My Recipes and runs a
     * full sync.
     */
    public static void startRetrieveAllOnLogin() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RetrieveAllMyRecipesFromServerOnLogin");
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Answers from the ingredients already stored, with no network call. The broadcast action
     * matches the request action, and refreshAutocompleteIngredients sends a broadcast of the same
     * shape after refilling the store.
     */
    private static void sendAutocompleteIngredients(Context context) {
        Intent refillIntent = new Intent("QueryAutocompleteIngredientsList");
        refillIntent.putExtra("AutocompleteIngredients", IngredientInfo.getAutocompleteIngredients());
        LocalBroadcastManager.getInstance(context).sendBroadcast(refillIntent);
    }

    /**
     * Creating a folder is gated by the add_folder_requirement check, which calls back with one of
     * three outcomes. The two refusals send the user to an activity by re-targeting the incoming
     * service intent. They report AddedFolder failures carrying the folder name: code 401 with
     * account_required_feature, or 402 with pro_required. Only the allowed outcome creates the
     * folder on the server and saves it locally. Each caller looks the folder up by name right
     * after this returns and treats a missing folder as not created.
     */
    private void addFolderWithRequirement(final Intent intent, final String folderName) {
        RequirementsManager.getInstance().checkRequirement("add_folder_requirement", new DeviceUtils.RequirementCallback() {
            @Override
            public void onAccountRequired(String featureName) {
                openAccountCreation(MyRecipesIntentService.this, intent);
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AddedFolder", 401, MyRecipesIntentService.this.getString(R.string.account_required_feature))
                        .setFolderName(folderName).toIntent());
            }

            @Override
            public void onProRequired(String featureName) {
                openProUpsell(MyRecipesIntentService.this, intent, "Folders");
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AddedFolder", 402, MyRecipesIntentService.this.getString(R.string.pro_required))
                        .setFolderName(folderName).toIntent());
            }

            @Override
            public void onAllowed(String featureName) {
                cacheFolderFromServer(folderName);
            }
        });
    }

    /**
     * Adds recipes to a folder on the server, applying the storage rules to non-pro users. The
     * caller's list is changed in place. Recipes already in My Recipes move into allowed, because
     * adding them leaves the COUNT(DISTINCT Recipe) used by the limits unchanged, and only the
     * remainder faces the limit check. Example: [A in My Recipes, B new, C in My Recipes] leaves
     * allowed = [A, C] and recipeDetails = [B].
     */
    private void addRecipesToFolder(final Intent intent, final ArrayList<RecipeDetail> recipeDetails, final Folder folder) {
        // Pro users skip the split, the requirement check and the limits, so the whole list goes
        // to the server.
        if (DeviceUtils.isProUser()) {
            addRecipesToFolderOnServer(recipeDetails, folder);
        } else {
            final ArrayList<RecipeDetail> allowed = new ArrayList<>(recipeDetails.size());

            // Move recipes already in My Recipes into the allowed list
            for (int i = 0; i < recipeDetails.size(); i++) {
                RecipeDetail recipeDetail = recipeDetails.get(i);

                if (FolderRecipeStore.isInMyRecipes(recipeDetail)) {
                    allowed.add(recipeDetails.remove(i));
                    // The next recipe now sits at this index
                    i--;
                }
            }

            // A reserved folder skips the requirement check. Recipes already in My Recipes go
            // straight to the server, and the rest go through addRecipesToFolderWithLimit, which
            // does nothing for an empty rest.
            if (folder.isReserved) {
                addRecipesToFolderOnServer(allowed, folder);
                addRecipesToFolderWithLimit(folder, intent, recipeDetails);
            } else if (!recipeDetails.isEmpty() || !allowed.isEmpty()) {
                RequirementsManager.getInstance().checkRequirement("add_to_folder_requirement", new DeviceUtils.RequirementCallback() {
                    @Override
                    public void onAccountRequired(String featureName) {
                        // When an account is required, the user is blocked outright only once the
                        // stored distinct recipe count reaches free_recipe_limit; below that, the
                        // account creation screen opens with no broadcast. Example: with a limit
                        // of 50 and 50 stored, allowed is merged back so the 401 broadcast lists
                        // every requested recipe, and the upsell opens under Recipe Storage.
                        long freeLimit = MiteFenApplication.getRemoteConfig().getLong("free_recipe_limit");
                        long count = new MyRecipesDatabaseQuery.QueryBuilder<>(MyRecipes.class)
                                .setQueryType(1)
                                .setRawQuery("SELECT COUNT(DISTINCT Recipe) FROM MyRecipes").build().getCount();

                        if (count >= freeLimit) {
                            recipeDetails.addAll(allowed);
                            openProUpsell(MyRecipesIntentService.this, intent, "Recipe Storage");
                            LocalBroadcastManager.getInstance(MyRecipesIntentService.this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 401, MyRecipesIntentService.this.getString(R.string.account_required_feature))
                                    .setFolder(folder).setRecipeDetails(recipeDetails).toIntent());
                        } else {
                            openAccountCreation(MyRecipesIntentService.this, intent);
                        }
                    }

                    @Override
                    public void onProRequired(String featureName) {
                        // When pro is required, allowed is merged back so the 402 failure lists
                        // the whole request, and nothing is added, not even recipes already in My
                        // Recipes.
                        recipeDetails.addAll(allowed);
                        openProUpsell(MyRecipesIntentService.this, intent, "Folders");
                        LocalBroadcastManager.getInstance(MyRecipesIntentService.this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 402, MyRecipesIntentService.this.getString(R.string.pro_required))
                                .setFolder(folder).setRecipeDetails(recipeDetails).toIntent());
                    }

                    @Override
                    public void onAllowed(String featureName) {
                        // Allowed: recipes already in My Recipes are added without a limit check,
                        // then any new ones go through the storage limits.
                        if (!allowed.isEmpty()) {
                            addRecipesToFolderOnServer(allowed, folder);
                        }

                        if (recipeDetails.isEmpty()) {
                            return;
                        }

                        addRecipesToFolderWithLimit(folder, intent, recipeDetails);
                    }
                });
            }
        }
    }

    /**
     * Deletes the folder from the local store only; any server call is made by the caller first.
     * The folder's recipes are read before the delete, so both the success and the failure
     * RemovedFolder broadcasts can carry that list. After a successful delete, recipes for which
     * isInMyRecipes now returns false are also announced through RemoveRecipesFromMyRecipes.
     */
    static void deleteFolder(Folder folder) {
        final ArrayList<RecipeDetail> folderRecipes = FolderRecipeStore.getRecipesInFolder(folder);

        LocalBroadcastManager broadcastManager;
        BroadcastBuilder broadcastBuilder;

        // A false result from the store gives a code 2 failure with the folder_not_deletable
        // message.
        if (!FolderRecipeStore.deleteFolder(folder)) {
            broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
            broadcastBuilder = new BroadcastBuilder("RemovedFolder", 2, MiteFenApplication.getInstance().getString(R.string.folder_not_deletable));
        } else {
            ArrayList<RecipeDetail> removedFromMyRecipes = new ArrayList<>();

            for (RecipeDetail recipeDetail : folderRecipes) {
                if (!FolderRecipeStore.isInMyRecipes(recipeDetail)) {
                    removedFromMyRecipes.add(recipeDetail);
                }
            }

            if (!removedFromMyRecipes.isEmpty()) {
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes")
                        .setRecipeDetails(removedFromMyRecipes).toIntent());
            }

            broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
            broadcastBuilder = new BroadcastBuilder("RemovedFolder");
        }

        broadcastManager.sendBroadcast(broadcastBuilder.setFolder(folder).setRecipeDetails(folderRecipes).toIntent());
    }

    /**
     * Applies the remote-config storage limits before adding; a null or empty list does nothing.
     * The free limit is checked first and for every user, then the guest limit for guest users
     * only. Only the current stored count is compared, not the count after the add. Example with
     * guest_recipe_limit 10 and free_recipe_limit 50: a guest with 12 stored gets account creation
     * and a 401, any user with 50 gets the Recipe Storage upsell and a 402, and a guest with 9
     * stored adding 5 goes through.
     */
    private void addRecipesToFolderWithLimit(Folder folder, Intent intent, ArrayList<RecipeDetail> recipeDetails) {
        if (recipeDetails != null && !recipeDetails.isEmpty()) {
            LocalBroadcastManager broadcastManager;
            BroadcastBuilder broadcastBuilder;

            long guestLimit = MiteFenApplication.getRemoteConfig().getLong("guest_recipe_limit");
            long freeLimit = MiteFenApplication.getRemoteConfig().getLong("free_recipe_limit");
            // COUNT(DISTINCT Recipe) counts each recipe once, however many MyRecipes rows refer to
            // it.
            long count = new MyRecipesDatabaseQuery.QueryBuilder<>(MyRecipes.class)
                    .setQueryType(1)
                    .setRawQuery("SELECT COUNT(DISTINCT Recipe) FROM MyRecipes").build().getCount();

            if (count >= freeLimit) {
                openProUpsell(MyRecipesIntentService.this, intent, "Recipe Storage");
                broadcastManager = LocalBroadcastManager.getInstance(MyRecipesIntentService.this);
                broadcastBuilder = new BroadcastBuilder("AddedRecipesToFolder", 402, MyRecipesIntentService.this.getString(R.string.pro_required))
                        .setFolder(folder).setRecipeDetails(recipeDetails);
                broadcastManager.sendBroadcast(broadcastBuilder.toIntent());
            } else if (DeviceUtils.isGuestUser() && count >= guestLimit) {
                openAccountCreation(MyRecipesIntentService.this, intent);
                broadcastManager = LocalBroadcastManager.getInstance(MyRecipesIntentService.this);
                broadcastBuilder = new BroadcastBuilder("AddedRecipesToFolder", 401, MyRecipesIntentService.this.getString(R.string.account_required_feature))
                        .setFolder(folder).setRecipeDetails(recipeDetails);
                broadcastManager.sendBroadcast(broadcastBuilder.toIntent());
            } else {
                addRecipesToFolderOnServer(recipeDetails, folder);
            }
        }
    }

    /**
     * Resumes a download from the state kept in the store. With no stored folders, a full sync
     * runs. Otherwise the folder returned by getNextFolderToDownload is refreshed under the
     * foreground notification. When no folder is pending, only the recipes and images still
     * missing are queued, and no notification is shown.
     */
    private static void syncFolders(MyRecipesIntentService mRecipeFolderService) {
        ArrayList<Folder> folders = FolderRecipeStore.getFolders();

        if (folders == null || folders.isEmpty()) {
            performSync(mRecipeFolderService);
        } else {
            Folder folderToSync = FolderRecipeStore.getNextFolderToDownload();

            if (folderToSync == null) {
                downloadPendingRecipes();
                refreshRecipesWithImages();
            } else {
                showDownloadNotification(mRecipeFolderService);
                startRefreshFolder(folderToSync);
            }
        }
    }

    /**
     * Fetches one page of a folder's server recipes and keeps the paging going through queued
     * intents, so each page is a separate request on the service. A non-empty page is stored
     * through an AddRecipesToDeviceFolder intent, the page number is advanced on the same request
     * object, and the next page is queued. A null or empty result list marks the end of the
     * folder.
     */
    private static void downloadNextPage(final MyRecipesIntentService service, final Folder folder, final FolderFilterablePagingRequest folderFilterablePagingRequest) {
        i.a.a_2.b("Downloading next page of recipes for folder %1$s, page #%2$d", folder.name, folderFilterablePagingRequest.getPage());

        RecipeSearchService.getInstance().searchFolderRecipes(folderFilterablePagingRequest, new RecipeSearchService.SearchCallback() {
            @Override
            public void onSearchResult(String query, RecipeSearchResult result) {
                if (result.results == null || result.results.isEmpty()) {
                    // finishFolderDownload returns true only when no folder is left. In that case
                    // missing recipes and images are queued and the foreground notification is
                    // removed; when it returns false, it has already queued the next folder's
                    // refresh.
                    if (finishFolderDownload(folder)) {
                        downloadPendingRecipes();
                        refreshRecipesWithImages();
                        service.stopForeground(true);
                    }
                } else {
                    startAddRecipesToDeviceFolderByFolder(result.results, folder);
                    // incrementPage runs before the request is put into the next intent, so the
                    // queued intent carries the following page number.
                    folderFilterablePagingRequest.incrementPage();
                    startDownloadNextPage(folder, folderFilterablePagingRequest);
                }
            }

            @Override
            public void onSearchError(String query, int errorCode) {
                i.a.a_2.b("Failed to retrieve recipes for folder; error = " + errorCode);

                // Stop the download when no folder is left or this is the last one
                Folder currentFolder = FolderRecipeStore.getNextFolderToDownload();

                // Example: if the failed folder is the next one and the pending count is 1, the
                // download wraps up here. If other folders are still pending, this callback queues
                // nothing further and does not mark the failed folder as downloaded.
                if (currentFolder == null
                        || (currentFolder.getId().equals(folder.getId()) && FolderRecipeStore.getPendingFolderCount() == 1)) {
                    downloadPendingRecipes();
                    refreshRecipesWithImages();
                    service.stopForeground(true);
                }
            }
        });
    }

    /**
     * Applies a server update only to a recipe already stored on the device. A null recipe, or one
     * that findRecipe cannot match, is ignored without a broadcast. The saved recipe is read back
     * by id, so the RecipeUpdated broadcast carries the stored form.
     */
    static void handleRecipeUpdated(RecipeDetail recipe) {
        if (recipe == null) {
            return;
        }

        // Does this recipe exist on the user's device?
        if (FolderRecipeStore.findRecipe(recipe) == null) {
            return;
        }

        recipe = FolderRecipeStore.saveRecipe(recipe);
        recipe = FolderRecipeStore.getRecipe(recipe.id);

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RecipeUpdated").setRecipeDetail(recipe).toIntent());
    }

    /**
     * Starts or continues an image download for a recipe, and resetImages runs first on every
     * call. A missing result holder starts as an empty RecipeImages. A missing request is built
     * for the recipe's photos path, formatted with Locale.US so the id is written in ASCII digits;
     * id 42 gives recipe/42/photos. MyRecipesApi.downloadImages then receives the request, the
     * results and the recipe.
     */
    private static void downloadImages(RecipeDetail recipe, RecipeImages response, PagingRequest mRecipeImageSearchRequest) {
        FolderRecipeStore.resetImages(recipe);

        if (response == null) {
            response = new RecipeImages();
        }

        if (mRecipeImageSearchRequest == null) {
            mRecipeImageSearchRequest = new PagingRequest(null, String.format(Locale.US, "recipe/%d/photos", recipe.id));
        }

        MyRecipesApi.downloadImages(mRecipeImageSearchRequest, response, recipe);
    }

    /**
     * Queues an image download that carries an existing request and partial results, at priority
     * 1. The handler passes both to downloadImages, which builds new ones only when they are null.
     */
    static void startImageDownload(RecipeDetail recipe, PagingRequest request, RecipeImages result) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("DownloadRecipeImages");
        intent.putExtra("RecipeDetail", recipe);
        intent.putExtra("RecipeImageRequest", request);
        intent.putExtra("RecipeImageResults", result);
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Wraps the snapshot in a RecipeDetail so the RefreshRecipe handler can read it like the other
     * recipe extras; the handler then downloads that recipe again.
     */
    public static void startRefreshRecipe(RecipeSnapshot recipe) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RefreshRecipe");
        intent.putExtra("RecipeDetail", new RecipeDetail(recipe));
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The old name goes under PreviousFolderName and the new one under folderName. The handler
     * finds the folder by the old name and renames it in the local store only.
     */
    public static void startRenameFolderOnDevice(String previousFolderName, String newFolderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RenameFolderOnDevice");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("PreviousFolderName", previousFolderName);
        intent.putExtra("folderName", newFolderName);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Removes each recipe from every folder that holds it, with one server call per recipe and
     * folder, followed by a local removal after each 200. Recipes that getSavedRecipe cannot find
     * are skipped silently. An empty input fails at once with code 2 and no_recipes_selected.
     */
    static void removeRecipesFromMyRecipes(ArrayList<RecipeDetail> newRecipes) {
        if (newRecipes.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes", 2, MiteFenApplication.getInstance().getString(R.string.no_recipes_selected)).toIntent());
            return;
        }

        ArrayList<RecipeDetail> recipesRemoved = new ArrayList<>();
        ArrayList<RecipeDetail> failedToRemove = new ArrayList<>();

        for (RecipeDetail recipe : newRecipes) {
            RecipeDetail oldRecipe = FolderRecipeStore.getSavedRecipe(recipe.id);

            if (oldRecipe == null) {
                continue;
            }

            ArrayList<Folder> folders = FolderRecipeStore.getFoldersContaining(oldRecipe);
            ArrayList<RecipeDetail> singleRecipe = new ArrayList<>();
            singleRecipe.add(oldRecipe);
            int status = 200;

            // Example: a recipe in two folders whose second server call fails is reported both as
            // removed (from the first folder) and as failed, so it can appear in both broadcasts.
            // When both calls succeed, it can appear twice in recipesRemoved.
            for (Folder folder : folders) {
                status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).removeRecipesFromFolder(singleRecipe, folder);

                if (status == 200) {
                    RecipeRemovalResult result = removeRecipesFromFolder(singleRecipe, folder);

                    if (result.removedRecipes != null) {
                        recipesRemoved.addAll(result.removedRecipes);
                    }

                    if (result.failedRecipes != null) {
                        failedToRemove.addAll(result.failedRecipes);
                    }
                } else {
                    failedToRemove.add(oldRecipe);
                }
            }
        }

        // The failure broadcast carries only code 2, with no recipe list and no message. Analytics
        // is logged once per batch when anything was removed.
        if (!failedToRemove.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes", 2).toIntent());
        }

        if (!recipesRemoved.isEmpty()) {
            Analytics.logAction("Removed Recipes from My Recipes");
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes").setRecipeDetails(recipesRemoved).toIntent());
        }
    }

    /**
     * Moves recipes by adding them to the target and then removing them from the source, calling
     * the server first each time. If the server add fails, nothing changes locally. If the add
     * succeeds but the server removal fails, the recipes stay added locally to the target and
     * remain in the source. Both server failures end in one MovedRecipes broadcast with code 0 and
     * the whole request. The path where both calls succeed returns early after sending its own
     * broadcasts.
     */
    static void moveRecipes(ArrayList<RecipeDetail> newRecipes, Folder fromFolder, Folder toFolder) {
        ArrayList<RecipeDetail> recipesRemovedFromFolder;
        ArrayList<RecipeDetail> errorRemovingRecipes = new ArrayList<>();
        LocalBroadcastManager broadcastManager;
        BroadcastBuilder mBuilder;

        int status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).addRecipesToFolder(newRecipes, toFolder);

        if (status != 200) {
            broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
            mBuilder = new BroadcastBuilder("MovedRecipes", 0);
        } else {
            addRecipesToFolderLocal(newRecipes, toFolder);

            status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).removeRecipesFromFolder(newRecipes, fromFolder);

            if (status != 200) {
                broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
                mBuilder = new BroadcastBuilder("MovedRecipes", 0);
            } else {
                // Local removal can still fail per recipe. Those recipes go into a second
                // MovedRecipes broadcast with code 2, sent alongside the success broadcast for the
                // rest.
                RecipeRemovalResult result = removeRecipesFromFolder(newRecipes, fromFolder);
                recipesRemovedFromFolder = result.removedRecipes;

                if (result.failedRecipes != null) {
                    errorRemovingRecipes.addAll(result.failedRecipes);
                }

                if (!recipesRemovedFromFolder.isEmpty()) {
                    Analytics.logAction("Moved Recipes in My Recipes");

                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("MovedRecipes")
                            .setRecipeDetails(recipesRemovedFromFolder).setFromFolder(fromFolder).setToFolder(toFolder).toIntent());
                }

                if (!errorRemovingRecipes.isEmpty()) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("MovedRecipes", 2)
                            .setRecipeDetails(errorRemovingRecipes).setFromFolder(fromFolder).setToFolder(toFolder).toIntent());
                }

                return;
            }
        }

        broadcastManager.sendBroadcast(mBuilder.setRecipeDetails(newRecipes).setFromFolder(fromFolder).setToFolder(toFolder).toIntent());
    }

    /**
     * Names the target by string under ToFolderName; the MoveRecipes handler resolves it and may
     * create the folder. startMoveRecipesToFolder sends the same action with a Folder under
     * ToFolder instead.
     */
    public static void startMoveRecipes(ArrayList<? extends RecipeSnapshot> recipes, Folder fromFolder, String toFolder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("MoveRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("FromFolder", fromFolder);
        intent.putExtra("ToFolderName", toFolder);
        intent.putExtra("RecipeSnapshots", recipes);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Passes the recipes under RecipeInfos and names the folder by string.
     * startAddRecipesToFolderOnServer sends the same action with RecipeSnapshots and a Folder
     * object instead.
     */
    public static void startAddRecipesToServerFolder(ArrayList<? extends RecipeSnapshot> newRecipes, String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddRecipesToServerFolder");
        intent.putExtra("RecipeInfos", newRecipes);
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Queues syncFolders at priority 1, continuing a download from the state kept in the store.
     */
    public static void startResumeDownload() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("ResumeDownload");
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Sets only RecipeId; the handler prefers the id of a RecipeDetail extra when one is present.
     */
    public static void startGetRecipeForViewing(int recipeId) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("GetRecipeForViewing");
        intent.putExtra("RecipeId", recipeId);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Re-targets the service intent at AccountCreationActivity, so its action and extras travel
     * with it, and adds two flags for that screen. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from a Service context rather than an Activity. setFlags replaces any
     * flags the intent already had.
     */
    private static void openAccountCreation(Context context, Intent intent) {
        intent.setClass(context, AccountCreationActivity.class);
        intent.putExtra("StartMyRecipesService", true);
        intent.putExtra("IncludeUpsellKey", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same re-targeting as openAccountCreation but opens ProUpsellActivity and passes the
     * feature name as Referrer; callers pass either Folders or Recipe Storage.
     */
    private static void openProUpsell(Context context, Intent intent, String featureName) {
        intent.setClass(context, ProUpsellActivity.class);
        intent.putExtra("Referrer", featureName);
        intent.putExtra("StartMyRecipesService", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each page of a folder download is its own intent at priority 1, carrying the folder and the
     * paging request with its current page.
     */
    private static void startDownloadNextPage(Folder folder, FolderFilterablePagingRequest folderFilterablePagingRequest) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("DownloadNextPageOfRecipes");
        intent.putExtra("Folder", folder);
        intent.putExtra("FolderSearchRequest", folderFilterablePagingRequest);
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Queues handleRecipeUpdated, which changes the store only when the recipe is already on the
     * device.
     */
    public static void startRecipeUpdated(RecipeDetail recipe) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RecipeUpdated");
        intent.putExtra("RecipeDetail", recipe);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Queues the image list to be stored on the recipe. The handler matches the parceled recipe
     * against the store with findRecipe before saving.
     */
    static void startSaveImages(RecipeDetail recipe, ArrayList<Image> images) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("SaveImagesToDatabase");
        intent.putExtra("RecipeDetail", recipe);
        intent.putExtra("RecipeImages", images);
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Runs a full folder sync and starts the per-folder download chain. The foreground
     * notification is shown first so the rest runs as a foreground service. Folders are marked
     * dirty before the fetch, so any broadcast sent during the sync reports MyRecipesUpToDate as
     * false. The dirty flag is cleared only when a folder to download exists; otherwise it stays
     * set, and SyncMyRecipes fails with code 500 and api_failed_error.
     */
    private static void performSync(BaseIntentService mRecipeFolderService) {
        showDownloadNotification(mRecipeFolderService);

        // Mark the folders as dirty while they are synced
        AppPreferences.CredentialStore.setFoldersDirty(true);

        // Fetch all the folders from the server.
        List<Folder> folders = fetchFolders();

        // Synchronize database of folders with server
        mergeFolders(folders);

        Folder refreshedFolder = FolderRecipeStore.getNextFolderToDownload();

        LocalBroadcastManager broadcastManager;
        BroadcastBuilder broadcastBuilder;

        if (refreshedFolder != null) {
            // The refresh is only queued here, so the dirty flag is cleared and the success
            // broadcast sent before any recipe of that folder has been downloaded.
            startRefreshFolder(refreshedFolder);

            AppPreferences.CredentialStore.setFoldersDirty(false);

            broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
            broadcastBuilder = new BroadcastBuilder("SyncMyRecipes");
        } else {
            broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
            broadcastBuilder = new BroadcastBuilder("SyncMyRecipes", 500, MiteFenApplication.getInstance().getString(R.string.api_failed_error));
        }

        broadcastManager.sendBroadcast(broadcastBuilder.toIntent());
    }

    /**
     * Sends only the name. The handler treats a folder that IntentExtras.getFolder already finds
     * as done, and creates one only when that lookup throws.
     */
    public static void startAddFolderToServer(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddFolderToServer");
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Fetches a folder by name from the server. When one comes back, it is saved, its recipes are
     * reloaded through removeFolderLocally on the saved instance, and AddedFolder is announced
     * with the server object. A null result sends nothing here; any report comes from the callback
     * passed in.
     */
    private static void addFolderOnServer(final String folderName, p.a_2 errorListener) {
        Folder folder = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).getFolder(folderName, errorListener);

        if (folder != null) {
            removeFolderLocally(FolderRecipeStore.saveFolder(folder));

            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AddedFolder")
                    .setFolder(folder).toIntent());
        }
    }

    /**
     * The server variant renames remotely first and renames in the local store only after a 200.
     */
    public static void startRenameFolderOnServer(String previousFolderName, String newFolderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RenameFolderOnServer");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("PreviousFolderName", previousFolderName);
        intent.putExtra("folderName", newFolderName);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Adds recipes coming from the grocery list to My Recipes and queues downloads for the details
     * and images the stored copies lack. Only the recipes that addToMyRecipes returns are
     * processed and passed to the grocery sync. Detail downloads use the shared request queue
     * rather than the user queue used for folder edits.
     */
    static void refreshRecipesAndGroceries(ArrayList<RecipeDetail> newRecipes) {
        ArrayList<RecipeDetail> foundRecipes = FolderRecipeStore.addToMyRecipes(newRecipes);

        for (RecipeDetail recipe : foundRecipes) {
            if (!recipe.isFullyDownloaded) {
                new MyRecipesApi(MiteFenApplication.getInstance().getRequestQueue()).downloadRecipe(recipe);
            }

            if (!recipe.imagesDownloaded) {
                startDownloadRecipeImages(recipe);
            }
        }

        GroceryListSyncIntentService.saveRecipes(foundRecipes);
    }

    /**
     * Adds recipes to the folder in the local store with no server call; it runs after a server
     * add and for each page of a folder download. Downloads are queued for every input recipe that
     * lacks details or images, including ones the store did not add. The AddedRecipesToFolder
     * broadcast lists only the added recipes and is skipped when none were added.
     */
    static void addRecipesToFolderLocal(ArrayList<RecipeDetail> recipeDetails, Folder folder) {
        ArrayList<RecipeDetail> recipesAdded = FolderRecipeStore.addRecipesToFolder(folder, recipeDetails);

        for (RecipeDetail recipe : recipeDetails) {
            if (!recipe.isFullyDownloaded) {
                new MyRecipesApi(MiteFenApplication.getInstance().getRequestQueue()).downloadRecipe(recipe);
            }

            if (!recipe.imagesDownloaded) {
                startDownloadRecipeImages(recipe);
            }
        }

        if (!recipesAdded.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder")
                    .setRecipeDetails(recipesAdded).setFolder(folder).toIntent());
        }

        FolderRecipeStore.findFolder(folder);

        new RecipeRemovalResult(recipesAdded, null);
    }

    public static void startMoveRecipesToFolder(ArrayList<? extends RecipeSnapshot> newRecipes, Folder fromFolder, Folder toFolder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("MoveRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("FromFolder", fromFolder);
        intent.putExtra("ToFolder", toFolder);
        intent.putExtra("RecipeSnapshots", newRecipes);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Adds to the folder in the local store only, with no requirement or limit checks; the folder
     * is named by string.
     */
    public static void startAddRecipesToDeviceFolder(ArrayList<? extends RecipeSnapshot> newRecipes, String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddRecipesToDeviceFolder");
        intent.putExtra("RecipeSnapshots", newRecipes);
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Closes one folder's download and moves on to the next. The folder is re-read from the store
     * before its flag is saved, so the stored record is written rather than the intent's copy. If
     * the folder is gone, nothing is saved and the broadcast carries a null folder and no recipe
     * list. Returns true after sending FoldersDownloaded with every recipe sorted by title when no
     * folder is left, and false after queuing the next folder's refresh.
     */
    static boolean finishFolderDownload(Folder folder) {
        // Mark this folder as completely downloaded.
        folder = FolderRecipeStore.findFolder(folder);

        if (folder != null) {
            folder.allRecipesDownloaded = true;
            folder.save();
        }

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AllRecipesDownloadedForFolder")
                .setFolder(folder).loadFolderRecipes().toIntent());

        i.a.a_2.b("Checking if download finished.");

        // Check if we should stop
        Folder nextFolder = FolderRecipeStore.getNextFolderToDownload();

        if (nextFolder == null) {
            i.a.a_2.b("Finished download.");
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("FoldersDownloaded").loadAllRecipes().toIntent());
            return true;
        } else {
            startRefreshFolder(nextFolder);
            return false;
        }
    }

    /**
     * Runs a full sync without first clearing stored recipes, unlike the login action.
     */
    public static void startSyncMyRecipes() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("SyncMyRecipes");
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Queues a Refresh at priority 1. The handler clears the folder's local recipes and downloads
     * them again, or fetches the folder from the server by name when the store lacks it.
     */
    public static void startRefreshFolder(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("Refresh");
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Sends neither a request nor results, so downloadImages builds both.
     */
    private static void startDownloadRecipeImages(RecipeDetail recipe) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("DownloadRecipeImages");
        intent.putExtra("RecipeDetail", recipe);
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Puts the service in the foreground with a fixed notification id, so repeated calls during a
     * sync replace the same notification. stopForeground(true) in the download callbacks, onStart
     * and onDestroy removes it.
     */
    private static void showDownloadNotification(BaseIntentService mRecipeFolderService) {
        Notification notification = new NotificationCompat.Builder(mRecipeFolderService)
                .setSmallIcon(R.drawable.ic_my_recipes_white_24dp)
                .setContentTitle(mRecipeFolderService.getString(R.string.my_recipes_notification_download_content_title))
                .setContentText(mRecipeFolderService.getString(R.string.my_recipes_notification_download_content_text))
                .build();
        mRecipeFolderService.startForeground(5678, notification);
    }

    /**
     * Deletes locally only; a folder the lookup cannot find is ignored without a broadcast.
     */
    public static void startRemoveFolderFromDevice(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RemoveFolderFromDevice");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("folderName", folderName);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Carries full RecipeDetail objects under RecipeDetails rather than snapshots.
     */
    public static void startAddRecipesFromGroceryList(ArrayList<RecipeDetail> recipeDetails) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddRecipesFromGroceryList");
        intent.putExtra("RecipeDetails", recipeDetails);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The folder goes as a parcel under Folder, and the recipes as snapshots.
     */
    public static void startAddRecipesToFolderOnServer(ArrayList<? extends RecipeSnapshot> newRecipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddRecipesToServerFolder");
        intent.putExtra("RecipeSnapshots", newRecipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The handler removes on the server first and locally after a 200; any other status is sent
     * back as the failure code.
     */
    public static void startRemoveRecipesFromServerFolder(ArrayList<? extends RecipeSnapshot> newRecipes, String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RemoveRecipesFromServerFolder");
        intent.putExtra("RecipeSnapshots", newRecipes);
        intent.putExtra("folderName", folderName);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Refreshes the stored autocomplete list from the server at priority 1, while
     * startQueryAutocomplete only reads the stored list.
     */
    public static void startPopulateAutocomplete() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("PopulateAutocompleteIngredientsList");
        intent.putExtra("MessagePriority", 1);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The handler saves the folder and then queues its refresh, which downloads its recipes.
     */
    public static void startAddFolderToDevice(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddFolderToDevice");
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    public static void startGetFolderForViewing(String folderName) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("GetFolderForViewing");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("folderName", folderName);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The handler removes each recipe from every folder that holds it, on the server and then
     * locally.
     */
    public static void startRemoveRecipesFromMyRecipes(ArrayList<? extends RecipeSnapshot> newRecipes) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RemoveRecipesFromMyRecipes");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("RecipeSnapshots", newRecipes);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The paging download uses this method to store each page of a folder's recipes.
     */
    public static void startAddRecipesToDeviceFolderByFolder(ArrayList<? extends RecipeSnapshot> newRecipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("AddRecipesToDeviceFolder");
        intent.putExtra("RecipeSnapshots", newRecipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Takes effect in onStart, which clears the queue and the foreground state when the intent
     * arrives; onHandleIntent then ignores the action through its default case.
     */
    public static void startClearQueue() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("ClearQueue");
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The server delete runs first, and only a 200 leads to the local delete and its broadcasts.
     */
    public static void startRemoveFolderFromServer(Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RemoveFolderFromServer");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("Folder", folder);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * The handler returns the tiles as updated by updateTileFolderStatus in a ChangedTiles
     * broadcast.
     */
    public static void startSetTileFolderStatus(ArrayList<Tile> tiles) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("SetTileFolderStatus");
        intent.putExtra("MessagePriority", 0);
        intent.putExtra("SpotlightTiles", tiles);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Removes in the local store only and reports through removeRecipesFromFolder's broadcasts.
     */
    public static void startRemoveRecipesFromDeviceFolder(ArrayList<? extends RecipeSnapshot> newRecipes, Folder folder) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("RemoveRecipesFromDeviceFolder");
        intent.putExtra("RecipeSnapshots", newRecipes);
        intent.putExtra("Folder", folder);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    public static void startQueryAutocomplete() {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("QueryAutocompleteIngredientsList");
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Empties a folder on the device and downloads its contents again from the server; every
     * folder refresh goes through here. The recipe list is read before removeAllRecipes so both
     * broadcasts can name those recipes. The folder is saved with allRecipesDownloaded set to
     * false before the first page, of size 20, is queued.
     */
    private static void removeFolderLocally(Folder folder) {
        final ArrayList<RecipeDetail> folderRecipes = FolderRecipeStore.getRecipesInFolder(folder);
        FolderRecipeStore.removeAllRecipes(folder);

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder")
                .setFolder(folder).setRecipeDetails(folderRecipes).toIntent());

        ArrayList<RecipeDetail> removedFromMyRecipes = new ArrayList<>();

        for (RecipeDetail recipeDetail : folderRecipes) {
            // Null entries from the store are skipped before the My Recipes check.
            if (recipeDetail != null && !FolderRecipeStore.isInMyRecipes(recipeDetail)) {
                removedFromMyRecipes.add(recipeDetail);
            }
        }

        // Unlike in deleteFolder, this broadcast goes out even when the list is empty.
        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RemoveRecipesFromMyRecipes")
                .setRecipeDetails(removedFromMyRecipes).toIntent());

        folder.allRecipesDownloaded = false;
        FolderRecipeStore.saveFolder(folder);

        // Download the folder's recipes again
        FolderFilterablePagingRequest request = new FolderFilterablePagingRequest(folder.name);
        request.setPageSize(20);

        startDownloadNextPage(folder, request);
    }

    /**
     * Creates the folder on the server and saves whatever createFolderOnServer returns.
     */
    private static void cacheFolderFromServer(String folderName) {
        Folder newFolder = createFolderOnServer(folderName);
        FolderRecipeStore.saveFolder(newFolder);
    }

    /**
     * The handler does not run the queries itself; BroadcastBuilder.toIntent calls putResults on
     * each one, so each query writes its results into the QueryDatabase broadcast.
     */
    public static void startQueryDatabase(ArrayList<DatabaseQuery> queries) {
        Intent intent = new Intent(MiteFenApplication.getInstance(), MyRecipesIntentService.class);
        intent.setAction("QueryDatabase");
        intent.putExtra("Queries", queries);
        intent.putExtra("MessagePriority", 0);
        MiteFenApplication.getInstance().startService(intent);
    }

    /**
     * Creates a folder through MyRecipesApi and returns the result. On failure, the status decides
     * the next step. A 409, which the log below describes as the folder already existing, leads to
     * fetching that folder with addFolderOnServer. Any other status becomes an AddedFolder failure
     * with that status as the code and the folder name.
     */
    private static Folder createFolderOnServer(final String folderName) {
        return new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).createFolder(folderName, new p.a_2() {
            @Override
            public void a(u error) {
                int errorCode = ErrorCodes.getStatusCode((Exception) error);

                if (errorCode == 409) {
                    addFolderOnServer(folderName, new p.a_2() {
                        @Override
                        public void a(u error) {
                            int errorCode = ErrorCodes.getStatusCode((Exception) error);

                            // A 404 from that fetch ends quietly. Any other failure is logged and
                            // marks the folders dirty, so later broadcasts report
                            // MyRecipesUpToDate as false.
                            if (errorCode == 404) {
                                return;
                            }

                            AppLogger.logError("My Recipes", "Attempted to add a folder with "
                                    + "name: " + folderName + " but server told us it already existed. When we tried "
                                    + "to get folder, we received an error: " + ErrorCodes.getStatusCode((Exception) error));

                            // Mark folders as 'dirty'.
                            AppPreferences.CredentialStore.setFoldersDirty(true);
                        }
                    });

                } else {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("AddedFolder", errorCode)
                            .setFolderName(folderName).toIntent());
                }
            }
        });
    }

    /**
     * Adds recipes on the server and mirrors a 200 in the local store; a null or empty list
     * returns before anything else. HelpManager is told before the server call, so it is notified
     * even when the call fails. A non-200 status changes nothing locally and sends no broadcast
     * from here.
     */
    private static void addRecipesToFolderOnServer(ArrayList<RecipeDetail> newRecipes, Folder folder) {
        if (newRecipes == null || newRecipes.isEmpty()) {
            return;
        }

        HelpManager.getInstance().onRecipesAddedToFolder();

        int status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).addRecipesToFolder(newRecipes, folder);

        if (status == 200) {
            // The same bundle, holding the folder name, goes to both analytics calls.
            Bundle data = new Bundle();
            data.putString("folder", folder.name);
            Analytics.logEvent("Added Recipe to Folder", data);
            MiteFenApplication.getFirebaseAnalytics().logEvent("unlock_achievement", data);

            addRecipesToFolderLocal(newRecipes, folder);
        }
    }

    /**
     * Replaces the stored autocomplete ingredients with the server list and announces the
     * refreshed list, using the same action and extra as sendAutocompleteIngredients.
     */
    private static void refreshAutocompleteIngredients() {
        List<IngredientInfo> newIngredients = new MyRecipesApi(MiteFenApplication.getInstance().getRequestQueue()).getAutocompleteIngredients();

        // Don't send the broadcast until we actually receive a response
        if (newIngredients == null) {
            return;
        }

        // Clear the previously inserted autocomplete ingredients
        FolderRecipeStore.clearAutocompleteIngredients();
        FolderRecipeStore.saveAutocompleteIngredients(newIngredients);

        Intent refillIntent = new Intent("QueryAutocompleteIngredientsList");
        refillIntent.putExtra("AutocompleteIngredients", IngredientInfo.getAutocompleteIngredients());
        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(refillIntent);
    }

    /**
     * Queues a detail download on the shared request queue for each recipe the store reports as
     * not downloaded; a null or empty list does nothing.
     */
    private static void downloadPendingRecipes() {
        ArrayList<RecipeDetail> pendingRecipes = FolderRecipeStore.getRecipesNotDownloaded();

        if (pendingRecipes != null && !pendingRecipes.isEmpty()) {
            for (RecipeDetail recipe : pendingRecipes) {
                new MyRecipesApi(MiteFenApplication.getInstance().getRequestQueue()).downloadRecipe(recipe);
            }
        }
    }

    /**
     * Queues one DownloadRecipeImages intent for each recipe in the list that
     * getRecipesWithoutImages returns; a null list does nothing.
     */
    private static void refreshRecipesWithImages() {
        ArrayList<RecipeDetail> recipesWithImages = FolderRecipeStore.getRecipesWithoutImages();

        if (recipesWithImages != null) {
            for (RecipeDetail recipe : recipesWithImages) {
                startDownloadRecipeImages(recipe);
            }
        }
    }

    /**
     * Fetches the folder list with the user request queue. A null response sends a SyncMyRecipes
     * failure with code 0 and returns null to performSync.
     */
    private static List<Folder> fetchFolders() {
        List<Folder> folders = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).getFolders();

        if (folders == null) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance())
                    .sendBroadcast(new BroadcastBuilder("SyncMyRecipes", 0).toIntent());
            folders = null;
        }

        return folders;
    }

    /**
     * Dispatches each queued request by its action. AddFolderToServer (when the new folder is
     * found afterwards) and AddFolderToDevice break out of the switch to reach the
     * startRefreshFolder call at the end; all other cases return on their own. recipeDetails is
     * read from the intent for every action, whether or not the case uses it. A null intent, an
     * empty action or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Folder folder, fromFolder, toFolder;
        LocalBroadcastManager broadcastManager;
        BroadcastBuilder broadcastBuilder;

        i.a.a_2.b("Handling intent with action = " + action);

        if (TextUtils.isEmpty(action)) {
            return;
        }

        ArrayList<RecipeDetail> recipeDetails = IntentExtras.getRecipeDetails(intent);

        switch (action) {
            case "QueryDatabase":
                ArrayList<DatabaseQuery> queries = intent.getParcelableArrayListExtra("Queries");
                broadcastManager = LocalBroadcastManager.getInstance(MiteFenApplication.getInstance());
                broadcastBuilder = new BroadcastBuilder("QueryDatabase")
                        .setQueries(queries);
                broadcastManager.sendBroadcast(broadcastBuilder.toIntent());
                return;
            case "GetFolderForViewing":
                loadFolder(intent.getStringExtra("folderName"));
                return;
            case "GetRecipeForViewing":
                // A RecipeDetail extra takes precedence over RecipeId. With neither present, -1
                // reaches loadRecipe and fails as not found.
                loadRecipe(intent.hasExtra("RecipeDetail") ? ((RecipeDetail) intent.getParcelableExtra("RecipeDetail")).id : intent.getIntExtra("RecipeId", -1));
                return;
            case "RetrieveAllMyRecipesFromServerOnLogin":
                // Stored My Recipes data is cleared before the sync that follows.
                FolderRecipeStore.clearMyRecipes();
                // Falls through to a full sync
            case "SyncMyRecipes":
                performSync(this);
                return;
            case "ResumeDownload":
                syncFolders(this);
                return;
            case "AddFolderToServer":
                // A folder that IntentExtras.getFolder finds counts as done, with no broadcast.
                // Only a failed lookup leads to creation, using the name carried by the exception.
                try {
                    IntentExtras.getFolder(intent);
                    return;
                } catch (IntentExtras.FolderNotFoundException e) {
                    String folderName = e.folderName;

                    if (TextUtils.isEmpty(folderName)) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedFolder", 2, getString(R.string.add_folder_name_required)).toIntent());
                        return;
                    }

                    // The folder is looked up by name after the requirement check. When found,
                    // analytics is logged and the break queues its refresh; when missing, for
                    // example after a refusal, the request just ends.
                    addFolderWithRequirement(intent, folderName);
                    folder = Folder.getByName(folderName);

                    if (folder != null) {
                        Analytics.logAction("Added Folder to My Recipes");
                        break;
                    } else {
                        return;
                    }
                }
            case "AddFolderToDevice":
                folder = intent.getParcelableExtra("Folder");

                if (folder == null) {
                    return;
                }

                // Saving is followed by the refresh after the switch, which downloads the folder's
                // recipes.
                FolderRecipeStore.saveFolder(folder);
                break;
            case "Refresh":
                try {
                    // A stored folder is emptied and downloaded again. A folder the lookup cannot
                    // find is fetched from the server by the exception's name instead.
                    removeFolderLocally(IntentExtras.getFolder(intent));
                } catch (IntentExtras.FolderNotFoundException e) {
                    addFolderOnServer(e.folderName, new p.a_2() {
                        @Override
                        public void a(u error) {
                            // Errors are ignored here
                        }
                    });
                }
                return;
            case "AddRecipesToServerFolder":
                try {
                    // The empty-recipe check comes after the folder lookup so the failure can
                    // carry the folder.
                    Folder folder_extra = IntentExtras.getFolder(intent);

                    if (recipeDetails.isEmpty()) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.no_recipes_selected))
                                .setFolder(folder_extra).toIntent());
                        return;
                    }

                    addRecipesToFolder(intent, recipeDetails, folder_extra);
                } catch (IntentExtras.FolderNotFoundException e) {
                    String extraFolderName = e.folderName;

                    if (TextUtils.isEmpty(extraFolderName)) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.folder_not_found))
                                .setFolderName(extraFolderName).setRecipeDetails(recipeDetails).toIntent());
                        return;
                    }

                    // An unknown folder name is created first, under the same requirement check as
                    // AddFolderToServer, and the recipes are added only if the folder exists
                    // afterwards.
                    addFolderWithRequirement(intent, extraFolderName);
                    Folder folder_extra = Folder.getByName(extraFolderName);

                    if (folder_extra == null) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.folder_not_found))
                                .setFolderName(extraFolderName).setRecipeDetails(recipeDetails).toIntent());
                        return;
                    }

                    if (recipeDetails.isEmpty()) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.no_recipes_selected))
                                .setFolder(folder_extra).toIntent());
                        return;
                    }

                    addRecipesToFolder(intent, recipeDetails, folder_extra);
                }

                return;
            case "RemoveFolderFromServer":
                try {
                    Folder folder_extra = IntentExtras.getFolder(intent);

                    // The server delete must return 200 before the local delete; any other status
                    // ends the request with no broadcast.
                    int status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).deleteFolder(folder_extra.name);

                    if (status != 200) {
                        return;
                    }

                    Analytics.logAction("Removed Folder from My Recipes");
                    deleteFolder(folder_extra);
                } catch (IntentExtras.FolderNotFoundException e) {
                    // The failure carries both the folderName and the Folder extras read straight
                    // from the request, whichever of the two was given.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("RemovedFolder", 2, getString(R.string.folder_not_found))
                            .setFolderName(intent.getStringExtra("folderName")).setFolder((Folder) intent.getParcelableExtra("Folder")).toIntent());
                }

                return;
            case "RemoveFolderFromDevice":
                try {
                    deleteFolder(IntentExtras.getFolder(intent));
                } catch (IntentExtras.FolderNotFoundException e) {
                    // Nothing to remove
                }
                return;
            case "RemoveRecipesFromMyRecipes":
                removeRecipesFromMyRecipes(IntentExtras.getRecipeDetails(intent));
                return;
            case "RemoveRecipesFromServerFolder":
                try {
                    Folder folder_extra = IntentExtras.getFolder(intent);
                    if (recipeDetails.isEmpty()) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder", 2, getString(R.string.no_recipes_selected))
                                .setFolder(folder_extra).toIntent());
                        return;
                    }
                    int status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).removeRecipesFromFolder(recipeDetails, folder_extra);
                    if (status == 200) {
                        Bundle data = new Bundle();
                        data.putString("folder", folder_extra.name);
                        // Analytics records whether the folder is reserved or custom.
                        data.putString("folder_type", folder_extra.isReserved ? "reserved" : "custom");
                        Analytics.logEvent("Removed Recipes from Folder in My Recipes", data);
                        MiteFenApplication.getFirebaseAnalytics().logEvent("unlock_achievement", data);
                        removeRecipesFromFolder(recipeDetails, folder_extra);
                    } else {
                        // A non-200 status is passed through as the failure code, together with
                        // the folder and the full request.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder", status)
                                .setFolder(folder_extra).setRecipeDetails(recipeDetails).toIntent());
                    }
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder", 2, getString(R.string.folder_not_found))
                            .setFolderName(e.folderName).setRecipeDetails(recipeDetails).toIntent());
                }
                return;
            case "AddRecipesToDeviceFolder":
                try {
                    Folder folder_extra = IntentExtras.getFolder(intent);
                    if (recipeDetails.isEmpty()) {
                        AppLogger.logWarning("My Recipes", "Request to add recipe(s) to a folder on the "
                                + "device was received, but no recipes were passed in.");

                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.no_recipes_selected))
                                .setFolder(folder_extra).toIntent());
                        return;
                    }
                    // Adds in the local store only; each page of a folder download takes this
                    // path.
                    addRecipesToFolderLocal(recipeDetails, folder_extra);
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("AddedRecipesToFolder", 2, getString(R.string.destination_folder_invalid))
                            .setRecipeDetails(recipeDetails).setFolderName(e.folderName).toIntent());
                }
                return;
            case "RemoveRecipesFromDeviceFolder":
                try {
                    removeRecipesFromFolder(recipeDetails, IntentExtras.getFolder(intent));
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("RemovedRecipesFromFolder", 2, getString(R.string.source_folder_invalid))
                            .setRecipeDetails(recipeDetails).toIntent());
                }
                return;
            case "MoveRecipes":
                try {
                    // The source folder must already exist, found by a Folder object or by
                    // FromFolderName; the target may be created below.
                    fromFolder = IntentExtras.getFolderByKeys(intent, "FromFolder", "FromFolderName");
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("MovedRecipes", 2, getString(R.string.source_folder_invalid))
                            .setRecipeDetails(recipeDetails).toIntent());
                    return;
                }
                try {
                    toFolder = IntentExtras.getFolderByKeys(intent, "ToFolder", "ToFolderName");
                } catch (IntentExtras.FolderNotFoundException e) {
                    if (TextUtils.isEmpty(e.folderName)) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("MovedRecipes", 2, getString(R.string.destination_folder_invalid))
                                .setFromFolder(fromFolder).setRecipeDetails(recipeDetails).toIntent());
                        return;
                    }
                    // A named target that does not exist is created through the requirement check
                    // and then looked up again. A refusal or a failed create leaves it missing,
                    // and the move ends with folder_not_found.
                    addFolderWithRequirement(intent, e.folderName);
                    toFolder = Folder.getByName(e.folderName);
                    if (toFolder == null) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("MovedRecipes", 2, getString(R.string.folder_not_found))
                                .setFolderName(e.folderName).setRecipeDetails(recipeDetails).toIntent());
                        return;
                    }
                }
                // The empty check comes after both folders are resolved, so the failure can name
                // them.
                if (recipeDetails.isEmpty()) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new BroadcastBuilder("MovedRecipes", 2, getString(R.string.no_recipes_selected))
                            .setToFolder(toFolder).setFromFolder(fromFolder).toIntent());
                    return;
                }
                moveRecipes(recipeDetails, fromFolder, toFolder);
                return;
            case "AddRecipesFromGroceryList":
                refreshRecipesAndGroceries(recipeDetails);
                return;
            case "RenameFolderOnServer":
                String folderName = intent.getStringExtra("folderName");
                try {
                    String previousFolderName = "PreviousFolderName";
                    // The folder is found only by the old name under PreviousFolderName, with no
                    // Folder extra key; a not-found failure carries the new name instead.
                    folder = IntentExtras.getFolderByKeys(intent, null, previousFolderName);
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RenamedFolder", 2, getString(R.string.folder_not_found)).setFolderName(folderName).toIntent());
                    return;
                }
                if (TextUtils.isEmpty(folderName)) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RenamedFolder", 2, getString(R.string.destination_folder_invalid)).setFolder(folder).toIntent());
                    return;
                }
                // The local rename follows only a 200; any other status is returned as the
                // RenamedFolder failure code with the folder.
                int status = new MyRecipesApi(MiteFenApplication.getInstance().getUserRequestQueue()).renameFolder(folder, folderName);
                if (status != 200) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RenamedFolder", status)
                            .setFolder(folder).toIntent());
                    return;
                }
                Analytics.logAction("Renamed Folder from My Recipes");
                FolderRecipeStore.renameFolder(folder, folderName);
                return;
            case "RenameFolderOnDevice":
                folderName = intent.getStringExtra("folderName");
                try {
                    String previousFolderName = "PreviousFolderName";
                    folder = IntentExtras.getFolderByKeys(intent, null, previousFolderName);
                } catch (IntentExtras.FolderNotFoundException e) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RenamedFolder", 2, getString(R.string.folder_not_found))
                            .setFolderName(folderName).toIntent());
                    return;
                }
                if (TextUtils.isEmpty(folderName)) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new BroadcastBuilder("RenamedFolder", 2, getString(R.string.destination_folder_invalid))
                            .setFolder(folder).toIntent());
                    return;
                }
                FolderRecipeStore.renameFolder(folder, folderName);
                return;
            case "PopulateAutocompleteIngredientsList":
                refreshAutocompleteIngredients();
                return;
            case "QueryAutocompleteIngredientsList":
                sendAutocompleteIngredients(this);
                return;
            case "RefreshRecipe":
                try {
                    RecipeDetail recipe = IntentExtras.getRecipeDetail(intent);

                    // The recipe from the intent is downloaded again on the shared request queue;
                    // a failed lookup is only logged.
                    new MyRecipesApi(MiteFenApplication.getInstance().getRequestQueue()).downloadRecipe(recipe);
                } catch (IntentExtras.RecipeNotFoundException e) {
                    AppLogger.logError("My Recipes", "Change log event received to refresh recipe on update, but the recipe did not exist on the user's device in My Recipes.");
                }
                return;
            case "RecipeUpdated":
                RecipeDetail updatedRecipe = intent.getParcelableExtra("RecipeDetail");
                handleRecipeUpdated(updatedRecipe);
                return;
            case "SaveImagesToDatabase":
                ArrayList<Image> images = intent.getParcelableArrayListExtra("RecipeImages");
                // findRecipe matches the parceled recipe against the store, and attachImages skips
                // a null match.
                RecipeDetail recipe = FolderRecipeStore.findRecipe((RecipeDetail) intent.getParcelableExtra("RecipeDetail"));
                attachImages(recipe, images);
                return;
            case "DownloadRecipeImages":
                try {
                    recipe = IntentExtras.getRecipeDetail(intent);
                } catch (IntentExtras.RecipeNotFoundException e) {
                    return;
                }

                // Both extras may be absent on a first request, in which case downloadImages
                // builds defaults for them.
                RecipeImages imageList = intent.getParcelableExtra("RecipeImageResults");
                PagingRequest request = intent.getParcelableExtra("RecipeImageRequest");
                downloadImages(recipe, imageList, request);
                return;
            case "DownloadNextPageOfRecipes":
                try {
                    folder = IntentExtras.getFolder(intent);
                } catch (IntentExtras.FolderNotFoundException e) {
                    return;
                }

                FolderFilterablePagingRequest folderFilterablePagingRequest = intent.getParcelableExtra("FolderSearchRequest");

                // A page request without a paging object ends that folder's chain silently.
                if (folderFilterablePagingRequest == null) {
                    return;
                }

                downloadNextPage(this, folder, folderFilterablePagingRequest);
                return;
            case "SetTileFolderStatus":
                ArrayList<Tile> tiles = intent.getParcelableArrayListExtra("SpotlightTiles");

                broadcastManager = LocalBroadcastManager.getInstance(this);
                broadcastBuilder = new BroadcastBuilder("ChangedTiles")
                        .setSpotlightTiles(FolderRecipeStore.updateTileFolderStatus(tiles));

                broadcastManager.sendBroadcast(broadcastBuilder.toIntent());
                return;
            default:
                return;
        }

        // Reached only through the two break statements above.
        startRefreshFolder(folder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the download notification whenever the service is destroyed.
        stopForeground(true);
    }

    /**
     * Login and ClearQueue requests act as soon as they arrive: clearQueue runs and the download
     * notification is dropped before super.onStart receives the intent. The intent is still passed
     * on, so the login action is handled afterwards and ClearQueue reaches the default case.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            return;
        }

        if ("RetrieveAllMyRecipesFromServerOnLogin".equals(intent.getAction()) || "ClearQueue".equals(intent.getAction())) {
            clearQueue();
            stopForeground(true);
        }

        super.onStart(intent, startId);
    }

    /**
     * Collects the result of one operation and turns it into a local broadcast whose action is the
     * operation name. The one-argument constructor marks success, and the other two mark failure
     * with a code and an optional message. Setters return the builder for chaining, and unset
     * values still go into the intent as null extras, or 0 for the code.
     */
    public static class BroadcastBuilder {
        private final String actionName;

        /**
         * True only for the one-argument constructor; receivers read it as ActionStatus.
         */
        private final boolean actionStatus;

        private Folder toFolder;

        private Folder fromFolder;

        /**
         * Stays 0 on success. Failures in this class use 2, 401, 402, 500 and 0, or a status
         * passed through from a server call.
         */
        private int errorCode;

        private Folder folder;

        private String errorMessage;

        private String folderName;

        private ArrayList<RecipeDetail> recipeDetails;

        private ArrayList<Tile> spotlightTiles;

        /**
         * Filled only by loadAllRecipes, which FoldersDownloaded uses.
         */
        private ArrayList<RecipeDetail> myRecipesList;

        /**
         * Filled only by loadFolderRecipes.
         */
        private ArrayList<RecipeDetail> recipesInFolder;

        private RecipeDetail recipeDetail;

        private ArrayList<DatabaseQuery> queries;

        public BroadcastBuilder(String actionName) {
            this.actionName = actionName;
            this.actionStatus = true;
        }

        /**
         * Marks a failure with a null message, as used for passed-through server status codes.
         */
        BroadcastBuilder(String actionName, int errorCode) {
            this(actionName, errorCode, null);
        }

        BroadcastBuilder(String actionName, int errorCode, String errorMessage) {
            this.actionName = actionName;
            this.actionStatus = false;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Queries every stored RecipeDetail, sorted by title, when called rather than when the
         * intent is built.
         */
        BroadcastBuilder loadAllRecipes() {
            this.myRecipesList = new MyRecipesDatabaseQuery.QueryBuilder<>(RecipeDetail.class)
                    .orderBy("Title ASC").build().getResults();

            return this;
        }

        public BroadcastBuilder setFolder(Folder folder) {
            this.folder = folder;
            return this;
        }

        public BroadcastBuilder setRecipeDetail(RecipeDetail recipeDetail) {
            this.recipeDetail = recipeDetail;
            return this;
        }

        public BroadcastBuilder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        BroadcastBuilder setQueries(ArrayList<DatabaseQuery> queries) {
            this.queries = queries;
            return this;
        }

        /**
         * Needs setFolder to have been called first, because the query filters on folder.getId();
         * a null folder (one no longer in the store) loads no list. The result is sorted by title.
         */
        BroadcastBuilder loadFolderRecipes() {
            if (folder == null) return this;
            this.recipesInFolder = new MyRecipesDatabaseQuery.QueryBuilder<>(RecipeDetail.class)
                    .where("Folder = " + folder.getId())
                    .orderBy("Title ASC")
                    .build()
                    .getResults();

            return this;
        }

        BroadcastBuilder setFromFolder(Folder folder) {
            this.fromFolder = folder;
            return this;
        }

        public BroadcastBuilder setRecipeDetails(ArrayList<RecipeDetail> newRecipes) {
            this.recipeDetails = newRecipes;
            return this;
        }

        /**
         * Writes every field each time, null or not, so receivers can read any key on any
         * broadcast. MyRecipesUpToDate is the inverse of the folders-dirty preference as read at
         * this moment, not when the builder was made. Each query writes its own results into the
         * intent through putResults.
         */
        public Intent toIntent() {
            Intent intent = new Intent(actionName);
            intent.putExtra("ActionStatus", actionStatus);
            intent.putExtra("MyRecipesErrorCode", errorCode);
            intent.putExtra("MyRecipesErrorMessage", errorMessage);

            if (queries != null && !queries.isEmpty()) {
                for (DatabaseQuery query : queries) {
                    query.putResults(intent);
                }
            }

            intent.putExtra("MyRecipesUpToDate", !AppPreferences.CredentialStore.areFoldersDirty());
            intent.putExtra("folderName", folderName);
            intent.putExtra("RecipeDetail", recipeDetail);
            intent.putExtra("Folder", folder);
            intent.putExtra("FromFolder", fromFolder);
            intent.putExtra("ToFolder", toFolder);
            intent.putExtra("RecipeDetails", recipeDetails);
            intent.putExtra("SpotlightTiles", spotlightTiles);
            intent.putExtra("MyRecipesList", myRecipesList);
            intent.putExtra("RecipesInFolder", recipesInFolder);

            return intent;
        }

        BroadcastBuilder setToFolder(Folder folder) {
            this.toFolder = folder;
            return this;
        }

        BroadcastBuilder setSpotlightTiles(ArrayList<Tile> folders) {
            this.spotlightTiles = folders;
            return this;
        }
    }
}
