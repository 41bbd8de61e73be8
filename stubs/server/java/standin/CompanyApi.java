/*
 * Stand-in for the app's content server (not the real server): the companies' offers and coupons.
 * It counts offer views ("offerViews", one item per offer), stores leads ("leads", under their
 * offer), checks a coupon's PIN (the seed's "pin", which ContentApi leaves out of the contents)
 * and marks the coupon redeemed for the user ("redemptions"); a coupon the user redeemed is sent to
 * that user as deleted.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import standin.Store.Item;

public class CompanyApi {

    public static void register(StandInServer server) {
        server.handle("send_view_offer", CompanyApi::viewOffer);
        server.handle("send_lead", CompanyApi::lead);
        server.handle("send_coupon", CompanyApi::redeemCoupon);
    }

    private static Item offer(Request req) throws IOException {
        Item offer = req.store().get("offers", req.longParam("id"));
        if (offer == null || offer.deleted) {
            req.error("Nie znaleziono oferty");
            return null;
        }
        return offer;
    }

    /**
     * id, [token] → the offer's view count goes up by one.
     */
    static void viewOffer(Request req) throws IOException {
        Item offer = offer(req);
        if (offer == null) return;
        Item views = req.store().get("offerViews", offer.id);
        if (views == null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", offer.id);
            o.addProperty("views", 0);
            views = req.store().add("offerViews", offer.key(), o);
        }
        views.data.addProperty("views", views.data.get("views").getAsLong() + 1);
        req.reply(req.ok());
    }

    /**
     * id, name, surname, email, phone, [token] → a lead for the offer's company; name, surname and
     * an e-mail or a phone are needed, and the offer must take leads.
     */
    static void lead(Request req) throws IOException {
        Item offer = offer(req);
        if (offer == null) return;
        if (!offer.data.get("leadGenerate").getAsBoolean()) {
            req.error("Ta oferta nie przyjmuje zgłoszeń");
            return;
        }
        if (req.text("name").isEmpty() || req.text("surname").isEmpty() || req.text("email").isEmpty() && req.text("phone").isEmpty()) {
            req.error("Podaj imię, nazwisko oraz e-mail lub telefon");
            return;
        }
        JsonObject lead = new JsonObject();
        lead.addProperty("companyId", req.store().get(offer.parent).id);
        for (String name : new String[]{"name", "surname", "email", "phone"}) {
            lead.addProperty(name, req.text(name));
        }
        JsonObject user = AccountApi.user(req);
        if (user != null) lead.add("userId", user.get("id"));
        req.store().add("leads", offer.key(), lead);
        req.reply(req.ok());
    }

    /**
     * token, id, pin → the coupon is redeemed by the user: once, while valid, with its PIN.
     */
    static void redeemCoupon(Request req) throws IOException {
        Store store = req.store();
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item coupon = store.get("coupons", req.longParam("id"));
        if (coupon == null || coupon.deleted) {
            req.error("Nie znaleziono kuponu");
            return;
        }
        if (redeemed(store, user.data).contains(coupon.id)) {
            req.error("Kupon został już wykorzystany");
            return;
        }
        long validTill = coupon.data.has("validTill") ? coupon.data.get("validTill").getAsLong() : 0;
        if (validTill > 0 && validTill < Store.now()) {
            req.error("Kupon stracił ważność");
            return;
        }
        JsonElement pin = coupon.data.get("pin");
        if (pin == null || !pin.getAsString().equals(req.param("pin"))) {
            req.error("Zły PIN");
            return;
        }
        JsonObject o = new JsonObject();
        o.add("userId", user.data.get("id"));
        o.addProperty("couponId", coupon.id);
        store.add("redemptions", coupon.key(), o);
        // its company and category are sent again, with the coupon as deleted for this user
        store.touch(coupon);
        req.reply(req.ok());
    }

    static Set<Long> redeemed(Store store, JsonObject user) {
        Set<Long> ids = new HashSet<>();
        for (Item r : store.all("redemptions")) {
            if (r.data.get("userId").equals(user.get("id"))) ids.add(r.data.get("couponId").getAsLong());
        }
        return ids;
    }

    /**
     * In a contents reply, the nested coupons the request's user has redeemed become deleted ones.
     */
    static void leaveOutRedeemed(Request req, JsonObject reply) {
        JsonObject user = AccountApi.user(req);
        if (user == null) return;
        Set<Long> ids = redeemed(req.store(), user);
        for (String kind : new String[]{"companies", "couponsCategories"}) {
            if (!reply.has(kind)) continue;
            for (JsonElement owner : reply.getAsJsonArray(kind)) {
                JsonArray coupons = owner.getAsJsonObject().getAsJsonArray("coupons");
                for (int i = 0; coupons != null && i < coupons.size(); i++) {
                    JsonObject c = coupons.get(i).getAsJsonObject();
                    if (ids.contains(c.get("id").getAsLong())) {
                        coupons.set(i, ContentApi.deletedMark(req.store().get("coupons", c.get("id").getAsLong())));
                    }
                }
            }
        }
    }
}
