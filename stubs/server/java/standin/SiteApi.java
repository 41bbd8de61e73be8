/*
 * Stand-in for the app's web server beside the API (not the real server): the crash reporter's
 * url_exceptions (POST /exceptions with the form fields package_name, package_version, phone_model,
 * android_version and stacktrace, kept in the Store's "exceptions" table) and the privacy policy
 * page that url_privacy_policy opens in a browser (GET /privacy: privacy.html beside the seed file).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

class SiteApi implements HttpHandler {

    static final String[] REPORT = {"package_name", "package_version", "phone_model", "android_version", "stacktrace"};

    private final StandInServer server;

    SiteApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/exceptions") && exchange.getRequestMethod().equals("POST")) exception(new Request(server, exchange));
            else if (path.equals("/privacy")) page(exchange, Files.readAllBytes(Paths.get(Store.seedFile()).resolveSibling("privacy.html")));
            else exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * Keeps one crash report with the time it came; a report without a stack trace is refused
     * (HTTP 400).
     */
    static void exception(Request req) throws IOException {
        if (req.param("stacktrace") == null) {
            req.exchange.sendResponseHeaders(400, -1);
            return;
        }
        JsonObject report = new JsonObject();
        for (String name : REPORT) report.addProperty(name, req.param(name));
        report.addProperty("receivedAt", Store.now());
        req.store().add("exceptions", "", report);
        req.exchange.sendResponseHeaders(200, -1);
    }

    static void page(HttpExchange exchange, byte[] html) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }
}
