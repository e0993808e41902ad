/*
 * Queues grocery-list work onto a JobIntentService and runs it off the main thread. The static
 * starters pack an action string and extras into an Intent, onHandleWork dispatches on that
 * action, and the helpers change rows in the local database through the grocery-list DAO, tagging
 * each with a local status of ADDED, MODIFIED, DELETED or UNMODIFIED. postChangesToServer sends
 * every modified row to "grocerylist/sync" and then resets those flags, while
 * getGroceryListFromServer pulls the server list and drops local rows it no longer contains. Every
 * outcome is reported as a package-local broadcast from GroceryListIntentBuilder, and the static
 * recipes list holds recipes between save requests.
 */
package com.mitefen.android.grocerylist.model.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.veldarix.android.sdk.VeldaRixListManager;
import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.AddToListItemParcelable;
import com.mitefen.android.grocerylist.model.api.DepartmentItem;
import com.mitefen.android.grocerylist.model.api.GroceryList;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.api.GroceryListSync;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.myrecipes.model.database.MyRecipesNetworkOperation;
import com.mitefen.android.network.gson.AtomicBooleanJsonSerializer;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.util.logging.ServerLog;
import com.mitefen.android.util.ui.Utils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One JobIntentService whose work intents and result broadcasts share the same action strings.
 * Network helpers block on a RequestFuture for up to 30 seconds each, so they must only be called
 * from the worker thread, never from the main thread.
 */
@SuppressLint("Registered")
public class GroceryListSyncJobIntentService extends JobIntentService {

    /**
     * JobIntentService ties work to a fixed job id per service class, so every intent enqueued
     * through enqueueWork below uses this value.
     */
    private static final int JOB_ID = 5;
    /**
     * Recipes gathered across SAVE_RECIPES_TO_GROCERY_LIST intents. It is null between batches, is
     * created on the first batch that carries recipes, and is set back to null after the LAST_CALL
     * batch is saved.
     */
    public static ArrayList<RecipeDetail> recipes;

    /**
     * Each action name selects a branch in onHandleWork and is also the action of the broadcast
     * that reports its result, so receivers filter on these same strings.
     */
    private static final String REMOVE_RECIPE_FROM_GROCERY_LIST = "RemoveRecipeFromGroceryList";
    private static final String ADD_RECIPE_FROM_GROCERY_LIST = "AddRecipeToGroceryList";
    private static final String ADD_MEAL_PLAN_TO_GROCERY_LIST = "AddMealPlanToGroceryList";
    private static final String SYNC_WITH_SERVER = "SyncWithServer";
    private static final String REMOVE_ITEM_FROM_GROCERY_LIST = "RemoveItemFromGroceryList";
    private static final String MODIFY_ITEM_IN_GROCERY_LIST = "ModifyItemFromGroceryList";
    private static final String ADD_ITEM_TO_GROCERY_LIST = "AddItemToGroceryList";
    private static final String CLEAR_GROCERY_LIST = "ClearList";
    private static final String CLEAR_CHECKED_ITEMS = "ClearCheckedItems";
    private static final String GET_GROCERY_LIST = "GetGroceryListFromLocalDatabase";
    private static final String POPULATE_DATABASE_ON_LOGIN = "PopulateDatabaseOnLogin";
    private static final String POST_CHANGES_TO_SERVER = "PostChangesToServer";
    private static final String CHANGE_CHECKED_STATE = "ChangeCheckedState";
    private static final String SAVE_RECIPES_TO_GROCERY_LIST = "SaveRecipesToGroceryList";

    /**
     * Extra keys written onto every result broadcast by GroceryListIntentBuilder.build.
     */
    private static final String ACTION_STATUS = "ActionStatus";
    private static final String ERROR_CODE = "GroceryListActionError";
    private static final String ERROR_MESSAGE = "GroceryListErrorMessage";
    private static final String GROCERY_LIST = "GroceryList";
    private static final String GROCERY_LIST_ITEM = "GroceryListItem";
    private static final String ADDIT_ADD_ITEMS_TO_GROCERY_LIST = "AdditAddItemsToGroceryList";
    private static final String ADDIT_ITEMS = "AdditItems";
    private static final String RECIPE = "Recipe";
    private static final String INGREDIENTS = "Ingredients";
    private static final String MEAL_PLAN_ITEMS = "MealPlanItems";
    private static final String SPONSORED_GROCERY_LIST_AD_TILE = "SponsoredGroceryListAdTile";
    private static final String SET_TILE_GROCERY_LIST_STATUS = "SetTileGroceryListStatus";
    private static final String RECIPES = "Recipes";
    /**
     * LAST_CALL marks the intent that ends a batch of recipe saves. MESSAGE_PRIORITY is 1 for user
     * actions and 0 for bulk or background work.
     */
    private static final String LAST_CALL = "LastCall";
    private static final String MESSAGE_PRIORITY = "MessagePriority";

    /**
     * Hands the intent to JobIntentService under this class and JOB_ID. The intent's action
     * decides which branch of onHandleWork runs it.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context,
                GroceryListSyncJobIntentService.class,
                JOB_ID,
                work);
    }

    /**
     * Every starter follows the same pattern: an explicit intent on the application instance (so
     * callers need no Context), an action, its extras, a priority, then enqueueWork.
     */
    public static void startServiceToRemoveRecipeFromGroceryList(RecipeDetail recipe) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(REMOVE_RECIPE_FROM_GROCERY_LIST);
        intent.putExtra(RECIPE, recipe);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToAddMealPlanToGroceryList(ArrayList<MealPlanItem> mealPlanItem) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(ADD_MEAL_PLAN_TO_GROCERY_LIST);
        intent.putParcelableArrayListExtra(MEAL_PLAN_ITEMS, mealPlanItem);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToAddRecipeToGroceryList(RecipeDetail recipe, ArrayList<Ingredient> ingredients) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(ADD_RECIPE_FROM_GROCERY_LIST);
        intent.putExtra(INGREDIENTS, ingredients);
        intent.putExtra(RECIPE, recipe);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * The SDK items are copied into AddToListItemParcelable so they can travel as a parcelable
     * array extra. changeToVeldaRixItem turns them back on the worker side.
     */
    public static void startServiceToAddVeldaRixItemsToGroceryList(ArrayList<AddToListItem> additAddToListItems) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(ADDIT_ADD_ITEMS_TO_GROCERY_LIST);
        intent.putParcelableArrayListExtra(ADDIT_ITEMS, changeToParcelableItems(additAddToListItems));
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Copies the eight fields in constructor order. changeToVeldaRixItem reads them back in the
     * same order, so both methods must change together. A null list throws on size().
     */
    public static ArrayList<AddToListItemParcelable> changeToParcelableItems(ArrayList<AddToListItem> additAddToListItem){
        ArrayList<AddToListItemParcelable> items = new ArrayList<>();
        for(int i = 0; i < additAddToListItem.size(); i++){
            items.add(new AddToListItemParcelable(additAddToListItem.get(i).getTrackingId(),
                    additAddToListItem.get(i).getTitle(),
                    additAddToListItem.get(i).getBrand(),
                    additAddToListItem.get(i).getCategory(),
                    additAddToListItem.get(i).getProductUpc(),
                    additAddToListItem.get(i).getRetailerSku(),
                    additAddToListItem.get(i).getRetailerID(),
                    additAddToListItem.get(i).getProductImage()
            ));
        }
        return items;
    }

    public static void startServiceToAddItemToGroceryList(GroceryListItem item) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(ADD_ITEM_TO_GROCERY_LIST);
        intent.putExtra(GROCERY_LIST_ITEM, item);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToRemoveItemsFromGroceryList(GroceryListItem item) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(REMOVE_ITEM_FROM_GROCERY_LIST);
        intent.putExtra(GROCERY_LIST_ITEM, item);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * Work intents are not split into batches, so each call carries the whole list with LAST_CALL.
     */
    public static void startServiceToSaveRecipesOnGroceryListItems(ArrayList<RecipeDetail> recipes) {
        // Because LAST_CALL is always true here, onHandleWork saves and clears the static recipes
        // list on each of these intents.
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(SAVE_RECIPES_TO_GROCERY_LIST);
        intent.putParcelableArrayListExtra(RECIPES, recipes);
        intent.putExtra(LAST_CALL, true);
        intent.putExtra(MESSAGE_PRIORITY, 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToEditItemsInGroceryList(GroceryListItem item) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(MODIFY_ITEM_IN_GROCERY_LIST);
        intent.putExtra(GROCERY_LIST_ITEM, item);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToChangeCheckedStateOfItemInGroceryList(GroceryListItem item) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(CHANGE_CHECKED_STATE);
        intent.putExtra(GROCERY_LIST_ITEM, item);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToClearGroceryList() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(CLEAR_GROCERY_LIST);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToClearCheckedItems() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(CLEAR_CHECKED_ITEMS);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToGetGroceryListFromDatabase() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(GET_GROCERY_LIST);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToSyncWithServer() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(SYNC_WITH_SERVER);
        intent.putExtra(MESSAGE_PRIORITY, 1);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToPopulateGroceryList() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(POPULATE_DATABASE_ON_LOGIN);
        intent.putExtra(MESSAGE_PRIORITY, 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToPostChangesToServer() {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), GroceryListSyncJobIntentService.class);
        intent.setAction(POST_CHANGES_TO_SERVER);
        intent.putExtra(MESSAGE_PRIORITY, 0);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    /**
     * JobIntentService runs each enqueued intent to completion on a background thread before
     * taking the next, so the blocking network calls below are allowed here.
     */
    @Override
    public void onHandleWork(@NonNull Intent workIntent) {
        String action = workIntent.getAction();

        Timber.tag("GroceryList").d("Handling intent with action = %s", action);

        // An intent with no action is dropped without any broadcast.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case ADDIT_ADD_ITEMS_TO_GROCERY_LIST:
                Analytics.logAchievement("Added Ad Adapted Ad to Grocery List");
                // getParcelableArrayListExtra returns null when the extra is missing, and
                // addAdItems turns null or empty into a failure broadcast with code 0.
                addAdItems(workIntent.getParcelableArrayListExtra(ADDIT_ITEMS));
                break;
            case REMOVE_RECIPE_FROM_GROCERY_LIST:
                Analytics.logAchievement("Removed Recipe from Grocery List");
                removeRecipeFromGroceryList((RecipeDetail) workIntent.getParcelableExtra(RECIPE));
                break;
            case POPULATE_DATABASE_ON_LOGIN:
                // The DAO's delete() runs before the fetch, so the database is refilled from the
                // server response. Local edits not yet posted are not sent first on this path.
                MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().delete();
                int statusCode = getGroceryListFromServer();

                // Any other code becomes a failure broadcast carrying it: 0 when the response held
                // no items, otherwise the code VolleyUtils derives from the request exception.
                if (statusCode == 200) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POPULATE_DATABASE_ON_LOGIN).build());
                } else {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POPULATE_DATABASE_ON_LOGIN, statusCode).build());
                }
                break;
            case ADD_RECIPE_FROM_GROCERY_LIST:
                Analytics.logAchievement("Added Recipe to Grocery List");
                ArrayList<Ingredient> ingredients = workIntent.getParcelableArrayListExtra(INGREDIENTS);
                addRecipeToGroceryList((RecipeDetail) workIntent.getParcelableExtra(RECIPE), ingredients);
                break;
            case SAVE_RECIPES_TO_GROCERY_LIST:
                // The extra may be absent, in which case nothing is appended but a LAST_CALL flag
                // is still honoured below.
                ArrayList<RecipeDetail> recipes = workIntent.getParcelableArrayListExtra(RECIPES);

                if(recipes != null) {
                    if(GroceryListSyncJobIntentService.recipes == null) {
                        GroceryListSyncJobIntentService.recipes = new ArrayList<>();
                    }

                    GroceryListSyncJobIntentService.recipes.addAll(workIntent.getParcelableArrayListExtra(RECIPES));
                }

                // Recipes are collected across calls and saved together on the last one
                boolean lastCall = workIntent.getBooleanExtra(LAST_CALL, false);
                if(lastCall) {
                    // Saves everything gathered so far in one pass, then sets the shared list back
                    // to null so the next batch starts empty.
                    saveRecipesToGroceryList(GroceryListSyncJobIntentService.recipes);
                    GroceryListSyncJobIntentService.recipes = null;
                }
                break;
            case ADD_MEAL_PLAN_TO_GROCERY_LIST:
                Analytics.logAchievement("Added Menu Plan to Grocery List");
                addMealPlan(workIntent.getParcelableArrayListExtra(MEAL_PLAN_ITEMS));
                break;
            // Expects the tile under SPONSORED_GROCERY_LIST_AD_TILE; setTileStatus reports a
            // missing tile itself.
            case SET_TILE_GROCERY_LIST_STATUS:
                setTileStatus(workIntent);
                break;
            case ADD_ITEM_TO_GROCERY_LIST:
                Analytics.logAchievement("Added to Grocery List");
                // The four item actions share one writer and differ only in the local status they
                // request: ADDED here, MODIFIED for edits and for checked-state changes, DELETED
                // for removal. The work action doubles as the broadcast action.
                postItemChangeToGroceryList(getItemsFromExtras(workIntent), ADD_ITEM_TO_GROCERY_LIST, "ADDED");
                break;
            case MODIFY_ITEM_IN_GROCERY_LIST:
                Analytics.logAchievement("Edited Item on Grocery List");
                postItemChangeToGroceryList(getItemsFromExtras(workIntent), MODIFY_ITEM_IN_GROCERY_LIST, "MODIFIED");
                break;
            case CHANGE_CHECKED_STATE:
                Analytics.logAchievement("Marked Item on Grocery List");
                postItemChangeToGroceryList(getItemsFromExtras(workIntent), CHANGE_CHECKED_STATE, "MODIFIED");
                break;
            case REMOVE_ITEM_FROM_GROCERY_LIST:
                Analytics.logAchievement("Removed from Grocery List");
                postItemChangeToGroceryList(getItemsFromExtras(workIntent), REMOVE_ITEM_FROM_GROCERY_LIST, "DELETED");
                break;
            case CLEAR_GROCERY_LIST:
                Analytics.logAchievement("Cleared Grocery List");
                clearList();
                break;
            case CLEAR_CHECKED_ITEMS:
                Analytics.logAchievement("Cleared Marked Items from Grocery List");
                clearCheckedItems();
                break;
            case GET_GROCERY_LIST:
                retrieveListFromDatabase();
                break;
            case SYNC_WITH_SERVER:
                sync();
                break;
            case POST_CHANGES_TO_SERVER:
                // When nothing is modified, postChangesToServer returns 200 without broadcasting,
                // so this is the only broadcast. After a real accepted post, receivers get this
                // one as well as the one sent inside postChangesToServer.
                int status = postChangesToServer();

                if(status == 200) {
                    MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POST_CHANGES_TO_SERVER).build());
                }
        }
    }

    /**
     * Converts the parcelable ad items back into grocery items, stores and posts them as ADDED,
     * and on success reports each name to the SDK, toasts and runs a full sync.
     */
    public static void addAdItems(ArrayList<AddToListItemParcelable> additAddToListItems) {
        // Null or empty input is reported as a failure with error code 0 and nothing is written.
        if (additAddToListItems == null || additAddToListItems.isEmpty()) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(ADDIT_ADD_ITEMS_TO_GROCERY_LIST, 0).build());
            return;
        }

        ArrayList<GroceryListItem> items = new ArrayList<>();
        for(AddToListItemParcelable item : additAddToListItems) {
            try {
                GroceryListItem gli = new GroceryListItem(changeToVeldaRixItem(item));
                items.add(gli);
            } catch (AdvertisingUtils.SponsoredAdException e) {
                // If building any item throws, the method returns before anything is stored and
                // sends no broadcast, so a batch is added whole or not at all.
                return;
            }
        }

        boolean result = postItemChangeToGroceryList(items, ADDIT_ADD_ITEMS_TO_GROCERY_LIST, "ADDED");

        // VeldaRix is told about each item, a toast is shown and a full sync runs only when the
        // items were stored and posted with a 200.
        if(result) {
            Timber.tag("Advertising").i("Completing addition of ad items to grocery list.");
            for(GroceryListItem item : items) {
                // One SDK call per item, identified only by its name.
                VeldaRixListManager.INSTANCE.itemAddedToList(item.name);
            }

            // The count is used both to pick the plural form and as its format argument, so for 3
            // items the "other" form is chosen and filled with 3.
            final String message = Utils.getQuantityString(MiteFenApplication.getINSTANCE(), R.plurals.added_to_grocery_list, items.size(), items.size());
            // Toasts must be shown on the main thread, but this runs on the worker thread, so the
            // message is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MiteFenApplication.getINSTANCE(), message, Toast.LENGTH_LONG).show();
                }
            });

            // sync posts again (normally nothing is pending by now) and then pulls the server
            // list, so the stored items pick up their server-side state.
            sync();
        }
    }

    /**
     * Inverse of changeToParcelableItems, mapping the same eight fields in the same order.
     */
    public static AddToListItem changeToVeldaRixItem(AddToListItemParcelable additAddToListItem) {
        return new AddToListItem(additAddToListItem.getTrackingId(),
                additAddToListItem.getTitle(),
                additAddToListItem.getBrand(),
                additAddToListItem.getCategory(),
                additAddToListItem.getProductUpc(),
                additAddToListItem.getRetailerSku(),
                additAddToListItem.getRetailerID(),
                additAddToListItem.getProductImage());
    }

    /**
     * Adds note entries as plain grocery items and recipe entries as their scaled ingredients,
     * then broadcasts which meal-plan entries were saved. Entries of any other MealPlanItem
     * subtype are neither added nor reported.
     */
    public static void addMealPlan(ArrayList<MealPlanItem> mealPlanItems) {
        // A null list is a failure with code 2, the code this class uses for local errors.
        if (mealPlanItems == null) {
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(ADD_MEAL_PLAN_TO_GROCERY_LIST, 2).build());
            return;
        }
        ArrayList<MealPlanItem> mealPlanItemsSaved = new ArrayList<>();
        ArrayList<GroceryListItem> nonRecipeItems = new ArrayList<>();
        for (MealPlanItem mpi : mealPlanItems) {

            // Note text becomes a plain item. Notes are gathered here and posted together after
            // the loop, and they count as saved whether or not that post succeeds.
            if (mpi instanceof MealPlanNoteItem) {
                MealPlanNoteItem mpni = (MealPlanNoteItem) mpi;
                GroceryListItem gli = new GroceryListItem(mpni.text);
                nonRecipeItems.add(gli);
                mealPlanItemsSaved.add(mpi);
                continue;
            }

            if (mpi instanceof MealPlanRecipeItem) {
                MealPlanRecipeItem mpri = (MealPlanRecipeItem) mpi;
                RecipeDetail recipe = mpri.recipe;
                // A recipe with no ingredients cannot be added as is, so its details are fetched
                // synchronously over the network. A null result skips the entry, which is then
                // left out of the saved list.
                if (recipe.getIngredients() == null || recipe.getIngredients().isEmpty()) {
                    // No ingredients, so the full recipe detail is needed
                    recipe = new MyRecipesNetworkOperation(
                            MiteFenApplication.getINSTANCE().getRequestQueue()).getRecipeSynchronously(recipe);
                    if (recipe == null) {
                        continue;
                    }
                }
                // Scaling to the planned servings before reading getScaledIngredients means a
                // recipe planned for 8 servings adds the quantities for 8.
                recipe.scale(mpri.servings);
                // Each recipe is stored and posted on its own. The result is true only when that
                // post returned 200, so a recipe stored locally but not posted is not listed as
                // saved.
                boolean result = addRecipeToGroceryList(recipe, recipe.getScaledIngredients());

                if (result) {
                    mealPlanItemsSaved.add(mpi);
                }
            }
        }

        if(!nonRecipeItems.isEmpty()) {
            // Posted with the ADD_ITEM action, so each note row also raises an ADD_ITEM broadcast.
            postItemChangeToGroceryList(nonRecipeItems, ADD_ITEM_TO_GROCERY_LIST, "ADDED");
        }

        // Always sent as a success; callers compare the saved entries with what they asked for to
        // see which were skipped.
        MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(ADD_MEAL_PLAN_TO_GROCERY_LIST)
                .setMealPlanItems(mealPlanItemsSaved).build());
    }

    /**
     * Merges an optional "items" array extra with the single GROCERY_LIST_ITEM extra. The starters
     * here set only the single item. Returns an empty list, never null.
     */
    public static ArrayList<GroceryListItem> getItemsFromExtras(Intent intent) {
        ArrayList<GroceryListItem> groceryListItems = intent.getParcelableArrayListExtra("items");

        if(groceryListItems == null) {
            groceryListItems = new ArrayList<>();
        }

        GroceryListItem item = intent.getParcelableExtra(GROCERY_LIST_ITEM);
        if (item != null) {
            groceryListItems.add(item);
        }
        return groceryListItems;
    }

    /**
     * Saves the recipe objects on the grocery list items
     *
     * @param recipes The list of recipe objects that should now be saved within the grocery items
     */
    public static void saveRecipesToGroceryList(ArrayList<RecipeDetail> recipes) {
        try {
            // All rows are loaded once and then matched against every recipe.
            List<GroceryListItem> items = GroceryListItem.getItems();
            for(RecipeDetail recipe : recipes) {
                for(GroceryListItem item : items) {
                    // Attaches the recipe to each row whose recipeId equals the recipe's id.
                    if(item.recipeId == recipe.id) {
                        item.recipe = recipe;
                    }

                    // Runs for every row on every recipe pass, matched or not, so 3 recipes and 20
                    // rows make 60 writes.
                    GroceryListItem.updateOrCreate(item);
                }
            }
            // The success broadcast is sent only after all writes. Any exception is logged to the
            // server and no broadcast is sent.
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(SAVE_RECIPES_TO_GROCERY_LIST).build());
        } catch (Exception e) {
            ServerLog.inform(GROCERY_LIST, "Attempt to save grocery list items with recipes in the database encountered an error. Message: " + e.getMessage());
        }
    }

    /**
     * Sets whether the sponsored add to grocery list tile is already on the grocery list
     *
     * @param intent Sent from the calling method to retrieve the recently clicked on tile
     */
    public static void setTileStatus(Intent intent) {
        SponsoredAddToGroceryListTile recentlyClickedTile
                = intent.getParcelableExtra(SPONSORED_GROCERY_LIST_AD_TILE);

        // A missing tile is reported as a failure with code 2 and the tile_required message.
        if(recentlyClickedTile == null) {
            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.tile_required);
            MiteFenApplication.getINSTANCE()
                    .sendBroadcast(new GroceryListIntentBuilder(SET_TILE_GROCERY_LIST_STATUS, 2, errorMessage).build());
            return;
        }

        // The flag comes from a database lookup of the tile's item, and the updated tile rides
        // back on the broadcast.
        recentlyClickedTile.isAddedToGroceryList = GroceryListItem.isBasicallyInTheDatabase(recentlyClickedTile.item);
        MiteFenApplication.getINSTANCE()
                .sendBroadcast(new GroceryListIntentBuilder(SET_TILE_GROCERY_LIST_STATUS)
                        .setTile(recentlyClickedTile).build());
    }

    /**
     * Gets the list from the local database and calls the server if the list is empty and sends a
     * broadcast saying that the list was retrieved
     */
    public static void retrieveListFromDatabase() {
        // The server is asked only when no non-deleted rows exist and the device is online. Its
        // status code is ignored, because the broadcast below always reads the current rows
        // anyway.
        if(GroceryListItem.getNonDeletedItems().isEmpty() && !NetworkUtils.isOffline()) {
            getGroceryListFromServer();
        }

        MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(GroceryListSyncJobIntentService.GET_GROCERY_LIST)
                .build());
    }

    /**
     * Clears all marked items by changing the status flags
     */
    public static void clearCheckedItems() {
        // Marks rows DELETED instead of removing them so the next post tells the server.
        // postChangesToServer removes them locally once the server accepts.
        try {
            for (GroceryListItem item : GroceryListItem.getCheckedItems()) {
                item.setLocalStatus("DELETED");
                item.lastModified = new DateTime();
                MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
            }
            // Success is broadcast before the post runs in finally, so receivers may see it while
            // rows are still DELETED locally.
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(CLEAR_CHECKED_ITEMS).build());

        } catch (Exception e) {
            e.printStackTrace();
            ServerLog.inform(GROCERY_LIST, "Error when trying to clear grocery list marked items from database. Message:" + e.getMessage());

            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.grocery_list_database_clear_marked_error);
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(CLEAR_CHECKED_ITEMS, 2, errorMessage).build());
        } finally {
            Log.e("POST CHANGES", "TO SERVER");
            // Runs after either the success or the failure branch, so any rows that were marked
            // are still posted.
            postChangesToServer();
        }
    }

    /**
     * Clear the grocery list by changing the statuses of the items
     */
    public static void clearList() {
        try {
            // Unlike clearCheckedItems this walks every row, including rows already marked
            // DELETED, and stamps each with a new time.
            for (GroceryListItem item : GroceryListItem.getItems()) {
                item.setLocalStatus("DELETED");
                item.lastModified = new DateTime();
                MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
            }

            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(CLEAR_GROCERY_LIST).build());

        } catch (Exception e) {
            e.printStackTrace();
            ServerLog.inform(GROCERY_LIST, "Error when trying to clear grocery list from database. Message:" + e.getMessage());

            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.grocery_list_database_clear_list_error);
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(CLEAR_GROCERY_LIST, 2, errorMessage).build());
        } finally {
            // Posts whatever was marked, whether or not the loop finished.
            postChangesToServer();
        }
    }

    /**
     * Adds/modifies items to the grocery list database
     *
     * @param groceryListItems The items to add/modify to the database
     * @param broadcastAction The key that relates to a send broadcast action
     * @param localStatus The status of the items whether they are added, modified, or deleted
     */
    public static boolean postItemChangeToGroceryList(ArrayList<GroceryListItem> groceryListItems,
                                                       String broadcastAction, String localStatus) {

        // Null input counts as success and nothing is written or sent.
        if (groceryListItems == null) {
            return true;
        }

        // Used as a flag: it becomes 1 once any row is written with the requested status, which
        // decides at the end whether a post is needed.
        int statusCode = 0;
        for (GroceryListItem item : groceryListItems) {
            item.lastModified = new DateTime();

            // An item still marked ADDED has never reached the server. An edit keeps it ADDED so
            // the next post still sends it as new, a delete removes the row outright (and says so)
            // because the server has nothing to delete, and UNMODIFIED leaves it alone.
            if (item.getLocalStatus() != null && item.getLocalStatus().equals("ADDED")) {
                // Only rows the server has never seen take this path. Rows already synced always
                // get the requested status.
                switch (localStatus) {
                    case "MODIFIED":
                        localStatus = "ADDED";
                        break;
                    case "DELETED":
                        item.delete();
                        // A never-synced row that is being deleted is removed outright and still
                        // reported, but it does not set the flag, so it causes no post.
                        MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(broadcastAction).setItem(item).build());
                        continue;
                    case "UNMODIFIED":
                        continue;
                }
            }
            statusCode = 1;
            item.setLocalStatus(localStatus);

            // Department is filled locally by name first. The server is asked only when the local
            // match is empty, which costs a blocking request for each such row.
            if (TextUtils.isEmpty(item.department)) {
                item.department = IngredientInfo.matchDepartment(item.name);
            }

            if (TextUtils.isEmpty(item.department)) {
                item.department = getDepartmentFromServer(item);
            }
            // Insert is used for both new and existing rows, as elsewhere in this class.
            MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(broadcastAction).setItem(item).build());
        }

        // When no row needed writing (for example, deleting one never-synced row), this returns
        // true with no network call. Otherwise every pending change is posted and the result is
        // true only on 200.
        return statusCode != 1 || postChangesToServer() == 200;
    }

    /*Used to get the department of a particular item, usually one that does not get recognized by the local matchDepartment method*/
    public static String getDepartmentFromServer(GroceryListItem item) {
        // The body holds a single name under "items", so only the first entry of the response is
        // used below.
        JSONObject body = new JSONObject();
        try {
            body.put("items", item.name);
        } catch (JSONException e) {
            String errorMessage = "JsonException when trying to get department for a grocery list item from the server. Message: " + e.getMessage();
            ServerLog.inform(GROCERY_LIST, errorMessage);
            // A JSON failure falls back to the localized "other" department.
            return MiteFenApplication.getINSTANCE().getString(R.string.other);
        }
        Type type = new TypeToken<List<DepartmentItem>>() {
        }.getType();

        // The future serves as both listener and error listener, and get() below blocks the worker
        // thread until the response or the 30-second timeout.
        RequestFuture<List<DepartmentItem>> f = RequestFuture.newFuture();
        GsonRequest<List<DepartmentItem>> req = new GsonRequest<>
                (new RequestParameters.Builder<List<DepartmentItem>>(
                        Request.Method.POST,
                        "grocerylist/department",
                        type,
                        f, f).setJson(body).buildMiteFenAuthenticated()
                );

        MiteFenApplication.addToRequestQueue(req, "DepartmentalizeRequest");

        try {
            List<DepartmentItem> response = f.get(30, TimeUnit.SECONDS);

            // An empty answer also maps to "other"; a present entry is returned as is.
            if (response == null || response.isEmpty()) {
                return MiteFenApplication.getINSTANCE().getString(R.string.other);
            }

            return response.get(0).department;
        } catch (Exception e) {
            // Timeouts, interrupts and HTTP errors are all logged, then the method falls through
            // to "other".
            ServerLog.logNetworkError(req, e);
        }

        return MiteFenApplication.getINSTANCE().getString(R.string.other);
    }

    /**
     * Removes the grocery list items that are deducted from the recipe ingredients
     *
     * @param recipe The recipe to remove items from
     */
    public static void removeRecipeFromGroceryList(RecipeDetail recipe) {
        // A null recipe returns quietly with no broadcast.
        if(recipe == null) return;

        boolean anyNotAdded;

        List<GroceryListItem> items = GroceryListItem.getItemsBelongingToRecipe(recipe.id);

        // With nothing stored for this recipe, removal is already done and is reported as a
        // success.
        if(items == null || items.isEmpty()) {
            MiteFenApplication.getINSTANCE().sendBroadcast(
                    new GroceryListIntentBuilder(REMOVE_RECIPE_FROM_GROCERY_LIST)
                            .setRecipe(recipe)
                            .build());

            return;
        }

        try {
            anyNotAdded = false;
            for (GroceryListItem item : items) {
                item.lastModified = new DateTime();
                // Rows still ADDED never reached the server, so they are deleted outright. Synced
                // rows are marked DELETED so the post can tell the server.
                if (item.getLocalStatus().equals("ADDED")) {
                    item.delete();
                    continue;
                }
                anyNotAdded = true;
                item.setLocalStatus("DELETED");
                MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
            }
        } catch (Exception e) {
            ServerLog.inform(GROCERY_LIST, "Error trying to remove recipe from grocery list database. Message: " + e.getMessage());

            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.grocery_list_database_remove_recipe_error);
            // The failure broadcast carries code 2 and the recipe so receivers know which removal
            // failed.
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(REMOVE_RECIPE_FROM_GROCERY_LIST, 2, errorMessage)
                    .setRecipe(recipe).build());

            return;
        }

        MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(REMOVE_RECIPE_FROM_GROCERY_LIST)
                .setRecipe(recipe).build());

        // Only soft-deleted rows need the server, so removing a recipe whose rows were all
        // unsynced makes no network call.
        if (anyNotAdded) {
            postChangesToServer();
        }
    }

    /**
     * Adds all the ingredients of the recipe to the grocery list
     *
     * @param recipe The recipe to add
     * @param ingredients The ingredients within the recipe to add. This separation allows for
     *                    ingredients to be modified before being added as opposed to the original
     *                    ingredient values being is presented
     */
    public static boolean addRecipeToGroceryList(RecipeDetail recipe, ArrayList<Ingredient> ingredients) {
        // A null recipe counts as success with nothing stored.
        if (recipe == null) {
            return true;
        }

        ArrayList<RecipeDetail> recipes = new ArrayList<>();
        recipes.add(recipe);
        // The recipe itself is handed to the recipes service as a one-item list, before its
        // ingredients are stored here.
        MyRecipesJobIntentService.startServiceToAddRecipesFromGroceryList(recipes);

        try {
            for (Ingredient ingredient : ingredients) {
                // Blank names and section headings are not grocery items, so they are skipped.
                if (!TextUtils.isEmpty(ingredient.name) && !ingredient.isHeading) {
                    GroceryListItem item = new GroceryListItem(ingredient);
                    item.lastModified = new DateTime();
                    item.recipeId = recipe.id;
                    item.recipe = recipe;
                    // Every new row starts as ADDED and is tied to the recipe by id, which is how
                    // removeRecipeFromGroceryList finds these rows again.
                    item.setLocalStatus("ADDED");
                    MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
                }
            }
        } catch (Exception e) {
            ServerLog.inform(GROCERY_LIST, "Error trying to add recipe to grocery list database. Message: " + e.getMessage());

            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.grocery_list_database_add_recipe_error);
            // The failure broadcast takes its code from VolleyUtils for whatever exception the
            // loop threw, together with the recipe.
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(ADD_RECIPE_FROM_GROCERY_LIST, VolleyUtils.getStatusCode(e), errorMessage)
                    .setRecipe(recipe).build());

            return false;
        }

        MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(ADD_RECIPE_FROM_GROCERY_LIST)
                .setRecipe(recipe).build());

        // Posts all pending changes, not only this recipe's rows. True means the rows were stored
        // and the post returned 200.
        int statusCode = postChangesToServer();

        return statusCode == 200;
    }

    /**
     * Gets the grocery list from the server and saves them to the database overwriting any existing
     *
     * @return 200 if everything saved correctly, 0 if the json was null, otherwise an error response
     * code
     */
    public static int getGroceryListFromServer() {
        GroceryListItem.getModifiedItems();

        RequestFuture<GroceryList> f = RequestFuture.newFuture();
        GsonRequest<GroceryList> req = new GsonRequest<GroceryList>(
                new RequestParameters.Builder<GroceryList>(
                        Request.Method.GET,
                        "grocerylist",
                        GroceryList.class,
                        f, f
                ).buildMiteFenAuthenticated()
        );

        // IMMEDIATE moves this request ahead of lower-priority requests in the Volley queue.
        req.setPriority(Request.Priority.IMMEDIATE);
        MiteFenApplication.addToRequestQueue(req, "GetGroceryListRequest");

        GroceryList list;

        try {
            // Blocks up to 30 seconds. On any failure the database is left untouched and the
            // derived status code is returned.
            list = f.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            ServerLog.logNetworkError(req, e);
            return VolleyUtils.getStatusCode(e);
        }

        // A missing body or item list returns 0 without touching the database.
        if (list == null || list.items == null) return 0;

        ArrayList<GroceryListItem> items = list.items;
        ArrayList<RecipeInfo> recipes = list.recipes;

        List<GroceryListItem> databaseItems = GroceryListItem.getItems();

        // Remove local items whose guid does not match any server item
        for(GroceryListItem dbItem : databaseItems) {
            boolean matched = false;
            for(GroceryListItem item : items) {
                // A local row with an empty guid never matches, so it is passed to deleteItemById
                // as well. The check is nested, so cost grows with local rows times server rows.
                if(!TextUtils.isEmpty(dbItem.guid) && dbItem.guid.equalsIgnoreCase(item.guid)) {
                    matched = true;
                    break;
                }
            }
            if(!matched) {
                MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().deleteItemById(dbItem.guid);
            }
        }

        for(GroceryListItem item : items) {
           // Each server row then updates its local copy or is created.
           GroceryListItem.updateOrCreate(item);
        }

        // Recipes sent with the list are converted to RecipeDetail and handed to the recipes
        // service as one batch.
        if(recipes != null && !recipes.isEmpty()) {
            ArrayList<RecipeDetail> convertedRecipes = new ArrayList<>();
            for(RecipeInfo info : recipes) {
                RecipeDetail detail = new RecipeDetail(info);
                convertedRecipes.add(detail);
            }

            MyRecipesJobIntentService.startServiceToAddRecipesFromGroceryList(convertedRecipes);
        }
        return 200;
    }

    /**
     * Returns null when no row is modified so callers can skip the post. Otherwise all modified
     * rows are wrapped in a GroceryList stamped with the current time.
     */
    public static GroceryListSync getGroceryListChangesToSync() {
        List<GroceryListItem> modifiedItems = GroceryListItem.getModifiedItems();
        if (modifiedItems == null || modifiedItems.isEmpty()) return null;

        GroceryListSync gls = new GroceryListSync();
        GroceryList gl = new GroceryList();
        gl.items = new ArrayList<>(modifiedItems);
        gl.lastModified = new DateTime();
        gls.list = gl;

        return gls;
    }

    public static void sync() {
        // Posting first sends local edits before the pull below writes the server copy over them.
        int postStatusCode = postChangesToServer();

        Log.e("STATUS CODE POST", postStatusCode + "");

        // 409 is allowed through because the pull then fetches the server state. For example, 409
        // goes on to the GET, while 500 is broadcast as a failure carrying 500.
        if (postStatusCode != 200 && postStatusCode != 409) {
            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.sync_failed);
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(SYNC_WITH_SERVER, postStatusCode, errorMessage).build());
            return;
        }

        // The broadcast is a success only when both steps worked; otherwise it carries the failing
        // step's code.
        int getStatusCode = getGroceryListFromServer();
        Log.e("STATUS CODE GET", getStatusCode + "");
        if (getStatusCode != 200) {
            String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.sync_failed);
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(SYNC_WITH_SERVER, getStatusCode, errorMessage).build());
        } else {
            MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(SYNC_WITH_SERVER).build());
        }
    }

    /**
     * Returns 200 when there is nothing to send or the server accepted the post, 2 when building
     * the JSON failed, 0 on an empty response, and otherwise the code VolleyUtils derives from the
     * request failure.
     */
    public static int postChangesToServer() {
        GroceryListSync sync = getGroceryListChangesToSync();

        if (sync == null) {
            Log.e("CHANGED", "NULL");
            return 200;
        }

        String json;

        try {
            // Only @Expose fields are written, with custom serializers for DateTime and
            // AtomicBoolean values.
            GsonBuilder builderEnd = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
            builderEnd.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
            builderEnd.registerTypeAdapter(AtomicBoolean.class, new AtomicBooleanJsonSerializer());

            json = builderEnd.create().toJson(sync);
            Log.e("JSON GR", json + "");
        } catch (Exception e) {
            e.printStackTrace();
            ServerLog.inform(GROCERY_LIST, "Error trying to create json for grocery list sync. Message = " + e.getMessage());
            // 2 is the local-error code, which callers treat like any non-200 failure.
            return 2;
        }

        RequestFuture<GenericServerResponse> f = RequestFuture.newFuture();
        GsonRequest<GenericServerResponse> req = new GsonRequest<>(
                new RequestParameters.Builder<GenericServerResponse>(
                        Request.Method.POST,
                        "grocerylist/sync",
                        GenericServerResponse.class,
                        f, f)
                        .setJson(json)
                        .buildMiteFenAuthenticated()
        );
        MiteFenApplication.addToRequestQueue(req, "SyncGroceryListRequest");

        GenericServerResponse gslr;
        try {
            // Blocks the worker thread for up to 30 seconds.
            gslr = f.get(30, TimeUnit.SECONDS);

            // A missing body counts as failure: it is logged, broadcast with code 0 and returned
            // as 0, and no row's flags change.
            if (gslr == null) {
                Log.e("RESPONSE", "IS NULL!!!!");
                ServerLog.logNetworkError(req, new Exception("Grocery list returned was null."));
                MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POST_CHANGES_TO_SERVER, 0).build());

                return 0;
            }
            Log.e("RESPONSE IS", "NOT NULL");
            try {
                // Once the server accepts the post, DELETED rows are removed for good and every
                // other posted row becomes UNMODIFIED.
                for (GroceryListItem item : sync.list.items) {
                    if (item.getLocalStatus().equals("DELETED")) {
                        item.delete();
                    } else {
                        item.setLocalStatus("UNMODIFIED");
                        MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem(item);
                    }
                }
                MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POST_CHANGES_TO_SERVER).build());
            } catch (Exception e) {
                Timber.e(e, "Exception thrown when attempting to reset local status flags (and delete where it makes sense) after successful post.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ServerLog.logNetworkError(req, e);
            int code = VolleyUtils.getStatusCode(e);

            // Only a conflict is broadcast here. Other failure codes are returned for the caller
            // to report.
            if (code == 409) {
                String errorMessage = MiteFenApplication.getINSTANCE().getString(R.string.sync_failed);
                MiteFenApplication.getINSTANCE().sendBroadcast(new GroceryListIntentBuilder(POST_CHANGES_TO_SERVER, code, errorMessage).build());
            }

            return VolleyUtils.getStatusCode(e);
        }

        return 200;
    }

    /**
     * Builds the broadcast intents that report the result of each grocery list action
     */
    public static class GroceryListIntentBuilder {

        /**
         * Used as the broadcast's action, so it matches the work action being reported.
         */
        public final String action;
        /**
         * Fixed by the constructor: the one-argument form means success, and the forms that take
         * an error code mean failure.
         */
        public final boolean successStatus;
        /**
         * Stays 0 on success. On failure it holds an HTTP status, 0, or the local-error code 2.
         */
        public int errorCode;
        public String errorMessage;

        /**
         * Failure form; a null message means receivers get a code only.
         */
        public GroceryListIntentBuilder(String action, int errorCode, String errorMessage) {
            this.action = action;
            this.successStatus = false;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public GroceryListIntentBuilder(String action, int errorCode) {
            this(action, errorCode, null);
        }

        public GroceryListIntentBuilder(String action) {
            this.action = action;
            this.successStatus = true;
        }

        /**
         * Optional payloads; each stays null unless its setter is called, and build() writes it
         * either way.
         */
        public RecipeDetail recipe;
        public SponsoredAddToGroceryListTile tile;
        public GroceryListItem item;
        public ArrayList<MealPlanItem> mealPlanItems;

        public GroceryListIntentBuilder setRecipe(RecipeDetail recipe) {
            this.recipe = recipe;
            return this;
        }

        public GroceryListIntentBuilder setTile(SponsoredAddToGroceryListTile tile) {
            this.tile = tile;
            return this;
        }

        public GroceryListIntentBuilder setItem(GroceryListItem item) {
            this.item = item;
            return this;
        }

        public GroceryListIntentBuilder setMealPlanItems(ArrayList<MealPlanItem> mealPlanItems) {
            this.mealPlanItems = mealPlanItems;
            return this;
        }

        /**
         * Restricting the intent to this app's package keeps the broadcast inside the app. Every
         * extra is written even when null, so receivers read the same keys for every action.
         */
        public Intent build() {
            Intent intent = new Intent(action);
            intent.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
            intent.putExtra(ACTION_STATUS, successStatus);
            intent.putExtra(ERROR_CODE, errorCode);
            intent.putExtra(ERROR_MESSAGE, errorMessage);
            // The current non-deleted rows are read from the database on the calling thread each
            // time an intent is built, so every broadcast carries a fresh snapshot of the list.
            intent.putExtra(GROCERY_LIST, GroceryListItem.getNonDeletedItems());
            intent.putExtra(RECIPE, recipe);
            intent.putExtra(GROCERY_LIST_ITEM, item);
            intent.putExtra(SPONSORED_GROCERY_LIST_AD_TILE, tile);
            intent.putExtra(MEAL_PLAN_ITEMS, mealPlanItems);

            return intent;
        }
    }
}
