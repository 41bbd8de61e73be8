/*
 * Stand-in for the radio stations' song-info service (not the real service), served beside the
 * content server under /radio/: song_info?format=json&radio=<stationId> answers with the song
 * playing now on the station, taken by the clock from the station's "playlist" in the seed data.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import standin.Store.Item;

class RadioApi implements HttpHandler {

    private final StandInServer server;

    RadioApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(server, exchange);
            synchronized (server.store()) {
                if (exchange.getRequestURI().getPath().equals("/radio/song_info")) songInfo(req);
                else exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * radio=<stationId> → {"artist","title","cover","duration","started_at","end_at"} of the song
     * playing now: the playlist plays round and round from the epoch, so the song is the one at
     * (now modulo the playlist's length). Times are UTC "yyyy-MM-dd'T'HH:mm:ss". {} when the
     * station's playlist is empty; HTTP 404 for a station the service does not know.
     */
    static void songInfo(Request req) throws IOException {
        Item station = null;
        for (Item it : req.store().all("radio")) {
            if (!it.deleted && it.data.get("stationId").getAsLong() == req.longParam("radio")) station = it;
        }
        if (station == null || !station.data.has("playlist")) {
            req.exchange.sendResponseHeaders(404, -1);
            return;
        }
        long total = 0;
        for (JsonElement song : station.data.getAsJsonArray("playlist")) total += song.getAsJsonObject().get("duration").getAsLong();
        JsonObject reply = new JsonObject();
        long now = Store.now(), start = now - (total == 0 ? 0 : now % total);
        for (JsonElement e : station.data.getAsJsonArray("playlist")) {
            JsonObject song = e.getAsJsonObject();
            long end = start + song.get("duration").getAsLong();
            if (end > now) {
                reply = song.deepCopy();
                reply.addProperty("started_at", utc(start));
                reply.addProperty("end_at", utc(end));
                break;
            }
            start = end;
        }
        req.reply(reply);
    }

    static String utc(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }
}
