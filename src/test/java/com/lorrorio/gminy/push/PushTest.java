/*
 * Tests the app's handling of Firebase messages by calling `MyFirebaseMessagingService` directly,
 * the way the messaging library would. A call goes through `fcm`, which runs it on its own thread
 * and then idles the main looper. `push` builds the data map and `shown` checks the one
 * notification that results. `tap` starts the intent that notification carries, so each test
 * follows a message from arrival to the screen it opens. Tests cover opening a new item's or a
 * report answer's details, a company message, pushes the app shows nothing for or only the menu,
 * and when a new token is kept in preferences or sent to the server.
 */
package com.lorrorio.gminy.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.services.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    @Rule
    public final Host host = new Host();

    /** The host's part, as FCM plays it: the app's messaging service gets the call on a thread of its own. */
    private static void fcm(Consumer<MyFirebaseMessagingService> call) {
        // `create()` runs the service's `onCreate`, so the call finds it set up as the system
        // would leave it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A separate thread means work the service posts to the main thread runs only at
        // `Host.idle` after `join`.
        Thread thread = new Thread(() -> call.accept(service));
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Wrapped unchecked so the helper and its callers need no `throws` clause.
            throw new IllegalStateException(e);
        }
        Host.idle();
    }

    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are taken as key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        fcm(service -> service.onMessageReceived(new RemoteMessage(data)));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification shown(String title, String text) {
        // Exactly one notification is expected, so a second push in a test must replace the first
        // rather than add one.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        // Read as a `CharSequence`, since the text can be styled rather than a plain `String`.
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return n;
    }

    /** The user taps the notification: its intent starts the screen it names. */
    private Activity tap(Notification n) {
        return host.start(shadowOf(n.contentIntent).getSavedIntent(), -1);
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString().trim();
    }

    private static JsonObject user(StandInServer server) {
        // User 1 is the account `Host.USER` signs in to, as the token tests show by finding
        // `fcmId` on it.
        return server.store().get("users", 1).data;
    }

    @Test
    public void newElementOpensTheItemsDetails() {
        // Emptied first, so the topic found afterwards proves the main menu subscribes each time
        // it starts.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        host.mainMenu();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("gmina_18"));

        JsonObject news = new JsonObject();
        news.addProperty("title", "Festyn rodzinny na Rynku");
        news.addProperty("abstr", "<p>W sobotę zapraszamy całe rodziny.</p>");
        news.addProperty("descr", "<p>Koncerty, gry i konkursy od 14:00.</p>");
        news.addProperty("publTs", Store.now());
        news.addProperty("author", "Ewa Zielińska");
        // The store assigns the id; the push carries it as text in `elementId`, so the details
        // screen must fetch this exact item.
        long id = host.server().store().add("news", "modules/1", news).id;
        push("type", "NEW_ELEMENT", "subject", "Nowa aktualność", "text", "Festyn rodzinny na Rynku",
                "elementType", "NEWS", "elementId", "" + id, "moduleId", "1");

        Activity details = tap(shown("Nowa aktualność", "Festyn rodzinny na Rynku"));
        assertTrue(details instanceof ActivityNewsDetails);
        assertEquals("Festyn rodzinny na Rynku", text(details, R.id.activity_details_news_TV_title));
        Host.screenshot(details, "push_news_details");
    }

    @Test
    public void companyMessageShowsItsNotification() {
        host.mainMenu();
        push("type", "COMPANY_MESSAGE", "subject", "Piekarnia Pod Dębem", "text", "Świeże pączki od 6:00");
        shown("Piekarnia Pod Dębem", "Świeże pączki od 6:00");
    }

    @Test
    public void reportAnswerFetchesTheReportAndOpensIt() {
        host.mainMenu();
        Store.Item report = host.server().store().get("reports", 1);
        // The answer fields exist only in the store, so the details shown later must come from the
        // server, not from the push.
        report.data.addProperty("status", 1);
        report.data.addProperty("adminComment", "<p>Dziura załatana.</p>");
        report.data.addProperty("admin", "Paweł Sikora");
        report.data.addProperty("answeredAt", Store.now());
        host.server().store().touch(report);
        // a later answer's notification, tapped, opens its own report
        push("type", "REPORT_ANSWER", "reportId", "2", "moduleId", "12", "unitId", "18", "answer", "W toku.");
        // The HTML in `answer` is stripped for the notification: "<b>Dziura załatana.</b>" appears
        // as "Dziura załatana." after the fixed prefix.
        push("type", "REPORT_ANSWER", "reportId", "1", "moduleId", "12", "unitId", "18", "answer", "<b>Dziura załatana.</b>");

        // Two pushes yet one notification: the second replaced the first, and tapping it opens
        // report 1.
        Activity details = tap(shown("Gminy", "Odpowiedź na zgłoszenie: Dziura załatana."));
        assertTrue(details instanceof ActivityReportDetails);
        assertEquals("Dziura w jezdni na ul. Polnej", text(details, R.id.activity_details_report_TV_name));
        // The comment on screen is the store's `adminComment` with its paragraph tags gone, not
        // the pushed text.
        assertEquals("Dziura załatana.", text(details, R.id.activity_details_report_TV_admin_comment));
        Host.screenshot(details, "push_report_details");
    }

    @Test
    public void pushesNamingWhatTheAppCannotShow() {
        host.mainMenu();
        // a file has no details screen: no notification
        push("type", "NEW_ELEMENT", "subject", "Nowy dokument", "text", "Uchwała", "elementType", "FILE", "elementId", "1", "moduleId", "6");
        // Nothing is shown at all, not even a notification that opens the menu.
        assertTrue(notifications().isEmpty());

        // an answer to a report the server does not have opens the main menu
        push("type", "REPORT_ANSWER", "reportId", "99", "moduleId", "12", "unitId", "18", "answer", "Załatwione");
        // Report 99 is not in the store, so the tap falls back to the main menu instead of report
        // details.
        assertTrue(tap(shown("Gminy", "Odpowiedź na zgłoszenie: Załatwione")) instanceof ActivityMainMenuModulesGrid);
    }

    @Test
    public void aNewTokenIsKeptWhenSignedOutAndSentWhenSignedIn() {
        host.mainMenu();
        fcm(service -> service.onNewToken("fcm-1"));
        // The default `null` makes a token that was never saved fail the check.
        assertEquals("fcm-1", host.prefs().getString("fcm_reg_id", null));
        // Defaults are the opposite of the expected value, so a flag that was never written fails
        // too.
        assertFalse(host.prefs().getBoolean("fcm_reg_id_sent", true));
        // Signed out, the token stays on the device only.
        assertFalse(user(host.server()).has("fcmId"));

        host.signIn(Host.USER, Host.PASSWORD);
        fcm(service -> service.onNewToken("fcm-2"));
        // Signed in, a new token reaches the user record straight away and the flag flips to sent.
        assertEquals("fcm-2", user(host.server()).get("fcmId").getAsString());
        assertTrue(host.prefs().getBoolean("fcm_reg_id_sent", false));
    }

    @Test
    public void aTokenTheServerMissedIsSentFromTheSplash() throws IOException {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        // With the server down the send fails, and the flag stays false so the token can be sent
        // later.
        host.server().stop();
        fcm(service -> service.onNewToken("fcm-3"));
        assertFalse(host.prefs().getBoolean("fcm_reg_id_sent", true));

        StandInServer again = Host.startServer();
        try {
            // the server is back, with the user's sessions
            user(again).add("tokens", user(host.server()).get("tokens"));
            // A fresh launch goes through the splash, which finds the unsent flag and sends the
            // saved token.
            host.launch();
            Host.waitUntil("the push id on the server", () -> user(again).has("fcmId"));
            assertEquals("fcm-3", user(again).get("fcmId").getAsString());
        } finally {
            // The second server is stopped even when the wait or an assertion fails.
            again.stop();
        }
    }
}
