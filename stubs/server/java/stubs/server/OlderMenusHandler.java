// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// OlderMenusHandler: the older generation's saved menus (MenuListActivity, MenuDetailActivity,
// PlannerSaveMenuActivity, MenuCategoryDialog through api.API), in the older models' shape: menu
// search by category or cook, My Menus, one menu with its lines and recipes, the category list,
// saving a planner menu, adding to and removing from My Menus. Data: Store.menus / Store.myMenus.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class OlderMenusHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("legacy/menus", this::search);
        r.get("legacy/menus/mine", this::mine);
        r.get("legacy/menus/categories", this::categories);
        r.get("legacy/menu/{id}", this::menu);
        r.post("legacy/menu", this::save);
        r.post("legacy/mymenus/{id}", this::addToMine);
        r.delete("legacy/mymenus/{id}", this::removeFromMine);
    }

    private static boolean visible(Store.Menu m, Store.User viewer) {
        return !m.isPrivate || (viewer != null && viewer.id == m.posterId);
    }

    private static Store.Menu existing(Call c) {
        Store.Menu m = c.store.menus.get(c.intVar("id"));
        if (m == null || !visible(m, c.caller())) throw Call.fail(404, "There is no menu " + c.var("id") + ".");
        return m;
    }

    private static List<Store.Recipe> recipes(Call c, Store.Menu m) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Store.MenuLine l : m.lines) if (l.recipeId != 0) ids.add(l.recipeId);
        List<Store.Recipe> out = new ArrayList<>();
        for (int id : ids) {
            Store.Recipe r = c.store.visibleRecipe(id, c.caller());
            if (r != null) out.add(r);
        }
        return out;
    }

    /** The mean star rating of the menu's recipes. */
    private static double taste(Call c, List<Store.Recipe> recipes) {
        double sum = 0;
        int n = 0;
        for (Store.Recipe r : recipes) {
            double stars = Views.starRating(c.store, r);
            if (stars > 0) { sum += stars; n++; }
        }
        return n == 0 ? 0 : Math.round(sum * 10 / n) / 10.0;
    }

    /** The older Menu (a list row): four recipe pictures, the first as its image. */
    private static JsonObject row(Call c, Store.Menu m) {
        List<Store.Recipe> recipes = recipes(c, m);
        List<String> photos = new ArrayList<>();
        for (Store.Recipe r : recipes) if (!r.photoList.isEmpty() && photos.size() < 4) photos.add(Views.heroUrl(r));
        Store.User poster = c.store.user(m.posterId);
        return Views.obj("ID", m.id, "Title", m.title, "Description", m.description,
                "Poster", poster == null ? null : OlderApiHandler.publicUser(c.store, poster), "TasteRating", taste(c, recipes),
                "IsPrivate", m.isPrivate, "PrimaryImage", photos.isEmpty() ? null : photos.get(0),
                "AllCategoriesText", String.join(", ", m.categories), "MenuImageURL", photos.isEmpty() ? null : photos.get(0),
                "WebURL", Views.BASE + "/menu/" + m.id + "/" + Views.slug(m.title), "RecipeImageURLs", photos,
                "Meals", m.meals, "Days", m.days);
    }

    private static void answer(Call c, List<Store.Menu> all) {
        JsonArray out = new JsonArray();
        for (Store.Menu m : c.page(all)) out.add(row(c, m));
        c.ok(Views.obj("ResultCount", all.size(), "Results", out));
    }

    /**
     * GET legacy/menus: include_tag=CATEGORY (a category of the menu), byusername=NAME (that cook's
     * menus; group=CATEGORY narrows them), any_kw (words of the title or description); newest first.
     */
    private void search(Call c) {
        String tag = c.q("include_tag") != null ? c.q("include_tag") : c.q("group");
        Store.User cook = c.q("byusername") != null ? c.store.userByName(c.q("byusername")) : null;
        if (c.q("byusername") != null && cook == null) throw Call.fail(404, "There is no cook " + c.q("byusername") + ".");
        List<String> words = SearchHandler.words(c.q("any_kw"));
        List<Store.Menu> hits = new ArrayList<>();
        for (Store.Menu m : c.store.menus.values()) {
            if (!visible(m, c.caller())) continue;
            if (cook != null && m.posterId != cook.id) continue;
            if (tag != null && m.categories.stream().noneMatch(k -> k.equalsIgnoreCase(tag))) continue;
            if (!SearchHandler.allMatch(words, SearchHandler.words(m.title + " " + m.description))) continue;
            hits.add(m);
        }
        hits.sort((a, b) -> b.created.compareTo(a.created));
        answer(c, hits);
    }

    /** GET legacy/menus/mine (auth): the caller's My Menus, in the order kept. */
    private void mine(Call c) {
        Store.User u = c.user();
        List<Store.Menu> list = new ArrayList<>();
        for (int id : c.store.myMenus.getOrDefault(u.id, Set.of())) {
            Store.Menu m = c.store.menus.get(id);
            if (m != null && visible(m, u)) list.add(m);
        }
        answer(c, list);
    }

    /** GET legacy/menus/categories → {"LineOrder": [group...], group: [category...]}. */
    private void categories(Call c) {
        JsonObject out = new JsonObject();
        JsonArray order = new JsonArray();
        out.add("LineOrder", order);
        for (JsonElement e : c.store.raw("MenuCategories")) {
            JsonObject g = e.getAsJsonObject();
            order.add(g.get("Group"));
            out.add(g.get("Group").getAsString(), g.get("Categories"));
        }
        c.ok(out);
    }

    /** GET legacy/menu/{id} → SavedMenu: the menu with its lines and recipes; isMyMenu for the caller. */
    private void menu(Call c) {
        Store.Menu m = existing(c);
        JsonObject o = row(c, m);
        o.remove("RecipeImageURLs");
        Store.User poster = c.store.user(m.posterId);
        o.add("Poster", OlderApiHandler.userInfo(poster));
        o.addProperty("SubmittedByUserID", m.posterId);
        o.addProperty("DateCreated", m.created);
        o.addProperty("isMyMenu", c.caller() != null && c.store.myMenus.getOrDefault(c.caller().id, Set.of()).contains(m.id));
        JsonArray lines = new JsonArray();
        for (Store.MenuLine l : m.lines) {
            lines.add(Views.obj("ID", l.guid, "GUID", l.guid, "Day", l.day, "Meal", l.meal, "LineOrder", l.lineOrder,
                    "IsRecipe", l.recipeId != 0, "IsNote", l.recipeId == 0, "RecipeID", l.recipeId, "Servings", l.servings,
                    "Note", l.note));
        }
        o.add("MenuLines", lines);
        JsonArray recipes = new JsonArray();
        for (Store.Recipe r : recipes(c, m)) recipes.add(OlderApiHandler.recipe(c.store, r));
        o.add("RecipeObjects", recipes);
        c.ok(o);
    }

    /**
     * POST legacy/menu (auth) SavedMenu {Title, Description, AllCategoriesText, IsPrivate, Days,
     * Meals, MenuLines} → {"Message": "Menu Saved", "ID"}; the menu joins the caller's My Menus.
     * No title or no line: 400; a recipe the caller can't see: 404.
     */
    private void save(Call c) {
        Store.User u = c.user();
        JsonObject b = c.body();
        String title = Call.str(b, "Title");
        if (title == null) throw Call.fail(400, "A menu needs a title.");
        JsonElement lines = b.get("MenuLines");
        if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) throw Call.fail(400, "A menu needs at least one line.");
        Store.Menu m = new Store.Menu();
        m.posterId = u.id;
        m.title = title;
        m.description = Call.str(b, "Description");
        m.isPrivate = b.has("IsPrivate") && b.get("IsPrivate").getAsBoolean();
        String cats = Call.str(b, "AllCategoriesText");
        if (cats != null) for (String k : cats.split(",")) if (!k.isBlank()) m.categories.add(k.trim());
        int days = 0, meals = 0;
        Set<Integer> mealKinds = new LinkedHashSet<>();
        for (JsonElement e : lines.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Store.MenuLine l = new Store.MenuLine();
            l.guid = Call.str(o, "GUID") != null ? Call.str(o, "GUID") : UUID.randomUUID().toString();
            l.day = o.has("Day") ? o.get("Day").getAsInt() : 1;
            l.meal = o.has("Meal") ? o.get("Meal").getAsInt() : 5;
            l.lineOrder = o.has("LineOrder") ? o.get("LineOrder").getAsInt() : 0;
            l.recipeId = o.has("RecipeID") && !(o.has("IsNote") && o.get("IsNote").getAsBoolean()) ? o.get("RecipeID").getAsInt() : 0;
            l.servings = o.has("Servings") ? o.get("Servings").getAsInt() : 0;
            l.note = Call.str(o, "Note");
            if (l.recipeId != 0 && c.store.visibleRecipe(l.recipeId, u) == null) throw Call.fail(404, "There is no recipe " + l.recipeId + ".");
            if (l.recipeId == 0 && l.note == null) throw Call.fail(400, "A menu line needs a recipe or a note.");
            days = Math.max(days, l.day);
            mealKinds.add(l.meal);
            m.lines.add(l);
        }
        meals = mealKinds.size();
        m.days = b.has("Days") && b.get("Days").getAsInt() > 0 ? b.get("Days").getAsInt() : days;
        m.meals = b.has("Meals") && b.get("Meals").getAsInt() > 0 ? b.get("Meals").getAsInt() : meals;
        m.id = 300;
        for (int id : c.store.menus.keySet()) m.id = Math.max(m.id, id);
        m.id++;
        m.created = Store.now();
        c.store.menus.put(m.id, m);
        c.store.myMenus.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(m.id);
        c.ok(Views.obj("Message", "Menu Saved", "ID", m.id));
    }

    /** POST legacy/mymenus/{id} (auth) → {"Message": "Successfully added."}; 404 unknown menu. */
    private void addToMine(Call c) {
        Store.User u = c.user();
        Store.Menu m = existing(c);
        c.store.myMenus.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(m.id);
        c.message(200, "Successfully added.");
    }

    /** DELETE legacy/mymenus/{id} (auth) → {"Message": "Successfully deleted"}; 404 when not in My Menus. */
    private void removeFromMine(Call c) {
        Store.User u = c.user();
        int id = c.intVar("id");
        Set<Integer> mine = c.store.myMenus.get(u.id);
        if (mine == null || !mine.remove(id)) throw Call.fail(404, "Menu " + id + " is not in My Menus.");
        c.message(200, "Successfully deleted");
    }
}
