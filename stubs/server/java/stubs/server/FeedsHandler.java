// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// FeedsHandler: the spotlight feed (spotlight/model/SpotlightModelFragment), articles and their
// category menu (editorials/model, editorials/ArticleActivity, ExploreEditorialsDialogFragment) and
// the recipe videos with their promo (videos/model/VideosModelFragment). Articles, their categories,
// videos and spotlight links are the raw "Articles", "ArticleCategories", "Videos" and
// "SpotlightLinks" sections of data.json; the rest comes from the Store.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class FeedsHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("social/spotlight", this::spotlight);
        r.get("articles", this::articles);
        r.get("articles/categories/menu", this::categoryMenu);
        // Both lookups go through find, so a keyword or id matches case-insensitively and only
        // among approved articles; an unapproved or absent one is 404 either way.
        r.get("articles/keyword/{keyword}", c -> c.ok(article(c, find(c, "KeywordUnique", c.var("keyword")))));
        r.get("articles/{id}", c -> c.ok(article(c, find(c, "Id", c.var("id")))));
        r.get("recipe/videos", this::videos);
        r.get("recipe/videos/videolist-promo", this::promoVideo);
    }

    /**
     * Gives null for a missing key, a JSON null or a null object, so callers can pass a nested
     * object that may be absent, such as an article's Author.
     */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean approved(JsonObject a) {
        // A missing ApprovedForDisplay counts as not approved, so an article must carry the flag
        // set to true to appear anywhere in these feeds.
        return a.has("ApprovedForDisplay") && a.get("ApprovedForDisplay").getAsBoolean();
    }

    /** Approved articles, newest first. */
    private static List<JsonObject> approvedArticles(Store s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.raw("Articles")) if (approved(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        // Compares the text of DateCreated, descending; String.valueOf turns a missing date into
        // the text "null", so the comparator never sees null.
        out.sort(Comparator.comparing((JsonObject a) -> String.valueOf(s(a, "DateCreated"))).reversed());
        return out;
    }

    /** The page's paging fields of EditorialsResponse / VideosResponse around its Results. */
    private static JsonObject pageOf(Call c, String path, List<JsonObject> all, JsonArray results) {
        // Uses the same clamps as Call.page for pagesize and page, so the paging fields describe
        // the slice that page returned when rpp and pg are not given.
        int size = Math.max(1, Math.min(500, c.qInt("pagesize", 20)));
        int page = Math.max(1, c.qInt("page", 1));
        // Ceiling division: 45 records at 20 a page gives (45 + 19) / 20 = 3 pages, and no records
        // gives 0.
        int pages = (all.size() + size - 1) / size;
        // On page 2 of 3, NextPageUrl asks for page 3 and PreviousPageUrl for page 1; a page past
        // the end, say 5 of 3, gets empty Results, no NextPageUrl and a PreviousPageUrl for page
        // 4.
        return Views.obj("Results", results, "PageNumber", page, "PageSize", size, "PageCount", pages,
                "RecordCount", all.size(),
                "NextPageUrl", page < pages ? Views.BASE + "/" + path + "?pagesize=" + size + "&page=" + (page + 1) : null,
                "PreviousPageUrl", page > 1 ? Views.BASE + "/" + path + "?pagesize=" + size + "&page=" + (page - 1) : null);
    }

    // ---- articles ----

    /** EditorialTile: TileType "Article", the article id as ArticleId and the author's user name. */
    private static JsonObject articleTile(JsonObject a) {
        // The "article-" prefix keeps article tile IDs apart from review, recipe, collection, link
        // and video tiles in the spotlight feed; ApprovedForDisplay is fixed to true because only
        // approved articles are turned into tiles.
        return Views.obj("TileType", "Article", "ID", "article-" + s(a, "Id"), "ArticleId", s(a, "Id"),
                "Title", s(a, "Title"), "PrimaryImage", s(a, "PrimaryImage"), "Summary", s(a, "Summary"),
                "Author", s(a.getAsJsonObject("Author"), "UserName"), "ApprovedForDisplay", true,
                "KeywordUnique", s(a, "KeywordUnique"));
    }

    /** The parent id of a child category, or null when the id is itself a parent (or unknown). */
    private static String parentOf(Store s, String categoryId) {
        // Looks one level deep only: each top-level category's Children are searched, so a
        // grandchild id would also come back as null.
        for (JsonElement p : s.raw("ArticleCategories")) {
            JsonElement kids = p.getAsJsonObject().get("Children");
            if (kids != null) for (JsonElement k : kids.getAsJsonArray()) {
                if (categoryId.equals(s(k.getAsJsonObject(), "Id"))) return s(p.getAsJsonObject(), "Id");
            }
        }
        return null;
    }

    /** Whether the article is filed under the category (by Id, or by ShortURL when byShortUrl), itself or as the parent of one of its categories. */
    private static boolean inCategory(Store s, JsonObject a, String key, String value) {
        JsonElement cats = a.get("Categories");
        if (cats == null) return false;
        for (JsonElement e : cats.getAsJsonArray()) {
            JsonObject cat = e.getAsJsonObject();
            // A match on the category itself ends the search at once; otherwise the parent of that
            // category is found and its Id or ShortURL compared, so an article filed only under a
            // child also counts for the parent.
            if (value.equalsIgnoreCase(s(cat, key))) return true;
            String parent = parentOf(s, s(cat, "Id"));
            for (JsonElement p : s.raw("ArticleCategories")) {
                if (parent != null && parent.equals(s(p.getAsJsonObject(), "Id")) && value.equalsIgnoreCase(s(p.getAsJsonObject(), key))) return true;
            }
        }
        return false;
    }

    /** GET articles?pagesize&page[&categoryId|&categoryShortUrl] → EditorialsResponse of approved articles, newest first. */
    private void articles(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : approvedArticles(c.store)) {
            // When both filters are given, an article must pass both; the full filtered list is
            // kept for RecordCount and PageCount, and only the current page is turned into tiles.
            if (c.q("categoryId") != null && !inCategory(c.store, a, "Id", c.q("categoryId"))) continue;
            if (c.q("categoryShortUrl") != null && !inCategory(c.store, a, "ShortURL", c.q("categoryShortUrl"))) continue;
            all.add(a);
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : c.page(all)) out.add(articleTile(a));
        c.ok(pageOf(c, "articles", all, out));
    }

    private static JsonObject find(Call c, String key, String value) {
        for (JsonElement e : c.store.raw("Articles")) {
            JsonObject a = e.getAsJsonObject();
            // Returns the first approved article in stored order whose field matches, ignoring
            // case.
            if (approved(a) && value.equalsIgnoreCase(s(a, key))) return a;
        }
        throw Call.fail(404, "There is no article " + value + ".");
    }

    /** Article: the stored article; BodyImages only with includeBodyImages=true. */
    private static JsonObject article(Call c, JsonObject a) {
        // Removing BodyImages from the deep copy leaves the article stored in the Store unchanged
        // for later requests.
        JsonObject o = a.deepCopy();
        if (!"true".equalsIgnoreCase(c.q("includeBodyImages"))) o.remove("BodyImages");
        return o;
    }

    private static int[] counts(Store s, String key, String value) {
        int approved = 0, all = 0;
        for (JsonElement e : s.raw("Articles")) {
            // Counts every stored article in the category, approved or not, and gives them as
            // {approved, all}; by inCategory a parent's counts include the articles filed under
            // its children.
            if (!inCategory(s, e.getAsJsonObject(), key, value)) continue;
            all++;
            if (approved(e.getAsJsonObject())) approved++;
        }
        return new int[] { approved, all };
    }

    /** GET articles/categories/menu → [EditorialCategoriesResponse] with the article counts of each category. */
    private void categoryMenu(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.raw("ArticleCategories")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray children = new JsonArray();
            JsonElement kids = p.get("Children");
            if (kids != null) for (JsonElement k : kids.getAsJsonArray()) {
                JsonObject kid = k.getAsJsonObject();
                int[] n = counts(c.store, "Id", s(kid, "Id"));
                children.add(Views.obj("Id", s(kid, "Id"), "ParentId", s(p, "Id"), "Title", s(kid, "Title"),
                        "ShortURL", s(kid, "ShortURL"), "TotalApprovedArticles", n[0], "TotalArticles", n[1]));
            }
            // The parent's totals are counted separately rather than summed from its children, so
            // an article filed under both the parent and a child is counted once for the parent.
            int[] n = counts(c.store, "Id", s(p, "Id"));
            out.add(Views.obj("Id", s(p, "Id"), "Title", s(p, "Title"), "ShortURL", s(p, "ShortURL"),
                    "TotalApprovedArticles", n[0], "TotalArticles", n[1], "Children", children));
        }
        c.ok(out);
    }

    // ---- videos ----

    /** A video tile (VideoTile / VideoHomeTile) for a stored video whose recipe the caller may see, else null. */
    private static JsonObject videoTile(Call c, JsonObject v) {
        // The caller may be null when signed out; a video whose recipe visibleRecipe hides from
        // this caller yields no tile, so it is left out of every video list.
        Store.Recipe r = c.store.visibleRecipe(v.get("RecipeId").getAsInt(), c.caller());
        if (r == null) return null;
        return Views.obj("TileType", "RecipeVideo", "ID", "video-" + s(v, "VidId"), "RecipeId", r.id,
                "RecipeTitle", r.title, "RecipeStarRating", Views.starRating(c.store, r),
                "RecipeReviewCount", c.store.reviewsOf(r.id).size(), "VidId", s(v, "VidId"),
                "PromoTitle", s(v, "PromoTitle"), "PromoSubTitle", s(v, "PromoSubTitle"), "MediaId", s(v, "MediaId"),
                "ThumbnailUrl", s(v, "ThumbnailUrl"), "IsPrimaryVideo", v.has("IsPrimaryVideo") && v.get("IsPrimaryVideo").getAsBoolean());
    }

    private static List<JsonObject> videoTiles(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.store.raw("Videos")) {
            JsonObject t = videoTile(c, e.getAsJsonObject());
            if (t != null) all.add(t);
        }
        return all;
    }

    /** GET recipe/videos?pagesize&page → VideosResponse {Results: [VideoTile], paging}. */
    private void videos(Call c) {
        // Tiles are built for every visible video before paging, so RecordCount and PageCount
        // count only the videos this caller can see.
        List<JsonObject> all = videoTiles(c);
        JsonArray out = new JsonArray();
        for (JsonObject t : c.page(all)) out.add(t);
        c.ok(pageOf(c, "recipe/videos", all, out));
    }

    /** GET recipe/videos/videolist-promo → the VideoTile of the video marked "Promo"; 404 when there is none. */
    private void promoVideo(Call c) {
        for (JsonElement e : c.store.raw("Videos")) {
            JsonObject v = e.getAsJsonObject();
            // Only a video with Promo set to true qualifies; if its recipe is hidden from the
            // caller, the loop goes on to the next promoted video before answering 404.
            if (v.has("Promo") && v.get("Promo").getAsBoolean()) {
                JsonObject t = videoTile(c, v);
                if (t != null) { c.ok(t); return; }
            }
        }
        throw Call.fail(404, "There is no promoted video.");
    }

    // ---- spotlight ----

    private static final class Dated {
        final String date;
        final JsonObject tile;
        /**
         * A missing date becomes the empty string, which sorts below any other text, so undated
         * tiles land at the end of the newest-first feed.
         */
        Dated(String date, JsonObject tile) { this.date = date == null ? "" : date; this.tile = tile; }
    }

    /**
     * GET social/spotlight?rpp&pg[&includePromoRecipeVideo=true][&includeArticles=true] → [Tile], newest
     * first: reviews by other cooks (socialRecipe), public recipes with a photo (recipe), collections
     * (collection, dated by their newest recipe), the SpotlightLinks (generic), and on request videos
     * (RecipeVideo, dated by their recipe) and approved articles (Article).
     */
    private void spotlight(Call c) {
        Store s = c.store;
        Store.User me = c.caller();
        List<Dated> feed = new ArrayList<>();
        for (Store.Review v : s.reviews) {
            Store.Recipe r = s.visibleRecipe(v.recipeId, me);
            Store.User actor = s.user(v.posterId);
            // Skips reviews of recipes the caller cannot see, reviews whose poster is unknown, and
            // the signed-in caller's own reviews; a signed-out caller sees everyone's.
            if (r == null || actor == null || (me != null && me.id == v.posterId)) continue;
            feed.add(new Dated(v.created, Views.obj("TileType", "socialRecipe", "ID", "review-" + v.id,
                    "ActivityID", v.id, "ActionText", "rated this recipe " + v.stars + " stars",
                    "Actor", Views.snapshot(actor, false), "Date", v.created, "Seen", false,
                    "CommentCount", v.replies.size(), "Recipe", Views.recipeInfo(s, r))));
        }
        for (Store.Recipe r : s.recipes.values()) {
            // Checks isPrivate and the photo list directly rather than visibleRecipe, so a private
            // recipe is left out here even for its owner.
            if (r.isPrivate || r.photoList.isEmpty()) continue;
            feed.add(new Dated(r.created, Views.obj("TileType", "recipe", "ID", "recipe-" + r.id,
                    "Recipe", Views.recipeInfo(s, r), "Description", r.description)));
        }
        for (Store.Collection k : s.collections.values()) {
            String newest = null;
            JsonArray shown = new JsonArray();
            for (int id : k.recipeIds) {
                Store.Recipe r = s.visibleRecipe(id, me);
                if (r == null) continue;
                shown.add(Views.recipeInfo(s, r));
                // Dates compare as text; a collection with no visible recipe keeps a null date,
                // gets an empty DisplayRecipes and, by Dated, sorts last.
                if (newest == null || r.created.compareTo(newest) > 0) newest = r.created;
            }
            feed.add(new Dated(newest, Views.obj("TileType", "collection", "ID", "collection-" + k.id,
                    "Collection", Views.collection(s, k), "DisplayRecipes", shown, "Description", k.description)));
        }
        for (JsonElement e : s.raw("SpotlightLinks")) {
            JsonObject l = e.getAsJsonObject();
            feed.add(new Dated(s(l, "Date"), Views.obj("TileType", "generic", "ID", "link-" + s(l, "Id"),
                    "MobileUrl", s(l, "MobileUrl"), "WebUrl", s(l, "WebUrl"), "PhotoUrl", s(l, "PhotoUrl"),
                    "Title", s(l, "Title"), "Description", s(l, "Description"))));
        }
        if ("true".equalsIgnoreCase(c.q("includePromoRecipeVideo"))) {
            for (JsonElement e : s.raw("Videos")) {
                JsonObject t = videoTile(c, e.getAsJsonObject());
                // A tile comes back only for a visible recipe, so the lookup by RecipeId finds the
                // recipe whose created text dates the tile.
                if (t != null) feed.add(new Dated(s.recipes.get(t.get("RecipeId").getAsInt()).created, t));
            }
        }
        if ("true".equalsIgnoreCase(c.q("includeArticles"))) {
            for (JsonObject a : approvedArticles(s)) feed.add(new Dated(s(a, "DateCreated"), articleTile(a)));
        }
        // List.sort is stable, so tiles with equal dates keep the order they were added in:
        // reviews, recipes, collections, links, videos, then articles.
        feed.sort(Comparator.comparing((Dated d) -> d.date).reversed());
        JsonArray out = new JsonArray();
        // Paging here reads rpp and pg, falling back to pagesize and page, and the answer is a
        // bare array without paging fields.
        for (Dated d : c.page(feed)) out.add(d.tile);
        c.ok(out);
    }
}
