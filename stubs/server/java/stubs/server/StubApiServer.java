// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// StubApiServer: serves the API over HTTPS on localhost, with the certificate from
// stubs/server/make-keystore.sh, from the in-memory Store loaded from data/data.json. The app
// reaches it when its API environment preference is "localhost:PORT" and its JVM trusts
// target/stub-tls/truststore.p12. Run alone: java -cp <gson.jar>:<classes> stubs.server.StubApiServer PORT KEYSTORE
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class StubApiServer {

    /** The areas served. A new area is a new *Handler file plus one line here. */
    static final List<Supplier<Router.Area>> AREAS = List.of(
            AccountsHandler::new,
            RecipesHandler::new,
            SearchHandler::new,
            FeedsHandler::new,
            FoldersHandler::new,
            GroceryHandler::new,
            PlannerHandler::new,
            HomeHandler::new,
            SocialHandler::new,
            OlderApiHandler::new, OlderMenusHandler::new,
            ImagesHandler::new,
            PurchasesHandler::new);

    /** Where data.json is looked for when start() is not given one: this property, else stubs/server/data/data.json from the working folder up. */
    public static final String DATA_PROPERTY = "stubs.server.data";

    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();
    private volatile boolean log = Boolean.getBoolean("stubs.server.log");

    private StubApiServer(HttpsServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        for (Supplier<Router.Area> area : AREAS) area.get().register(router);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the PKCS12 keystore and the default data file. */
    public static StubApiServer start(int port, Path keystore, char[] password) throws IOException {
        return start(port, keystore, password, defaultData());
    }

    public static StubApiServer start(int port, Path keystore, char[] password, Path dataFile) throws IOException {
        Store store = Store.load(dataFile);
        SSLContext tls;
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use keystore " + keystore + ": " + e, e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        StubApiServer s = new StubApiServer(https, pool, store);
        https.createContext("/", s::serve);
        https.start();
        return s;
    }

    static Path defaultData() {
        String p = System.getProperty(DATA_PROPERTY);
        if (p != null) return Path.of(p);
        Path rel = Path.of("stubs", "server", "data", "data.json");
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.isRegularFile(dir.resolve(rel))) return dir.resolve(rel);
        }
        return rel;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value for the app's API environment preference: "localhost:PORT". */
    public String authority() { return "localhost:" + port(); }

    /** The server's data, for tests to read what the app stored. Lock on it while reading if requests may be running. */
    public Store store() { return store; }

    /** Prints each request and its status to stderr. */
    public StubApiServer logRequests(boolean on) { log = on; return this; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        // "//user/x" parses as authority "user" and path "/x": put the authority back
        String rawPath = Router.strip((uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() : "")
                + "/" + uri.getRawPath());
        String[] segments = rawPath.isEmpty() ? new String[0] : rawPath.split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        int status;
        String json;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            synchronized (store) {
                Router.Match m = router.find(method, segments);
                Call c = new Call(store, method, String.join("/", segments), m.vars,
                        uri.getRawQuery(), ex.getRequestHeaders(), body);
                c.rawBytes = raw;
                m.handler.handle(c);
                if (c.answer == null) c.message(200, "OK");
                status = c.status;
                json = OUT.toJson(c.answer);
            }
        } catch (Call.Fail f) {
            status = f.status;
            json = OUT.toJson(Views.obj("Message", f.getMessage()));
            if (f.status == 404 && f.getMessage().startsWith("No such endpoint")) {
                System.err.println("[stub-api] " + f.getMessage());
            }
        } catch (Exception e) {
            status = 500;
            json = OUT.toJson(Views.obj("Message", "Stub server error: " + e));
            e.printStackTrace();
        }
        if (log) System.err.println("[stub-api] " + method + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: PORT KEYSTORE [DATA_JSON]; the keystore password is "changeit". */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubApiServer PORT KEYSTORE.p12 [data.json]");
            System.exit(2);
        }
        Path data = args.length > 2 ? Path.of(args[2]) : defaultData();
        StubApiServer s = start(Integer.parseInt(args[0]), Path.of(args[1]), "changeit".toCharArray(), data);
        s.logRequests(true);
        System.out.println("Stub API server on https://" + s.authority() + "/ (data " + data + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
