/*
 * Stand-in for the app's content server (not the real server): the accounts. Users (seed "users")
 * live in the Store's "users" table with their password, session tokens and push id; the calls
 * sign in, register, get, update and delete a profile, reset a password and store the push id.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.UUID;

import standin.Store.Item;

public class AccountApi {

    /** The profile fields the app reads (ResponseUserData); "nick" is sent back as "username". */
    static final String[] PROFILE = {"name", "surname", "email", "sex", "district", "city", "birth", "pesel", "username", "phone"};

    public static void register(StandInServer server) {
        Store store = server.store();
        JsonElement users = store.settings.remove("users");
        if (users != null) {
            for (JsonElement u : users.getAsJsonArray()) store.add("users", "", u.getAsJsonObject());
        }
        server.handle("user_sign_in", AccountApi::signIn);
        server.handle("user_register", AccountApi::registerUser);
        server.handle("user_get", AccountApi::getProfile);
        server.handle("user_profile_update", AccountApi::updateProfile);
        server.handle("user_profile_delete", AccountApi::deleteProfile);
        server.handle("user_password_reset", AccountApi::resetPassword);
        server.handle("fcm_register", AccountApi::fcmRegister);
    }

    /**
     * The signed-in user's data for the request's token, or null when the token is missing or
     * belongs to no (living) user.
     */
    public static JsonObject user(Request req) {
        Item it = userItem(req);
        return it == null ? null : it.data;
    }

    static Item userItem(Request req) {
        String token = req.param("token");
        if (token == null || token.isEmpty()) return null;
        for (Item u : req.store().all("users")) {
            if (!u.deleted && u.data.has("tokens") && u.data.getAsJsonArray("tokens").contains(new JsonPrimitive(token))) return u;
        }
        return null;
    }

    /**
     * The signed-in user's item for the request's token; null, with "Nieprawidłowy token" replied,
     * when there is none.
     */
    static Item signedIn(Request req) throws IOException {
        Item u = userItem(req);
        if (u == null) req.error("Nieprawidłowy token");
        return u;
    }

    static Item byEmail(Store store, String email) {
        for (Item u : store.all("users")) {
            if (!u.deleted && email != null && u.data.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /**
     * email, password, unit_id → the profile with userId and a new token.
     */
    static void signIn(Request req) throws IOException {
        Store store = req.store();
        if (req.longParam("unit_id") != store.settings.get("unitId").getAsLong()) {
            req.error("Nieznana gmina");
            return;
        }
        Item u = byEmail(store, req.param("email"));
        if (u == null || !u.data.get("password").getAsString().equals(req.param("password"))) {
            req.error("Nieprawidłowy e-mail lub hasło");
            return;
        }
        String token = UUID.randomUUID().toString();
        if (!u.data.has("tokens")) u.data.add("tokens", new JsonArray());
        u.data.getAsJsonArray("tokens").add(token);
        JsonObject reply = profile(req, u);
        reply.addProperty("userId", u.id);
        reply.addProperty("token", token);
        req.reply(reply);
    }

    /**
     * email, password, name, surname, nick, birth, city, district, phone, sex, allow_communication
     * → a new user; a taken e-mail is refused.
     */
    static void registerUser(Request req) throws IOException {
        if (missing(req, "email", "password", "name", "surname", "nick")) {
            req.error("Uzupełnij wymagane pola");
            return;
        }
        if (byEmail(req.store(), req.param("email")) != null) {
            req.error("Konto z tym adresem e-mail już istnieje");
            return;
        }
        if (!sexValid(req)) return;
        JsonObject data = new JsonObject();
        data.addProperty("password", req.param("password"));
        data.addProperty("pesel", "");
        fill(req, data);
        req.store().add("users", "", data);
        req.reply(req.ok());
    }

    /**
     * token → the profile.
     */
    static void getProfile(Request req) throws IOException {
        Item u = signedIn(req);
        if (u != null) req.reply(profile(req, u));
    }

    /**
     * token, [password], email, name, surname, nick, birth, city, district, phone, pesel, sex,
     * allow_communication → the updated profile. PESEL is empty or 11 digits.
     */
    static void updateProfile(Request req) throws IOException {
        Item u = signedIn(req);
        if (u == null) return;
        if (missing(req, "email", "name", "surname", "nick")) {
            req.error("Uzupełnij wymagane pola");
            return;
        }
        Item other = byEmail(req.store(), req.param("email"));
        if (other != null && other != u) {
            req.error("Konto z tym adresem e-mail już istnieje");
            return;
        }
        String pesel = req.text("pesel");
        if (!pesel.isEmpty() && !pesel.matches("\\d{11}")) {
            req.error("Nieprawidłowy numer PESEL");
            return;
        }
        if (!sexValid(req)) return;
        String password = req.param("password");
        if (password != null && !password.isEmpty()) u.data.addProperty("password", password);
        u.data.addProperty("pesel", pesel);
        fill(req, u.data);
        req.store().touch(u);
        req.reply(profile(req, u));
    }

    /**
     * token → the user is deleted, and with it every token.
     */
    static void deleteProfile(Request req) throws IOException {
        Item u = signedIn(req);
        if (u == null) return;
        req.store().delete(u);
        req.reply(req.ok());
    }

    /**
     * email → a new password is "sent": the server notes when it was asked for.
     */
    static void resetPassword(Request req) throws IOException {
        Item u = byEmail(req.store(), req.param("email"));
        if (u == null) {
            req.error("Nie znaleziono konta z tym adresem e-mail");
            return;
        }
        u.data.addProperty("passwordResetTs", Store.now());
        req.reply(req.ok());
    }

    /**
     * token, fcm_id, system → the token's user's push id; an empty fcm_id clears it.
     */
    static void fcmRegister(Request req) throws IOException {
        Item u = signedIn(req);
        if (u == null) return;
        String fcmId = req.param("fcm_id");
        if (fcmId == null || fcmId.isEmpty()) u.data.remove("fcmId");
        else u.data.addProperty("fcmId", fcmId);
        req.reply(req.ok());
    }

    private static boolean missing(Request req, String... names) {
        for (String name : names) {
            if (req.text(name).isEmpty()) return true;
        }
        return false;
    }

    /** sex is "f", "m" or not chosen (empty); otherwise the request is refused. */
    private static boolean sexValid(Request req) throws IOException {
        String sex = req.param("sex");
        if (sex == null || sex.isEmpty() || sex.equals("f") || sex.equals("m")) return true;
        req.error("Nieprawidłowa płeć");
        return false;
    }

    private static void fill(Request req, JsonObject data) {
        data.addProperty("email", req.param("email").trim());
        data.addProperty("username", req.param("nick").trim());
        for (String name : new String[]{"name", "surname", "birth", "city", "district", "phone", "sex"}) {
            data.addProperty(name, req.text(name));
        }
        data.addProperty("allowCommunication", Boolean.parseBoolean(req.param("allow_communication")));
    }

    private static JsonObject profile(Request req, Item u) {
        JsonObject o = req.ok();
        for (String name : PROFILE) o.add(name, u.data.get(name));
        return o;
    }
}
