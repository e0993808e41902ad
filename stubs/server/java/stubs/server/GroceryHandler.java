// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// GroceryHandler: the grocery list (grocerylist/model/service/GroceryListSyncJobIntentService):
// the stored list, the sync that merges the app's changed items into it by their modified dates,
// and the department of an item name, matched against the recipes' ingredients.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class GroceryHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("grocerylist", this::list);
        r.post("grocerylist/sync", this::sync);
        r.post("grocerylist/department", this::department);
    }

    /** GroceryListItem: ItemID, GUID, RecipeID, Name, Notes, DisplayQuantity, Department, CreationDate, IsChecked, LastModified, LocalStatus (UNMODIFIED: as stored). */
    private static JsonObject view(Store.GroceryItem g) {
        return Views.obj("ItemID", g.itemId, "GUID", g.guid, "RecipeID", g.recipeId, "Name", g.name, "Notes", g.notes,
                "DisplayQuantity", g.displayQuantity, "Department", g.department, "CreationDate", g.creationDate,
                "IsChecked", g.isChecked, "LastModified", g.lastModified, "LocalStatus", "UNMODIFIED");
    }

    private static Store.GroceryItem find(Call c, int userId, String guid) {
        for (Store.GroceryItem g : c.store.groceryItems) if (g.userId == userId && g.guid.equalsIgnoreCase(guid)) return g;
        return null;
    }

    /** GET grocerylist → GroceryList {Items, Recipes: [RecipeInfo] the items came from, LastModified}. */
    private void list(Call c) {
        Store.User u = c.user();
        JsonArray items = new JsonArray();
        Set<Integer> recipeIds = new LinkedHashSet<>();
        for (Store.GroceryItem g : c.store.groceryItems) {
            if (g.userId != u.id) continue;
            items.add(view(g));
            if (g.recipeId != 0) recipeIds.add(g.recipeId);
        }
        JsonArray recipes = new JsonArray();
        for (int id : recipeIds) {
            Store.Recipe r = c.store.visibleRecipe(id, u);
            if (r != null) recipes.add(Views.recipeInfo(c.store, r));
        }
        c.ok(Views.obj("Items", items, "Recipes", recipes, "LastModified", c.store.groceryListModified.get(u.id)));
    }

    /**
     * POST grocerylist/sync {"list": {"Items": [...], "LastModified"}} → {"Message"}. Each item is
     * matched by GUID; the stored copy stays when it was modified after the sent one, else the sent
     * one replaces it, or is removed when its LocalStatus is DELETED.
     */
    private void sync(Call c) {
        Store.User u = c.user();
        JsonElement list = c.body().get("list");
        JsonElement items = list != null && list.isJsonObject() ? list.getAsJsonObject().get("Items") : null;
        if (items == null || !items.isJsonArray()) throw Call.fail(400, "list.Items is required.");
        int changed = 0;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String guid = Call.str(o, "GUID");
            if (guid == null) throw Call.fail(400, "Every item needs a GUID.");
            String modified = Call.str(o, "LastModified");
            Store.GroceryItem g = find(c, u.id, guid);
            if (g != null && g.lastModified != null && modified != null
                    && Instant.parse(g.lastModified).isAfter(Instant.parse(modified))) continue;
            changed++;
            if ("DELETED".equalsIgnoreCase(Call.str(o, "LocalStatus"))) {
                if (g != null) c.store.groceryItems.remove(g);
                continue;
            }
            if (g == null) {
                g = new Store.GroceryItem();
                g.userId = u.id;
                g.itemId = c.store.nextListItemId();
                g.guid = guid;
                g.creationDate = Call.str(o, "CreationDate") != null ? Call.str(o, "CreationDate") : Store.now();
                c.store.groceryItems.add(g);
            }
            g.recipeId = o.has("RecipeID") ? o.get("RecipeID").getAsInt() : 0;
            g.name = Call.str(o, "Name");
            g.notes = Call.str(o, "Notes");
            g.displayQuantity = Call.str(o, "DisplayQuantity");
            g.department = Call.str(o, "Department");
            g.isChecked = o.has("IsChecked") && o.get("IsChecked").getAsBoolean();
            g.lastModified = modified != null ? modified : Store.now();
        }
        if (changed > 0) c.store.groceryListModified.put(u.id, Store.now());
        c.message(200, changed + " item(s) synced.");
    }

    /**
     * POST grocerylist/department {"items": name or [names]} → [DepartmentItem {item, dept}]: the
     * department of the recipe ingredient nearest the name by its words, else "Other".
     */
    private void department(Call c) {
        JsonElement items = c.body().get("items");
        if (items == null || items.isJsonNull()) throw Call.fail(400, "items is required.");
        List<String> names = new ArrayList<>();
        if (items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) names.add(e.getAsString());
        else names.add(items.getAsString());
        JsonArray out = new JsonArray();
        for (String name : names) out.add(Views.obj("item", name, "dept", departmentOf(c.store, name)));
        c.ok(out);
    }

    private static String departmentOf(Store s, String name) {
        List<String> wanted = new ArrayList<>();
        for (String w : SearchHandler.words(name)) wanted.add(SearchHandler.stem(w));
        String best = "Other";
        int bestScore = 0;
        for (Store.Recipe r : s.recipes.values()) {
            for (int i = 0; i < r.ingredients.size(); i++) {
                JsonObject ing = Views.ingredient(r, i);
                String dept = Call.str(ing, "Department");
                if (dept == null) continue;
                // ten for each shared word, less one for each other word of the ingredient
                int score = 0;
                for (String w : SearchHandler.words(Call.str(ing, "Name"))) score += wanted.contains(SearchHandler.stem(w)) ? 10 : -1;
                if (score > bestScore) { bestScore = score; best = dept; }
            }
        }
        return best;
    }
}
