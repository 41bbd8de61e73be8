/*
 * Stand-in for the app's content server (not the real server): one API request, with the query
 * string, url-encoded form and multipart/form-data fields merged into one parameter map, and the
 * replies the app expects (always HTTP 200 with a JSON body).
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    public final HttpExchange exchange;
    private final StandInServer server;
    private final Map<String, String> params = new HashMap<>();
    private byte[] file;
    boolean replied;

    Request(StandInServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(type, body);
        else if (body.length > 0) parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * The parameter's value, or null when it was not sent.
     */
    public String param(String name) {
        return params.get(name);
    }

    /**
     * The parameter as a number; 0 when missing or not a number.
     */
    public long longParam(String name) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The parameter trimmed; "" when it was not sent.
     */
    public String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /**
     * Bytes of the uploaded file part (field "file", or any part with a filename); null if none.
     */
    public byte[] file() {
        return file;
    }

    public Store store() {
        return server.store();
    }

    /**
     * A success envelope: {"error":false,"ts":<server now, seconds>}; add the call's fields to it.
     */
    public JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("ts", Store.now());
        return o;
    }

    /**
     * {"error":true,"msg":msg}; the app shows msg to the user, so it is Polish.
     */
    public void error(String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("msg", msg);
        reply(o);
    }

    /**
     * Sends body as JSON with HTTP 200. Media paths ("/media/...") in it become absolute URLs of
     * this server.
     */
    public void reply(JsonElement body) throws IOException {
        byte[] bytes = new GsonBuilder().disableHtmlEscaping().create().toJson(absolute(body))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        replied = true;
    }

    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                o.add(m.getKey(), absolute(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/"))
            return new JsonPrimitive(server.host() + e.getAsString());
        return e;
    }

    private void parseUrlEncoded(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private void parseMultipart(String type, byte[] body) {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) return;
        String boundary = "--" + b.group(1);
        // ISO-8859-1 maps bytes to chars one to one, so parts can be cut out and turned back into bytes
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0 && !all.startsWith("--", pos + boundary.length())) {
            int start = all.indexOf("\r\n\r\n", pos);
            int end = start < 0 ? -1 : all.indexOf("\r\n" + boundary, start + 4);
            if (end < 0) break;
            String headers = all.substring(pos + boundary.length(), start);
            byte[] value = all.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            boolean hasName = name.find(), hasFilename = filename.find();
            if (hasFilename || hasName && "file".equals(name.group(1))) {
                file = value;
            } else if (hasName) {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
