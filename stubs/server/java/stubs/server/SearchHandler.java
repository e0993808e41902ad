// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// SearchHandler: recipe search (the parameters of search/model/api/requests/FilterablePagingRequest),
// collections, recent raves and recently viewed recipes, cook search, cook autocomplete and suggested
// cooks. Results are filtered from the Store and paged by rpp/pg.
package stubs.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchHandler implements Router.Area {

    /** Query parameters with a meaning of their own; any other one valued 1 or 0 is a diet filter (recipe must / must not carry that diet). */
    private static final Set<String> KNOWN = Set.of("rpp", "pg", "any_kw", "title_kw", "include_primarycat",
            "include_ing", "exclude_ing", "filter", "userId", "username", "folder", "nocache", "test", "query",
            "includePromoRecipeVideo", "includeArticles", "page", "pagesize");

    @Override
    public void register(Router r) {
        r.get("recipes", this::search);
        r.get("recipes/raves", this::raves);
        r.get("recipes/recentviews", this::recentViews);
        r.get("private/collections", this::collections);
        r.get("collection/{id}", this::collection);
        r.get("users", this::users);
        r.get("user/autocomplete", this::userAutocomplete);
        r.get("user/follows/suggested", this::suggestedCooks);
    }

    // ---- text matching, shared with RecipesHandler ----

    /** Lower-case words of a text (letters and digits). */
    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    /** "tomatoes" and "tomato" both look for "tomato"; "cookies" for "cooki". */
    static String stem(String w) {
        if (w.length() > 4 && w.endsWith("es")) return w.substring(0, w.length() - 2);
        if (w.length() > 3 && w.endsWith("s") && !w.endsWith("ss")) return w.substring(0, w.length() - 1);
        return w;
    }

    /** Whether every query word (stemmed) begins some word of the text. */
    static boolean allMatch(List<String> query, List<String> text) {
        for (String q : query) if (count(List.of(q), text) == 0) return false;
        return true;
    }

    private static int count(List<String> query, List<String> text) {
        int n = 0;
        for (String q : query) {
            String s = stem(q);
            for (String t : text) if (t.startsWith(s)) { n++; break; }
        }
        return n;
    }

    private static String norm(String s) { return s == null ? "" : stem(s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "")); }

    private static List<String> csv(String v) {
        List<String> out = new ArrayList<>();
        if (v != null) for (String p : v.split(",")) if (!p.isBlank()) out.add(p.trim().toLowerCase(Locale.ROOT));
        return out;
    }

    /** Answers RecipeSearchResult {ResultCount, Results: [RecipeInfo]} with the asked-for page of the recipes. */
    static void answerRecipes(Call c, List<Store.Recipe> all) {
        JsonArray out = new JsonArray();
        for (Store.Recipe r : c.page(all)) out.add(Views.recipeInfo(c.store, r));
        c.ok(Views.obj("ResultCount", all.size(), "Results", out));
    }

    // ---- recipes ----

    /**
     * GET recipes: any_kw (every word in title, ingredients, course or cuisine), title_kw (every word
     * in the title), include_primarycat (course, comma list), include_ing / exclude_ing (comma lists),
     * diet keys =1/=0, filter=myrecipes (caller's folders and own recipes) or filter=coll (recipes in
     * collections), userId / username (recipes posted by that cook), folder (caller's folder).
     */
    private void search(Call c) {
        Store.User viewer = c.caller();
        Set<Integer> scope = null;
        String filter = c.q("filter");
        if (c.q("folder") != null) {
            // a folder search also carries the caller's userId; the folder alone decides
            Store.Folder f = c.store.folder(c.user().id, c.q("folder"));
            scope = f == null ? new HashSet<>() : new HashSet<>(f.recipeIds);
        } else if ("myrecipes".equalsIgnoreCase(filter)) {
            scope = c.store.myRecipeIds(c.user().id);
        } else if ("coll".equalsIgnoreCase(filter)) {
            scope = new HashSet<>();
            for (Store.Collection k : c.store.collections.values()) scope.addAll(k.recipeIds);
        } else if (c.q("userId") != null || c.q("username") != null) {
            Store.User cook = c.q("userId") != null ? c.store.user(c.qInt("userId", 0)) : c.store.userByName(c.q("username"));
            scope = new HashSet<>();
            if (cook != null) for (Store.Recipe r : c.store.recipes.values()) if (r.posterId == cook.id) scope.add(r.id);
        }
        List<String> any = words(c.q("any_kw"));
        List<String> inTitle = words(c.q("title_kw"));
        List<String> courses = csv(c.q("include_primarycat"));
        List<String> withIng = csv(c.q("include_ing"));
        List<String> withoutIng = csv(c.q("exclude_ing"));
        List<String> dietsIn = new ArrayList<>(), dietsOut = new ArrayList<>();
        for (Map.Entry<String, String> e : c.query.entrySet()) {
            if (KNOWN.contains(e.getKey())) continue;
            if ("1".equals(e.getValue())) dietsIn.add(norm(e.getKey()));
            if ("0".equals(e.getValue())) dietsOut.add(norm(e.getKey()));
        }

        List<Store.Recipe> hits = new ArrayList<>();
        for (Store.Recipe r : c.store.recipes.values()) {
            if (!c.store.canSee(r, viewer) || (scope != null && !scope.contains(r.id))) continue;
            List<String> title = words(r.title);
            if (!allMatch(inTitle, title)) continue;
            List<String> text = new ArrayList<>(title);
            Set<String> ingredients = RecipesHandler.ingredientNames(r);
            for (String n : ingredients) text.addAll(words(n));
            text.addAll(words(r.category));
            text.addAll(words(r.cuisine));
            if (!allMatch(any, text)) continue;
            if (!courses.isEmpty() && (r.category == null || courses.stream().noneMatch(k -> norm(k).equals(norm(r.category))))) continue;
            if (!withIng.stream().allMatch(w -> ingredients.stream().anyMatch(n -> n.contains(w)))) continue;
            if (withoutIng.stream().anyMatch(w -> ingredients.stream().anyMatch(n -> n.contains(w)))) continue;
            Set<String> diets = new HashSet<>();
            for (String d : r.diets) diets.add(norm(d));
            if (!diets.containsAll(dietsIn) || dietsOut.stream().anyMatch(diets::contains)) continue;
            hits.add(r);
        }
        // Recipes with more query words in the title come first; otherwise the stored order.
        List<String> rank = new ArrayList<>(any);
        rank.addAll(inTitle);
        hits.sort(Comparator.comparingInt((Store.Recipe r) -> -count(rank, words(r.title))));
        answerRecipes(c, hits);
    }

    /** GET recipes/raves?rpp&pg → [RecentRaveRecipe {RecipeInfo, Review}]: reviews of 4 or 5 stars, newest first. */
    private void raves(Call c) {
        List<Store.Review> raves = new ArrayList<>();
        for (Store.Review v : c.store.reviews) {
            if (v.stars >= 4 && c.store.visibleRecipe(v.recipeId, c.caller()) != null) raves.add(v);
        }
        raves.sort(Comparator.comparing((Store.Review v) -> v.created).reversed());
        JsonArray out = new JsonArray();
        for (Store.Review v : c.page(raves)) {
            out.add(Views.obj("RecipeInfo", Views.recipeInfo(c.store, c.store.recipes.get(v.recipeId)),
                    "Review", Views.review(c.store, v)));
        }
        c.ok(out);
    }

    /** GET recipes/recentviews?rpp&pg (auth) → [RecentlyViewedRecipe {recipeInfo, date}], the caller's views newest first. */
    private void recentViews(Call c) {
        Store.User u = c.user();
        List<Store.View> mine = new ArrayList<>();
        for (int i = c.store.views.size() - 1; i >= 0; i--) {
            Store.View v = c.store.views.get(i);
            if (v.userId == u.id && c.store.visibleRecipe(v.recipeId, u) != null) mine.add(v);
        }
        JsonArray out = new JsonArray();
        for (Store.View v : c.page(mine)) {
            out.add(Views.obj("recipeInfo", Views.recipeInfo(c.store, c.store.recipes.get(v.recipeId)), "date", v.date));
        }
        c.ok(out);
    }

    // ---- collections ----

    /** GET private/collections → [RecipeCollection]. */
    private void collections(Call c) {
        JsonArray out = new JsonArray();
        for (Store.Collection k : c.store.collections.values()) out.add(Views.collection(c.store, k));
        c.ok(out);
    }

    /** GET collection/{id}?rpp&pg → RecipeSearchResult, a PRO one too (the app trims it to a sneak peek below Pro). */
    private void collection(Call c) {
        Store.Collection k = c.store.collections.get(c.intVar("id"));
        if (k == null) throw Call.fail(404, "There is no collection " + c.var("id") + ".");
        List<Store.Recipe> list = new ArrayList<>();
        for (int id : k.recipeIds) {
            Store.Recipe r = c.store.visibleRecipe(id, c.caller());
            if (r != null) list.add(r);
        }
        answerRecipes(c, list);
    }

    // ---- cooks ----

    private static List<String> nameWords(Store.User u) {
        List<String> w = new ArrayList<>(words(u.userName));
        w.add(u.userName.toLowerCase(Locale.ROOT));
        w.addAll(words(u.firstName));
        w.addAll(words(u.lastName));
        return w;
    }

    /** GET users?query&rpp&pg → [UserSnapshot] whose user name or names begin with every query word. */
    private void users(Call c) {
        List<String> q = words(c.q("query"));
        JsonArray out = new JsonArray();
        List<Store.User> hits = new ArrayList<>();
        if (!q.isEmpty()) for (Store.User u : c.store.users.values()) if (!u.isGuest() && allMatch(q, nameWords(u))) hits.add(u);
        for (Store.User u : c.page(hits)) out.add(Views.snapshot(u, false));
        c.ok(out);
    }

    /** GET user/autocomplete?query&rpp&pg → [UserSnapshot] whose user name (or first or last name) begins with the query. */
    private void userAutocomplete(Call c) {
        String q = c.q("query") == null ? "" : c.q("query").trim().toLowerCase(Locale.ROOT);
        List<Store.User> hits = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Store.User u : c.store.users.values()) {
                if (u.isGuest()) continue;
                for (String n : new String[] { u.userName, u.firstName, u.lastName }) {
                    if (n != null && n.toLowerCase(Locale.ROOT).startsWith(q)) { hits.add(u); break; }
                }
            }
        }
        hits.sort(Comparator.comparing((Store.User u) -> u.userName.toLowerCase(Locale.ROOT)));
        JsonArray out = new JsonArray();
        for (Store.User u : c.page(hits)) out.add(Views.snapshot(u, false));
        c.ok(out);
    }

    /** GET user/follows/suggested?rpp&pg → [CookSuggestion {Name, Users}]: cooks with public recipes the caller does not follow yet. */
    private void suggestedCooks(Call c) {
        Store.User me = c.caller();
        Set<Integer> followed = me == null ? Set.of() : c.store.following.getOrDefault(me.id, Set.of());
        List<Store.User> cooks = new ArrayList<>();
        Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (Store.Recipe r : c.store.recipes.values()) if (!r.isPrivate) counts.merge(r.posterId, 1, Integer::sum);
        for (Store.User u : c.store.users.values()) {
            if (u.isGuest() || (me != null && u.id == me.id) || followed.contains(u.id) || !counts.containsKey(u.id)) continue;
            cooks.add(u);
        }
        cooks.sort(Comparator.comparingInt((Store.User u) -> -counts.get(u.id)));
        JsonArray out = new JsonArray();
        if (c.qInt("pg", 1) == 1 && !cooks.isEmpty()) {
            JsonArray users = new JsonArray();
            for (Store.User u : cooks) users.add(Views.snapshot(u, false));
            out.add(Views.obj("Name", "Popular cooks", "Users", users));
        }
        c.ok(out);
    }
}
