// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// Views: the JSON shapes the app's Gson models read (their @SerializedName names), built from Store
// objects. Shared by every area; dates are ISO-8601 with milliseconds in UTC, as the app's
// DateTimeSerializer parses them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Views {

    /** Base of every made-up URL (photos, web pages); nothing is ever fetched from it. */
    public static final String BASE = "https://localhost";

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static final Set<String> ON_HAND = Set.of("salt", "black pepper", "pepper", "water", "olive oil",
            "vegetable oil", "sugar", "all-purpose flour", "butter", "garlic", "baking soda", "baking powder");

    private Views() { }

    public static String iso(Instant t) { return ISO.format(t); }

    /** Builds an object from key, value pairs; null values are left out. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            JsonElement v = el(kv[i + 1]);
            if (!v.isJsonNull()) o.add((String) kv[i], v);
        }
        return o;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        throw new IllegalArgumentException("not JSON: " + v.getClass());
    }

    public static String photoUrl(Store.User u) {
        return u.photoUrl != null ? u.photoUrl : BASE + "/photos/avatar/" + u.id + ".png";
    }

    public static String slug(String title) {
        return title == null ? "" : title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    // ---- people ----

    /** UserSnapshot: UserID, UserName, FirstName, LastName, PhotoUrl (Email only for oneself). */
    public static JsonObject snapshot(Store.User u, boolean withEmail) {
        if (u == null) return null;
        return obj("UserID", u.id, "UserName", u.userName, "FirstName", u.firstName, "LastName", u.lastName,
                "PhotoUrl", photoUrl(u), "Email", withEmail ? u.email : null);
    }

    public static JsonObject snapshot(Store s, int userId) { return snapshot(s.user(userId), false); }

    private static int[] recipeCounts(Store s, Store.User u) {
        int pub = 0, priv = 0;
        for (Store.Recipe r : s.recipes.values()) if (r.posterId == u.id) { if (r.isPrivate) priv++; else pub++; }
        return new int[] { pub, priv };
    }

    private static int followers(Store s, Store.User u) {
        int n = 0;
        for (Set<Integer> f : s.following.values()) if (f.contains(u.id)) n++;
        return n;
    }

    private static int followingCount(Store s, Store.User u) {
        Set<Integer> f = s.following.get(u.id);
        return f == null ? 0 : f.size();
    }

    /** social.User, the answer to sign-in, guest and registration calls: a flat object with "BOAuthToken". */
    public static JsonObject user(Store s, Store.User u, String token) {
        int[] c = recipeCounts(s, u);
        JsonObject o = snapshot(u, true);
        o.addProperty("UserName", u.userName == null ? "" : u.userName);
        Object[] more = { "BOAuthToken", token, "UserLevel", u.level, "MemberSince", u.memberSince,
                "PremiumExpiryDate", u.premiumExpiry, "CreditBalance", u.credits, "IsPremium", u.isPro(),
                "AdFreeEnabled", u.isPro(), "PowerFeaturesEnabled", u.isPro(), "HomeUrl", u.homeUrl,
                "AboutMe", u.aboutMe, "FollowingCount", followingCount(s, u), "FollowersCount", followers(s, u),
                "PublicRecipeCount", c[0], "PrivateRecipeCount", c[1], "EatingStyle", u.eatingStyle,
                "LastChangeLogID", s.lastChangeId(u.id), "FacebookID",
                u.externalId != null && u.externalId.startsWith("facebook:") ? u.externalId.substring(9) : null };
        for (int i = 0; i < more.length; i += 2) if (more[i + 1] != null) o.add((String) more[i], el(more[i + 1]));
        return o;
    }

    /**
     * social.Me, the answer to GET me and PUT me/...: nested Personal (also as "PersonalData", the
     * name UserDeserializer reads), Accounting, Preferences and Profile.
     */
    public static JsonObject me(Store s, Store.User u, String token) {
        int[] c = recipeCounts(s, u);
        JsonObject personal = obj("Email", u.email, "Location", obj("City", u.city, "Country", u.country, "DMA", u.dma));
        JsonObject counts = obj("FollowingCount", followingCount(s, u), "FollowersCount", followers(s, u),
                "PublicRecipeCount", c[0], "PrivateRecipeCount", c[1], "TotalRecipes", c[0] + c[1]);
        return obj("BOAuthToken", token,
                "Personal", personal,
                "PersonalData", personal.deepCopy(),
                "Accounting", obj("MemberSince", u.memberSince, "CreditBalance", u.credits,
                        "PremiumExpiryDate", u.premiumExpiry, "UserLevel", u.level),
                "LastChangeLogID", s.lastChangeId(u.id),
                "Preferences", obj("EatingStyle", u.eatingStyle),
                "Profile", obj("Counts", counts, "FirstName", u.firstName, "LastName", u.lastName,
                        "AboutMe", u.aboutMe, "UserID", u.id, "HomeUrl", u.homeUrl, "PhotoUrl", photoUrl(u),
                        "UserName", u.userName == null ? "" : u.userName));
    }

    // ---- recipes ----

    public static double starRating(Store s, Store.Recipe r) {
        int n = 0, sum = 0;
        for (Store.Review v : s.reviews) if (v.recipeId == r.id) { n++; sum += v.stars; }
        return n == 0 ? 0 : Math.round(sum * 10.0 / n) / 10.0;
    }

    public static String webUrl(Store.Recipe r) { return BASE + "/recipe/" + r.id + "/" + slug(r.title); }

    /** The recipe's first photo; with none, the app's no-image placeholder (the URL RecipePhotoViewFragment shows). */
    public static String heroUrl(Store.Recipe r) {
        return r.photoList.isEmpty() ? "https://images.example/recipe/hero/recipe-no-image.jpg" : r.photoList.get(0).url;
    }

    private static JsonArray videos(Store s, Store.Recipe r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.raw("Videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.has("RecipeId") && v.get("RecipeId").getAsInt() == r.id) {
                out.add(obj("VidId", v.get("VidId"), "MediaId", v.get("MediaId"),
                        "IsPrimaryVideo", v.get("IsPrimaryVideo"), "ThumbnailUrl", v.get("ThumbnailUrl")));
            }
        }
        return out;
    }

    /** RecipeInfo, one search result. */
    public static JsonObject recipeInfo(Store s, Store.Recipe r) {
        int reviews = s.reviewsOf(r.id).size();
        return obj("RecipeID", r.id, "Title", r.title, "PhotoUrl", heroUrl(r), "StarRating", starRating(s, r),
                "WebURL", webUrl(r), "ReviewCount", reviews, "Poster", snapshot(s, r.posterId),
                "IsPrivate", r.isPrivate, "HasVideos", videos(s, r).size() > 0, "TotalTries", r.totalTries);
    }

    /** RecipeDetail: RecipeInfo plus ingredients, instructions, nutrition, videos. */
    public static JsonObject recipeDetail(Store s, Store.Recipe r) {
        JsonObject o = recipeInfo(s, r);
        JsonArray ings = new JsonArray();
        for (int i = 0; i < r.ingredients.size(); i++) ings.add(ingredient(r, i));
        Store.Collection coll = null;
        for (Store.Collection c : s.collections.values()) if (c.recipeIds.contains(r.id)) { coll = c; break; }
        JsonObject more = obj("Ingredients", ings, "Instructions", String.join("\n", r.steps),
                "Cuisine", r.cuisine, "Category", r.category, "Subcategory", r.subcategory,
                "BookmarkURL", r.bookmarkUrl, "YieldNumber", r.yield, "YieldUnit", r.yieldUnit,
                "TotalMinutes", r.totalMinutes, "ActiveMinutes", r.activeMinutes,
                "NutritionInfo", nutrition(r), "IsSponsored", r.sponsored, "VariantOfRecipeID", 0,
                "CollectionID", coll == null ? 0 : coll.id, "Collection", coll == null ? null : coll.title,
                "Description", r.description, "Videos", videos(s, r));
        for (Map.Entry<String, JsonElement> e : more.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static double quantity(String q) {
        double total = 0;
        for (String part : q.trim().split("\\s+")) {
            if (part.isEmpty()) continue;
            try {
                int slash = part.indexOf('/');
                total += slash > 0 ? Double.parseDouble(part.substring(0, slash)) / Double.parseDouble(part.substring(slash + 1))
                        : Double.parseDouble(part);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    /** Ingredient from "quantity|unit|name|preparation|department". */
    static JsonObject ingredient(Store.Recipe r, int index) {
        String[] f = (r.ingredients.get(index) + "||||").split("\\|", -1);
        String qty = f[0].trim(), unit = f[1].trim(), name = f[2].trim(), prep = f[3].trim(), dept = f[4].trim();
        double q = quantity(qty);
        double factor = 1;
        String metricUnit = unit;
        switch (unit.toLowerCase(Locale.ROOT)) {
            case "cup": case "cups": factor = 236.6; metricUnit = "ml"; break;
            case "tbsp": factor = 14.8; metricUnit = "ml"; break;
            case "tsp": factor = 4.9; metricUnit = "ml"; break;
            case "lb": factor = 453.6; metricUnit = "g"; break;
            case "oz": factor = 28.35; metricUnit = "g"; break;
            default: break;
        }
        double mq = factor != 1 && q * factor >= 10 ? Math.round(q * factor) : Math.round(q * factor * 10) / 10.0;
        String mDisplay = q == 0 ? qty : (mq == Math.rint(mq) ? Long.toString((long) mq) : Double.toString(mq));
        boolean heading = qty.isEmpty() && unit.isEmpty() && name.endsWith(":");
        long masterId = (name.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffffL) % 100000 + 1;
        return obj("Name", name, "IngredientID", (long) r.id * 100 + index + 1, "DisplayIndex", index,
                "IsHeading", heading, "Quantity", q, "DisplayQuantity", qty, "Unit", unit,
                "MetricQuantity", mq, "MetricDisplayQuantity", mDisplay, "MetricUnit", metricUnit,
                "PreparationNotes", prep, "Department", dept,
                "IngredientInfo", heading ? null : obj("Name", name, "Department", dept, "MasterIngredientID", masterId,
                        "UsuallyOnHand", ON_HAND.contains(name.toLowerCase(Locale.ROOT))));
    }

    /** NutritionInfo per serving, with the daily values' shares as fractions (0.255 is 25.5%). */
    static JsonObject nutrition(Store.Recipe r) {
        double[] n = r.nutrition;
        if (n == null || n.length < 10) return null;
        String unit = r.yieldUnit == null ? "serving" : r.yieldUnit.replaceAll("s$", "");
        return obj("TotalCalories", n[0], "TotalFat", n[1], "CaloriesFromFat", round(n[1] * 9),
                "TotalFatPct", pct(n[1], 78), "SatFat", n[2], "SatFatPct", pct(n[2], 20),
                "MonoFat", round(n[1] * 0.4), "PolyFat", round(n[1] * 0.2), "TransFat", 0.0,
                "Cholesterol", n[3], "CholesterolPct", pct(n[3], 300), "Sodium", n[4], "SodiumPct", pct(n[4], 2300),
                "Potassium", n[5], "PotassiumPct", pct(n[5], 4700), "TotalCarbs", n[6], "TotalCarbsPct", pct(n[6], 275),
                "DietaryFiber", n[7], "DietaryFiberPct", pct(n[7], 28), "Sugar", n[8],
                "Protein", n[9], "ProteinPct", pct(n[9], 50), "SingularYieldUnit", unit);
    }

    private static double round(double v) { return Math.round(v * 10) / 10.0; }

    private static double pct(double v, double daily) { return Math.round(v * 1000 / daily) / 1000.0; }

    /** Image, one recipe photo. */
    public static JsonObject image(Store s, Store.Photo p) {
        return obj("ImageID", p.id, "PhotoUrl", p.url, "CreationDate", p.created, "IsPrimary", p.primary,
                "Caption", p.caption, "Poster", snapshot(s, p.posterId));
    }

    // ---- reviews and notes ----

    /** Reply (ID, ReviewID, Comment, Poster, CreationDate, LastModified), the SocialPost names plus the review id. */
    public static JsonObject reply(Store s, Store.Review review, Store.Reply p) {
        return obj("ID", p.id, "ReviewID", review.id, "Comment", p.comment, "Poster", snapshot(s, p.posterId),
                "CreationDate", p.created, "LastModified", p.modified != null ? p.modified : p.created);
    }

    /** RecipeReview; FeaturedReply is the newest reply. */
    public static JsonObject review(Store s, Store.Review r) {
        Store.Reply featured = r.replies.isEmpty() ? null : r.replies.get(r.replies.size() - 1);
        return obj("ID", r.id, "GUID", r.guid, "StarRating", r.stars, "Comment", r.comment,
                "Poster", snapshot(s, r.posterId), "CreationDate", r.created,
                "LastModified", r.modified != null ? r.modified : r.created,
                "FeaturedReply", featured == null ? null : reply(s, r, featured), "ReplyCount", r.replies.size());
    }

    /** PrivateNote. */
    public static JsonObject note(Store.Note n) {
        return obj("ID", n.id, "Notes", n.notes, "People", n.people, "Date", n.date, "Variations", n.variations,
                "RecipeID", n.recipeId, "UserID", n.userId, "GUID", n.guid, "CreationDate", n.created);
    }

    /** RecipeCollection. */
    public static JsonObject collection(Store s, Store.Collection c) {
        String photo = null;
        for (int id : c.recipeIds) {
            Store.Recipe r = s.recipes.get(id);
            if (r != null && !r.photoList.isEmpty()) { photo = heroUrl(r); break; }
        }
        return obj("ID", c.id, "Title", c.title, "Description", c.description,
                "MobileUrl", BASE + "/collection/" + c.id + "/" + slug(c.title) + "?mobile=1",
                "WebUrl", BASE + "/collection/" + c.id + "/" + slug(c.title), "Token", slug(c.title),
                "PRO", c.pro, "IsFiltered", false, "PhotoUrl", photo, "IsSponsored", c.sponsored);
    }
}
