/*
 * Keeps the local grocery list table and the server copy in step by turning each change into an
 * intent for this service. Static helpers build an intent with an action and a priority extra and
 * start the service. onHandleIntent sends each action to a private worker, which edits rows in an
 * ActiveAndroid transaction, tags rows ADDED, MODIFIED or DELETED, and then calls postLocalChanges
 * to send the pending rows to the server. Results go back through LocalBroadcastManager as intents
 * built by ActionResultBuilder. downloadGroceryList replaces local rows only when no unsynced rows
 * remain, so performSync posts first and downloads second.
 */
package com.mitefen.android.grocerylist.model.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.exception.AppExceptions;
import com.mitefen.android.grocerylist.model.api.DepartmentItem;
import com.mitefen.android.grocerylist.model.api.GroceryList;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.api.GroceryListSync;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.myrecipes.model.database.MyRecipesApi;
import com.mitefen.android.myrecipes.model.database.MyRecipesIntentService;
import com.mitefen.android.network.adapter.AtomicBooleanAdapter;
import com.mitefen.android.network.adapter.DateTimeTypeAdapter;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.network.util.ConnectivityChecker;
import com.mitefen.android.network.util.ErrorCodes;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.util.BaseIntentService;
import com.mitefen.android.util.database.DatabaseUtils;
import com.mitefen.android.util.logging.AppLogger;
import com.mitefen.android.util.ui.PluralFormatter;
import com.google.b.g_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.a.a.b_2;
import org.json.JSONException;
import org.json.JSONObject;

public class GroceryListSyncIntentService extends BaseIntentService {

    /**
     * Each enqueue constant has the same string as its result constant, so the broadcast a
     * receiver listens for uses the same action string as the request that caused it.
     */
    private static final String ACTION_ENQUEUE_CLEAR_LIST = "ClearList";
    private static final String ACTION_RESULT_CLEAR_LIST = "ClearList";
    private static final String ACTION_ENQUEUE_ADD_GROCERY_LIST_ITEM = "AddItemToGroceryList";
    private static final String ACTION_RESULT_ADD_GROCERY_LIST_ITEM = "AddItemToGroceryList";
    private static final String ACTION_ENQUEUE_GET_GROCERY_LIST_FROM_DATABASE = "GetGroceryListFromLocalDatabase";
    private static final String ACTION_RESULT_GET_GROCERY_LIST_FROM_DATABASE = "GetGroceryListFromLocalDatabase";
    private static final String ACTION_ENQUEUE_MODIFY_GROCERY_LIST_ITEM = "ModifyItemFromGroceryList";
    private static final String ACTION_RESULT_MODIFY_GROCERY_LIST_ITEM = "ModifyItemFromGroceryList";
    private static final String ACTION_ENQUEUE_CHANGE_CHECKED_STATE = "ChangeCheckedState";
    private static final String ACTION_RESULT_CHANGE_CHECKED_STATE = "ChangeCheckedState";
    private static final String ACTION_ENQUEUE_CLEAR_CHECKED_ITEMS = "ClearCheckedItems";
    private static final String ACTION_RESULT_CLEAR_CHECKED_ITEMS = "ClearCheckedItems";
    private static final String ACTION_ENQUEUE_SYNC = "SyncWithServer";
    private static final String ACTION_RESULT_SYNC = "SyncWithServer";
    private static final String ACTION_ENQUEUE_SAVE_RECIPES = "SaveRecipesToGroceryList";
    private static final String ACTION_RESULT_SAVE_RECIPES = "SaveRecipesToGroceryList";
    private static final String ACTION_ENQUEUE_POST_TO_SERVER = "PostChangesToServer";
    private static final String ACTION_RESULT_POST_TO_SERVER = "PostChangesToServer";
    private static final String ACTION_ENQUEUE_ADD_TILE = "SetTileGroceryListStatus";
    private static final String ACTION_RESULT_SET_TILE_STATUS = "SetTileGroceryListStatus";
    private static final String ACTION_ENQUEUE_ADD_RECIPE_TO_GROCERY_LIST = "AddRecipeToGroceryList";
    private static final String ACTION_RESULT_ADD_RECIPE_TO_GROCERY_LIST = "AddRecipeToGroceryList";
    private static final String ACTION_ENQUEUE_REMOVE_RECIPE_FROM_GROCERY_LIST = "RemoveRecipeFromGroceryList";
    private static final String ACTION_RESULT_REMOVE_RECIPE_FROM_GROCERY_LIST = "RemoveRecipeFromGroceryList";
    private static final String ACTION_ENQUEUE_POPULATE_DATA_FROM_SERVER = "PopulateDatabaseOnLogin";
    private static final String ACTION_RESULT_POPULATE_DATA_FROM_SERVER = "PopulateDatabaseOnLogin";
    private static final String ACTION_ENQUEUE_REMOVE_GROCERY_LIST_ITEM = "RemoveItemFromGroceryList";
    private static final String ACTION_RESULT_REMOVE_GROCERY_LIST_ITEM = "RemoveItemFromGroceryList";
    private static final String ACTION_ENQUEUE_ADD_MEAL_PLAN_TO_GROCERY_LIST = "AddMealPlanToGroceryList";
    private static final String ACTION_RESULT_ADD_MEAL_PLAN_TO_GROCERY_LIST = "AddMealPlanToGroceryList";
    private static final String ACTION_ENQUEUE_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST = "AdditAddItemsToGroceryList";
    private static final String ACTION_RESULT_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST = "AdditAddItemsToGroceryList";
    /**
     * Extra keys shared by the request intents and the result broadcasts; EXTRA_GROCERY_LIST
     * carries the visible list in every result, and EXTRA_GROCERY_LIST_ITEM_COLLECTION is read by
     * getItemsFromIntent but none of the helpers below set it.
     */
    private final static String EXTRA_ACTION_STATUS = "ActionStatus";
    private final static String EXTRA_ACTION_ERROR = "GroceryListActionError";
    private final static String EXTRA_ERROR_MESSAGE = "GroceryListErrorMessage";
    private final static String EXTRA_GROCERY_LIST = "GroceryList";
    private final static String EXTRA_GROCERY_LIST_ITEM = "GroceryListItem";
    private final static String EXTRA_GROCERY_LIST_ITEM_COLLECTION = "items";
    private final static String EXTRA_RECIPE = "Recipe";
    private final static String EXTRA_RECIPES = "Recipes";
    private final static String EXTRA_INGREDIENTS = "Ingredients";
    private final static String EXTRA_PRIORITY = "MessagePriority";
    private final static String EXTRA_TILE = "SponsoredGroceryListAdTile";
    private final static String EXTRA_MEAL_PLAN_LIST = "MealPlanItems";
    private final static String EXTRA_ADD_TO_LIST_DATA = "AdditItems";

    public GroceryListSyncIntentService(){
        super("GroceryListIntentService");
    }

    /**
     * Every helper below follows one pattern: it builds an explicit intent from the application
     * context, sets the action and EXTRA_PRIORITY, and calls startService, so callers never touch
     * the database or network themselves.
     */
    public static void clearList() {
        Context context = MiteFenApplication.getInstance();
        Intent clearList = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_CLEAR_LIST)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(clearList);
    }

    public static void clearCheckedItems() {
        Context context = MiteFenApplication.getInstance();
        Intent clearList = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_CLEAR_CHECKED_ITEMS)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(clearList);
    }

    public static void addItem(GroceryListItem item) {
        Context context = MiteFenApplication.getInstance();
        Intent addItem = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_ADD_GROCERY_LIST_ITEM)
            .putExtra(EXTRA_GROCERY_LIST_ITEM, item)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(addItem);
    }

    public static void modifyItem(GroceryListItem item) {
        Context context = MiteFenApplication.getInstance();
        Intent modifyItem = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_MODIFY_GROCERY_LIST_ITEM)
            .putExtra(EXTRA_GROCERY_LIST_ITEM, item)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(modifyItem);
    }

    public static void removeItem(GroceryListItem item) {
        Context context = MiteFenApplication.getInstance();
        Intent modifyItem = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_REMOVE_GROCERY_LIST_ITEM)
            .putExtra(EXTRA_GROCERY_LIST_ITEM, item)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(modifyItem);
    }

    public static void getGroceryList() {
        Context context = MiteFenApplication.getInstance();
        Intent getList = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_GET_GROCERY_LIST_FROM_DATABASE)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(getList);
    }

    /**
     * Unlike the user edits, which pass priority 1, this helper, postChangesToServer and
     * populateDatabaseOnLogin pass priority 0.
     */
    public static void saveRecipes(ArrayList<RecipeDetail> recipes) {
        Context context = MiteFenApplication.getInstance();
        Intent saveRecipes = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_SAVE_RECIPES)
            .putParcelableArrayListExtra(EXTRA_RECIPES, recipes)
            .putExtra(EXTRA_PRIORITY, 0);

        context.startService(saveRecipes);
    }

    public static void changeCheckedState(GroceryListItem item) {
        Context context = MiteFenApplication.getInstance();
        Intent changeState = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_CHANGE_CHECKED_STATE)
            .putExtra(EXTRA_GROCERY_LIST_ITEM, item)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(changeState);
    }

    public static void syncWithServer() {
        Context context = MiteFenApplication.getInstance();
        Intent sync = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_SYNC)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(sync);
    }

    public static void postChangesToServer() {
        Context context = MiteFenApplication.getInstance();
        Intent postDataToServer = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_POST_TO_SERVER)
            .putExtra(EXTRA_PRIORITY, 0);

        context.startService(postDataToServer);
    }

    public static void populateDatabaseOnLogin() {
        Context context = MiteFenApplication.getInstance();
        Intent populateDatabase = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_POPULATE_DATA_FROM_SERVER)
            .putExtra(EXTRA_PRIORITY, 0);

        context.startService(populateDatabase);
    }

    /**
     * Both the recipe and its ingredient list travel in the intent; the handler reads the
     * ingredients back as a parcelable list and saves one row per usable ingredient.
     */
    public static void addRecipe(RecipeDetail recipe, ArrayList<Ingredient> ingredients) {
        Context context = MiteFenApplication.getInstance();
        Intent addRecipe = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_ADD_RECIPE_TO_GROCERY_LIST)
            .putExtra(EXTRA_INGREDIENTS, ingredients)
            .putExtra(EXTRA_RECIPE, recipe)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(addRecipe);
    }

    public static void addMealPlan(ArrayList<MealPlanItem> mealPlanItems) {
        Context context = MiteFenApplication.getInstance();
        Intent addMealPlan = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_ADD_MEAL_PLAN_TO_GROCERY_LIST)
            .putParcelableArrayListExtra(EXTRA_MEAL_PLAN_LIST, mealPlanItems)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(addMealPlan);
    }

    public static void removeRecipe(RecipeDetail recipe) {
        Context context = MiteFenApplication.getInstance();
        Intent removeRecipe = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_REMOVE_RECIPE_FROM_GROCERY_LIST)
            .putExtra(EXTRA_RECIPE, recipe)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(removeRecipe);
    }

    /**
     * Items come in the ad SDK's AddToListItem form and are turned into GroceryListItem rows only
     * on the worker side, where one item that fails to parse cancels the whole batch.
     */
    public static void addAdItems(ArrayList<AddToListItem> items){
        Context context = MiteFenApplication.getInstance();
        Intent addAdFoodItems = new Intent(context, GroceryListSyncIntentService.class)
            .setAction(ACTION_ENQUEUE_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST)
            .putParcelableArrayListExtra(EXTRA_ADD_TO_LIST_DATA, items)
            .putExtra(EXTRA_PRIORITY, 1);

        context.startService(addAdFoodItems);
    }

    /**
     * Builds the result intent for a local broadcast; the one-argument constructor marks success,
     * and the others mark failure with a numeric code and an optional message to show.
     */
    public static class ActionResultBuilder {
        private final String action;
        private final boolean success;
        private int errorCode;
        private String errorMessage;
        private GroceryListItem item;
        private RecipeDetail recipe;
        private SponsoredAddToGroceryListTile tile;
        private ArrayList<MealPlanItem> mealPlanItems;

        /**
         * A successful result leaves errorCode at 0 and errorMessage null, and receivers get those
         * defaults in the extras.
         */
        ActionResultBuilder(String action) {
            this.action = action;
            this.success = true;
        }

        /**
         * Failure without a display message; the message extra is then null.
         */
        ActionResultBuilder(String action, int errorCode) {
            this(action, errorCode, null);
        }

        /**
         * Codes passed here are HTTP-style statuses such as 409, the value 2 used for local
         * database or input errors, or 0 for an empty server reply.
         */
        ActionResultBuilder(String action, int errorCode, String messageToDisplay) {
            this.action = action;
            this.success = false;
            this.errorCode = errorCode;
            this.errorMessage = messageToDisplay;
        }

        /**
         * The action string passed to the constructor becomes the intent's action, which is what
         * LocalBroadcastManager matches receivers on.
         */
        public Intent build() {
            Intent result = new Intent(action);
            result.putExtra(EXTRA_ACTION_STATUS, success);
            result.putExtra(EXTRA_ACTION_ERROR, errorCode);
            result.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
            // The visible items are read from the database on each build, so every broadcast
            // carries a fresh snapshot of the list, not one captured when the builder was created.
            result.putExtra(EXTRA_GROCERY_LIST, GroceryListItem.getVisibleItems());
            result.putExtra(EXTRA_RECIPE, recipe);
            result.putExtra(EXTRA_GROCERY_LIST_ITEM, item);
            result.putExtra(EXTRA_TILE, tile);
            result.putExtra(EXTRA_MEAL_PLAN_LIST, mealPlanItems);
            return result;
        }

        public ActionResultBuilder withItem(GroceryListItem item) {
            this.item = item;
            return this;
        }

        public ActionResultBuilder withRecipe(RecipeDetail recipe) {
            this.recipe = recipe;
            return this;
        }

        public ActionResultBuilder withTile(SponsoredAddToGroceryListTile tile) {
            this.tile = tile;
            return this;
        }

        /**
         * Package-private, unlike the other with-methods; only addMealPlanItems uses it, to report
         * which meal plan entries were added.
         */
        ActionResultBuilder withMealPlanItems(ArrayList<MealPlanItem> mealPlanItems) {
            this.mealPlanItems = mealPlanItems;
            return this;
        }
    }

    /**
     * Runs the worker for one request; each worker sends its own result broadcasts except where
     * noted in the cases below.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        i.a.a_2.a("GroceryList").a("Handling intent with action = %s", action);
        // A null or empty action is dropped without any broadcast, since the switch below cannot
        // handle it.
        if (TextUtils.isEmpty(action)) { return;}
        switch (action) {
            case ACTION_ENQUEUE_CLEAR_LIST: {
                Analytics.logEvent("Cleared Grocery List");
                clearAllItems();
                break;
            }
            case ACTION_ENQUEUE_CLEAR_CHECKED_ITEMS: {
                Analytics.logEvent("Cleared Marked Items from Grocery List");
                clearMarkedItems();
                break;
            }
            case ACTION_ENQUEUE_ADD_GROCERY_LIST_ITEM: {
                Analytics.logEvent("Added to Grocery List");
                // Add, modify, remove and check-state all go through saveItems; only the state
                // string and the result action differ.
                saveItems(getItemsFromIntent(intent), ACTION_RESULT_ADD_GROCERY_LIST_ITEM, "ADDED");
                break;
            }
            case ACTION_ENQUEUE_MODIFY_GROCERY_LIST_ITEM: {
                Analytics.logEvent("Edited Item on Grocery List");
                saveItems(getItemsFromIntent(intent), ACTION_RESULT_MODIFY_GROCERY_LIST_ITEM, "MODIFIED");
                break;
            }
            case ACTION_ENQUEUE_REMOVE_GROCERY_LIST_ITEM: {
                Analytics.logEvent("Removed from Grocery List");
                saveItems(getItemsFromIntent(intent), ACTION_RESULT_REMOVE_GROCERY_LIST_ITEM, "DELETED");
                break;
            }
            case ACTION_ENQUEUE_CHANGE_CHECKED_STATE: {
                Analytics.logEvent("Marked Item on Grocery List");
                saveItems(getItemsFromIntent(intent), ACTION_RESULT_CHANGE_CHECKED_STATE, "MODIFIED");
                break;
            }
            case ACTION_ENQUEUE_SYNC:
                performSync();
                break;
            case ACTION_ENQUEUE_GET_GROCERY_LIST_FROM_DATABASE:
                loadGroceryListLocal();
                break;
            // Deleting every local row first means getUnsyncedItems finds nothing, so
            // downloadGroceryList cannot return 2 and the server list fully replaces the local
            // one.
            case ACTION_ENQUEUE_POPULATE_DATA_FROM_SERVER: {
                new Delete().from(GroceryListItem.class).execute();
                int errorCode = downloadGroceryList();
                // downloadGroceryList returns 200 on success, 0 for an empty reply, or the code
                // from ErrorCodes; any value other than 200 goes to receivers as a failure code.
                if (errorCode == 200) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_POPULATE_DATA_FROM_SERVER).build());
                } else {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_POPULATE_DATA_FROM_SERVER, errorCode).build());
                }
                break;
            }
            case ACTION_ENQUEUE_SAVE_RECIPES: {
                attachRecipesToItems(intent.getParcelableArrayListExtra(EXTRA_RECIPES));
                break;
            }
            case ACTION_ENQUEUE_POST_TO_SERVER: {
                // postLocalChanges already broadcasts this action after a successful post that had
                // items; this adds a success broadcast, and it is also the only one sent when
                // there was nothing to post.
                if (postLocalChanges() == 200) {
                    LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_POST_TO_SERVER).build());
                }
                break;
            }
            // Loads the grocery rows tied to the sponsored tile's recipe and returns the tile in
            // the broadcast.
            case ACTION_ENQUEUE_ADD_TILE: {
                setTileStatus(intent);
                break;
            }
            case ACTION_ENQUEUE_ADD_RECIPE_TO_GROCERY_LIST: {
                Analytics.logEvent("Added Recipe to Grocery List");
                ArrayList<Ingredient> ingredientsToAdd = intent.getParcelableArrayListExtra(EXTRA_INGREDIENTS);
                RecipeDetail recipeToAdd = intent.getParcelableExtra(EXTRA_RECIPE);
                saveRecipeIngredients(recipeToAdd, ingredientsToAdd);
                break;
            }
            case ACTION_ENQUEUE_REMOVE_RECIPE_FROM_GROCERY_LIST: {
                Analytics.logEvent("Removed Recipe from Grocery List");
                RecipeDetail recipeToRemove = intent.getParcelableExtra(EXTRA_RECIPE);
                removeRecipeItems(recipeToRemove);
                break;
            }
            case ACTION_ENQUEUE_ADD_MEAL_PLAN_TO_GROCERY_LIST: {
                Analytics.logEvent("Added Menu Plan to Grocery List");
                ArrayList<MealPlanItem> mealPlanItems = intent.getParcelableArrayListExtra(EXTRA_MEAL_PLAN_LIST);
                addMealPlanItems(mealPlanItems);
                break;
            }
            case ACTION_ENQUEUE_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST: {
                Analytics.logEvent("Added Ad Adapted Ad to Grocery List");
                ArrayList<AddToListItem> items = intent.getParcelableArrayListExtra(EXTRA_ADD_TO_LIST_DATA);
                addAdItemsToList(items);
                break;
            }
        }
    }

    /**
     * Runs on each start request, before the base class takes the intent.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            i.a.a_2.a("GroceryList").a("Received intent with action = %s", intent.getAction());
            // A populate request calls clearPendingIntents first; the populate handler then wipes
            // and reloads the table anyway.
            if (ACTION_ENQUEUE_POPULATE_DATA_FROM_SERVER.equals(intent.getAction())) {
                clearPendingIntents();
            }
        }

        super.onStart(intent, startId);
    }

    /**
     * Marks rows as DELETED instead of removing them, so the next post tells the server; the rows
     * are removed locally only after postLocalChanges gets a response.
     */
    private static void clearAllItems() {
        ActiveAndroid.beginTransaction();
        try {
            for (GroceryListItem item : GroceryListItem.getAllItems()) {
                item.setActionState("DELETED");
                item.modifiedDate = new b_2();
                item.save();
            }

            ActiveAndroid.setTransactionSuccessful();
            // The success broadcast is sent before endTransaction runs, while the transaction is
            // still open.
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_CLEAR_LIST).build());
        } catch (Exception e) {
            AppLogger.e("GroceryList", "Error when trying to clear grocery list from database. Message:" + e.getMessage());
            // Database failures report code 2 with a message the UI can show.
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_CLEAR_LIST, 2,
                    MiteFenApplication.getInstance().getString(R.string.grocery_list_database_clear_list_error)).build()
            );
        } finally {
            ActiveAndroid.endTransaction();
            // Runs after the transaction ends, whether it committed or rolled back; after a
            // rollback no new pending rows come from this call, so the post sends only rows that
            // were already pending.
            postLocalChanges();
        }
    }

    /**
     * Same soft-delete flow as clearAllItems, limited to rows that getCheckedItems returns.
     */
    private static void clearMarkedItems() {
        ActiveAndroid.beginTransaction();
        try {
            for (GroceryListItem item : GroceryListItem.getCheckedItems()) {
                item.setActionState("DELETED");
                item.modifiedDate = new b_2();
                item.save();
            }

            ActiveAndroid.setTransactionSuccessful();
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_CLEAR_CHECKED_ITEMS).build());
        } catch (Exception e) {
            AppLogger.e("GroceryList", "Error when trying to clear grocery list marked items from database. Message:" + e.getMessage());
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_CLEAR_CHECKED_ITEMS, 2,
                    MiteFenApplication.getInstance().getString(R.string.grocery_list_database_clear_marked_error)).build()
            );
        } finally {
            ActiveAndroid.endTransaction();
            postLocalChanges();
        }
    }

    /**
     * Answers a request for the list from the local table, trying the server only when the table
     * shows nothing.
     */
    private static void loadGroceryListLocal() {
        // Example: on a fresh install with no visible rows and a connection, the server list is
        // downloaded first; with rows present, or offline, the local data is sent as it is.
        if (GroceryListItem.getVisibleItems().isEmpty()) {
            if(!ConnectivityChecker.isOffline()) {
                downloadGroceryList();
            }
        }
        // Always reports success, even when the download failed, because the broadcast only
        // reflects what is in the table now.
        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_GET_GROCERY_LIST_FROM_DATABASE).build());
    }

    /**
     * Pulls the full list from the server and merges it into the table; it returns 200, 2 when
     * unsynced local rows exist, 0 when the reply holds no item list, or the code ErrorCodes
     * derives from the request exception.
     */
    private static int downloadGroceryList() {
        // Skip the download while there are local changes that have not been synced yet.
        List<GroceryListItem> localList = GroceryListItem.getUnsyncedItems();
        if (localList != null && !localList.isEmpty()) { return 2; }

        RequestFuture<GroceryList> future = RequestFuture.newFuture();
        ApiRequest<GroceryList> request = new ApiRequest.Builder<>(
            Request.Method.GET,
            "grocerylist",
            GroceryList.class,
            future,
            future
        ).build();

        MiteFenRequest<GroceryList> miteFenRequest = new MiteFenRequest<>(request);
        // Marked IMMEDIATE so this read goes ahead of other queued requests; the post in
        // postLocalChanges does not set a priority.
        miteFenRequest.setPriority(Request.Priority.IMMEDIATE);
        MiteFenApplication.addToRequestQueue(miteFenRequest, "GetGroceryListRequest");
        GroceryList groceryList;
        try {
            // Blocks this worker thread for up to 30 seconds; a timeout or a network error ends up
            // in the catch below.
            groceryList = future.get(30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLogger.e(miteFenRequest, e);
            return ErrorCodes.fromException(e);
        }

        // A reply with no item list changes nothing locally and returns 0, which callers treat as
        // a failure.
        if(groceryList == null || groceryList.items == null) {
            return 0;
        }
        ArrayList<GroceryListItem> items = groceryList.items;
        ArrayList<RecipeInfo> recipes = groceryList.recipes;

        ArrayList<GroceryListItem> serverItems = items;
        List<GroceryListItem> localItems = GroceryListItem.getAllItems();
        // Server rows are paired with local rows by guid, compared without regard to case; a
        // server row with an empty guid never matches any local row.
        DatabaseUtils.matchItems(serverItems, localItems,
            new DatabaseUtils.ItemComparer<GroceryListItem>() {
            @Override
            public boolean isSameItem(GroceryListItem server, GroceryListItem local) {
                return !TextUtils.isEmpty(server.guid) && server.guid.equalsIgnoreCase(local.guid);
            }
        });

        // The transaction has no catch, so a failing saveOrUpdate rolls back every server row and
        // the exception leaves this method.
        ActiveAndroid.beginTransaction();
        try {
            for (GroceryListItem itemToInsert : serverItems) {
                GroceryListItem.saveOrUpdate(itemToInsert);
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Recipes referenced by the list go to MyRecipesIntentService as RecipeDetail objects, and
        // that service stores them.
        if (recipes != null && !recipes.isEmpty()) {
            ArrayList<RecipeDetail> details = new ArrayList<>();
            for (RecipeInfo recipeInfo : recipes) {
                details.add(new RecipeDetail(recipeInfo));
            }

            MyRecipesIntentService.startAddRecipesFromGroceryList(details);
        }

        return 200;
    }

    /**
     * Posts pending changes, then downloads; the download runs only when the post succeeded or
     * returned 409.
     */
    private static void performSync() {
        int statusCode = postLocalChanges();
        // Example: a 409 from the post leaves the rows pending, so the download sees unsynced rows
        // and returns 2, and receivers get sync_failed with code 2; a 500 skips the download and
        // reports 500.
        if (statusCode == 200 || statusCode == 409) {
            statusCode = downloadGroceryList();
            if(statusCode == 200) {
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_SYNC).build());
            } else {
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                    new ActionResultBuilder(ACTION_RESULT_SYNC, statusCode, MiteFenApplication.getInstance().getString(R.string.sync_failed)).build()
                );
            }
        } else {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_SYNC, statusCode, MiteFenApplication.getInstance().getString(R.string.sync_failed)).build()
            );
        }
    }

    /**
     * Sends every unsynced row to the server and resets them after a response; it returns 200 on
     * success or when nothing is pending, 2 if the JSON cannot be built, 0 for an empty response,
     * or the code from ErrorCodes.
     */
    private static int postLocalChanges() {
        final GroceryListSync syncData = buildSyncPayload();
        // No pending rows counts as success, so callers can post after any edit without checking
        // first.
        if (syncData == null) { return 200; }

        final String json;
        try {
            // DateTimeTypeAdapter and AtomicBooleanAdapter are registered for the date type and
            // AtomicBoolean fields before the JSON is built.
            final g_2 gson = new g_2().a();
            gson.a(b_2.class, new DateTimeTypeAdapter());
            gson.a(AtomicBoolean.class, new AtomicBooleanAdapter());
            json = gson.c().a(syncData);
        } catch (Exception e) {
            AppLogger.e("GroceryList", "Error trying to create json for grocery list sync. Message = " + e.getMessage());
            return 2;
        }

        final RequestFuture<GenericServerResponse> future = RequestFuture.newFuture();
        final ApiRequest<GenericServerResponse> request = new ApiRequest.Builder<>(
            Request.Method.POST,
            "grocerylist/sync",
            GenericServerResponse.class,
            future,
            future
        ).body(json).build();

        final MiteFenRequest<GenericServerResponse> miteFenRequest = new MiteFenRequest<>(request);
        MiteFenApplication.addToRequestQueue(miteFenRequest, "SyncGroceryListRequest");

        try {
            // Blocks for up to 30 seconds on the POST, as the download does.
            GenericServerResponse postStatus = future.get(30L, TimeUnit.SECONDS);
            // An empty response is reported to receivers with code 0, and the rows stay pending.
            if (postStatus == null) {
                AppLogger.e(miteFenRequest, new Exception("Grocery list returned was null."));
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_POST_TO_SERVER, 0).build());
                return 0;
            }

            ActiveAndroid.beginTransaction();
            try {
                // Only the rows sent in this payload are reset, so rows edited while the request
                // was in flight keep their pending state for the next post.
                for (GroceryListItem item : syncData.groceryList.items) {
                    // A row the server was told to delete is now removed locally; every other sent
                    // row becomes UNMODIFIED, so it no longer carries a pending state.
                    if (item.getActionState().equals("DELETED")) {
                        item.delete();
                    } else {
                        item.setActionState("UNMODIFIED");
                        item.save();
                    }
                }

                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_POST_TO_SERVER).build());
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure here rolls back the reset but still returns 200, so the server has the
                // change and the rows stay pending, to be sent again on the next post.
                i.a.a_2.b(e, "Exception thrown when attempting to reset local status flags (and delete where it makes sense) after successful post.");
            } finally {
                ActiveAndroid.endTransaction();
            }

            return 200;
        } catch (Exception e) {
            AppLogger.e(miteFenRequest, e);
            final int statusCode = ErrorCodes.fromException(e);
            // Only a 409 conflict is broadcast from here; other failure codes are only returned,
            // and the caller decides what to report.
            if (statusCode == 409) {
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                    new ActionResultBuilder(ACTION_RESULT_POST_TO_SERVER, statusCode, MiteFenApplication.getInstance().getString(R.string.sync_failed)).build()
                );
            }

            return ErrorCodes.fromException(e);
        }
    }

    /**
     * Returns null when nothing is pending, which postLocalChanges treats as success.
     */
    private static GroceryListSync buildSyncPayload() {
        List<GroceryListItem> localItems = GroceryListItem.getUnsyncedItems();
        if (localItems == null || localItems.isEmpty()) { return null; }

        GroceryListSync syncData = new GroceryListSync();
        GroceryList list = new GroceryList();
        // The pending rows are copied into a new list, so the loop after the post works on exactly
        // the rows that were sent.
        list.items = new ArrayList<>(localItems);
        list.lastModified = new b_2();
        syncData.groceryList = list;
        return syncData;
    }

    /**
     * Applies one state change to each item, saves it, broadcasts each saved item, and posts once
     * at the end; it returns false only when something was saved and the post did not return 200.
     */
    private static boolean saveItems(ArrayList<GroceryListItem> items, String resultAction, String action) {
        // A null list is treated as nothing to do and counts as success; getItemsFromIntent never
        // returns null, so this guards other callers.
        if (items == null) { return true; }

        boolean needsSaving = false;

        ActiveAndroid.beginTransaction();
        try {
            // The state is held in a local copy because the switch below can change it for the
            // rows that follow.
            String actionState = action;
            for (GroceryListItem item : items) {
                item.modifiedDate = new b_2();
                // Items the server has not seen yet keep the ADDED state; deleting one only removes the local row.
                if (item.getActionState() != null && item.getActionState().equals("ADDED")) {

                    switch (actionState) {
                        // Example: a row still marked ADDED that is then deleted is removed
                        // outright, with no broadcast and no server call for it, since the server
                        // never had it.
                        case "DELETED":
                            item.delete();
                            continue;
                        case "MODIFIED":
                            // Editing a row the server has not seen keeps it ADDED, so the next
                            // post still sends it as a new row instead of as an edit.
                            actionState = "ADDED";
                            break;
                        case "UNMODIFIED":
                            continue;
                        default:
                            break;
                    }
                }

                item.setActionState(actionState);
                // The department comes first from the local ingredient table, found by item name.
                if (TextUtils.isEmpty(item.department)) {
                    item.department = IngredientInfo.getDepartment(item.name);
                }

                // When the local table has no department, the server is asked; this blocks for up
                // to 30 seconds and falls back to the Other string.
                if (TextUtils.isEmpty(item.department)) {
                    item.department = lookupDepartment(item);
                }

                item.save();
                needsSaving = true;
                // Each saved row gets its own broadcast carrying that item, so a batch of N rows
                // sends N broadcasts.
                LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(resultAction).withItem(item).build());
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Posting only when at least one row was saved avoids a network call when every item was
        // dropped or skipped.
        if (needsSaving && postLocalChanges() != 200) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Drops every row linked to the recipe id, then broadcasts and posts if needed; a null recipe
     * returns with no broadcast.
     */
    private static void removeRecipeItems(RecipeDetail recipe) {
        if (recipe == null) { return; }

        List<GroceryListItem> recipeItems = GroceryListItem.getItemsForRecipe(recipe.id);
        // A recipe with no rows still gets a success broadcast, so the UI can update its state.
        if (recipeItems == null || recipeItems.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_REMOVE_RECIPE_FROM_GROCERY_LIST).withRecipe(recipe).build()
            );
            return;
        }

        boolean saveNeeded = false;
        ActiveAndroid.beginTransaction();
        try {
            for (GroceryListItem item : recipeItems) {
                item.modifiedDate = new b_2();
                // Rows the server never saw are deleted at once; rows it knows are marked DELETED,
                // and only those need a post.
                if (item.getActionState().equals("ADDED")) {
                    item.delete();
                } else {
                    saveNeeded = true;
                    item.setActionState("DELETED");
                    item.save();
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.e("GroceryList", "Error trying to remove recipe from grocery list database. Message: " + e.getMessage());
            // On a database error the transaction rolls back, the failure is reported with code 2,
            // and no post is attempted.
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_REMOVE_RECIPE_FROM_GROCERY_LIST, 2,
                    MiteFenApplication.getInstance().getString(R.string.grocery_list_database_remove_recipe_error)).withRecipe(recipe).build()
            );

            return;
        } finally {
            ActiveAndroid.endTransaction();
        }

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
            new ActionResultBuilder(ACTION_RESULT_REMOVE_RECIPE_FROM_GROCERY_LIST).withRecipe(recipe).build()
        );
        // When every row was local-only, the post is skipped because no server change is pending.
        if (saveNeeded) {
            postLocalChanges();
        }
    }

    /**
     * Stores the recipe and adds a row for each usable ingredient, tagged ADDED and linked by
     * recipe id; it returns true only when the rows were saved and the post returned 200.
     */
    private static boolean saveRecipeIngredients(RecipeDetail recipe, ArrayList<Ingredient> ingredients) {
        if (recipe == null) { return true; }

        ArrayList<RecipeDetail> list = new ArrayList<>();
        list.add(recipe);
        // The recipe goes to MyRecipesIntentService before any row is written, so it is queued
        // even if the ingredient insert below fails.
        MyRecipesIntentService.startAddRecipesFromGroceryList(list);

        ActiveAndroid.beginTransaction();
        try {
            for (Ingredient ingredient : ingredients) {
                // Headings and ingredients with an empty name do not become list rows.
                if (!TextUtils.isEmpty(ingredient.name) && !ingredient.isHeading) {
                    GroceryListItem mealItem = new GroceryListItem(ingredient);
                    mealItem.modifiedDate = new b_2();
                    mealItem.recipeId = recipe.id;
                    mealItem.recipe = recipe;
                    mealItem.setActionState("ADDED");
                    mealItem.save();
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.e("GroceryList", "Error trying to add recipe to grocery list database. Message: " + e.getMessage());
            // Unlike the other database errors, which use code 2, this one sends the code that
            // ErrorCodes derives from the exception.
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_ADD_RECIPE_TO_GROCERY_LIST, ErrorCodes.fromException(e),
                    MiteFenApplication.getInstance().getString(R.string.grocery_list_database_add_recipe_error)).withRecipe(recipe).build()
            );

            return false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_ADD_RECIPE_TO_GROCERY_LIST).withRecipe(recipe).build());
        // Example: offline, the rows are saved and the success broadcast goes out, but the post
        // fails, so the method returns false and addMealPlanItems does not count the recipe as
        // added.
        int errorCode = postLocalChanges();
        return errorCode == 200;
    }

    /**
     * Links each stored row to the full RecipeDetail whose id matches its recipeId, then sends one
     * broadcast if the transaction succeeds.
     */
    private static void attachRecipesToItems(ArrayList<RecipeDetail> recipes) {
        ActiveAndroid.beginTransaction();
        try {
            List<GroceryListItem> items = GroceryListItem.getAllItems();
            // Every row is saved again for each recipe in the list, so the work grows with rows
            // times recipes; rows with no matching recipe are saved unchanged.
            for(RecipeDetail recipe : recipes) {
                for (GroceryListItem item : items) {
                    if (item.recipeId == recipe.id) {
                        item.recipe = recipe;
                    }
                    GroceryListItem.saveOrUpdate(item);
                }
            }

            ActiveAndroid.setTransactionSuccessful();
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_SAVE_RECIPES).build());
        } catch(Exception e) {
            AppLogger.e("GroceryList", "Attempt to save grocery list items with recipes in the database encountered an error. Message: " + e.getMessage());
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Merges the list extra and the single-item extra into one list, which is never null and is
     * empty when neither extra is present.
     */
    private static ArrayList<GroceryListItem> getItemsFromIntent(Intent intent) {
        ArrayList<GroceryListItem> itemsToSave = intent.getParcelableArrayListExtra(EXTRA_GROCERY_LIST_ITEM_COLLECTION);
        if (itemsToSave == null) {
            itemsToSave = new ArrayList<>();
        }

        // The single item is added after any list items, so it is saved last.
        GroceryListItem singleItem = intent.getParcelableExtra(EXTRA_GROCERY_LIST_ITEM);
        if (singleItem != null) {
            itemsToSave.add(singleItem);
        }

        return itemsToSave;
    }

    /**
     * Handles the tile action: it takes the sponsored tile from the intent and attaches the list
     * rows for its recipe.
     */
    private static void setTileStatus(Intent intent)
    {
        SponsoredAddToGroceryListTile tile = intent.getParcelableExtra(EXTRA_TILE);
        // A missing tile is reported with code 2 and the tile_required message.
        if(tile == null)
        {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_SET_TILE_STATUS, 2, MiteFenApplication.getInstance().getString(R.string.tile_required)).build()
            );

            return;
        }

        List<GroceryListItem> items = GroceryListItem.getItemsForRecipe(tile.recipeId);
        // The rows are set on the tile object itself, which then travels back in the result
        // broadcast.
        tile.groceryListItems = items;
        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(new ActionResultBuilder(ACTION_RESULT_SET_TILE_STATUS).withTile(tile).build());
    }

    /**
     * Adds each meal plan entry to the list: notes become plain rows and recipes add their
     * ingredients; the final broadcast lists the entries counted as added.
     */
    private static void addMealPlanItems(ArrayList<MealPlanItem> mealPlanItems) {
        // A null list is reported as a failure with code 2; an empty list gives a success
        // broadcast with no entries.
        if (mealPlanItems == null) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_ADD_MEAL_PLAN_TO_GROCERY_LIST, 2).build()
            );
            return;
        }

        ArrayList<MealPlanItem> addedItems = new ArrayList<>();
        ArrayList<GroceryListItem> notesToHandle = new ArrayList<>();
        for (MealPlanItem mealPlanItem : mealPlanItems) {
            // Notes are collected and saved together after the loop, and they count as added
            // before they are saved.
            if (mealPlanItem instanceof MealPlanNoteItem) {
                notesToHandle.add(new GroceryListItem(((MealPlanNoteItem) mealPlanItem).note));
                addedItems.add(mealPlanItem);
                continue;
            }

            // Entries that are neither notes nor recipes are skipped without being reported.
            if (!(mealPlanItem instanceof MealPlanRecipeItem)) { continue; }
            MealPlanRecipeItem recipeItem = (MealPlanRecipeItem)mealPlanItem;
            RecipeDetail recipeToAdd = recipeItem.recipe;
            // A recipe sent without ingredients is loaded in full from the local database; if that
            // finds nothing, the entry is skipped and left out of the result.
            if (recipeToAdd.getIngredients() == null || recipeToAdd.getIngredients().isEmpty()) {
                MyRecipesApi api = new MyRecipesApi(MiteFenApplication.getInstance().getDatabase());
                recipeToAdd = api.loadFullRecipe(recipeToAdd);
                if (recipeToAdd == null) {
                    continue;
                }
            }

            // The meal plan's serving count is set on the recipe before its ingredients are saved
            // as rows.
            recipeToAdd.setServings(recipeItem.servings);
            if (saveRecipeIngredients(recipeToAdd, recipeToAdd.getIngredients())) {
                addedItems.add(mealPlanItem);
            }
        }


        if (!notesToHandle.isEmpty()) {
            // Saving the notes with the add-item result action sends one add-item broadcast per
            // note, besides the meal plan result below.
            saveItems(notesToHandle, ACTION_RESULT_ADD_GROCERY_LIST_ITEM, "ADDED");
        }

        LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
            new ActionResultBuilder(ACTION_RESULT_ADD_MEAL_PLAN_TO_GROCERY_LIST).withMealPlanItems(addedItems).build()
        );
    }

    /**
     * Turns ad items into list rows, saves them, and then confirms to the ad SDK, shows a toast
     * and runs a sync; an empty or null list is reported as failure code 0.
     */
    private static void addAdItemsToList(ArrayList<AddToListItem> addToListItems) {
        if (addToListItems == null || addToListItems.isEmpty()) {
            LocalBroadcastManager.getInstance(MiteFenApplication.getInstance()).sendBroadcast(
                new ActionResultBuilder(ACTION_RESULT_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST,0).build()
            );
            return;
        }

        ArrayList<GroceryListItem> itemsToSave = new ArrayList<>();
        for (AddToListItem item : addToListItems) {
            try {
                itemsToSave.add(new GroceryListItem(item));
            } catch (AppExceptions.ItemParseException e) {
                // Returning here sends no broadcast, so receivers waiting on this action get no
                // result.
                return;
            }
        }
        // We try to create all items above. If any one of them throws an exception, we don't save any of them.
        if (saveItems(itemsToSave, ACTION_RESULT_AD_ADAPTED_ADD_ITEMS_TO_GROCERY_LIST, "ADDED")) {
            // Reached when saveItems succeeded, which includes the case where nothing needed
            // posting.
            i.a.a_2.a("Advertising").b("Completing addition of ad items to grocery list.");
            for (GroceryListItem item : itemsToSave) {
                com.veldarix.android.sdk.b_2.a(item.name);
            }

            // The count is passed twice, once to pick the plural form and once as the format
            // argument; for example, 3 items chooses the plural form and shows 3.
            final String message = PluralFormatter.format(MiteFenApplication.getInstance(), R.plurals.added_to_grocery_list, itemsToSave.size(), itemsToSave.size());
            // The toast is posted to a Handler on the main looper so that it runs on the main
            // thread, not on the thread that handles the intent.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MiteFenApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                }
            });

            // The saveItems call has already posted; performSync posts again if anything is still
            // pending and then downloads, so the list gets the server's view of the new rows.
            performSync();
        }
    }

    /**
     * Asks the server for the department of one item name and returns the first department in the
     * reply, or the Other string on any failure or empty reply.
     */
    private static String lookupDepartment(GroceryListItem item) {
        JSONObject object = new JSONObject();
        try {
            // The request body is a JSON object whose "items" key holds the item name as a single
            // string.
            object.put("items", item.name);
        } catch (JSONException e) {
            AppLogger.e("GroceryList", "JsonException when trying to get department for a grocery list item from the server. Message: " + e.getMessage());
            return MiteFenApplication.getInstance().getString(R.string.other);
        }

        // A generic type token is needed because the reply is a list of DepartmentItem, which a
        // plain class object cannot describe.
        Type type = new com.google.b.c.a_2<List<DepartmentItem>>(){}.b();
        final RequestFuture<List<DepartmentItem>> future = RequestFuture.newFuture();
        MiteFenRequest<List<DepartmentItem>> request = new MiteFenRequest<>(
            new ApiRequest.Builder<>(Request.Method.POST, "grocerylist/department", type, future, future)
                .jsonBody(object)
                .build()
        );

        MiteFenApplication.addToRequestQueue(request, "DepartmentalizeRequest");
        try {
            // Blocks for up to 30 seconds; only the first entry is used, even if the server sends
            // several.
            List<DepartmentItem> items = future.get(30L, TimeUnit.SECONDS);
            if (items != null && !items.isEmpty()) {
                return items.get(0).department;
            }
        } catch (Exception e) {
            AppLogger.e(request, e);
        }

        // Reached on timeout, on a request error or on an empty reply, so every item ends up with
        // some department.
        return MiteFenApplication.getInstance().getString(R.string.other);
    }
}
