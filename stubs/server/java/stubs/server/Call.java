// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// Call: one request as the handlers see it: path variables, query parameters, JSON body, the caller
// (from the Authorization header) and the answer. Errors are thrown as Call.fail(status, message)
// and answered as {"Message": message}, the body the app's error handlers read.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    /** An error answer: HTTP status plus the "Message" text. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    public static Fail fail(int status, String message) { return new Fail(status, message); }

    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> vars;
    public final Map<String, String> query;
    public final Headers headers;
    private final String rawBody;
    /** The body as sent (multipart uploads are binary); set by StubApiServer. */
    byte[] rawBytes = new byte[0];
    private JsonObject body;

    private boolean resolved;
    private Store.User caller;
    private String callerToken;

    int status = 200;
    JsonElement answer;

    Call(Store store, String method, String path, Map<String, String> vars, String rawQuery, Headers headers, String rawBody) {
        this.store = store;
        this.method = method;
        this.path = path;
        this.vars = vars;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.rawBody = rawBody == null ? "" : rawBody;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- request ----

    public String var(String name) { return vars.get(name); }

    /** A path variable that must be a whole number; anything else is 404. */
    public int intVar(String name) {
        try {
            return Integer.parseInt(vars.get(name));
        } catch (NumberFormatException e) {
            throw fail(404, "Not found: " + vars.get(name));
        }
    }

    /** A query parameter, or null. */
    public String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public int qInt(String name, int fallback) {
        try {
            String v = q(name);
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw fail(400, "Parameter " + name + " must be a number.");
        }
    }

    public String header(String name) { return headers.getFirst(name); }

    /** The body as sent (for the multipart photo upload, which is not JSON). */
    public String rawBody() { return rawBody; }

    /** The JSON object body; an empty body reads as {}, anything else that is not an object is 400. */
    public JsonObject body() {
        if (body == null) {
            try {
                JsonElement e = rawBody.isBlank() ? new JsonObject() : JsonParser.parseString(rawBody);
                if (!e.isJsonObject()) throw fail(400, "The request body must be a JSON object.");
                body = e.getAsJsonObject();
            } catch (com.google.gson.JsonParseException e) {
                throw fail(400, "The request body is not valid JSON.");
            }
        }
        return body;
    }

    /** The body's bytes as sent, for multipart uploads. */
    public byte[] bytes() { return rawBytes; }

    /** A string member of the body (tried under each name given), trimmed, or null when absent, null or blank. */
    public String str(String... names) { return str(body(), names); }

    public static String str(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o == null ? null : o.get(n);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isBlank()) return e.getAsString().trim();
        }
        return null;
    }

    // ---- caller ----

    /**
     * The signed-in caller, or null. The app sends "Authorization: MiteFen base64url(token)" once it
     * holds a token, else "Basic base64(email-or-username:password)"; with an admin debug-username
     * set it sends "debug-username: name" and no Authorization. Anything that does not check out
     * counts as signed out here; user() turns that into 401.
     */
    public Store.User caller() {
        if (resolved) return caller;
        resolved = true;
        String auth = header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "MiteFen ", 0, 8)) {
            String raw = auth.substring(8).trim();
            String decoded = decode(raw);
            caller = decoded == null ? null : store.userByToken(decoded);
            if (caller != null) callerToken = decoded;
            else if ((caller = store.userByToken(raw)) != null) callerToken = raw;
        } else if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = decode(auth.substring(6).trim());
            int colon = pair == null ? -1 : pair.indexOf(':');
            if (colon > 0) {
                Store.User u = store.userByLogin(pair.substring(0, colon));
                if (u != null && u.password != null && u.password.equals(pair.substring(colon + 1))) caller = u;
            }
        } else if (auth == null && header("debug-username") != null) {
            caller = store.userByName(header("debug-username"));
        }
        return caller;
    }

    private static String decode(String b64) {
        for (Base64.Decoder d : List.of(Base64.getUrlDecoder(), Base64.getMimeDecoder())) {
            try {
                return new String(d.decode(b64.replace("=", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // try the next alphabet
            }
        }
        return null;
    }

    /** The signed-in caller; 401 when there is none (the app then signs a logged-in user out). */
    public Store.User user() {
        Store.User u = caller();
        if (u == null) throw fail(401, "Please sign in first.");
        return u;
    }

    /** The token the caller used; a caller who came with Basic credentials gets a new one. */
    public String token() {
        Store.User u = user();
        if (callerToken == null) callerToken = store.issueToken(u);
        return callerToken;
    }

    // ---- answer ----

    public void ok(Object json) { reply(200, json); }

    public void reply(int status, Object json) {
        this.status = status;
        this.answer = Views.el(json);
    }

    /** Answers a GenericServerResponse: {"Message": text}. */
    public void message(int status, String text) { reply(status, Views.obj("Message", text)); }

    /** The page asked for by rpp/pg (or pagesize/page), 1-based, 20 a page unless asked otherwise. */
    public <T> List<T> page(List<T> all) {
        int size = Math.max(1, Math.min(500, qInt("rpp", qInt("pagesize", 20))));
        int page = Math.max(1, qInt("pg", qInt("page", 1)));
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
