/*
 * Fetches the server's change log page by page and passes new events from other devices to their
 * consume() handlers. onHandleIntent first pages through utils/changes, collecting events until it
 * reaches the id stored as the last processed one. It then walks the collected list from its end
 * to its start, saving each id as the new reference point and consuming the events that qualify.
 * The stored id in AppPreferences is the only state carried between runs; without it, a run just
 * records a starting id and consumes nothing.
 */
package com.mitefen.android.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.AppPreferences;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.util.DeviceUtils;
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

public class ChangeLogIntentService extends IntentService {

    public ChangeLogIntentService() {
        super("ChangeLog");
    }

    public static void startSync() {
        Context context = MiteFenApplication.getContext();
        Intent intent = new Intent(context, ChangeLogIntentService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if(intent == null)
            return;

        boolean foundBreakingPoint = false;
        Map<String, String> params = new HashMap<>();
        // rpp asks for 20 results per page; the short-page check below uses the same 20, so the
        // two must change together.
        params.put("rpp", Integer.toString(20));
        if(AppPreferences.CredentialStore.getLastChangeLogEventId() != null)
            params.put("sinceEventId", AppPreferences.CredentialStore.getLastChangeLogEventId());
        Type listType = new TypeToken<List<ChangeLogEvent>>(){}.getType();
        List<ChangeLogEvent> allEvents = new ArrayList<>();
        int page = 1;
        do {
            // The post-increment sends pg=1 first, then 2, 3 and so on.
            params.put("pg", Integer.toString(page++));
            RequestFuture<List<ChangeLogEvent>> future = RequestFuture.newFuture();
            ApiRequest request = new ApiRequest.Builder<List<ChangeLogEvent>>(Request.Method.GET, "utils/changes", listType, future, future)
                    .params(params)
                    .parser(ChangeLogEvent.CHANGE_LOG_TYPE_FACTORY)
                    .build();

            MiteFenRequest miteFenRequest = new MiteFenRequest(request);

            MiteFenApplication.addToRequestQueue(miteFenRequest, "ChangeLogRequest");
            List<ChangeLogEvent> events = null;
            try {
                events = future.get(30, TimeUnit.SECONDS);
            } catch(InterruptedException | ExecutionException | TimeoutException ex) {
                break;
            }

            if(events == null || events.isEmpty())
                break;
            if(AppPreferences.CredentialStore.getLastChangeLogEventId() != null) {
                // iterate through getting all the changes we haven't parsed yet
                for(int i=0; i<events.size(); ++i) {
                    if(events.get(i).id.equalsIgnoreCase(AppPreferences.CredentialStore.getLastChangeLogEventId())) {
                        foundBreakingPoint = true;
                        break;
                    }
                    allEvents.add(events.get(i));
                }
                // Paging stops at the stored id or at a short page. Example: page 1 returns 20
                // events with no match, then page 2 returns 5 with the stored id at index 3, so
                // allEvents ends with 23 events.
                if(foundBreakingPoint || events.size() < 20)
                    break;
            } else {
                // No reference point yet: record the first returned event's id and stop.
                Timber.d("No last parsed change log entry was found");
                AppPreferences.CredentialStore.setLastChangeLogEventId(events.get(0).id);
                break;
            }
        } while(true);

        if(allEvents.isEmpty())
            return;

        // now go through all the events we got, last to first.
        boolean shoppingListParsed = false;
        boolean ingredientsListParsed = false;
        for(int i=allEvents.size()-1; i>=0; --i) {
            ChangeLogEvent event = allEvents.get(i);
            // The id is saved before the event is handled, and the loop ends at index 0, so after
            // the run the stored id is that of allEvents.get(0), the first event the server
            // returned.
            AppPreferences.CredentialStore.setLastChangeLogEventId(event.id);
            // Invalid events, events without a type and events initiated by this device are
            // skipped but still advance the stored id.
            if(event.isValid() && !TextUtils.isEmpty(event.type) && !event.initiator.equalsIgnoreCase(DeviceUtils.getDeviceId())) {
                // only process the first change we encounter for each data type
                switch(event.type) {
                    // Because the loop runs backwards, the event consumed for each of these types
                    // is the one with the highest index, which is the one fetched last.
                    case "ingredientsListUpdated":
                        if(!ingredientsListParsed) {
                            event.consume();
                            ingredientsListParsed = true;
                        }
                        break;
                    case "groceryUpdated":
                        if(!shoppingListParsed) {
                            event.consume();
                            shoppingListParsed = true;
                        }
                        break;
                    // Events of any other type are consumed every time they appear.
                    default:
                        event.consume();
                        break;

                }

            }
        }
    }
}
