// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// HomeHandler: what the start of the app and its home screen call that no other area serves: the
// change log that notifications/ChangeLogJobIntentService pages through, the admin check of
// settings/model/SettingsModelFragment and util/logging/ServerLog's log entries.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("utils/changes", this::changes);
        r.get("private/isadmin", c -> c.ok(Views.obj("result", c.user().admin)));
        r.post("private/log", this::log);
    }

    /**
     * GET utils/changes?rpp&pg[&sinceEventId] (auth) → the caller's ChangeLogEvents, newest first:
     * {Id, Date, EventType, Initiator} plus the event's own fields (Folder, OldFolderName, Recipe).
     * With sinceEventId only the events after that one are listed.
     */
    private void changes(Call c) {
        Store.User u = c.user();
        long since = 0;
        if (c.q("sinceEventId") != null) {
            try {
                since = Long.parseLong(c.q("sinceEventId").trim());
            } catch (NumberFormatException e) {
                throw Call.fail(400, "sinceEventId must be an event id.");
            }
        }
        List<JsonObject> events = new ArrayList<>();
        for (int i = c.store.changes.size() - 1; i >= 0; i--) {
            Store.ChangeEvent e = c.store.changes.get(i);
            if (e.userId != u.id || e.id <= since) continue;
            JsonObject o = Views.obj("Id", Long.toString(e.id), "Date", e.date, "EventType", e.type, "Initiator", e.initiator);
            for (Map.Entry<String, JsonElement> x : e.extra.entrySet()) o.add(x.getKey(), x.getValue());
            events.add(o);
        }
        c.ok(c.page(events));
    }

    /** POST private/log {"notes"} (signed in or out) → ServerLogConfirmation; the entry is kept in Store.logs. */
    private void log(Call c) {
        Store.User u = c.caller();
        String notes = c.str("notes");
        if (notes == null) throw Call.fail(400, "notes are needed.");
        JsonObject entry = Views.obj("ID", c.store.logs.size() + 1, "Type", "AppLog", "Model", "Log", "HTTPMethod", "POST",
                "UserID", u == null ? 0 : u.id, "Notes", notes, "TimeStamp", Store.now());
        c.store.logs.add(entry);
        c.ok(entry);
    }
}
