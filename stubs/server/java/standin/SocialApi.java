/*
 * Stand-in for the app's content server (not the real server): comments, likes and reports. The
 * comments of an object live in the Store's "comments" table under the object's key (seed: a
 * "comments" array in the object); each user's one vote on an object or a comment is a "votes" item
 * under its key, each user's report of a comment a "commentReports" item under the comment's key.
 * The object's likes, dislikes and comments counts are fields of the object, sent with the contents.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.Store.Item;

public class SocialApi {

    /** The reports that remove a comment: the third user's report removes it. */
    static final int REPORTS_TO_REMOVE = 3;

    /** The app's object types (the type param) and the Store tables of their objects. */
    static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] pairs = {"PERSON", "people", "PLACE", "places", "EVENT", "events", "NEWS", "news", "TEXT", "texts",
                "FILE", "files", "COMPANY", "companies", "OBIT", "obits", "POLL", "polls", "BUDGETPROJECT", "projects",
                "REPORT", "reports", "RADIO", "radio", "COUPON", "coupons", "OFFER", "offers"};
        for (int i = 0; i < pairs.length; i += 2) TYPES.put(pairs[i], pairs[i + 1]);
    }

    public static void register(StandInServer server) {
        Store store = server.store();
        for (String table : TYPES.values()) {
            for (Item it : store.all(table)) {
                JsonElement seeded = it.data.remove("comments");
                if (seeded == null || !seeded.isJsonArray()) continue;
                for (JsonElement c : seeded.getAsJsonArray()) seedComment(store, it, c.getAsJsonObject());
                countComments(store, it);
            }
        }
        server.handle("get_comments", SocialApi::getComments);
        server.handle("add_comment", SocialApi::addComment);
        server.handle("like_comment", SocialApi::likeComment);
        server.handle("like_content", SocialApi::likeContent);
        server.handle("report_comment", SocialApi::reportComment);
        server.handle("remove_comment", SocialApi::removeComment);
    }

    /** A seed comment: "createdAtOffsetDays" days from now, "reportedBy" the users who reported it. */
    private static void seedComment(Store store, Item target, JsonObject c) {
        JsonElement days = c.remove("createdAtOffsetDays");
        c.addProperty("createdAt", Store.now() + (days == null ? 0 : (long) (days.getAsDouble() * 86400)));
        JsonElement reportedBy = c.remove("reportedBy");
        if (!c.has("likes")) c.addProperty("likes", 0);
        if (!c.has("dislikes")) c.addProperty("dislikes", 0);
        Item comment = store.add("comments", target.key(), c);
        if (reportedBy != null) {
            for (JsonElement u : reportedBy.getAsJsonArray()) store.add("commentReports", comment.key(), user(u.getAsLong()));
        }
    }

    /**
     * id, type, ts → {"comments":[...]}: with ts 0 every comment of the object, otherwise those
     * changed at or after ts, a removed one as {"id":N,"isDeleted":true}.
     */
    static void getComments(Request req) throws IOException {
        Item target = target(req);
        if (target == null) {
            req.error("Nie znaleziono obiektu");
            return;
        }
        JsonObject reply = req.ok();
        reply.add("comments", ContentApi.since(req.store(), req.store().children("comments", target.key()), req.longParam("ts")));
        req.reply(reply);
    }

    /**
     * token, id, type, comment, [author] → the new comment; its author is the author param
     * (condolences are signed) or else the user's nick.
     */
    static void addComment(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item target = target(req);
        String text = req.text("comment");
        String author = req.text("author");
        if (target == null) req.error("Nie znaleziono obiektu");
        else if (text.isEmpty()) req.error("Komentarz nie może być pusty");
        else {
            JsonObject c = new JsonObject();
            c.addProperty("text", text);
            c.addProperty("author", author.isEmpty() ? user.data.get("username").getAsString() : author);
            c.addProperty("createdAt", Store.now());
            c.addProperty("likes", 0);
            c.addProperty("dislikes", 0);
            c.add("userId", user.data.get("id"));
            Item comment = req.store().add("comments", target.key(), c);
            countComments(req.store(), target);
            req.reply(flat(req, comment));
        }
    }

    /**
     * token, id (comment), like → the comment with its counts; not one's own comment.
     */
    static void likeComment(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item comment = comment(req);
        if (comment == null) req.error("Nie znaleziono komentarza");
        else if (comment.data.get("userId").getAsLong() == user.data.get("id").getAsLong()) req.error("Nie można oceniać własnego komentarza");
        else {
            vote(req.store(), comment, user.data, Boolean.parseBoolean(req.param("like")));
            req.reply(flat(req, comment));
        }
    }

    /**
     * token, type, id, like → {"likes":L,"dislikes":D} of the object.
     */
    static void likeContent(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item target = target(req);
        if (target == null) req.error("Nie znaleziono obiektu");
        else {
            vote(req.store(), target, user.data, Boolean.parseBoolean(req.param("like")));
            JsonObject reply = req.ok();
            reply.add("likes", target.data.get("likes"));
            reply.add("dislikes", target.data.get("dislikes"));
            req.reply(reply);
        }
    }

    /**
     * token, id (comment) → {"reported":"N"}: N is the number of users who have reported the
     * comment (a user's report counts once); at REPORTS_TO_REMOVE ("3") the comment is removed.
     */
    static void reportComment(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item comment = comment(req);
        if (comment == null) {
            req.error("Nie znaleziono komentarza");
            return;
        }
        Store store = req.store();
        if (find(store, "commentReports", comment, user.data) == null) store.add("commentReports", comment.key(), user(user.data.get("id").getAsLong()));
        int reports = store.children("commentReports", comment.key()).size();
        if (reports >= REPORTS_TO_REMOVE) remove(store, comment);
        JsonObject reply = req.ok();
        reply.addProperty("reported", String.valueOf(reports));
        req.reply(reply);
    }

    /**
     * token, id (comment) → removed, only by its author.
     */
    static void removeComment(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item comment = comment(req);
        if (comment == null) req.error("Nie znaleziono komentarza");
        else if (comment.data.get("userId").getAsLong() != user.data.get("id").getAsLong()) req.error("Można usunąć tylko własny komentarz");
        else {
            remove(req.store(), comment);
            req.reply(req.ok());
        }
    }

    /** The object the type and id params name, or null. */
    private static Item target(Request req) {
        String table = TYPES.get(req.param("type"));
        Item it = table == null ? null : req.store().get(table, req.longParam("id"));
        return it == null || it.deleted ? null : it;
    }

    private static Item comment(Request req) {
        Item it = req.store().get("comments", req.longParam("id"));
        return it == null || it.deleted ? null : it;
    }

    private static JsonObject user(long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        return o;
    }

    /** The user's item (vote, report or poll answer) under the item, or null. */
    static Item find(Store store, String table, Item under, JsonObject user) {
        for (Item it : store.children(table, under.key())) {
            if (it.data.get("userId").getAsLong() == user.get("id").getAsLong()) return it;
        }
        return null;
    }

    /**
     * One vote per user: a like replaces the user's dislike and the other way round; the same vote
     * again changes nothing. The item is touched, so the next download sends its counts.
     */
    private static void vote(Store store, Item it, JsonObject user, boolean like) {
        Item vote = find(store, "votes", it, user);
        if (vote != null && vote.data.get("like").getAsBoolean() == like) return;
        if (vote == null) {
            vote = store.add("votes", it.key(), user(user.get("id").getAsLong()));
        } else {
            add(it, like ? "dislikes" : "likes", -1);
        }
        vote.data.addProperty("like", like);
        add(it, like ? "likes" : "dislikes", 1);
        store.touch(it);
    }

    private static void add(Item it, String field, int n) {
        it.data.addProperty(field, (it.data.has(field) ? it.data.get(field).getAsInt() : 0) + n);
    }

    private static void remove(Store store, Item comment) {
        store.delete(comment);
        countComments(store, store.get(comment.parent));
    }

    /** Sets the object's comments count and touches it. */
    private static void countComments(Store store, Item target) {
        int n = 0;
        for (Item c : store.children("comments", target.key())) n += c.deleted ? 0 : 1;
        target.data.addProperty("comments", n);
        store.touch(target);
    }

    /** A comment as the app reads it: the envelope with the comment's fields. */
    private static JsonObject flat(Request req, Item comment) {
        JsonObject o = req.ok();
        for (Map.Entry<String, JsonElement> e : comment.data.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }
}
