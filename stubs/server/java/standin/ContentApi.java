/*
 * Stand-in for the app's content server (not the real server): the content calls, answered from
 * the Store: get_modules, get_module_or_category_contents (with the ts rule) and get_rss.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Store.Item;

public class ContentApi {

    /**
     * A module's or category's childrenType, and the reply key (= Store table) of its contents.
     */
    static final Map<String, String> KINDS = new HashMap<>();

    static {
        String[] pairs = {"category", "cats", "cats", "cats", "people", "people", "places", "places",
                "news", "news", "events", "events", "text", "texts", "files", "files", "company", "companies",
                "obits", "obits", "polls", "polls", "budget", "budgets", "reports", "reports",
                "coupons", "couponsCategories", "radio", "radio", "offers", "offers", "rss", "rssnews"};
        for (int i = 0; i < pairs.length; i += 2) KINDS.put(pairs[i], pairs[i + 1]);
    }

    public static void register(StandInServer server) {
        server.handle("get_modules", ContentApi::getModules);
        server.handle("get_module_or_category_contents", ContentApi::getContents);
        server.handle("get_rss", ContentApi::getRss);
    }

    /**
     * unit_id, ts, [token] → {"error":false,"ts":now,"modules":[...]}
     */
    static void getModules(Request req) throws IOException {
        Store store = req.store();
        if (req.longParam("unit_id") != store.settings.get("unitId").getAsLong()) {
            req.error("Nieznana gmina");
            return;
        }
        JsonObject reply = req.ok();
        reply.add("modules", since(store, store.all("modules"), req.longParam("ts")));
        req.reply(reply);
    }

    /**
     * module_id=M or cat_id=C, ts, [token] → {"error":false,"ts":now,"<kind>":[...]}, the one kind
     * the module's or category's childrenType names.
     */
    static void getContents(Request req) throws IOException {
        Store store = req.store();
        Item owner = req.param("cat_id") != null ? store.get("cats", req.longParam("cat_id"))
                : store.get("modules", req.longParam("module_id"));
        if (owner == null || owner.deleted || kind(owner) == null) {
            req.error("Nie znaleziono modułu ani kategorii");
            return;
        }
        JsonObject reply = req.ok();
        reply.add(kind(owner), since(store, under(store, owner), req.longParam("ts")));
        CompanyApi.leaveOutRedeemed(req, reply);
        req.reply(reply);
    }

    /**
     * cat_id=C of an RSS category → {"error":false,"rssnews":[...]}, the whole list every time.
     */
    static void getRss(Request req) throws IOException {
        Store store = req.store();
        Item cat = store.get("cats", req.longParam("cat_id"));
        if (cat == null || cat.deleted || !"rssnews".equals(kind(cat))) {
            req.error("Nie znaleziono kanału RSS");
            return;
        }
        JsonObject reply = req.ok();
        reply.add("rssnews", since(store, under(store, cat), 0));
        req.reply(reply);
    }

    static String kind(Item owner) {
        return owner.data.has("childrenType") ? KINDS.get(owner.data.get("childrenType").getAsString()) : null;
    }

    /**
     * ts 0: every item not deleted. Otherwise the items that (or whose nested items) changed at or
     * after ts, a deleted one as {"id":N,"isDeleted":true}.
     */
    static JsonArray since(Store store, List<Item> items, long ts) {
        JsonArray array = new JsonArray();
        for (Item it : items) {
            if (ts == 0 ? it.deleted : lastChange(store, it) < ts) continue;
            array.add(it.deleted ? deletedMark(it) : render(store, it));
        }
        return array;
    }

    /**
     * What hangs under an item: a module's or category's contents, a company's offers and coupons,
     * a budget's projects, a coupon category's coupons.
     */
    static List<Item> under(Store store, Item it) {
        switch (it.table) {
            case "modules":
            case "cats":
                // the offers module lists the offers of every company
                if ("offers".equals(kind(it))) return store.all("offers");
                return kind(it) == null ? Collections.<Item>emptyList() : store.children(kind(it), it.key());
            case "companies":
                List<Item> list = store.children("offers", it.key());
                list.addAll(store.children("coupons", it.key()));
                return list;
            case "budgets":
                return store.children("projects", it.key());
            case "couponsCategories":
                List<Item> coupons = new ArrayList<>();
                for (Item c : store.all("coupons")) {
                    if (c.data.get("catId").getAsLong() == it.id) coupons.add(c);
                }
                return coupons;
            default:
                return Collections.emptyList();
        }
    }

    static long lastChange(Store store, Item it) {
        long last = it.changed;
        if (!it.deleted) {
            for (Item child : under(store, it)) last = Math.max(last, lastChange(store, child));
        }
        return last;
    }

    /**
     * The number of content items the app can open under a module or category (its unread badge
     * counts down from it).
     */
    static int count(Store store, Item it) {
        int n = 0;
        for (Item child : under(store, it)) {
            if (child.deleted) continue;
            if (child.table.equals("cats") || child.table.equals("couponsCategories")) n += count(store, child);
            else if (child.table.equals("events")) n += child.data.get("eventTs").getAsLong() > Store.now() ? 1 : 0;
            else if (child.table.equals("offers")) n += child.data.get("display").getAsBoolean() ? 1 : 0;
            else n++;
        }
        return n;
    }

    static JsonObject deletedMark(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        o.addProperty("isDeleted", true);
        return o;
    }

    /**
     * The item as the app's model reads it: its data plus counts, nested items and the owner's
     * fields the nested models carry.
     */
    static JsonObject render(Store store, Item it) {
        JsonObject o = it.data.deepCopy();
        Item parent = store.get(it.parent);
        switch (it.table) {
            case "modules":
            case "cats":
                o.addProperty("items", count(store, it));
                break;
            case "couponsCategories":
                o.addProperty("items", count(store, it));
                o.add("coupons", nested(store, under(store, it)));
                break;
            case "companies":
                o.add("offers", nested(store, store.children("offers", it.key())));
                o.add("coupons", nested(store, store.children("coupons", it.key())));
                break;
            case "budgets":
                o.add("projects", nested(store, under(store, it)));
                o.addProperty("lastsTill", new SimpleDateFormat("dd.MM.yyyy").format(new Date(o.get("lastsTillTs").getAsLong() * 1000)));
                break;
            case "offers":
                o.addProperty("companyId", parent.id);
                o.add("companyName", parent.data.get("name"));
                o.add("companyAddr", parent.data.get("addr"));
                o.add("companyLogo", parent.data.get("logo"));
                break;
            case "coupons":
                o.addProperty("companyId", parent.id);
                o.add("companyName", parent.data.get("name"));
                o.add("companyAddr", parent.data.get("addr"));
                // the PIN is checked by send_coupon, never sent
                o.remove("pin");
                break;
            case "projects":
                o.addProperty("budgetId", parent.id);
                break;
        }
        return o;
    }

    private static JsonArray nested(Store store, List<Item> items) {
        JsonArray array = new JsonArray();
        for (Item it : items) array.add(it.deleted ? deletedMark(it) : render(store, it));
        return array;
    }
}
