// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// ImagesHandler: the multipart image posts of image/ImageUploadJobIntentService: a new avatar
// (user/image), recipe photos (recipe/{id}/image) and RecipeScan pages (recipe/scan). Each image
// part is kept in Store.uploads with the URL the API then names it by (the avatar's PhotoUrl in me
// and profiles, the recipe's photos). A scan takes one RecipeScan credit from the caller's stored
// balance and is refused with 402 when there is none.
package stubs.server;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImagesHandler implements Router.Area {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    @Override
    public void register(Router r) {
        r.post("user/image", this::avatar);
        r.post("recipe/{id}/image", this::recipePhotos);
        r.post("recipe/scan", this::scan);
    }

    /** One part of a multipart/form-data body: its name and bytes. */
    record Part(String name, byte[] bytes) { }

    /** The parts of the call's multipart body that carry a file; 400 when there are none. */
    static List<Part> images(Call c) {
        String type = c.header("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (m == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            throw Call.fail(400, "Images are sent as multipart/form-data.");
        }
        byte[] body = c.bytes();
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int end = next - 2;                                                                      // the CRLF before the delimiter
            Matcher n = NAME.matcher(headers);
            if (headers.toLowerCase().contains("filename=") && end > headersEnd + 4) {
                parts.add(new Part(n.find() ? n.group(1) : "", Arrays.copyOfRange(body, headersEnd + 4, end)));
            }
            at = next;
        }
        if (parts.isEmpty()) throw Call.fail(400, "No image was sent.");
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Store.Upload keep(Call c, Store.User u, String kind, int recipeId, Part p, String url) {
        Store.Upload up = new Store.Upload();
        up.userId = u.id;
        up.kind = kind;
        up.recipeId = recipeId;
        up.name = p.name();
        up.bytes = p.bytes();
        up.url = url;
        up.created = Store.now();
        c.store.uploads.add(up);
        return up;
    }

    /** POST user/image (auth, multipart) → {"Message", "PhotoUrl"}: the (last) image becomes the caller's avatar. */
    private void avatar(Call c) {
        Store.User u = c.user();
        String url = null;
        for (Part p : images(c)) {
            url = Views.BASE + "/photos/avatar/" + u.id + "-" + (c.store.uploads.size() + 1) + ".jpg";
            keep(c, u, "avatar", 0, p, url);
        }
        u.photoUrl = url;
        c.ok(Views.obj("Message", "Your profile photo was updated.", "PhotoUrl", url));
    }

    /**
     * POST recipe/{id}/image (auth, multipart) → [Image]: each image is added to the recipe's photos.
     * The recipe's cook (when someone else) gets a RecipePhoto notification.
     */
    private void recipePhotos(Call c) {
        Store.User u = c.user();
        Store.Recipe r = c.store.visibleRecipe(c.intVar("id"), u);
        if (r == null) throw Call.fail(404, "We could not find that recipe.");
        JsonArray out = new JsonArray();
        for (Part p : images(c)) {
            Store.Photo photo = c.store.addPhoto(r.id, u.id, "", null);
            keep(c, u, "recipe", r.id, p, photo.url);
            out.add(Views.image(c.store, photo));
        }
        if (r.posterId != u.id) {
            c.store.notify(r.posterId, "RecipePhoto", u.id, u.userName + " added a photo to " + r.title + ".").recipeId = r.id;
        }
        c.ok(out);
    }

    /** POST recipe/scan (auth, multipart) → {"Message", "CreditBalance"}; 402 when the caller has no RecipeScan credits. */
    private void scan(Call c) {
        Store.User u = c.user();
        if (u.credits <= 0) throw Call.fail(402, "You have no RecipeScans left.");
        List<Part> pages = images(c);
        for (Part p : pages) keep(c, u, "scan", 0, p, Views.BASE + "/scans/" + u.id + "-" + (c.store.uploads.size() + 1) + ".jpg");
        u.credits--;
        c.ok(Views.obj("Message", "We received " + pages.size() + " page(s); your recipe will be ready within 24 hours.",
                "CreditBalance", u.credits));
    }
}
