/*
 * Stand-in for the app's JSON content server (not the real server): a small working replacement
 * that serves the API on 127.0.0.1 from the state in Store, for the tests and for running the app
 * on this machine. Run by hand: java -cp target/test-classes:<gson.jar> standin.StandInServer [baseUrl]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /**
     * One API call: reads its parameters from the request and replies through it.
     */
    public interface Handler {
        void handle(Request req) throws IOException;
    }

    /**
     * The app's url_base_prod.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/api/";

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;
    private final String host;
    private final String apiPath;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer(URI base, Store store) {
        this.store = store;
        this.host = base.getScheme() + "://" + base.getHost() + ":" + port(base);
        this.apiPath = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
    }

    /**
     * Loads a fresh Store from the seed file and serves baseUrl's path (e.g. /api/) and /media/ on
     * 127.0.0.1 at baseUrl's port.
     */
    public static StandInServer start(String baseUrl) throws IOException {
        URI base = URI.create(baseUrl);
        StandInServer s = new StandInServer(base, Store.load(Store.seedFile()));
        // each area registers its calls from its own class, one line each
        ContentApi.register(s);
        AccountApi.register(s);
        CompanyApi.register(s);
        ReportsApi.register(s);
        PollsApi.register(s);
        SocialApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port(base)), 0);
        s.http.createContext(s.apiPath, s::api);
        s.http.createContext("/media/", new Media(s));
        s.http.createContext("/radio/", new RadioApi(s));
        s.http.createContext("/", new SiteApi(s));
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Routes baseUrl + suffix (e.g. "get_modules") to the handler.
     */
    public void handle(String suffix, Handler handler) {
        handlers.put(suffix, handler);
    }

    public Store store() {
        return store;
    }

    /**
     * scheme://host:port of this server, which media paths ("/media/...") are prefixed with.
     */
    public String host() {
        return host;
    }

    private static int port(URI base) {
        return base.getPort() > 0 ? base.getPort() : 80;
    }

    private void api(HttpExchange exchange) {
        Request req = null;
        try {
            req = new Request(this, exchange);
            Handler handler = handlers.get(exchange.getRequestURI().getPath().substring(apiPath.length()));
            // every call runs holding the Store's lock, so handlers see and change a consistent state
            synchronized (store) {
                if (handler == null) req.error("Nieznane zapytanie");
                else handler.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (req != null && !req.replied) req.error("Błąd serwera");
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        String baseUrl = args.length > 0 ? args[0] : DEFAULT_BASE_URL;
        start(baseUrl);
        System.out.println("Stand-in content server at " + baseUrl);
    }
}
