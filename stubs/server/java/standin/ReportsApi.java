/*
 * Stand-in for the app's content server (not the real server): residents' reports. create_report
 * takes a signed-in user's report with its photo (multipart), keeps the photo as media and adds the
 * report, status 0 (new), to the reports module, so the module's next contents request sends it.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;

import standin.Store.Item;

public class ReportsApi {

    public static void register(StandInServer server) {
        server.handle("create_report", ReportsApi::createReport);
    }

    /**
     * token, module_id, name, descr, address + the photo as part "file" → {"error":false}
     */
    static void createReport(Request req) throws IOException {
        Store store = req.store();
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item module = store.get("modules", req.longParam("module_id"));
        if (module == null || module.deleted || !"reports".equals(ContentApi.kind(module))) {
            req.error("Nie znaleziono modułu zgłoszeń");
            return;
        }
        if (req.file() == null || req.file().length == 0) {
            req.error("Dodaj zdjęcie do zgłoszenia");
            return;
        }
        JsonObject report = new JsonObject();
        for (String field : new String[]{"name", "descr", "address"}) {
            String value = req.text(field);
            if (value.isEmpty()) {
                req.error("Podaj tytuł, opis i adres zgłoszenia");
                return;
            }
            report.addProperty(field, value);
        }
        long id = store.nextId("reports");
        // the list's thumbnail is the photo itself
        String photo = "/media/zgloszenie_" + id + ".jpg";
        store.putMedia(photo.substring("/media/".length()), req.file());
        report.addProperty("id", id);
        report.addProperty("photo", photo);
        report.addProperty("thumbnail", photo);
        report.addProperty("author", user.data.get("name").getAsString() + " " + user.data.get("surname").getAsString());
        report.addProperty("createdAt", Store.now());
        report.addProperty("status", 0);
        report.addProperty("editorial", "");
        report.addProperty("admin", "");
        report.addProperty("adminComment", "");
        report.addProperty("answeredAt", 0);
        store.add("reports", module.key(), report);
        req.reply(req.ok());
    }
}
