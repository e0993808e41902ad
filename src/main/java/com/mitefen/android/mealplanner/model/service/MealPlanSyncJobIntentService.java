/*
 * Sends meal plan additions, removals and edits to the server in the background and reports the
 * outcome as a broadcast. Static helpers wrap one or more items in an intent whose action names
 * the operation, then enqueue it. onHandleWork copies the items, logs an analytics event and
 * passes them to postChangesToMealPlan, which stamps a status, times and ids on each item.
 * postChangesToServer then sorts the items into a MealPlan, works out the date range, serializes
 * it to JSON and hands it to syncMealPlan, which blocks on a POST to planner/sync. Results go out
 * under the same action string, with the ActionStatus extra telling success from failure.
 */
package com.mitefen.android.mealplanner.model.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.mealplanner.model.api.MealPlan;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.mealplanner.model.api.MealPlanSyncModel;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Silences lint's check for components that are not registered in the manifest.
 */
@SuppressLint("Registered")
public class MealPlanSyncJobIntentService extends JobIntentService {


    /**
     * The items of the work being handled: onHandleWork replaces it with each intent's items.
     */
    public static ArrayList<MealPlanItem> items;

    //--------------------------------------
    // JobIntentService
    //--------------------------------------

    public static void enqueueWork(Context context, Intent work) {
        // Hands the work to JobIntentService under job id 8, which every enqueue from this class
        // shares. onHandleWork later runs on a background thread, which is why the network wait
        // further down can block.
        enqueueWork(context, MealPlanSyncJobIntentService.class, 8, work);
    }

    public static void startServiceToRemoveItemsFromMealPlan(ArrayList<MealPlanItem> items) {
        // The application context is used, so these helpers need no Activity or other Context. The
        // list travels as a parcelable extra under MealPlanItems, and the action picks the
        // operation in onHandleWork.
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MealPlanSyncJobIntentService.class);
        intent.setAction("RemoveItemFromMealPlan");
        intent.putParcelableArrayListExtra("MealPlanItems", items);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToRemoveItemFromMealPlan(MealPlanItem item) {
        // The single-item helpers wrap the item in a one-element list and reuse the list form, so
        // each operation has a single path.
        ArrayList<MealPlanItem> items = generateArrayListWithItem(item);
        startServiceToRemoveItemsFromMealPlan(items);
    }

    public static void startServiceToAddItemsToMealPlan(ArrayList<MealPlanItem> items) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MealPlanSyncJobIntentService.class);
        intent.setAction("AddItemToMealPlan");
        intent.putParcelableArrayListExtra("MealPlanItems", items);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToAddItemToMealPlan(MealPlanItem item) {
        ArrayList<MealPlanItem> items = generateArrayListWithItem(item);
        startServiceToAddItemsToMealPlan(items);
    }

    public static void startServiceToEditItemsOnMealPlan(ArrayList<MealPlanItem> items) {
        Intent intent = new Intent(MiteFenApplication.getINSTANCE(), MealPlanSyncJobIntentService.class);
        intent.setAction("ModifyItemFromMealPlan");
        intent.putExtra("MealPlanItems", items);
        enqueueWork(MiteFenApplication.getINSTANCE(), intent);
    }

    public static void startServiceToEditItemOnMealPlan(MealPlanItem item) {
        ArrayList<MealPlanItem> items = generateArrayListWithItem(item);
        startServiceToEditItemsOnMealPlan(items);
    }

    /**
     * Wraps one item in a new mutable list; a null item is stored as a null element, not rejected.
     */
    public static ArrayList<MealPlanItem> generateArrayListWithItem(MealPlanItem item) {
        ArrayList<MealPlanItem> items = new ArrayList<>();
        items.add(item);

        return items;
    }

    @Override
    public void onHandleWork(Intent intent) {
        // An intent with no action is dropped before any items are read and before any broadcast
        // is sent.
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        ArrayList<MealPlanItem> parcelableArrayList;

        // The extracted list is copied into a new ArrayList and stored in the static items field,
        // which the switch below reads.
        if ((parcelableArrayList = intent.getParcelableArrayListExtra("MealPlanItems")) != null) {
            items = new ArrayList<>(parcelableArrayList);
        }

        // Each recognised action logs its analytics event and maps to the status written onto the
        // items. An action that matches no case does nothing and sends no broadcast.
        switch (action) {
            case "AddItemToMealPlan":
                Analytics.logAchievement("Added to Menu Plan");

                postChangesToMealPlan(items, "AddItemToMealPlan", "ADDED");
                break;

            case "RemoveItemFromMealPlan":
                Analytics.logAchievement("Removed from Menu Plan");

                postChangesToMealPlan(items, "RemoveItemFromMealPlan", "DELETED");
                break;

            case "ModifyItemFromMealPlan":
                Analytics.logAchievement("Edited Menu Plan");

                postChangesToMealPlan(items, "ModifyItemFromMealPlan", "MODIFIED");
                break;
        }
    }

    //--------------------------------------
    // Network
    //--------------------------------------

    public final void postChangesToServer(String action, ArrayList<MealPlanItem> items) {
        // Offline is checked first. It is the only failure here that puts the items into the
        // broadcast, so receivers can see which items were not sent.
        if (NetworkUtils.isOffline()) {
            broadcastUpdateFailureIntent(action, getApplicationContext().getString(R.string.network_connectivity_error), items);
            return;
        }

        MealPlan mealPlan = new MealPlan();
        LocalDate startDate = null;
        LocalDate endDate = null;

        // An empty list fails with the no-object message before any date work is done.
        if (items.isEmpty()) {
            broadcastUpdateFailureIntent(action, getApplicationContext().getString(R.string.meal_planner_operation_error_no_object));
            return;
        }

        // Recipe and note items go into separate lists of the MealPlan. An item of any other
        // subclass joins neither list but still counts towards the date range.
        for (MealPlanItem item : items) {
            if (item instanceof MealPlanRecipeItem) {
                mealPlan.recipeItems.add((MealPlanRecipeItem) item);
            }
            else if (item instanceof MealPlanNoteItem) {
                mealPlan.notes.add((MealPlanNoteItem) item);
            }

            if (startDate == null || startDate.isAfter(item.getDate())) { //Grab earliest date of the set

                startDate = item.getDate();
            }

            if (endDate == null|| endDate.isBefore(item.getDate())) { //Grab latest date of the set

                endDate = item.getDate();
            }
        }

        if (startDate != null && endDate != null) {
            // Worked example: items on the 3rd and the 10th of a month give an end of the 3rd of
            // the next month. Items on the 3rd and two months later keep the later date, since it
            // already lies past start plus one month.
            if (!endDate.isAfter(startDate.plusMonths(1))) {
                // The synced range spans at least a month from the start date
                endDate = startDate.plusMonths(1);
            }

        } else {
            broadcastUpdateFailureIntent(action, getApplicationContext().getString(R.string.meal_planner_operation_error_no_date));
            return;
        }

        // DateUtils formats both range bounds into the strings carried in the sync body.
        MealPlanSyncModel mealPlanSyncModel = new MealPlanSyncModel(mealPlan, DateUtils.getMealPlanDateString(startDate), DateUtils.getMealPlanDateString(endDate));
        String json;

        try {
            // Only fields marked with Gson's @Expose are written, and DateTime values go through
            // DateTimeSerializer. Any exception while building or serializing ends in a
            // client-failure broadcast.
            GsonBuilder builder = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation();

            // Add custom adapters
            builder.registerTypeAdapter(DateTime.class, new DateTimeSerializer());

            Gson gson = builder.create();
            json = gson.toJson(mealPlanSyncModel);
        } catch (Exception e) {
            broadcastUpdateFailureIntent(action, String.format(getApplicationContext().getString(R.string.meal_planner_operation_error_add_failed), getApplicationContext().getString(R.string.client_failed_error)));
            return;
        }

        // Blocks this worker thread for up to 30 seconds; null means the request failed or timed
        // out.
        MealPlan syncedMealPlan = syncMealPlan(action, json);

        if (syncedMealPlan != null) {
            // The locally computed range is written onto the returned plan before it is broadcast
            // together with the stamped items.
            syncedMealPlan.startDate = startDate;
            syncedMealPlan.endDate = endDate;

            broadcastUpdateSuccessIntent(action, items, syncedMealPlan);
        } else {
            broadcastUpdateFailureIntent(action, getApplicationContext().getString(R.string.api_failed_error));
        }
    }

    public final MealPlan syncMealPlan(String action, String json) {
        MealPlan mealPlan = null;

        // The RequestFuture serves as both the success and the error listener, so this thread can
        // wait on the Volley request synchronously.
        RequestFuture<MealPlan> future = RequestFuture.newFuture();

        final GsonRequest<MealPlan> postRequest = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST, "planner/sync",
                MealPlan.class, future, future)
                .setJson(json)
                .buildMiteFenAuthenticated());
        // The request is queued under the tag SyncMealPlanRequest.
        MiteFenApplication.addToRequestQueue(postRequest, "SyncMealPlanRequest");

        try {
            // get throws on timeout, on interruption or on a Volley error; all of these are
            // caught, and mealPlan then stays null.
            mealPlan = future.get(30L, TimeUnit.SECONDS); // Seconds timeout
        } catch (Exception e) {
            broadcastUpdateFailureIntent(action, String.format(getApplicationContext().getString(R.string.meal_planner_operation_error_add_failed), getApplicationContext().getString(R.string.client_failed_error)));
        }

        return mealPlan;
    }

    //--------------------------------------
    // Business Logic
    //--------------------------------------

    public final void postChangesToMealPlan(ArrayList<MealPlanItem> items, String action, String itemModifyStatus) {
        // A null list returns without stamping items or sending any broadcast.
        if (items == null) {
            return;
        }

        // Items are changed in place, so the same objects carry the new status and times into the
        // request body and the success broadcast.
        for (MealPlanItem item : items) {
            item.localStatus = itemModifyStatus;
            item.lastModified = DateTime.now();

            // Added items also get a creation time and, if their guid is empty, a random UUID. A
            // guid that is already set is kept.
            if (itemModifyStatus.equalsIgnoreCase("ADDED")) {
                item.creationDate = DateTime.now();

                if (TextUtils.isEmpty(item.guid)) {
                    item.guid = UUID.randomUUID().toString();
                }
            }
        }

        postChangesToServer(action, items);
    }

    //--------------------------------------
    // Broadcasts
    //--------------------------------------

    public final Intent getBaseSuccessIntent(String action) {
        // The broadcast reuses the request's action string, such as AddItemToMealPlan, and
        // receivers read ActionStatus as true or false.
        Intent updateIntent = new Intent(action);
        updateIntent.putExtra("ActionStatus", true);

        return updateIntent;
    }

    public final void broadcastUpdateSuccessIntent(String action, ArrayList<MealPlanItem> items, MealPlan mealPlan) {
        // A success carries both the stamped items that were sent and the MealPlan returned by the
        // server.
        Intent updateIntent = getBaseSuccessIntent(action);
        updateIntent.putExtra("MealPlanItems", items);
        updateIntent.putExtra("MealPlan", mealPlan);

        MiteFenApplication.getINSTANCE().sendBroadcast(updateIntent);
    }

    public final void broadcastUpdateFailureIntent(String action, String error) {
        // A failure without items puts a null MealPlanItems extra.
        broadcastUpdateFailureIntent(action, error, null);
    }

    public final void broadcastUpdateFailureIntent(String action, String error, ArrayList<MealPlanItem> items) {
        Intent updateIntent = new Intent(action);
        updateIntent.putExtra("ActionStatus", false);
        updateIntent.putExtra("MealPlanItems", items);
        updateIntent.putExtra("MealPlanError", error);

        MiteFenApplication.getINSTANCE().sendBroadcast(updateIntent);
    }
}
