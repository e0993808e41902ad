// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// Store: everything the stub server knows, held in memory and loaded from data/data.json.
// Handlers run one at a time (StubApiServer locks the store around each call), so plain
// collections are enough. Other areas add their own fields here, or read raw(...) sections.
package stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** A member account. Guests have level "Guest", an empty user name and no password. */
    public static final class User {
        public int id;
        public String userName = "";
        public String password;
        public String email;
        public String firstName;
        public String lastName;
        public String photoUrl;
        public String aboutMe;
        public String homeUrl;
        public String level = "Free";           // Guest, Free or Pro (the app compares case-insensitively)
        public String memberSince;
        public String premiumExpiry;
        public int credits;
        public boolean verified = true;         // false: sign-in answers 403 until confirmed
        public String city;
        public String country;
        public String dma;
        public String eatingStyle;
        public String externalId;               // "google:<sub>" or "facebook:<id>" for OAuth sign-ins
        public boolean admin;                   // GET private/isadmin answers this (settings' admin section)

        public boolean isGuest() { return "Guest".equalsIgnoreCase(level); }
        public boolean isPro() { return "Pro".equalsIgnoreCase(level); }
    }

    public static final class Recipe {
        public int id;
        public int posterId;
        public String title;
        public String description;
        public String category;
        public String subcategory;
        public String cuisine;
        public double yield;
        public String yieldUnit;
        public int totalMinutes;
        public int activeMinutes;
        public boolean isPrivate;
        public boolean sponsored;
        public String bookmarkUrl;
        public String created;
        public int totalTries;
        public List<String> diets = new ArrayList<>();
        /** "quantity|unit|name|preparation|department" each; quantity may be "1 1/2". */
        public List<String> ingredients = new ArrayList<>();
        public List<String> steps = new ArrayList<>();
        /** Per serving: calories, fat g, sat fat g, cholesterol mg, sodium mg, potassium mg, carbs g, fiber g, sugar g, protein g. */
        public double[] nutrition;
        /** "posterId|caption" each, in data.json; turned into {@link #photoList} on load. */
        public List<String> photos = new ArrayList<>();
        public transient List<Photo> photoList = new ArrayList<>();
    }

    public static final class Photo {
        public long id;
        public int recipeId;
        public int posterId;
        public String url;
        public String caption;
        public String created;
        public boolean primary;
    }

    public static final class Review {
        public String id;
        public String guid;
        public int recipeId;
        public int posterId;
        public int stars;
        public String comment;
        public String created;
        public String modified;
        public List<Reply> replies = new ArrayList<>();
    }

    public static final class Reply {
        public String id;
        public int posterId;
        public String comment;
        public String created;
        public String modified;
    }

    public static final class Note {
        public int id;
        public int recipeId;
        public int userId;
        public String guid;
        public String notes;
        public String people;
        public String date;
        public String variations;
        public String created;
    }

    public static final class Collection {
        public int id;
        public String title;
        public String description;
        public boolean pro;
        public boolean sponsored;
        public List<Integer> recipeIds = new ArrayList<>();
    }

    /** A My Recipes folder; the folders area owns the endpoints, search reads it for folder=. */
    public static final class Folder {
        public String id;
        public int userId;
        public String name;
        public String lastViewed;
        public List<Integer> recipeIds = new ArrayList<>();
    }

    /** A grocery-list item as the app's GroceryListItem carries it; lastModified decides which copy wins a sync. */
    public static final class GroceryItem {
        public int userId;
        public long itemId;
        public String guid;
        public int recipeId;
        public String name;
        public String notes;
        public String displayQuantity;
        public String department;
        public boolean isChecked;
        public String creationDate;
        public String lastModified;
    }

    /** A meal-plan entry: a recipe (recipeId, servings) or a note (text) on a date ("yyyy-MM-dd") and meal. */
    public static final class PlanItem {
        public int userId;
        public long id;
        public String guid;
        public String creationDate;
        public String lastModified;
        public String date;
        public int meal;
        public int lineOrder;
        public int recipeId;
        public double servings;
        public String text;
    }

    public static final class View {
        public final int userId;
        public final int recipeId;
        public final String date;
        View(int userId, int recipeId, String date) { this.userId = userId; this.recipeId = recipeId; this.date = date; }
    }

    /** A change-log event ("EventType" in the app's ChangeLogEvent); extra holds type-specific fields. */
    public static final class ChangeEvent {
        public long id;
        public int userId;
        public String date;
        public String type;
        public String initiator;
        public JsonObject extra = new JsonObject();
    }

    /**
     * An activity-tab notification of userId (the social area). Type is the app's MessageType:
     * System, FollowedYou, Friend, Recipe, RecipeShare, RecipePhoto or RecipeRating; actorId, recipeId
     * and reviewId are set where the type names them, url is a System message's link.
     */
    public static final class InboxItem {
        public long id;
        public int userId;
        public String type;
        public int actorId;
        public int recipeId;
        public String reviewId;
        public String text;
        public String url;
        public String date;
        public boolean seen;
    }

    /** An invitation into a user's household by e-mail; state is the app's InviteState (invited, pending, approved). */
    public static final class Invite {
        public String email;
        public String state = "invited";
    }

    /** An image the app posted (the images area): kind avatar, recipe or scan, its part name, bytes and the URL it is known by. */
    public static final class Upload {
        public int userId;
        public String kind;
        public int recipeId;
        public String name;
        public byte[] bytes;
        public String url;
        public String created;
    }

    /** A mail the real service would have sent (password reset, confirmation). Tests read these. */
    public static final class Mail {
        public final String to;
        public final String kind;
        public final String text;
        Mail(String to, String kind, String text) { this.to = to; this.kind = kind; this.text = text; }
    }

    /** A saved menu of the older generation's menus area (OlderMenusHandler): days of meals, each line a recipe or a note. */
    public static final class Menu {
        public int id;
        public int posterId;
        public String title;
        public String description;
        public boolean isPrivate;
        public List<String> categories = new ArrayList<>();
        public int days;
        public int meals;
        public String created;
        public List<MenuLine> lines = new ArrayList<>();
    }

    /** One line of a Menu: a recipe (recipeId, servings) or a note, on a day (1-based) and meal. */
    public static final class MenuLine {
        public String guid;
        public int day;
        public int meal;
        public int lineOrder;
        public int recipeId;
        public int servings;
        public String note;
    }

    /** The data file's own layout: field names in UpperCamelCase. */
    private static final class DataFile {
        List<User> users = new ArrayList<>();
        List<Recipe> recipes = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        List<Note> notes = new ArrayList<>();
        List<Collection> collections = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();
        List<GroceryItem> groceryItems = new ArrayList<>();
        List<PlanItem> planItems = new ArrayList<>();
        List<InboxItem> inbox = new ArrayList<>();
        Map<Integer, Set<Integer>> following = new HashMap<>();
        List<Menu> menus = new ArrayList<>();
        Map<Integer, Set<Integer>> myMenus = new HashMap<>();
    }

    static final Gson DATA_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Recipe> recipes = new LinkedHashMap<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final Map<Integer, Collection> collections = new LinkedHashMap<>();
    public final List<Folder> folders = new ArrayList<>();
    public final List<View> views = new ArrayList<>();
    /** Grocery-list items of every user (the lists area); the grocery list's own LastModified by user id. */
    public final List<GroceryItem> groceryItems = new ArrayList<>();
    public final Map<Integer, String> groceryListModified = new HashMap<>();
    /** Meal-plan entries of every user (the planner area). */
    public final List<PlanItem> planItems = new ArrayList<>();
    public final List<ChangeEvent> changes = new ArrayList<>();
    public final List<Mail> outbox = new ArrayList<>();
    /** Entries the app posted to private/log (ServerLogConfirmation JSON). */
    public final List<JsonObject> logs = new ArrayList<>();
    /** Push registrations by device id (uniqueIdentifier): the posted body plus "UserID". */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Who follows whom: follower id to followed ids. The social area fills it. */
    public final Map<Integer, Set<Integer>> following = new HashMap<>();
    /** Activity-tab notifications of every user, oldest first (the social area). */
    public final List<InboxItem> inbox = new ArrayList<>();
    /** Household invitations by the inviting user's id (the social area). */
    public final Map<Integer, List<Invite>> households = new HashMap<>();
    /** Posted images: avatars, recipe photos and RecipeScan pages (the images area). */
    public final List<Upload> uploads = new ArrayList<>();
    /** The Play store's side of purchases: purchase token → product id it was paid for. Empty: the store stand-in sells nothing. */
    public final Map<String, String> storeOrders = new HashMap<>();
    /** Saved menus by id, and the menu ids each user keeps in My Menus (the older menus area). */
    public final Map<Integer, Menu> menus = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> myMenus = new HashMap<>();
    /** Tracking URLs called (placecard and sponsored-collection impressions), in order. */
    public final List<String> tracked = new ArrayList<>();
    /** Every top-level section of data.json as parsed JSON, for areas that keep their data raw (articles, videos, ...). */
    private final JsonObject raw;

    private final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1000;
    private int nextRecipeId = 5000;
    private int nextReviewId = 9000;
    private int nextNoteId = 1;
    private long nextPhotoId = 1;
    private long nextEventId = 1;
    private long nextListItemId = 1;
    private long nextInboxId = 1;

    private Store(JsonObject raw) { this.raw = raw; }

    public static Store load(Path dataFile) throws IOException {
        String text = Files.readString(dataFile, StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        Store s = new Store(root);
        DataFile d = DATA_GSON.fromJson(root, DataFile.class);
        for (User u : d.users) s.users.put(u.id, u);
        for (Recipe r : d.recipes) {
            s.recipes.put(r.id, r);
            int n = 0;
            for (String p : r.photos) {
                String[] f = p.split("\\|", 2);
                Photo ph = s.addPhoto(r.id, Integer.parseInt(f[0].trim()), f.length > 1 ? f[1] : "", r.created);
                ph.url = Views.BASE + "/photos/recipe/" + r.id + "-" + (++n) + ".jpg";
            }
        }
        s.reviews.addAll(d.reviews);
        s.notes.addAll(d.notes);
        for (Collection c : d.collections) s.collections.put(c.id, c);
        s.folders.addAll(d.folders);
        s.groceryItems.addAll(d.groceryItems);
        s.planItems.addAll(d.planItems);
        s.inbox.addAll(d.inbox);
        for (InboxItem i : s.inbox) s.nextInboxId = Math.max(s.nextInboxId, i.id + 1);
        s.following.putAll(d.following);
        for (Menu m : d.menus) s.menus.put(m.id, m);
        for (Map.Entry<Integer, Set<Integer>> e : d.myMenus.entrySet()) s.myMenus.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        for (GroceryItem g : s.groceryItems) s.nextListItemId = Math.max(s.nextListItemId, g.itemId + 1);
        for (PlanItem p : s.planItems) s.nextListItemId = Math.max(s.nextListItemId, p.id + 1);
        for (int id : s.users.keySet()) s.nextUserId = Math.max(s.nextUserId, id + 1);
        for (User u : s.users.values()) s.addReservedFolders(u);
        for (int id : s.recipes.keySet()) s.nextRecipeId = Math.max(s.nextRecipeId, id + 1);
        for (Note n : s.notes) s.nextNoteId = Math.max(s.nextNoteId, n.id + 1);
        for (Review r : s.reviews) {
            try { s.nextReviewId = Math.max(s.nextReviewId, Integer.parseInt(r.id) + 1); } catch (NumberFormatException ignored) { }
            for (Reply p : r.replies) {
                try { s.nextReviewId = Math.max(s.nextReviewId, Integer.parseInt(p.id) + 1); } catch (NumberFormatException ignored) { }
            }
        }
        return s;
    }

    /** A top-level section of data.json as it was in the file (for example "articles"), or an empty array. */
    public JsonArray raw(String section) {
        JsonElement e = raw.get(section);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static String now() { return Views.iso(Instant.now()); }

    // ---- users and tokens ----

    public User user(int id) { return users.get(id); }

    public User userByName(String name) {
        if (name == null || name.isBlank()) return null;
        for (User u : users.values()) if (!u.isGuest() && name.trim().equalsIgnoreCase(u.userName)) return u;
        return null;
    }

    public User userByEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** Sign-in identity: an email address or a user name. */
    public User userByLogin(String login) {
        User u = userByEmail(login);
        return u != null ? u : userByName(login);
    }

    public User newUser(String level) {
        User u = new User();
        u.id = nextUserId++;
        u.level = level;
        u.memberSince = now();
        users.put(u.id, u);
        addReservedFolders(u);
        return u;
    }

    /** The reserved folders (FoldersHandler.RESERVED) the user does not hold yet. */
    private void addReservedFolders(User u) {
        for (String name : FoldersHandler.RESERVED) {
            if (folder(u.id, name) != null) continue;
            Folder f = new Folder();
            f.userId = u.id;
            f.name = name;
            f.id = "f-" + u.id + "-" + nextListItemId();
            folders.add(f);
        }
    }

    /** A fresh random token for the user; every token issued stays valid until the server stops. */
    public String issueToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        tokens.put(token, u.id);
        return token;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    /** Marks an account's email as confirmed, as following the link in the confirmation mail would. */
    public boolean confirmEmail(String email) {
        User u = userByEmail(email);
        if (u == null) return false;
        u.verified = true;
        return true;
    }

    public void mail(String to, String kind, String text) { outbox.add(new Mail(to, kind, text)); }

    // ---- recipes ----

    /** The recipe if the viewer (null = signed out) may see it: public, or private and posted by the viewer. */
    public Recipe visibleRecipe(int id, User viewer) {
        Recipe r = recipes.get(id);
        return r != null && canSee(r, viewer) ? r : null;
    }

    public boolean canSee(Recipe r, User viewer) {
        return !r.isPrivate || (viewer != null && viewer.id == r.posterId);
    }

    public Recipe newRecipe(int posterId) {
        Recipe r = new Recipe();
        r.id = nextRecipeId++;
        r.posterId = posterId;
        r.created = now();
        recipes.put(r.id, r);
        return r;
    }

    public Photo addPhoto(int recipeId, int posterId, String caption, String created) {
        Photo p = new Photo();
        p.id = nextPhotoId++;
        p.recipeId = recipeId;
        p.posterId = posterId;
        p.caption = caption;
        p.created = created != null ? created : now();
        p.url = Views.BASE + "/photos/recipe/" + recipeId + "-p" + p.id + ".jpg";
        Recipe r = recipes.get(recipeId);
        if (r != null) {
            p.primary = r.photoList.isEmpty();
            r.photoList.add(p);
        }
        return p;
    }

    public List<Review> reviewsOf(int recipeId) {
        List<Review> out = new ArrayList<>();
        for (Review r : reviews) if (r.recipeId == recipeId) out.add(r);
        return out;
    }

    public Review review(String id) {
        for (Review r : reviews) if (r.id.equals(id)) return r;
        return null;
    }

    public String nextReviewId() { return Integer.toString(nextReviewId++); }

    public int nextNoteId() { return nextNoteId++; }

    /** Recipes in any of the user's folders plus those the user posted, in id order. */
    public Set<Integer> myRecipeIds(int userId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Folder f : folders) if (f.userId == userId) ids.addAll(f.recipeIds);
        for (Recipe r : recipes.values()) if (r.posterId == userId) ids.add(r.id);
        return ids;
    }

    public Folder folder(int userId, String name) {
        for (Folder f : folders) if (f.userId == userId && f.name.equalsIgnoreCase(name)) return f;
        return null;
    }

    /** A new id for a grocery-list item or a meal-plan entry. */
    public long nextListItemId() { return nextListItemId++; }

    public void recordView(int userId, int recipeId) {
        views.removeIf(v -> v.userId == userId && v.recipeId == recipeId);
        views.add(new View(userId, recipeId, now()));
    }

    // ---- change log ----

    public ChangeEvent logChange(int userId, String type, String initiator) {
        ChangeEvent e = new ChangeEvent();
        e.id = nextEventId++;
        e.userId = userId;
        e.type = type;
        e.initiator = initiator;
        e.date = now();
        changes.add(e);
        return e;
    }

    // ---- activity tab ----

    /** Adds an unseen notification for userId, dated now. */
    public InboxItem notify(int userId, String type, int actorId, String text) {
        InboxItem i = new InboxItem();
        i.id = nextInboxId++;
        i.userId = userId;
        i.type = type;
        i.actorId = actorId;
        i.text = text;
        i.date = now();
        inbox.add(i);
        return i;
    }

    /** Id of the user's latest change-log event, or null when there is none. */
    public String lastChangeId(int userId) {
        for (int i = changes.size() - 1; i >= 0; i--) if (changes.get(i).userId == userId) return Long.toString(changes.get(i).id);
        return "0";
    }
}
