// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// RecipesHandler: one recipe and what hangs off it: detail, photos, related recipes, reviews and
// their replies, private notes, the recipe clipper and title autocomplete. Paths and bodies as in
// recipe/model/*, notes/model/PrivateNotesModelFragment and recipeclipper/model/ClipRecipeModelFragment.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

final class RecipesHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.get("recipes/{id}", this::recipe);
        r.get("recipe/{id}/photos", this::photos);
        r.post("recipe/{id}/image", this::uploadPhotos);
        r.get("recipe/{id}/related", this::related);
        r.get("recipe/{id}/reviews", this::reviews);
        r.get("recipe/{id}/review", this::myReview);
        r.post("recipe/{id}/review", this::postReview);
        r.get("recipe/review/{reviewId}", c -> c.ok(Views.review(c.store, review(c))));
        r.put("recipe/review/{reviewId}", this::updateReview);
        r.get("recipe/review/{reviewId}/replies", this::replies);
        r.post("recipe/review/{reviewId}/replies", this::postReply);
        r.get("recipe/{id}/notes", this::notes);
        r.post("recipe/{id}/note", this::addNote);
        r.put("recipe/{id}/note/{noteId}", this::editNote);
        r.delete("recipe/{id}/note/{noteId}", this::deleteNote);
        r.post("recipe/clip", this::clip);
        r.get("recipe/autocomplete", this::autocomplete);
    }

    /** The recipe named by {id} if the caller may see it, else 404 (private recipes of others too). */
    static Store.Recipe recipe(Call c, String var) {
        Store.Recipe r = c.store.visibleRecipe(c.intVar(var), c.caller());
        if (r == null) throw Call.fail(404, "There is no recipe " + c.var(var) + ".");
        return r;
    }

    /** GET recipes/{id} → RecipeDetail; a signed-in caller's view is remembered for recipes/recentviews. */
    private void recipe(Call c) {
        Store.Recipe r = recipe(c, "id");
        if (c.caller() != null) c.store.recordView(c.caller().id, r.id);
        c.ok(Views.recipeDetail(c.store, r));
    }

    /** GET recipe/{id}/photos?rpp&pg → RecipeImages {ResultCount, Results: [Image]}. */
    private void photos(Call c) {
        Store.Recipe r = recipe(c, "id");
        JsonArray out = new JsonArray();
        for (Store.Photo p : c.page(r.photoList)) out.add(Views.image(c.store, p));
        c.ok(Views.obj("ResultCount", r.photoList.size(), "Results", out));
    }

    /**
     * POST recipe/{id}/image?devicetype&test (auth) multipart/form-data, one file part per photo (as
     * ImageUploadJobIntentService sends them) → [Image] of the photos added to the recipe.
     */
    private void uploadPhotos(Call c) {
        Store.User u = c.user();
        Store.Recipe r = recipe(c, "id");
        String type = c.header("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw Call.fail(400, "Photos are sent as multipart/form-data.");
        }
        int files = c.rawBody().split("filename=\"", -1).length - 1;
        if (files == 0) throw Call.fail(400, "No photo was sent.");
        JsonArray out = new JsonArray();
        for (int i = 0; i < files; i++) out.add(Views.image(c.store, c.store.addPhoto(r.id, u.id, null, null)));
        c.ok(out);
    }

    /** GET recipe/{id}/related?rpp&pg → RecipeSearchResult of recipes sharing course, cuisine or ingredients. */
    private void related(Call c) {
        Store.Recipe r = recipe(c, "id");
        Set<String> mine = ingredientNames(r);
        List<Store.Recipe> hits = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (Store.Recipe o : c.store.recipes.values()) {
            if (o.id == r.id || !c.store.canSee(o, c.caller())) continue;
            int score = 0;
            if (o.category != null && o.category.equalsIgnoreCase(r.category)) score += 2;
            if (o.cuisine != null && o.cuisine.equalsIgnoreCase(r.cuisine)) score += 2;
            for (String n : ingredientNames(o)) if (mine.contains(n)) score++;
            if (score >= 2) { hits.add(o); scores.add(score); }
        }
        List<Store.Recipe> sorted = new ArrayList<>(hits);
        sorted.sort(Comparator.comparingInt((Store.Recipe o) -> -scores.get(hits.indexOf(o))));
        SearchHandler.answerRecipes(c, sorted);
    }

    static Set<String> ingredientNames(Store.Recipe r) {
        Set<String> names = new HashSet<>();
        for (String line : r.ingredients) {
            String[] f = (line + "|||").split("\\|", -1);
            if (!f[2].isBlank()) names.add(f[2].trim().toLowerCase(Locale.ROOT));
        }
        return names;
    }

    // ---- reviews ----

    /** GET recipe/{id}/reviews?rpp&pg → [RecipeReview], newest first. */
    private void reviews(Call c) {
        Store.Recipe r = recipe(c, "id");
        List<Store.Review> all = c.store.reviewsOf(r.id);
        all.sort(Comparator.comparing((Store.Review v) -> v.created).reversed());
        JsonArray out = new JsonArray();
        for (Store.Review v : c.page(all)) out.add(Views.review(c.store, v));
        c.ok(out);
    }

    /** GET recipe/{id}/review (auth) → the caller's own review of the recipe, or 404. */
    private void myReview(Call c) {
        Store.User u = c.user();
        Store.Recipe r = recipe(c, "id");
        for (Store.Review v : c.store.reviewsOf(r.id)) {
            if (v.posterId == u.id) { c.ok(Views.review(c.store, v)); return; }
        }
        throw Call.fail(404, "You have not reviewed this recipe yet.");
    }

    private static int stars(Call c) {
        int stars = 0;
        try {
            stars = c.str("StarRating") == null ? 0 : (int) Double.parseDouble(c.str("StarRating"));
        } catch (NumberFormatException ignored) {
            // answered below as a bad rating
        }
        if (stars < 1 || stars > 5) throw Call.fail(400, "A rating needs 1 to 5 stars.");
        return stars;
    }

    /** POST recipe/{id}/review (auth) RecipeReview {StarRating, Comment, GUID} → the stored RecipeReview. A second review by the same user replaces the first. */
    private void postReview(Call c) {
        Store.User u = c.user();
        Store.Recipe r = recipe(c, "id");
        int stars = stars(c);
        Store.Review v = null;
        for (Store.Review x : c.store.reviewsOf(r.id)) if (x.posterId == u.id) v = x;
        if (v == null) {
            v = new Store.Review();
            v.id = c.store.nextReviewId();
            v.recipeId = r.id;
            v.posterId = u.id;
            v.created = Store.now();
            c.store.reviews.add(v);
        } else {
            v.modified = Store.now();
        }
        v.guid = c.str("GUID") != null ? c.str("GUID") : UUID.randomUUID().toString();
        v.stars = stars;
        v.comment = c.str("Comment");
        c.ok(Views.review(c.store, v));
    }

    private static Store.Review review(Call c) {
        Store.Review v = c.store.review(c.var("reviewId"));
        if (v == null || c.store.visibleRecipe(v.recipeId, c.caller()) == null) {
            throw Call.fail(404, "There is no review " + c.var("reviewId") + ".");
        }
        return v;
    }

    /** PUT recipe/review/{reviewId} (auth, own review) {StarRating, Comment} → RecipeReview. */
    private void updateReview(Call c) {
        Store.User u = c.user();
        Store.Review v = review(c);
        if (v.posterId != u.id) throw Call.fail(403, "Only the author can change a review.");
        v.stars = stars(c);
        v.comment = c.str("Comment");
        v.modified = Store.now();
        c.ok(Views.review(c.store, v));
    }

    /** GET recipe/review/{reviewId}/replies?rpp&pg → [Reply], oldest first. */
    private void replies(Call c) {
        Store.Review v = review(c);
        JsonArray out = new JsonArray();
        for (Store.Reply p : c.page(v.replies)) out.add(Views.reply(c.store, v, p));
        c.ok(out);
    }

    /** POST recipe/review/{reviewId}/replies (auth) {Comment} → Reply; it becomes the review's FeaturedReply. */
    private void postReply(Call c) {
        Store.User u = c.user();
        Store.Review v = review(c);
        String comment = c.str("Comment");
        if (comment == null) throw Call.fail(400, "A reply needs some text.");
        Store.Reply p = new Store.Reply();
        p.id = c.store.nextReviewId();
        p.posterId = u.id;
        p.comment = comment;
        p.created = Store.now();
        v.replies.add(p);
        c.ok(Views.reply(c.store, v, p));
    }

    // ---- private notes ----

    /** GET recipe/{id}/notes?rpp&pg (auth) → PrivateNoteResults {Results, ResultCount}: the caller's notes, newest first. */
    private void notes(Call c) {
        Store.User u = c.user();
        Store.Recipe r = recipe(c, "id");
        List<Store.Note> mine = new ArrayList<>();
        for (Store.Note n : c.store.notes) if (n.userId == u.id && n.recipeId == r.id) mine.add(n);
        mine.sort(Comparator.comparing((Store.Note n) -> n.created).reversed());
        JsonArray out = new JsonArray();
        for (Store.Note n : c.page(mine)) out.add(Views.note(n));
        c.ok(Views.obj("Results", out, "ResultCount", mine.size()));
    }

    private static void fill(Call c, Store.Note n) {
        JsonObject b = c.body();
        if (b.has("Notes")) n.notes = Call.str(b, "Notes");
        if (b.has("People")) n.people = Call.str(b, "People");
        if (b.has("Variations")) n.variations = Call.str(b, "Variations");
        if (Call.str(b, "Date") != null) n.date = Call.str(b, "Date");
    }

    /** POST recipe/{id}/note (auth) PrivateNote {Notes, People, Date, Variations, GUID} → the stored PrivateNote with its ID. */
    private void addNote(Call c) {
        Store.User u = c.user();
        Store.Recipe r = recipe(c, "id");
        Store.Note n = new Store.Note();
        n.id = c.store.nextNoteId();
        n.recipeId = r.id;
        n.userId = u.id;
        n.guid = c.str("GUID") != null ? c.str("GUID") : UUID.randomUUID().toString();
        n.created = Store.now();
        n.date = n.created;
        fill(c, n);
        if (n.notes == null && n.people == null && n.variations == null) throw Call.fail(400, "A note needs some text.");
        c.store.notes.add(n);
        c.ok(Views.note(n));
    }

    private static Store.Note note(Call c) {
        Store.User u = c.user();
        int recipeId = c.intVar("id"), noteId = c.intVar("noteId");
        for (Store.Note n : c.store.notes) {
            if (n.id == noteId && n.recipeId == recipeId && n.userId == u.id) return n;
        }
        throw Call.fail(404, "There is no note " + noteId + " on recipe " + recipeId + ".");
    }

    /** PUT recipe/{id}/note/{noteId} (auth, own note) PrivateNote → PrivateNote. */
    private void editNote(Call c) {
        Store.Note n = note(c);
        fill(c, n);
        c.ok(Views.note(n));
    }

    /** DELETE recipe/{id}/note/{noteId} (auth, own note) → the JSON string "OK". */
    private void deleteNote(Call c) {
        c.store.notes.remove(note(c));
        c.ok("OK");
    }

    // ---- clipper and autocomplete ----

    /**
     * POST recipe/clip {"targetUrl"} (auth) → RecipeDetail of a new private recipe by the caller,
     * titled from the page address (nothing is fetched). Clipping the same address again gives the
     * same recipe. Not a web address → 400.
     */
    private void clip(Call c) {
        Store.User u = c.user();
        String target = c.str("targetUrl");
        URI uri;
        try {
            uri = target == null ? null : new URI(target);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            throw Call.fail(400, "That is not a web address that can be clipped.");
        }
        for (Store.Recipe r : c.store.recipes.values()) {
            if (r.posterId == u.id && target.equals(r.bookmarkUrl)) { c.ok(Views.recipeDetail(c.store, r)); return; }
        }
        String title = null;
        String path = uri.getPath() == null ? "" : uri.getPath();
        String[] segs = path.split("/");
        for (int i = segs.length - 1; i >= 0 && title == null; i--) {
            String s = segs[i].replaceAll("\\.[A-Za-z0-9]+$", "").replaceAll("[-_+]+", " ").replaceAll("^\\d+\\s+|\\s+\\d+$", "").trim();
            if (s.matches(".*[A-Za-z]{3,}.*") && !s.matches("(?i)recipes?|index|print")) title = s;
        }
        StringBuilder t = new StringBuilder();
        for (String w : title == null ? new String[0] : title.split("\\s+")) {
            if (!w.isEmpty()) t.append(t.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        if (title == null) t.append("Recipe from ").append(uri.getHost().replaceFirst("^www\\.", ""));
        Store.Recipe r = c.store.newRecipe(u.id);
        r.title = t.toString();
        r.isPrivate = true;
        r.bookmarkUrl = target;
        r.yield = 4;
        r.yieldUnit = "servings";
        r.steps.add("Clipped from " + target + ". Open the original page for the full method.");
        c.ok(Views.recipeDetail(c.store, r));
    }

    /** GET recipe/autocomplete?query&rpp&pg → [title], titles with a word starting with each query word. */
    private void autocomplete(Call c) {
        List<String> words = SearchHandler.words(c.q("query"));
        List<String> titles = new ArrayList<>();
        if (!words.isEmpty()) {
            for (Store.Recipe r : c.store.recipes.values()) {
                if (c.store.canSee(r, c.caller()) && SearchHandler.allMatch(words, SearchHandler.words(r.title))) titles.add(r.title);
            }
        }
        titles.sort(String.CASE_INSENSITIVE_ORDER);
        c.ok(c.page(titles));
    }
}
