package com.mitefen.android.mealplanner.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.mealplanner.model.api.MealPlan;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.service.MealPlanSyncJobIntentService;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.util.DateUtils;

import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.LocalDate;

import timber.log.Timber;

/**
 * This Fragment is used to store the underlying data and logic for the menu planner screen.
 *
 * When the beginning or end of the synced plan is reached, further meal plan data is requested
 *  from the server (3 months back into the past, or 1 to 3 months into the future).
 *
 */
public class MealPlannerModelFragment extends BaseFragment implements Response.ErrorListener {

    /**
     * Interface for componenets attaching to this mFragment.
     */
    public interface MealPlannerModelListener {

        /**
         * Called every time the MealPlan is re-ordered or reloaded for some reason or the other
         * @param data The entire meal plan at this time
         */
        void onMealPlanChanged(ArrayList<MealPlanDay> data);

        /**
         * Called to say that the mealplan has inserted items into itself
         * @param positionStart Index of the newly inserted items
         * @param itemCount Number of days added
         */
        void onMealPlanItemsInserted(ArrayList<MealPlanDay> data, int positionStart, int itemCount);

        /**
         * For when the listener should display an 'error retrieving meal plan' message to the user.
         * @param errorString Text that should be displayed to the user (usually a formatted error message code)
         */
        void onMealPlanError(String errorString);

        /**
         * Called when the meal plan is in the middle of a request from the network or an operation like that
         */
        void onReloadingMealPlan();

    }


    /**
     * The link back to the listening activity (used to notify when the MealPlan data changes and to receive progress updates)
     */
    public MealPlannerModelListener listener;

    // The actual data of this model; kept in the saved instance state.
    @State
    private ArrayList<MealPlanDay> mMealPlanDays;

    /**
     * The current range is what has been parsed into mMealPlanDays; null means no model yet. The
     * requested range is what has been asked of the server and may run ahead of the current range
     * while a request is in flight. parseMealPlan copies requested into current, and
     * notifyListenerOfError copies current back into requested.
     */
    public LocalDate currentMealPlanStartDate;
    public LocalDate currentMealPlanEndDate;

    public LocalDate requestedMealPlanStartDate;
    public LocalDate requestedMealPlanEndDate;

    private boolean receiversRegistered;

    public static MealPlannerModelFragment newInstance() {
        return new MealPlannerModelFragment();
    }

    public MealPlannerModelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement MealPlannerModelListener; otherwise attaching fails
            // here with a ClassCastException.
            listener = (MealPlannerModelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MealPlannerModelListener");
        }
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab the dates from the meal plan, if there is one
        if (mMealPlanDays != null && !mMealPlanDays.isEmpty()) {
            // On recreation the range is taken from the restored days. The refresh then clears
            // that restored list and reloads the whole range from the server.
            requestedMealPlanStartDate = mMealPlanDays.get(0).date;
            requestedMealPlanEndDate = mMealPlanDays.get(mMealPlanDays.size() - 1).date;
            refreshMealPlan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receivers stay registered until onDestroy, so they are only registered once
        if (receiversRegistered) return;
        receiversRegistered = true;

        // Set up receiver for receiving any changes added to the meal plan
        IntentFilter mealPlanFilter = new IntentFilter();
        mealPlanFilter.addAction("AddItemToMealPlan");
        mealPlanFilter.addAction("ModifyItemFromMealPlan");
        mealPlanFilter.addAction("RemoveItemFromMealPlan");
        // Registered on the application context and not exported, so only broadcasts from this app
        // reach the receiver. The action strings must match the ones the senders use.
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), mealPlanBroadcastReceiver, mealPlanFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // Set up a receiver for when the meal plan has been synced in the background but we don't need to show any feedback to the user
        IntentFilter mealPlanSilentNotificationFilter = new IntentFilter();
        mealPlanSilentNotificationFilter.addAction("plannerUpdated");
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), mealPlanSilentNotificationReceiver, mealPlanSilentNotificationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Called to get the currently displayed meal plan. If there is meal plan data, the listener is
     * notified with it; otherwise nothing happens.
     */
    public void onMealPlanUpdateRequested() {

        // If there is no model yet, there is nothing to hand to the listener.
        if (mMealPlanDays == null) {
            return;
        }

        // Otherwise, notify the listener that the meal plan has changed
        if (listener != null) listener.onMealPlanChanged(mMealPlanDays);

    }


    /**
     * Called when we've reached the very beginning of the currently displayed meal plan
     *
     * When that happens, we go back in time about 3 months and request meal plan items from then until the
     *  beginning of our current meal plan.
     */
    public void onStartReached() {

        // If we don't have a model yet, don't do anything.
        if (currentMealPlanStartDate == null) return;

        // Go back in time 3 months (modification of range is handled in retrieveMealPlanForDates(...))
        retrieveMealPlanForDates(currentMealPlanStartDate.minusMonths(3), currentMealPlanStartDate.minusDays(1));

    }


    /**
     * Called when we've reached the very end of the currently displayed meal plan
     *
     * When that happens, we go forward in time and request meal plan items from the end of our current
     *  meal plan on: 3 months if the current end is more than a month from now, otherwise 1 month.
     */
    public void onEndReached() {

        // If we don't have a model yet, don't do anything.
        if (currentMealPlanEndDate == null) return;

        // Go forward in time 1 or 3 months from our last reached time. Modification of range is handled in retrieveMealPlanForDates(...)
        retrieveMealPlanForDates(currentMealPlanEndDate.plusDays(1), currentMealPlanEndDate.plusMonths(currentMealPlanEndDate.isAfter(LocalDate.now().plusMonths(1)) ? 3 : 1));

    }

    /**
     * Called to refresh the meal plan for the currently requested date range
     */
    public void refreshMealPlan() {

        // getMealPlan receives the requested dates as arguments before clearMealPlan nulls those
        // fields, so the range survives the clear. With no current range, getMealPlan always
        // clears the list and fetches the range in full.
        currentMealPlanEndDate = null;
        currentMealPlanStartDate = null;
        getMealPlan(requestedMealPlanStartDate, requestedMealPlanEndDate);

    }

    /**
     * Checks if the items are already included in the currently requested meal plan period or if not, requests them
     * from the server
     *
     * @param startDate The first date of the range
     * @param endDate The last date of the range
     */
    public void getMealPlan(LocalDate startDate, LocalDate endDate) {

        // Don't allow null values
        if (startDate == null || endDate == null) return;

        // If our current dates don't match the consecutive date range of our previous set, then
        //  we want to clear out all of our data
        if (currentMealPlanStartDate == null || currentMealPlanEndDate == null || !DateUtils.isConsecutiveDateRange(startDate, endDate, currentMealPlanStartDate, currentMealPlanEndDate)) {
            // Clearing also nulls the requested range, so the call below is never trimmed and asks
            // for the whole start..end range.
            clearMealPlan();
        }

        // Retrieve any missing dates
        retrieveMealPlanForDates(startDate, endDate);

    }


    /**
     * Called to clear the background model of the previous meal plan.
     */
    public final void clearMealPlan() {

        // Cancel any potential requests currently going on
        if (requestedMealPlanEndDate != null && requestedMealPlanStartDate != null) {
            // All meal plan requests share one tag, so every range in flight is cancelled.
            MiteFenApplication.cancelPendingRequests("MealPlanSyncRequest");
        }

        // Clear the dates so that next time we update, we treat is as a first-time-fetch.
        currentMealPlanStartDate = null;
        currentMealPlanEndDate = null;
        requestedMealPlanStartDate = null;
        requestedMealPlanEndDate = null;

        // Clear all the model data we just retrieved if there is any
        if (mMealPlanDays != null) mMealPlanDays.clear();

    }


    /**
     * Method that takes a startDate and endDate, trims off any dates that were already requested
     *  and requests the rest over the network.
     *
     * @param startDate The first date to be requested
     * @param endDate The last date to be requested
     */
    public final synchronized void retrieveMealPlanForDates(LocalDate startDate, LocalDate endDate) {

        // As we request dates from the server, add them to our 'requested' set,
        //  so we don't request the same dates twice (for example, if the user was swiping like crazy
        //  and reached the end and then, before the sync was complete, scrolls passed the end of the
        //  meal plan and triggers another onEndReached() event)

        Timber.d("Requesting menu plan for dates: startDate = %1$s, endDate =%2$s", startDate.toString(), endDate.toString());

        // If we've requested a range of dates that is already in the range previously requested,
        //  just return without prompting the sync (b/c the sync already takes place and that's why
        //  we know those dates are in the range, because they've already been requested!)
        if (requestedMealPlanStartDate != null && requestedMealPlanEndDate != null) {
            if (DateUtils.isInDateRange(requestedMealPlanStartDate, requestedMealPlanEndDate, startDate, endDate)) {
                Timber.d("Request rejected; those dates have already been requested.");
                return;
            }

            // Otherwise, slice off any dates in the requested start/end date that are already in the requested range
            //  This is probably likely due to fetches occurring so fast that multiple events occur that request
            //  the same dates.
            if (DateUtils.isInDateRange(requestedMealPlanStartDate, requestedMealPlanEndDate, startDate)) {
                Timber.d("Start date requested was within the range, but the end date was not; start date cannot be inside our current range. Schluffing off the overlapping dates now...");
                // For example, with days 1–90 already requested and a request for days 60–120,
                // only days 91–120 are sent.
                startDate = requestedMealPlanEndDate.plusDays(1);
            } else if (DateUtils.isInDateRange(requestedMealPlanStartDate, requestedMealPlanEndDate, endDate)) {
                Timber.d("End date requested was within the range, but the start date was not; end date cannot be inside our current range. Schluffing off the overlapping dates now...");
                // For example, with days 100–190 already requested and a request for days 70–110,
                // only days 70–99 are sent.
                endDate = requestedMealPlanStartDate.minusDays(1);
            }

        }

        // Set up the request parameters for the startDate/endDate
        HashMap<String, String> parameters = new HashMap<>();
        // Both values are overwritten by prepareDateParameters with LocalDate.toString(), the ISO
        // yyyy-MM-dd form, before the request is sent.
        parameters.put("startDate", DateUtils.getMealPlanDateString(startDate));
        parameters.put("endDate", DateUtils.getMealPlanDateString(endDate));

        getMealPlan(startDate, endDate, parameters);

    }

    /**
     * Helper method to streamline the task of getting meal plan items from the server
     *
     * By this point, the dates should be the actual min/max dates of the active range for this method.
     *  When retrieved, the data is parsed into the internal structure of this mFragment.
     *
     * @param finalizedStartDate The date that the active meal plan request started at.
     * @param finalizedEndDate The date that the active meal plan request ended at
     * @param parameters The date parameters that were used to fill the meal plan
     */
    public final void getMealPlan(final LocalDate finalizedStartDate, final LocalDate finalizedEndDate, HashMap<String, String> parameters) {

        // If there is no current end date yet, or the requested range starts after it, the data is appended when parsing
        final boolean appendItems = currentMealPlanEndDate == null || currentMealPlanEndDate.isBefore(finalizedStartDate);

        // Only the requested range moves here. The current range changes only when the response is
        // parsed, so a second start or end event during the request is trimmed against the
        // requested range. For example, with the current range ending on day 90 and a request for
        // days 91–120, the requested end becomes day 120.
        if (currentMealPlanStartDate != null && currentMealPlanEndDate != null) {
            // If we are making a request into the 'past', move the requested start date
            if (finalizedStartDate.isBefore(currentMealPlanStartDate)) {
                requestedMealPlanStartDate = finalizedStartDate;
            }
            // If we are making a request into the future past our set, move the requested end date
            else if (finalizedStartDate.isAfter(currentMealPlanEndDate)) {
                requestedMealPlanEndDate = finalizedEndDate;
            }
        } else {
            // If our current start/end date are null, then we update them here.
            if (currentMealPlanStartDate == null) {
                requestedMealPlanStartDate = finalizedStartDate;
            }
            if (currentMealPlanEndDate == null) {
                requestedMealPlanEndDate = finalizedEndDate;
            }
        }


        // Every request shares one tag, which clearMealPlan uses to cancel them all.
        prepareDateParameters(finalizedStartDate, finalizedEndDate, parameters);

        // Set the request parameters
        MiteFenApplication.addToRequestQueue(new GsonRequest(
                new RequestParameters.Builder<>(Request.Method.GET, "planner", MealPlan.class,
                        new Response.Listener<MealPlan>() {
                            @Override
                            public void onResponse(MealPlan response) {
                                // The dates and appendItems are captured when the request is made.
                                // A later change to the fields doesn't alter how this response is
                                // placed. A false appendItems means the days are put at the front
                                // of the list.
                                parseMealPlan(response, finalizedStartDate, finalizedEndDate, appendItems);
                            }
                        }, this)
                        .addUrlParameters(parameters)
                        .buildMiteFenAuthenticated()), "MealPlanSyncRequest");

    }

    /**
     * Helper method to prepare the 'specific dates' parameters.
     *
     * @param parameters The parameter map containing the the startDate/endDate parameters
     */
    public final void prepareDateParameters(LocalDate finalizedStartDate, LocalDate finalizedEndDate, HashMap<String, String> parameters) {

        // Overwrite the date parameters with the finalized dates
        parameters.put("startDate", finalizedStartDate.toString());
        // These keys replace whatever startDate/endDate values the map already held.
        parameters.put("endDate", finalizedEndDate.toString());

    }

    /**
     * Any non-connection error ends in notifyListenerOfError. That resets the requested range to
     * the current one, so the failed dates can be requested again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        // When there is a connection error, that error is already displayed,
        //  so instead we do nothing
        if (VolleyUtils.isConnectionError(error)) return;

        // Notify the listener that we've encountered an error during the meal plan retrieval process
        notifyListenerOfError(VolleyUtils.getErrorMessage(MiteFenApplication.getINSTANCE(), MiteFenApplication.getINSTANCE().getString(R.string.meal_planner_retrieval_failure),
                R.plurals.meal_plan_resource, 1, VolleyUtils.getStatusCode(error)));

    }

    /**
     * Called to parse a meal plan received from the server into the background model for the mFragment.
     * This method should control the entire state machine of the requests coming in from the mFragment and how models
     * interact w/ the listener.
     *
     * Overall it is *very important* to make sure this method doesn't exit early while updating the current dates.
     *
     */
    public final void parseMealPlan(MealPlan mealPlan, LocalDate finalizedStartDate, LocalDate finalizedEndDate, boolean appendItems) {

        if (mealPlan == null) {
            // A null body goes through the error path, which rolls the requested range back. The
            // current range and the list are left as they were.
            onErrorResponse(new VolleyError("Null menu plan returned."));
            return;
        }

        // Convert the flat menu plan to a list of items
        ArrayList<MealPlanItem> itemList = mealPlan.toList();

        // Traverse the finalized range of days
        int currentItemIndex = 0;

        // Iterate through each date in the range and add items if they exist for the date
        ArrayList<MealPlanDay> days = new ArrayList<>();

        // One MealPlanDay is built for every date from start to end inclusive, even days with no
        // items, so a 31-day range always yields 31 entries. Items are consumed in list order, so
        // they must be sorted by date within the range. An item whose day doesn't match the day
        // being built waits until the walk reaches that day.
        while (!finalizedStartDate.isAfter(finalizedEndDate)) {

            // Place all the items for the current day in a sub-list
            ArrayList<MealPlanItem> currentDateItems = new ArrayList<>();
            while (currentItemIndex < itemList.size() && DateUtils.areSameDay(itemList.get(currentItemIndex).getDate(), finalizedStartDate)) {
                currentDateItems.add(itemList.get(currentItemIndex));
                currentItemIndex++;
            }

            // Add this days' items to the main list
            MealPlanDay mealPlanDay = new MealPlanDay(finalizedStartDate, currentDateItems);
            mealPlanDay.setContentRequiredForDisplay(false);

            days.add(mealPlanDay);
            finalizedStartDate = finalizedStartDate.plusDays(1);

        }

        // Create our ArrayList of days if we don't exist yet
        if (mMealPlanDays == null) mMealPlanDays = new ArrayList<MealPlanDay>();

        // Only call data changed if there was no data before we added items here
        boolean isEmpty = mMealPlanDays.isEmpty();

        // If we should append the items to the end of the array list...
        int insertStartIndex = 0;
        // insertStartIndex and days.size() are what onMealPlanItemsInserted receives. With 90 days
        // present and 30 new days, an append reports (90, 30) and a prepend reports (0, 30).
        if (appendItems) {

            // Calculate the insert index whether we're going into the past or future
            insertStartIndex = mMealPlanDays.size();
            mMealPlanDays.addAll(days);
        }
        // Otherwise, we want to insert all of the new items at the beginning of the array list
        else {
            insertStartIndex = 0;
            mMealPlanDays.addAll(0, days); // insert at index 0
        }

        // Update Current Dates to that of the just-requested ranges
        currentMealPlanStartDate = requestedMealPlanStartDate;
        currentMealPlanEndDate = requestedMealPlanEndDate;

        // If we're displaying a mFragment, notify it that we've added items to the menu plan.
        if (listener != null) {
            // isEmpty was taken before the insert, so a first load or a reload after a clear gets
            // a full change notification instead of an insert.
            if (isEmpty) listener.onMealPlanChanged(mMealPlanDays);
            else listener.onMealPlanItemsInserted(mMealPlanDays, insertStartIndex, days.size());
        }

        // Checks whether the loaded range spans less than 3 months; the result is currently unused
        if (itemList.size() < 5 && currentMealPlanStartDate != null) {
            currentMealPlanStartDate.plusMonths(3).isAfter(currentMealPlanEndDate);
        }

    }


    /**
     * Called to upload an error to this mFragment's listener
     *
     * @param error The error message that should be displayed to the user
     */
    public final void notifyListenerOfError(String error) {

        // Set the requested dates back to the current meal plan dates
        requestedMealPlanStartDate = currentMealPlanStartDate;
        // This rollback undoes the range claimed in getMealPlan. Without it, the dates of a failed
        // request would be rejected as already requested.
        requestedMealPlanEndDate = currentMealPlanEndDate;

        // Notify the listener of the error
        if (listener != null) listener.onMealPlanError(error);
    }


    /**
     * Receiver for intents reporting additions, modifications and removals on the meal plan
     */
    public final BroadcastReceiver mealPlanBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            // Blow out the meal plan
            clearMealPlan();

            // Get the action status from the message received to see if it succeeded or not
            boolean actionSuccess = intent.getBooleanExtra("ActionStatus", false);

            // Parse the meal plan if the action was successful.
            // Otherwise pass the error on to the listener
            if (actionSuccess) {
                MealPlan mealPlan = intent.getParcelableExtra("MealPlan");
                // parseMealPlan sets the current range from these fields, so they must be set
                // before it is called.
                requestedMealPlanStartDate = mealPlan.startDate;
                requestedMealPlanEndDate = mealPlan.endDate;
                parseMealPlan(mealPlan, mealPlan.startDate, mealPlan.endDate, false);
            } else {
                String errorMessage = intent.getStringExtra("MealPlanError");
                notifyListenerOfError(errorMessage);
            }
        }
    };

    /**
     * Broadcast receiver to listen for silent notifications from the sync service that the plan
     *  has updated in the background. This is called when a sync request occurs and we don't need
     *  to prove any feedback that we did so to the user.
     */
    public final BroadcastReceiver mealPlanSilentNotificationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Read the start/end from the intent extra and if they exist...
                    long startDateMS = intent.getLongExtra("startDate", -1L);
                    long endDateMS = intent.getLongExtra("endDate", -1L);

                    // A missing extra reads as -1, and any negative value is ignored.
                    if (startDateMS < 0 || endDateMS < 0) return;

                    // Joda's LocalDate(long) converts the millisecond instant using the default
                    // time zone.
                    LocalDate startDate = new LocalDate(startDateMS);
                    LocalDate endDate = new LocalDate(endDateMS);

                    // Initiate a sync if our currently requested meal plan range needs to be updated.
                    if (DateUtils.isInDateRange(requestedMealPlanStartDate, requestedMealPlanEndDate, startDate, endDate)) {
                        // This reloads the whole requested range rather than only the changed
                        // dates.
                        refreshMealPlan();
                    }

                }

            };



    /**
     * Calls the service class to add this meal plan to the grocery list
     */
    public void addMealPlanToGroceryList(ArrayList<MealPlanItem> selectedItems) {

        // Call into the service to actually add this meal plan to the grocery list
        GroceryListSyncJobIntentService.startServiceToAddMealPlanToGroceryList(selectedItems);

    }

    /**
     * Method that adds the specified meal plan item to the meal plan
     *
     * @param selectedItem The item to add
     */
    public void addItemToPlan(final MealPlanItem selectedItem) {

        // Blow out the meal plan
        clearMealPlan();

        // Notify the listener we're doing this
        if (listener != null) listener.onReloadingMealPlan();

        // Call into the service class to actually save this recipe to the server
        MealPlanSyncJobIntentService.startServiceToAddItemToMealPlan(selectedItem);

    }

    /**
     * Method that edits an item on the plan.
     *
     * @param selectedItem The item to edit
     */
    public void editPlanItem (final MealPlanItem selectedItem) {

        // Blow out the meal plan
        clearMealPlan();

        // Notify the listener we're doing this
        if (listener != null) listener.onReloadingMealPlan();

        // Call into the service class to actually save this change to the server
        MealPlanSyncJobIntentService.startServiceToEditItemOnMealPlan(selectedItem);


    }

    /**
     * Method that removes the specified menu plan items from the Menu Plan on the server
     * @param selectedItems The items to remove
     */
    public void deleteFromPlan(final ArrayList<MealPlanItem> selectedItems) {

        // Blow out the meal plan
        clearMealPlan();

        // Notify the listener we're doing this
        if (listener != null) listener.onReloadingMealPlan();

        // Call into the service class to actually remove these items on the server
        MealPlanSyncJobIntentService.startServiceToRemoveItemsFromMealPlan(selectedItems);

    }

    /**
     * Method that removes the specified menu plan item from the Menu Plan on the server
     * @param selectedItem The item to remove
     */
    public void deleteFromPlan(final MealPlanItem selectedItem) {

        // Blow out the meal plan
        clearMealPlan();

        // Notify the listener we're doing this
        if (listener != null) listener.onReloadingMealPlan();

        // Call into the service class to actually remove this item on the server
        MealPlanSyncJobIntentService.startServiceToRemoveItemFromMealPlan(selectedItem);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister our receiver(s)
        MiteFenApplication.getINSTANCE().unregisterReceiver(mealPlanBroadcastReceiver);
        MiteFenApplication.getINSTANCE().unregisterReceiver(mealPlanSilentNotificationReceiver);

        // Cancel any active requests
        MiteFenApplication.cancelPendingRequests("MealPlanSyncRequest");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Responses and broadcasts can still arrive after detach. Every notification checks
        // listener for null, so they update the model without calling back.
        listener = null;
    }

}
