// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// FoldersHandler: My Recipes folders (the calls of myrecipes/model/database/MyRecipesNetworkOperation)
// and the ingredient list behind grocery autocomplete. A folder's recipes are searched through
// SearchHandler's recipes?folder=NAME; recipes?filter=myrecipes covers every folder.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class FoldersHandler implements Router.Area {

    /** Names the app treats as reserved (Folder.isReserved): every user holds them from the start (Store), they can't be renamed or deleted. */
    static final List<String> RESERVED = List.of("Added", "Favorites", "Try", "Made", "Grocery List");

    @Override
    public void register(Router r) {
        r.get("folders", this::folders);
        r.get("folder/{name}", c -> c.ok(view(c, existing(c))));
        r.post("folder", this::create);
        r.put("folder/{name}", this::rename);
        r.delete("folder/{name}", this::delete);
        r.post("folder/{name}/recipes", c -> changeRecipes(c, true));
        r.delete("folder/{name}/recipes", c -> changeRecipes(c, false));
        r.get("utils/config/ingredients", this::ingredients);
    }

    static boolean reserved(String name) { return RESERVED.contains(name); }

    /** Folder: Name, FolderID, LastViewedDate, IsDownloaded (always false: the device decides), Count of recipes the caller can see. */
    private static JsonObject view(Call c, Store.Folder f) {
        int count = 0;
        for (int id : f.recipeIds) if (c.store.visibleRecipe(id, c.user()) != null) count++;
        return Views.obj("Name", f.name, "FolderID", f.id, "LastViewedDate", f.lastViewed, "IsDownloaded", false, "Count", count);
    }

    private static Store.Folder existing(Call c) {
        Store.Folder f = c.store.folder(c.user().id, c.var("name"));
        if (f == null) throw Call.fail(404, "There is no folder named " + c.var("name") + ".");
        return f;
    }

    private static Store.Folder add(Call c, String name) {
        Store.Folder f = new Store.Folder();
        f.userId = c.user().id;
        f.name = name;
        f.id = "f-" + f.userId + "-" + c.store.nextListItemId();
        c.store.folders.add(f);
        return f;
    }

    /** The same rules as the app's Folder.validateName: a name, without & or /. */
    private static String validName(String name) {
        if (name == null) throw Call.fail(400, "A folder name is required.");
        if (name.matches(".*[&/].*")) throw Call.fail(400, "Folder names can't contain & or /.");
        return name;
    }

    /** GET folders → [Folder], the caller's folders in the order they were made. */
    private void folders(Call c) {
        JsonArray out = new JsonArray();
        for (Store.Folder f : c.store.folders) if (f.userId == c.user().id) out.add(view(c, f));
        c.ok(out);
    }

    /** POST folder {"folderName"} → the new Folder; 409 when the caller already has one of that name. */
    private void create(Call c) {
        String name = validName(c.str("folderName"));
        if (c.store.folder(c.user().id, name) != null) throw Call.fail(409, "A folder named " + name + " already exists.");
        c.ok(view(c, add(c, name)));
    }

    /** PUT folder/{name} {"newFolderName", "oldFolderId"} → {"Message"}; 404 unknown, 409 name taken, 400 reserved. */
    private void rename(Call c) {
        Store.Folder f = existing(c);
        String id = c.str("oldFolderId");
        if (id != null && !id.equals(f.id)) throw Call.fail(404, "Folder " + id + " is not named " + c.var("name") + ".");
        String name = validName(c.str("newFolderName"));
        if (reserved(f.name) || reserved(name)) throw Call.fail(400, "Reserved folders can't be renamed.");
        Store.Folder other = c.store.folder(f.userId, name);
        if (other != null && other != f) throw Call.fail(409, "A folder named " + name + " already exists.");
        f.name = name;
        c.message(200, "Folder renamed.");
    }

    /** DELETE folder/{name} → {"Message"}; 404 when there is no such folder (the app counts that as done). */
    private void delete(Call c) {
        Store.Folder f = existing(c);
        if (reserved(f.name)) throw Call.fail(400, "Reserved folders can't be deleted.");
        c.store.folders.remove(f);
        c.message(200, "Folder deleted.");
    }

    /** POST / DELETE folder/{name}/recipes {"recipeIds":[...]}: adds or removes. */
    private void changeRecipes(Call c, boolean add) {
        Store.Folder f = c.store.folder(c.user().id, c.var("name"));
        if (f == null) throw Call.fail(404, "There is no folder named " + c.var("name") + ".");
        JsonElement ids = c.body().get("recipeIds");
        if (ids == null || !ids.isJsonArray()) throw Call.fail(400, "recipeIds is required.");
        for (JsonElement e : ids.getAsJsonArray()) {
            int id = e.getAsInt();
            if (add && c.store.visibleRecipe(id, c.user()) == null) throw Call.fail(404, "There is no recipe " + id + ".");
            f.recipeIds.remove(Integer.valueOf(id));
            if (add) f.recipeIds.add(id);
        }
        c.ok(view(c, f));
    }

    /** GET utils/config/ingredients → [IngredientInfo], each ingredient name of the recipes once, with its department. */
    private void ingredients(Call c) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (Store.Recipe r : c.store.recipes.values()) {
            for (int i = 0; i < r.ingredients.size(); i++) {
                JsonElement info = Views.ingredient(r, i).get("IngredientInfo");
                if (info == null) continue;
                if (seen.add(info.getAsJsonObject().get("Name").getAsString().toLowerCase(Locale.ROOT))) out.add(info);
            }
        }
        c.ok(out);
    }
}
