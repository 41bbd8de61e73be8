/*
 * Stand-in for the app's content server (not the real server): the server's state, loaded from the
 * seed data file stubs/server/seed.json (or the file named by -Dstandin.seed) and changed by the
 * calls. Items live in tables named by their reply keys ("modules", "cats", "news", ...; nested
 * "offers", "coupons", "projects", "rssnews"), each knowing its parent and when it last changed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /**
     * One stored item. data holds the fields sent to the app (media as "/media/..." paths);
     * parent is the key ("table/id") of what it hangs under, "" for modules.
     */
    public static class Item {
        public final String table;
        public final long id;
        public final String parent;
        public final JsonObject data;
        /** Server time (seconds) of the last change, deletion included. */
        public long changed;
        public boolean deleted;

        Item(String table, String parent, JsonObject data, long changed) {
            this.table = table;
            this.id = data.get("id").getAsLong();
            this.parent = parent;
            this.data = data;
            this.changed = changed;
        }

        public String key() {
            return table + "/" + id;
        }
    }

    /**
     * Seed arrays under these keys hold items of their own; other arrays (imgs, docs, ...) are fields.
     */
    static final Set<String> TABLES = new HashSet<>(Arrays.asList("modules", "cats", "people", "places",
            "news", "events", "texts", "files", "companies", "obits", "polls", "budgets", "reports",
            "couponsCategories", "radio", "offers", "coupons", "projects", "rssnews"));

    private static final String OFFSET_DAYS = "OffsetDays";

    private final Map<String, List<Item>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    /** The seed's top-level values other than modules, e.g. unitId. */
    public final JsonObject settings = new JsonObject();

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String seedFile() {
        return System.getProperty("standin.seed", "stubs/server/seed.json");
    }

    /**
     * Reads the seed. A field "xOffsetDays": n becomes "x": now + n days (in seconds), so dates stay
     * relative to the run. Seed items count as changed just before the start.
     */
    public static Store load(String path) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        long changed = now() - 1;
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getKey().equals("modules")) store.settings.add(e.getKey(), e.getValue());
        }
        for (JsonElement m : root.getAsJsonArray("modules")) store.load("modules", "", m.getAsJsonObject(), changed);
        return store;
    }

    private void load(String table, String parent, JsonObject o, long changed) {
        Map<String, JsonArray> children = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(o.entrySet())) {
            String key = e.getKey();
            if (TABLES.contains(key) && e.getValue().isJsonArray()) {
                children.put(key, e.getValue().getAsJsonArray());
                o.remove(key);
            } else if (key.endsWith(OFFSET_DAYS)) {
                o.remove(key);
                o.addProperty(key.substring(0, key.length() - OFFSET_DAYS.length()), now() + (long) (e.getValue().getAsDouble() * 86400));
            }
        }
        Item item = new Item(table, parent, o, changed);
        table(table).add(item);
        for (Map.Entry<String, JsonArray> c : children.entrySet()) {
            for (JsonElement child : c.getValue()) load(c.getKey(), item.key(), child.getAsJsonObject(), changed);
        }
    }

    private List<Item> table(String table) {
        List<Item> list = tables.get(table);
        if (list == null) tables.put(table, list = new ArrayList<>());
        return list;
    }

    /**
     * The item, deleted or not; null if there never was one.
     */
    public synchronized Item get(String table, long id) {
        for (Item it : table(table)) {
            if (it.id == id) return it;
        }
        return null;
    }

    /**
     * The item a key ("table/id", as in Item.parent) names, or null.
     */
    public synchronized Item get(String key) {
        int slash = key.indexOf('/');
        return slash < 0 ? null : get(key.substring(0, slash), Long.parseLong(key.substring(slash + 1)));
    }

    /**
     * Every item of the table in seed/creation order, deleted ones included.
     */
    public synchronized List<Item> all(String table) {
        return new ArrayList<>(table(table));
    }

    /**
     * Items of the table hanging under the parent key, deleted ones included.
     */
    public synchronized List<Item> children(String table, String parent) {
        List<Item> list = new ArrayList<>();
        for (Item it : table(table)) {
            if (it.parent.equals(parent)) list.add(it);
        }
        return list;
    }

    /**
     * Adds an item under parent; data's "id" is set to the next free id of the table if missing.
     */
    public synchronized Item add(String table, String parent, JsonObject data) {
        if (!data.has("id")) data.addProperty("id", nextId(table));
        Item it = new Item(table, parent, data, now());
        table(table).add(it);
        return it;
    }

    public synchronized long nextId(String table) {
        long max = 0;
        for (Item it : table(table)) max = Math.max(max, it.id);
        return max + 1;
    }

    /**
     * Marks the item changed now, so the next incremental download sends it.
     */
    public synchronized void touch(Item it) {
        it.changed = now();
    }

    public synchronized void delete(Item it) {
        it.deleted = true;
        touch(it);
    }

    /**
     * Files the server holds under /media/name (e.g. uploaded photos); they win over generated ones.
     */
    public synchronized void putMedia(String name, byte[] bytes) {
        media.put(name, bytes);
    }

    public synchronized byte[] media(String name) {
        return media.get(name);
    }
}
