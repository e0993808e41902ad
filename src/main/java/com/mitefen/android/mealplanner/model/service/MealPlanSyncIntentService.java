/*
 * Queues meal plan changes (add, remove, modify) and syncs them with the server on the
 * IntentService worker thread. The static client methods wrap the items in an explicit intent.
 * onHandleIntent stamps each item with a status and a timestamp. syncMealPlanItems then groups the
 * items into a MealPlan, computes a date range, serializes the plan and posts it through
 * sendSyncRequest, which blocks until the server answers. Results are reported as local broadcasts
 * whose action is the same action string, with a boolean status extra, so listeners receive them
 * by registering for those action strings.
 */
package com.mitefen.android.mealplanner.model.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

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
import com.mitefen.android.network.adapter.DateTimeTypeAdapter;
import com.mitefen.android.network.connectivity.ConnectivityChecker;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.util.DateFormatter;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MealPlanSyncIntentService extends IntentService {

    /**
     * Each action string names the request in the start intent and is reused as the action of the
     * result broadcast.
     */
    private static final String ACTION_ADD_ITEM = "AddItemToMealPlan";
    private static final String ACTION_REMOVE_ITEM = "RemoveItemFromMealPlan";
    private static final String ACTION_MODIFY_ITEM =  "ModifyItemFromMealPlan";

    /**
     * EXTRA_ITEMS carries the item list into the service and back out in broadcasts; the other
     * three keys appear only on broadcasts.
     */
    private static final String EXTRA_ITEMS = "MealPlanItems";
    private static final String EXTRA_MEAL_PLAN = "MealPlan";
    private static final String EXTRA_ACTION_STATUS = "ActionStatus";
    private static final String EXTRA_ERROR_MESSAGE = "MealPlanError";

    /**
     * The name passed to IntentService names its single worker thread, which handles queued
     * intents one at a time.
     */
    public MealPlanSyncIntentService() {
        super("MealPlanSyncIntentService");
    }

    // region Client methods
    private static void addItems(ArrayList<MealPlanItem> items) {
        // Client methods run on the caller's thread and only start the service; the real work
        // happens later in onHandleIntent. The application context is used, so callers need not
        // pass one.
        Context context = MiteFenApplication.getContext();
        Intent addItemIntent = new Intent(context, MealPlanSyncIntentService.class);
        addItemIntent.setAction(ACTION_ADD_ITEM);
        addItemIntent.putParcelableArrayListExtra(EXTRA_ITEMS, items);
        context.startService(addItemIntent);
    }

    /**
     * Single-item entry points wrap the item in a one-element list, so every action travels as a
     * list extra.
     */
    public static void addItem(MealPlanItem item) {
        addItems(toSingleList(item));
    }

    public static void removeItems(ArrayList<MealPlanItem> items) {
        Context context = MiteFenApplication.getContext();
        Intent removeItemIntent = new Intent(context, MealPlanSyncIntentService.class);
        removeItemIntent.setAction(ACTION_REMOVE_ITEM);
        removeItemIntent.putParcelableArrayListExtra(EXTRA_ITEMS, items);
        context.startService(removeItemIntent);
    }

    public static void removeItem(MealPlanItem item) {
        removeItems(toSingleList(item));
    }

    private static void modifyItems(ArrayList<MealPlanItem> items) {
        Context context = MiteFenApplication.getContext();
        Intent modifyItemIntent = new Intent(context, MealPlanSyncIntentService.class);
        modifyItemIntent.setAction(ACTION_MODIFY_ITEM);
        modifyItemIntent.putParcelableArrayListExtra(EXTRA_ITEMS, items);
        context.startService(modifyItemIntent);
    }

    public static void modifyItem(MealPlanItem item) {
        modifyItems(toSingleList(item));
    }

    private static ArrayList<MealPlanItem> toSingleList(MealPlanItem item) {
        ArrayList<MealPlanItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }
    // endregion

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no action is dropped, and an unknown action falls through the switch, so
        // neither produces a broadcast.
        final String action = intent.getAction();
        if(TextUtils.isEmpty(action))
            return;
        // A missing extra gives null here, which markItemsAndSync turns into a silent return with
        // no broadcast.
        ArrayList<MealPlanItem> items = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
        switch(action) {
            case ACTION_ADD_ITEM:
                Analytics.trackEvent("Added to Menu Plan");
                // Each action pairs a tracked analytics event with the status string that
                // markItemsAndSync writes onto every item.
                markItemsAndSync(items, ACTION_ADD_ITEM, "ADDED");
                break;
            case ACTION_REMOVE_ITEM:
                Analytics.trackEvent("Removed from Menu Plan");
                markItemsAndSync(items, ACTION_REMOVE_ITEM, "DELETED");
               break;
            case ACTION_MODIFY_ITEM:
                Analytics.trackEvent("Edited Menu Plan");
                markItemsAndSync(items, ACTION_MODIFY_ITEM, "MODIFIED");
                break;
        }

    }

    /**
     * Mutates the received items in place, so these same objects, with their new status, timestamp
     * and any generated guid, are later returned in the broadcast extras.
     */
    private void markItemsAndSync(ArrayList<MealPlanItem> items, String actionName, String status) {
        if(items == null)
            return;
        for(MealPlanItem item : items) {
            item.localStatus = status;
            item.lastModified = new org.a.a.b_2();
            // Only adds set creationDate and fill in a missing guid with a random UUID. Removes and
            // edits keep the guids they arrived with.
            if(status.equalsIgnoreCase("ADDED")) {
                item.creationDate = org.a.a.b_2.a();
                if(TextUtils.isEmpty(item.guid))
                    item.guid = UUID.randomUUID().toString();
            }
        }
        syncMealPlanItems(actionName, items);
    }

    // region Api calls
    private MealPlan sendSyncRequest(String action, String payload) {
        // Posts the JSON payload to planner/sync and blocks the worker thread for up to 30
        // seconds. The future serves as both the success listener and the error listener, so a
        // server or network error, a timeout or an interrupt all land in the catch, which
        // broadcasts a failure and leaves the result null.
        RequestFuture<MealPlan> future = RequestFuture.newFuture();
        ApiRequest request = new ApiRequest.Builder<MealPlan>(Request.Method.POST, "planner/sync", MealPlan.class, future, future)
                .body(payload).build();

        MiteFenRequest miteFenRequest = new MiteFenRequest(request);

        MiteFenApplication.addToRequestQueue(miteFenRequest, "SyncMealPlanRequest");
        MealPlan mealPlan = null;
        try {
            mealPlan = future.get(30, TimeUnit.SECONDS);
        }
        catch(Exception ex) {
            final String messageWithDetail = String.format(getApplicationContext().getString(R.string.meal_planner_operation_error_add_failed),
                    getApplicationContext().getString(R.string.client_failed_error));
            broadcastFailure(action, messageWithDetail);
        }
        return mealPlan;
    }

    private void syncMealPlanItems(String action, ArrayList<MealPlanItem> items) {
        // Offline is reported with broadcastError rather than broadcastFailure, so the unsent
        // items ride along in the broadcast.
        if(ConnectivityChecker.isOffline()) {
            broadcastError(action, getApplicationContext().getString(R.string.network_connectivity_error), items);
            return;
        }

        MealPlan mealPlan = new MealPlan();
        // An empty list skips all of the work and ends in the no_object failure at the bottom.
        if(!items.isEmpty()) {
            org.a.a.o earliest = null;
            org.a.a.o latest = null;
            for(MealPlanItem item : items) {
                // Items that are neither recipe nor note items are not added to the plan but still
                // count toward the date range.
                if(item instanceof MealPlanRecipeItem) {
                    mealPlan.recipeItems.add((MealPlanRecipeItem) item);
                } else if(item instanceof MealPlanNoteItem) {
                    mealPlan.notes.add((MealPlanNoteItem)item);
                }

                // earliest and latest start null, so the first item's date seeds both; later items
                // replace them only when the comparison calls return true.
                if(earliest == null || earliest.b(item.getDate())) {
                    earliest = item.getDate();
                }
                if(latest == null || latest.c(item.getDate())) {
                    latest = item.getDate();
                }
            }

            // A null bound here comes from null item dates; in that case nothing is sent to the
            // server.
            if(earliest == null || latest == null) {
                broadcastFailure(action, getApplicationContext().getString(R.string.meal_planner_operation_error_no_date));
                return;
            }

            // Make the range end at least one day after the earliest date.
            if(!latest.b(earliest.b(1))) {
                latest = earliest.b(1);
            }

            MealPlanSyncModel syncModel = new MealPlanSyncModel(mealPlan, DateFormatter.format(earliest),
                    DateFormatter.format(latest));
            String syncJsonModel;
            try {
                // The adapter is registered for the b_2 type assigned to lastModified, so those
                // timestamps serialize through DateTimeTypeAdapter; any serialization error is
                // broadcast as a failure before anything reaches the network.
                GsonBuilder builder = new GsonBuilder().a();
                builder.a(org.a.a.b_2.class, new DateTimeTypeAdapter());
                syncJsonModel = builder.create().toJson(syncModel);
            } catch(Exception ex) {
                final String messageWithDetail = String.format(getApplicationContext().getString(R.string.meal_planner_operation_error_add_failed),
                        getApplicationContext().getString(R.string.client_failed_error));
                broadcastFailure(action, messageWithDetail);
                return;
            }

            // A null result sends the api_failed_error failure. Otherwise the returned plan gets
            // the computed range as its start and end dates and is broadcast together with the
            // original items.
            MealPlan syncedMealPlan = sendSyncRequest(action, syncJsonModel);
            if(syncedMealPlan != null) {
                syncedMealPlan.startDate = earliest;
                syncedMealPlan.endDate = latest;
                broadcastResult(action, items, syncedMealPlan);
            } else {
                broadcastFailure(action, getApplicationContext().getString(R.string.api_failed_error));
            }
        } else {
            broadcastFailure(action, getApplicationContext().getString(R.string.meal_planner_operation_error_no_object));
        }
    }
    // endregion

    // region Broadcast callbacks
    private Intent createStatusIntent(String action) {
        // Success intents carry a status of true, while broadcastError builds its own intent with
        // false, so receivers tell the outcomes apart by this extra.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ACTION_STATUS, true);
        return intent;
    }

    private void broadcastFailure(String action, String errorMessage) {
        // Failures routed through here carry null items, so only the offline error hands the items
        // back.
        broadcastError(action, errorMessage, null);
    }

    private void broadcastError(String action, String errorMessage, ArrayList<MealPlanItem> items) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ACTION_STATUS, false);
        intent.putExtra(EXTRA_ITEMS, items);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(MiteFenApplication.getContext()).sendBroadcast(intent);
    }

    private void broadcastResult(String action, ArrayList<MealPlanItem> items, MealPlan mealPlan) {
        Intent intent = createStatusIntent(action);
        intent.putExtra(EXTRA_ITEMS, items);
        // The MealPlan extra is the server's reply, with its start and end dates overwritten by
        // the range that was sent.
        intent.putExtra(EXTRA_MEAL_PLAN, mealPlan);
        LocalBroadcastManager.getInstance(MiteFenApplication.getContext()).sendBroadcast(intent);
    }
    // endregion

}
