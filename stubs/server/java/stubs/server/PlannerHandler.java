// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// PlannerHandler: the meal planner (mealplanner/model/MealPlannerModelFragment and
// service/MealPlanSyncJobIntentService): the plan between two dates, and the sync that adds, edits
// and deletes entries by the LocalStatus, ID and GUID the app sends.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.Set;

final class PlannerHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("planner", c -> answer(c, date(c.q("startDate")), date(c.q("endDate"))));
        r.post("planner/sync", this::sync);
    }

    private static LocalDate date(String text) {
        try {
            if (text != null) return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException ignored) {
            // answered below
        }
        throw Call.fail(400, "Dates are yyyy-MM-dd; got " + text + ".");
    }

    /** MealPlanItem fields, plus RecipeID and Servings for a recipe or Text for a note. */
    private static JsonObject view(Store.PlanItem p) {
        JsonObject o = Views.obj("ID", p.id, "GUID", p.guid, "CreationDate", p.creationDate, "LastModified", p.lastModified,
                "Date", p.date, "Meal", p.meal, "LineOrder", p.lineOrder);
        if (p.recipeId != 0) {
            o.addProperty("RecipeID", p.recipeId);
            o.addProperty("Servings", p.servings);
        } else {
            o.addProperty("Text", p.text);
        }
        return o;
    }

    /** MealPlan {Recipes, Notes, RecipeObjects: [RecipeDetail]} of the caller's entries from start to end, both included. */
    private static void answer(Call c, LocalDate start, LocalDate end) {
        Store.User u = c.user();
        JsonArray recipes = new JsonArray(), notes = new JsonArray(), objects = new JsonArray();
        Set<Integer> ids = new LinkedHashSet<>();
        for (Store.PlanItem p : c.store.planItems) {
            LocalDate d = LocalDate.parse(p.date);
            if (p.userId != u.id || d.isBefore(start) || d.isAfter(end)) continue;
            if (p.recipeId != 0) {
                recipes.add(view(p));
                ids.add(p.recipeId);
            } else {
                notes.add(view(p));
            }
        }
        for (int id : ids) {
            Store.Recipe r = c.store.visibleRecipe(id, u);
            if (r != null) objects.add(Views.recipeDetail(c.store, r));
        }
        c.ok(Views.obj("Recipes", recipes, "Notes", notes, "RecipeObjects", objects));
    }

    private static Store.PlanItem find(Call c, JsonObject o) {
        long id = o.has("ID") ? o.get("ID").getAsLong() : 0;
        String guid = Call.str(o, "GUID");
        for (Store.PlanItem p : c.store.planItems) {
            if (p.userId != c.user().id) continue;
            if ((id != 0 && p.id == id) || (guid != null && guid.equalsIgnoreCase(p.guid))) return p;
        }
        return null;
    }

    /**
     * POST planner/sync {"plan": {"Recipes", "Notes"}, "startDate", "endDate"} → the MealPlan of
     * that range after the changes: ADDED entries are stored with a new ID (once per GUID),
     * MODIFIED ones replace the entry of their ID or GUID, DELETED ones are removed.
     */
    private void sync(Call c) {
        Store.User u = c.user();
        LocalDate start = date(c.str("startDate")), end = date(c.str("endDate"));
        JsonElement plan = c.body().get("plan");
        if (plan == null || !plan.isJsonObject()) throw Call.fail(400, "plan is required.");
        for (String kind : new String[] { "Recipes", "Notes" }) {
            JsonElement list = plan.getAsJsonObject().get(kind);
            if (list == null || !list.isJsonArray()) continue;
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String status = Call.str(o, "LocalStatus");
                Store.PlanItem p = find(c, o);
                if ("DELETED".equalsIgnoreCase(status)) {
                    if (p != null) c.store.planItems.remove(p);
                    continue;
                }
                LocalDate day = date(Call.str(o, "Date"));
                int recipeId = "Recipes".equals(kind) && o.has("RecipeID") ? o.get("RecipeID").getAsInt() : 0;
                if ("Recipes".equals(kind) && c.store.visibleRecipe(recipeId, u) == null) throw Call.fail(404, "There is no recipe " + recipeId + ".");
                if (p == null) {
                    if (!"ADDED".equalsIgnoreCase(status)) throw Call.fail(404, "No meal-plan entry " + o.get("ID") + ".");
                    p = new Store.PlanItem();
                    p.userId = u.id;
                    p.id = c.store.nextListItemId();
                    p.guid = Call.str(o, "GUID");
                    p.creationDate = Call.str(o, "CreationDate") != null ? Call.str(o, "CreationDate") : Store.now();
                    c.store.planItems.add(p);
                }
                p.date = day.toString();
                p.meal = o.has("Meal") ? o.get("Meal").getAsInt() : 0;
                p.lineOrder = o.has("LineOrder") ? o.get("LineOrder").getAsInt() : 0;
                p.lastModified = Call.str(o, "LastModified") != null ? Call.str(o, "LastModified") : Store.now();
                p.recipeId = recipeId;
                if (recipeId != 0) {
                    p.servings = o.has("Servings") ? o.get("Servings").getAsDouble() : 0;
                } else {
                    p.text = Call.str(o, "Text");
                }
            }
        }
        answer(c, start, end);
    }
}
