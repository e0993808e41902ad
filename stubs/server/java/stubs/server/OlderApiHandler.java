// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// OlderApiHandler: the calls of the older generation's api.API whose answers take the older
// api.models' shape (ImageURL..., a UserInfo Poster, ReviewID, status texts the callers compare),
// under legacy/: recipe detail and random recipe, the older recipe search (groups, favourites, try
// soon, folders, collections), reviews and photos, favourites / try soon / made, collections,
// placecards and their tracking, the older account calls (credentials check, profiles, Facebook),
// push registration and the older purchase posts. They read and change the same Store as the
// current endpoints (favourites are the reserved "Favorites" folder, and so on). Calls that are the
// same thing as a current one (notes, folders, grocery sync, planner, photo upload, reviews posted,
// registration, password mail) go to the current endpoints.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class OlderApiHandler implements Router.Area {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.-]{3,30}");

    /** The current recipe search, asked for its matches (so keywords match as in the current app). */
    private static final Router CURRENT = new Router();
    static {
        new SearchHandler().register(CURRENT);
    }

    @Override
    public void register(Router r) {
        r.get("legacy/recipe/{id}", c -> c.ok(recipeExtended(c, RecipesHandler.recipe(c, "id"))));
        r.get("legacy/recipe/random", this::random);
        r.get("legacy/recipes", this::search);
        r.get("legacy/collection/{id}", this::collectionRecipes);
        r.get("legacy/recipe/{id}/reviews", this::reviews);
        r.get("legacy/recipe/{id}/images", this::images);
        r.post("legacy/favorites/{id}", c -> addTo(c, "Favorites"));
        r.delete("legacy/favorites/{id}", c -> removeFrom(c, "Favorites"));
        r.post("legacy/trysoon/{id}", c -> addTo(c, "Try"));
        r.delete("legacy/trysoon/{id}", c -> removeFrom(c, "Try"));
        r.post("legacy/ivemade/{id}", c -> addTo(c, "Made"));
        r.get("legacy/collections", this::collections);
        r.get("legacy/placecards", this::placecards);
        r.get("legacy/track/{what}", this::track);
        r.get("legacy/me", this::me);
        r.post("account/mobilelogin", this::webSignIn);
        r.get("legacy/user/{id}", this::profile);
        r.get("legacy/user/facebook", this::facebookLookup);
        r.post("legacy/user/facebook", this::facebookRegister);
        r.post("legacy/facebook/connect", this::facebookConnect);
        r.post("legacy/device", this::registerDevice);
        r.post("legacy/purchase/pro", c -> purchase(c, true));
        r.post("legacy/purchase/credits", c -> purchase(c, false));
    }

    // ---- older shapes ----

    /** "https://host:port" of this server, as the caller reached it (for URLs the app calls back). */
    static String self(Call c) {
        String host = c.header("Host");
        return host == null ? Views.BASE : "https://" + host;
    }

    /** UserInfo: UserID, UserName, ImageURL48, ImageURL128, IsPremium. */
    static JsonObject userInfo(Store.User u) {
        if (u == null) return null;
        String photo = Views.photoUrl(u);
        return Views.obj("UserID", u.id, "UserName", u.userName, "ImageURL48", photo, "ImageURL128", photo, "IsPremium", u.isPro());
    }

    /** The older Recipe: the current RecipeInfo's values under the older names. */
    static JsonObject recipe(Store s, Store.Recipe r) {
        String photo = Views.heroUrl(r);
        return Views.obj("RecipeID", r.id, "Title", r.title, "Cuisine", r.cuisine, "Category", r.category,
                "Subcategory", r.subcategory, "StarRating", Views.starRating(s, r), "WebURL", Views.webUrl(r),
                "ImageURL", photo, "ImageURL120", photo, "ImageURL256", photo, "ReviewCount", s.reviewsOf(r.id).size(),
                "Poster", userInfo(s.user(r.posterId)), "IsPrivate", r.isPrivate, "IsBookmark", r.bookmarkUrl != null,
                "BookmarkURL", r.bookmarkUrl, "IsSponsored", r.sponsored);
    }

    /** RecipeExtended: the older Recipe plus the detail (ingredients, instructions, nutrition...). */
    static JsonObject recipeExtended(Call c, Store.Recipe r) {
        JsonObject o = recipe(c.store, r);
        JsonObject detail = Views.recipeDetail(c.store, r);
        for (String k : new String[] { "Ingredients", "Instructions", "Description", "YieldNumber", "YieldUnit",
                "ActiveMinutes", "TotalMinutes", "NutritionInfo", "Collection" }) {
            if (detail.has(k)) o.add(k, detail.get(k));
        }
        int favorites = 0;
        for (Store.Folder f : c.store.folders) if ("Favorites".equals(f.name) && f.recipeIds.contains(r.id)) favorites++;
        o.addProperty("FavoriteCount", favorites);
        o.addProperty("CreationDate", r.created);
        o.addProperty("LastModified", r.created);
        return o;
    }

    /** The older User: the account, its picture and its list counts. */
    static JsonObject user(Store s, Store.User u) {
        String photo = Views.photoUrl(u);
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return Views.obj("UserID", u.id, "UserName", u.userName, "FullName", name.isEmpty() ? null : name,
                "MemberSince", u.memberSince, "AboutMe", u.aboutMe, "IsPremium", u.isPro(), "AdFreeEnabled", u.isPro(),
                "PowerFeaturesEnabled", u.isPro(), "CreditBalance", u.credits,
                "FacebookID", u.externalId != null && u.externalId.startsWith("facebook:") ? u.externalId.substring(9) : null,
                "ImageURL", photo, "ImageURL48", photo, "ImageURL64", photo, "ImageURL128", photo,
                "FavoritesCount", folderCount(s, u, "Favorites"), "TrySoonCount", folderCount(s, u, "Try"),
                "AddedCount", postedCount(s, u), "MenusCount", s.myMenus.getOrDefault(u.id, Set.of()).size());
    }

    /** The older User of another member: without the credit balance. */
    static JsonObject publicUser(Store s, Store.User u) {
        JsonObject o = user(s, u);
        o.remove("CreditBalance");
        return o;
    }

    private static int folderCount(Store s, Store.User u, String name) {
        Store.Folder f = s.folder(u.id, name);
        return f == null ? 0 : f.recipeIds.size();
    }

    private static int postedCount(Store s, Store.User u) {
        int n = 0;
        for (Store.Recipe r : s.recipes.values()) if (r.posterId == u.id) n++;
        return n;
    }

    /** The older Review: ReviewID, StarRating, Comment, CreationDate, GUID and the poster. */
    private static JsonObject review(Store s, Store.Review v) {
        long id;
        try {
            id = Long.parseLong(v.id);
        } catch (NumberFormatException e) {
            id = 0;
        }
        return Views.obj("ReviewID", id, "GUID", v.guid, "StarRating", v.stars, "Comment", v.comment,
                "CreationDate", v.created, "Poster", userInfo(s.user(v.posterId)));
    }

    /** A RecipeSearchResult of older Recipes: the page asked for (rpp, pg) and the whole count. */
    private static void answerRecipes(Call c, List<Store.Recipe> all) {
        JsonArray out = new JsonArray();
        for (Store.Recipe r : c.page(all)) out.add(recipe(c.store, r));
        c.ok(Views.obj("ResultCount", all.size(), "Results", out));
    }

    // ---- recipes ----

    /** GET legacy/recipe/random → a RecipeExtended of a public recipe. */
    private void random(Call c) {
        List<Store.Recipe> all = new ArrayList<>();
        for (Store.Recipe r : c.store.recipes.values()) if (!r.isPrivate) all.add(r);
        if (all.isEmpty()) throw Call.fail(404, "There are no recipes yet.");
        c.ok(recipeExtended(c, all.get((int) (Math.random() * all.size()))));
    }

    /**
     * GET legacy/recipes with the query of RecipeSearchParameters.toQuery: the keywords, courses and
     * ingredients as the current search matches them, within the scope the group names: FAVS (or
     * favoriteofme=True) the caller's Favorites, TRY_SOON Try, MADE Made, POSTED the caller's own,
     * RECENT_RAVES (or raves=1) recipes rated 4 or 5, FAST_MEALS 30 minutes or less; folder=NAME
     * one of the caller's folders; collection=ID a collection (a PRO one for Pro callers only);
     * user=NAME or postedby=ID a cook's recipes.
     */
    private void search(Call c) {
        String group = c.q("group") == null ? "" : c.q("group").toUpperCase(Locale.ROOT);
        Set<Integer> scope = null;
        if (c.q("folder") != null) scope = folderIds(c, c.q("folder"));
        else if (group.equals("FAVS") || "true".equalsIgnoreCase(c.q("favoriteofme"))) scope = folderIds(c, "Favorites");
        else if (group.equals("TRY_SOON")) scope = folderIds(c, "Try");
        else if (group.equals("MADE")) scope = folderIds(c, "Made");
        else if (c.q("collection") != null) scope = collectionIds(c, c.qInt("collection", 0));
        else if (group.equals("POSTED")) scope = postedBy(c, c.user());
        else if (c.q("user") != null || c.q("postedby") != null) {
            Store.User cook = c.q("user") != null ? c.store.userByName(c.q("user")) : c.store.user(c.qInt("postedby", 0));
            scope = cook == null ? new HashSet<>() : postedBy(c, cook);
        }
        boolean raves = group.equals("RECENT_RAVES") || "1".equals(c.q("raves"));
        boolean fast = group.equals("FAST_MEALS");
        List<Store.Recipe> hits = new ArrayList<>();
        for (Store.Recipe r : matches(c)) {
            if (scope != null && !scope.contains(r.id)) continue;
            if (fast && (r.totalMinutes <= 0 || r.totalMinutes > 30)) continue;
            if (raves && c.store.reviewsOf(r.id).stream().noneMatch(v -> v.stars >= 4)) continue;
            hits.add(r);
        }
        answerRecipes(c, hits);
    }

    /** The recipes the current search finds for this query's keywords, courses and ingredients, in its order. */
    private static List<Store.Recipe> matches(Call c) {
        StringBuilder q = new StringBuilder("rpp=500&pg=1");
        for (String k : new String[] { "any_kw", "title_kw", "include_primarycat", "include_ing", "exclude_ing" }) {
            if (c.q(k) != null) q.append('&').append(k).append('=').append(java.net.URLEncoder.encode(c.q(k), java.nio.charset.StandardCharsets.UTF_8));
        }
        Call inner = new Call(c.store, "GET", "recipes", Map.of(), q.toString(), c.headers, "");
        try {
            CURRENT.find("GET", new String[] { "recipes" }).handler.handle(inner);
        } catch (Call.Fail f) {
            throw f;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        List<Store.Recipe> out = new ArrayList<>();
        for (JsonElement e : inner.answer.getAsJsonObject().getAsJsonArray("Results")) {
            out.add(c.store.recipes.get(e.getAsJsonObject().get("RecipeID").getAsInt()));
        }
        return out;
    }

    private static Set<Integer> folderIds(Call c, String name) {
        Store.Folder f = c.store.folder(c.user().id, name);
        return f == null ? new HashSet<>() : new LinkedHashSet<>(f.recipeIds);
    }

    private static Set<Integer> postedBy(Call c, Store.User cook) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Store.Recipe r : c.store.recipes.values()) if (r.posterId == cook.id) ids.add(r.id);
        return ids;
    }

    private static Set<Integer> collectionIds(Call c, int id) {
        Store.Collection k = c.store.collections.get(id);
        if (k == null) throw Call.fail(404, "There is no collection " + id + ".");
        if (k.pro && (c.caller() == null || !c.caller().isPro())) throw Call.fail(402, "This collection is for MiteFen Pro members.");
        return new LinkedHashSet<>(k.recipeIds);
    }

    /** GET legacy/collection/{id}?rpp&pg → RecipeSearchResult of the collection's recipes, in its order. */
    private void collectionRecipes(Call c) {
        List<Store.Recipe> list = new ArrayList<>();
        for (int id : collectionIds(c, c.intVar("id"))) {
            Store.Recipe r = c.store.visibleRecipe(id, c.caller());
            if (r != null) list.add(r);
        }
        answerRecipes(c, list);
    }

    /** GET legacy/recipe/{id}/reviews?pg&rpp → [Review], newest first. */
    private void reviews(Call c) {
        Store.Recipe r = RecipesHandler.recipe(c, "id");
        List<Store.Review> all = c.store.reviewsOf(r.id);
        all.sort((a, b) -> b.created.compareTo(a.created));
        JsonArray out = new JsonArray();
        for (Store.Review v : c.page(all)) out.add(review(c.store, v));
        c.ok(out);
    }

    /** GET legacy/recipe/{id}/images?pg&rpp → [Image]. */
    private void images(Call c) {
        Store.Recipe r = RecipesHandler.recipe(c, "id");
        JsonArray out = new JsonArray();
        for (Store.Photo p : c.page(r.photoList)) {
            out.add(Views.obj("ImageID", p.id, "ImageURL", p.url, "ImageURL64", p.url, "ImageURL120", p.url,
                    "ImageURL128", p.url, "ImageURL256", p.url, "CreationDate", p.created, "IsPrimary", p.primary,
                    "Caption", p.caption));
        }
        c.ok(out);
    }

    // ---- favourites, try soon, made: the reserved folders ----

    /** POST legacy/{favorites|trysoon|ivemade}/{id} (auth) → {"RecipeID", "Date"}; 400 {"StatusCode": 400} when already there. */
    private void addTo(Call c, String folderName) {
        Store.User u = c.user();
        Store.Recipe r = RecipesHandler.recipe(c, "id");
        Store.Folder f = c.store.folder(u.id, folderName);
        if (f == null) {
            f = new Store.Folder();
            f.userId = u.id;
            f.name = folderName;
            f.id = "f-" + u.id + "-" + c.store.nextListItemId();
            c.store.folders.add(f);
        }
        if (f.recipeIds.contains(r.id)) {
            c.reply(400, Views.obj("StatusCode", 400, "Message", r.title + " is already in " + folderName + "."));
            return;
        }
        f.recipeIds.add(r.id);
        c.ok(Views.obj("RecipeID", r.id, "Folder", folderName, "Date", Store.now()));
    }

    /** DELETE legacy/{favorites|trysoon}/{id} (auth) → "OK"; 404 when it is not there. */
    private void removeFrom(Call c, String folderName) {
        Store.User u = c.user();
        int id = c.intVar("id");
        Store.Folder f = c.store.folder(u.id, folderName);
        if (f == null || !f.recipeIds.remove(Integer.valueOf(id))) throw Call.fail(404, "Recipe " + id + " is not in " + folderName + ".");
        c.ok("OK");
    }

    // ---- collections and placecards ----

    /** GET legacy/collections → [RecipeCollection]; URL is the search of the collection's recipes. */
    private void collections(Call c) {
        JsonArray out = new JsonArray();
        for (Store.Collection k : c.store.collections.values()) {
            JsonObject now = Views.collection(c.store, k);
            out.add(Views.obj("ID", k.id, "Title", k.title, "Token", now.get("Token"), "Description", k.description,
                    "ImageURL120", now.get("PhotoUrl"), "URL", self(c) + "/legacy/recipes?collection=" + k.id,
                    "TargetURL", now.get("WebUrl"), "IsSponsored", k.sponsored, "IsFiltered", false, "PRO", k.pro,
                    "TrackingURL", k.sponsored ? self(c) + "/legacy/track/collection-" + k.id : null));
        }
        c.ok(out);
    }

    /** GET legacy/placecards[?location] → [Placecard] running now (at that location, when given). */
    private void placecards(Call c) {
        JsonArray out = new JsonArray();
        String today = Store.now().substring(0, 10);
        for (JsonElement e : c.store.raw("Placecards")) {
            JsonObject p = e.getAsJsonObject();
            String location = Call.str(p, "Location");
            if (c.q("location") != null && location != null && !location.equalsIgnoreCase(c.q("location"))) continue;
            if (today.compareTo(Call.str(p, "StartDate")) < 0 || today.compareTo(Call.str(p, "EndDate")) > 0) continue;
            Store.Recipe r = p.has("ImageRecipeId") ? c.store.recipes.get(p.get("ImageRecipeId").getAsInt()) : null;
            String image = r == null ? null : Views.heroUrl(r);
            out.add(Views.obj("GUID", p.get("GUID"), "Type", p.get("Type"), "CampaignID", p.get("CampaignID"),
                    "PrimaryImageURL", image, "PrimaryImageURLLandscape", image, "TargetURL", p.get("TargetURL"),
                    "TrackingURL", self(c) + "/legacy/track/" + Call.str(p, "GUID"), "StartDate", p.get("StartDate"),
                    "EndDate", p.get("EndDate"), "AdMediaFormat", p.get("AdMediaFormat"),
                    "DailyImpressionCap", p.get("DailyImpressionCap")));
        }
        c.ok(out);
    }

    /** GET legacy/track/{what}: an impression, remembered in Store.tracked. */
    private void track(Call c) {
        c.store.tracked.add(c.var("what"));
        c.message(200, "OK");
    }

    // ---- accounts ----

    /**
     * GET legacy/me with the user's credentials → the older User; wrong credentials 401, an
     * e-mail not yet confirmed 403 (as the current sign-in).
     */
    private void me(Call c) {
        Store.User u = c.caller();
        if (u == null || u.isGuest()) throw Call.fail(401, "The username, email or password is not correct.");
        if (!u.verified) throw Call.fail(403, "Please confirm your email address first. We sent a link to " + u.email + ".");
        c.ok(user(c.store, u));
    }

    /**
     * POST account/mobilelogin?Email&Password&rememberMe&ReturnUrl (APIConstants.API_LOGIN, the web
     * sign-in WebViewActivity makes before opening a page) → {"Message", "ReturnUrl"}; wrong
     * credentials 401.
     */
    private void webSignIn(Call c) {
        Store.User u = c.store.userByLogin(c.q("Email"));
        if (u == null || u.password == null || !u.password.equals(c.q("Password"))) {
            throw Call.fail(401, "The username, email or password is not correct.");
        }
        c.ok(Views.obj("Message", "Signed in.", "ReturnUrl", c.q("ReturnUrl")));
    }

    /** GET legacy/user/{id} → the older User of a member; 404 for none. */
    private void profile(Call c) {
        Store.User u = c.store.user(c.intVar("id"));
        if (u == null || u.isGuest()) throw Call.fail(404, "There is no member " + c.var("id") + ".");
        c.ok(publicUser(c.store, u));
    }

    private static Store.User byFacebook(Store s, String facebookId) {
        if (facebookId == null) return null;
        for (Store.User u : s.users.values()) if (("facebook:" + facebookId).equals(u.externalId)) return u;
        return null;
    }

    /** GET legacy/user/facebook?facebookID[&email] → the member of that Facebook id (else of that e-mail); 404 for none. */
    private void facebookLookup(Call c) {
        Store.User u = byFacebook(c.store, c.q("facebookID"));
        if (u == null) u = c.store.userByEmail(c.q("email"));
        if (u == null || u.isGuest()) throw Call.fail(404, "No MiteFen member has that Facebook account.");
        c.ok(publicUser(c.store, u));
    }

    /**
     * POST legacy/user/facebook Profile {username, email, password, facebookID} → the new member
     * (its e-mail counts as confirmed by Facebook); 400 for bad values, 409 for a taken name, e-mail
     * or Facebook id.
     */
    private void facebookRegister(Call c) {
        String name = c.str("username"), email = c.str("email"), password = c.str("password"), fb = c.str("facebookID");
        if (fb == null) throw Call.fail(400, "A Facebook id is needed.");
        if (name == null || !USERNAME.matcher(name).matches()) throw Call.fail(400, "A username needs 3 to 30 letters, digits, dots, dashes or underscores.");
        if (password == null || password.length() < 5) throw Call.fail(400, "A password needs at least 5 characters.");
        if (c.store.userByName(name) != null) throw Call.fail(409, "That username is already taken.");
        if (c.store.userByEmail(email) != null) throw Call.fail(409, "That email address is already registered.");
        if (byFacebook(c.store, fb) != null) throw Call.fail(409, "That Facebook account already has a MiteFen account.");
        Store.User u = c.store.newUser("Free");
        u.userName = name;
        u.email = email;
        u.password = password;
        u.externalId = "facebook:" + fb;
        c.ok(user(c.store, u));
    }

    /** POST legacy/facebook/connect (credentials) {facebookID} as JSON or form fields → {"Message"}; 409 when another member has it. */
    private void facebookConnect(Call c) {
        Store.User u = c.user();
        String type = c.header("Content-Type");
        String fb = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? Call.parseQuery(c.rawBody()).get("facebookID") : c.str("facebookID");
        if (fb == null || fb.isBlank()) throw Call.fail(400, "A Facebook id is needed.");
        Store.User other = byFacebook(c.store, fb);
        if (other != null && other != u) throw Call.fail(409, "That Facebook account belongs to another member.");
        u.externalId = "facebook:" + fb.trim();
        c.message(200, "Facebook account connected.");
    }

    /** POST legacy/device {uniqueIdentifier, token, ...} → {"StatusCode": 200, "Message": "Device registered."}; signed-in callers' devices carry their UserID. */
    private void registerDevice(Call c) {
        String device = c.str("uniqueIdentifier");
        if (device == null || c.str("token") == null) throw Call.fail(400, "uniqueIdentifier and token are needed.");
        JsonObject reg = c.body().deepCopy();
        reg.addProperty("UserID", c.caller() == null ? 0 : c.caller().id);
        c.store.devices.put(device, reg);
        c.ok(Views.obj("StatusCode", 200, "Message", "Device registered."));
    }

    // ---- purchases ----

    /**
     * POST legacy/purchase/pro or legacy/purchase/credits (auth) Purchase {requestId, productId,
     * quantity, amount} → {"StatusCode", "Message"}. The store's record (Store.storeOrders, keyed
     * by the order's requestId) must hold that product; it holds none unless a test put one there,
     * so a purchase is refused with 400. A granted order is used up.
     */
    private void purchase(Call c, boolean pro) {
        Store.User u = c.user();
        String order = c.str("requestId");
        String product = order == null ? null : c.store.storeOrders.get(order);
        if (product == null || !product.equals(c.str("productId"))) {
            c.reply(400, Views.obj("StatusCode", 400, "Message", "The store has no record of this purchase."));
            return;
        }
        c.store.storeOrders.remove(order);
        if (pro) {
            u.level = "Pro";
            u.premiumExpiry = Views.iso(Instant.now().plus(Duration.ofDays(365)));
            c.ok(Views.obj("StatusCode", 200, "Message", "MiteFen Pro membership successfully updated."));
        } else {
            String digits = product.replaceAll("\\D", "");
            u.credits += digits.isEmpty() ? Math.max(1, (int) Double.parseDouble(c.str("amount") == null ? "1" : c.str("amount"))) : Integer.parseInt(digits);
            c.ok(Views.obj("StatusCode", 200, "Message", "RecipeScan Credits successfully updated."));
        }
    }
}
