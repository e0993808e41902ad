package com.mitefen.android.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

/**
 * Background job that pages through the server change log. It keeps the events newer than the last
 * handled one and replays them oldest first.
 */
@SuppressLint("Registered")
public class ChangeLogJobIntentService extends JobIntentService
{

    @Override
    public void onHandleWork(@NonNull final Intent intent)
    {
        // Fetch the change log.
        Map<String, String> urlParameters = new HashMap<>();
        // This is also the page size; a page shorter than this is taken to be the last page.
        int pagination = 20;
        urlParameters.put("rpp", Integer.toString( pagination ));

        // Only request events after the last parsed one, if known.
        if (Preferences.INSTANCE.getLastParsedChangeLogId() != null) {
            urlParameters.put("sinceEventId",Preferences.INSTANCE.getLastParsedChangeLogId());
        }


        Type changeLogListType = new TypeToken<List<ChangeLogEvent>>() {}.getType();

        List<ChangeLogEvent> eventLog = new ArrayList<>();

        int page = 1;
        pages:
        while (true) {
            // Pages start at 1; the counter moves on after each request is built.
            urlParameters.put("pg", Integer.toString(page++));

            RequestFuture<List<ChangeLogEvent>> future = RequestFuture.newFuture();
            GsonRequest<List<ChangeLogEvent>> request = new GsonRequest<>(
                    new RequestParameters.Builder<List<ChangeLogEvent>>(Method.GET,
                            "utils/changes",
                            changeLogListType,
                            future,
                            future).addUrlParameters(urlParameters).setTypeAdapterFactory(ChangeLogEvent.CHANGE_LOG_TYPE_FACTORY).buildMiteFenAuthenticated());


            MiteFenApplication.addToRequestQueue(request,
                    "ChangeLogRequest");
            try {
                // Blocks this worker for up to 30 seconds per page. A timeout or error ends the
                // paging but keeps the events already collected.
                List<ChangeLogEvent> eventPage = future.get(30L, TimeUnit.SECONDS);

                // break here if there's nothing to work with
                if (eventPage == null || eventPage.isEmpty()) {
                    break;
                }

                // collect the events newer than the last parsed one
                if (Preferences.INSTANCE.getLastParsedChangeLogId() != null) {
                    for (int i = 0; i < eventPage.size(); i++) {
                        // Events arrive newest first, so reaching the last handled id means the
                        // rest is already done. The labelled break leaves both loops.
                        if (eventPage.get(i).id.equalsIgnoreCase(Preferences.INSTANCE.getLastParsedChangeLogId())) {
                            break pages;
                        } else {
                            eventLog.add(eventPage.get(i));
                        }
                    }
                    // break if on the last page
                    if (eventPage.size() < pagination) {
                        break;
                    }
                } else {
                    // If no last parsed event log is found,
                    // set the last parsed event log to the header and break the loop
                    Timber.e("No last parsed change log entry was found");
                    // On the first run nothing is replayed. The newest event's id becomes the
                    // starting point, and later runs continue from there.
                    Preferences.INSTANCE.setLastParsedChangeLogId(eventPage.get(0).id);
                    break;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // break the loop in the case of any error
                break;
            }
        }

        // Nothing new to handle, or this was the first run.
        if (eventLog.isEmpty()) {
            return;
        }

        // Prevent duplicate ingredient and grocery list updates.
        boolean hasConsumedGroceryListChangeLogEvent = false;
        // Each list update triggers a full refresh, so only the first of each kind in a batch is
        // consumed.
        boolean hasConsumedIngredientsListChangeLogEvent = false;

        // Handle oldest entries first, where the newest entry appears at the top of the list.
        for (int i = eventLog.size() - 1; i >= 0; i--) {
            ChangeLogEvent changeLogEvent = eventLog.get(i);
            // The bookmark is saved before the checks, so skipped events and this device's own
            // events are not fetched again.
            Preferences.INSTANCE.setLastParsedChangeLogId(changeLogEvent.id);

            if (!changeLogEvent.isValid() || TextUtils.isEmpty(changeLogEvent.type)) {
                continue;
            }

            // Don't handle events initiated by this device
            if (changeLogEvent.initiator.equalsIgnoreCase(MiteFenAccountUtils.getDeviceId())) {
                continue;
            }

            switch (changeLogEvent.type) {
                case "groceryUpdated":
                    if (!hasConsumedGroceryListChangeLogEvent)
                    {
                        changeLogEvent.consume();
                        hasConsumedGroceryListChangeLogEvent = true;
                    }

                    break;
                case "ingredientsListUpdated":
                    if (!hasConsumedIngredientsListChangeLogEvent)
                    {
                        changeLogEvent.consume();
                        hasConsumedIngredientsListChangeLogEvent = true;
                    }

                    break;
                default:
                    // These should all be handled in any case
                    changeLogEvent.consume();
            }
        }
    }

    /**
     * Unique job ID for this service.
     */
    private static final int CHANGE_LOG_JOB_ID = 7;

    /**
     * Enqueues work for {@link ChangeLogJobIntentService}.
     */
    public static void enqueueWork(Context context, Intent work)
    {
        // JobIntentService needs the same job id for every enqueue of one service class.
        enqueueWork(context, ChangeLogJobIntentService.class, CHANGE_LOG_JOB_ID, work);
    }

    /**
     * Builds an {@link Intent} for {@link ChangeLogJobIntentService} and enqueues it.
     */
    public static void start()
    {
        Intent build = new Intent(MiteFenApplication.getINSTANCE(), ChangeLogJobIntentService.class);
        enqueueWork(MiteFenApplication.getINSTANCE(), build);
    }

}
