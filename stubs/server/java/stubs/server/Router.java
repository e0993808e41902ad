// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// Router: the table of endpoints. Each area (AccountsHandler, RecipesHandler, ...) adds its routes
// in register(); StubApiServer.AREAS lists the areas. A pattern is a path without the leading slash,
// "{name}" matching one segment; where several patterns fit, the one with more literal segments
// wins (so "recipes/raves" beats "recipes/{id}"), then the earlier one.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /** One area of the API, in its own file. */
    public interface Area {
        void register(Router r);
    }

    public interface Handler {
        void handle(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            int n = 0;
            for (String p : parts) if (!p.startsWith("{")) n++;
            this.literals = n;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equalsIgnoreCase(path[i])) return null;
            }
            return vars;
        }
    }

    /** A matched route: its handler and the values of its {name} segments. */
    public static final class Match {
        public final Handler handler;
        public final Map<String, String> vars;
        Match(Handler handler, Map<String, String> vars) { this.handler = handler; this.vars = vars; }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router add(String method, String pattern, Handler h) {
        routes.add(new Route(method, strip(pattern), h));
        return this;
    }

    public Router get(String pattern, Handler h) { return add("GET", pattern, h); }
    public Router post(String pattern, Handler h) { return add("POST", pattern, h); }
    public Router put(String pattern, Handler h) { return add("PUT", pattern, h); }
    public Router delete(String pattern, Handler h) { return add("DELETE", pattern, h); }

    /** Leading and doubled slashes are dropped: the app builds some paths as "/user/..." and some as "user/...". */
    static String strip(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
    }

    /** The route for method and decoded path segments; throws 404 when none fits the path, 405 when none fits the method. */
    public Match find(String method, String[] segments) {
        Route best = null;
        Map<String, String> bestVars = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> vars = r.match(segments);
            if (vars == null) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            if (best == null || r.literals > best.literals) { best = r; bestVars = vars; }
        }
        if (best == null) {
            throw pathKnown ? Call.fail(405, "Method " + method + " is not allowed here.")
                            : Call.fail(404, "No such endpoint: " + method + " /" + String.join("/", segments));
        }
        return new Match(best.handler, bestVars);
    }
}
