/*
 * Tests the radio player: the bar on the main menu, the station list and details, and
 * `ServiceRadio` behind them. `RadioHost.install` provides the service before each test, and again
 * whenever a test means the old one to be gone. The helpers read the shared state three ways: the
 * song text, the pause button's drawable for the play state, and the bar's visibility. `play` taps
 * play, checks the buffering dialog and advances the main looper past the buffering delay. Station
 * data and playlists are edited in the server's store to steer what the app fetches. Connectivity
 * is faked on the shadow `ConnectivityManager`, and the lifecycle through `Instrumentation`, to
 * check when playback stops and resumes.
 */
package com.lorrorio.gminy.radio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.host.RadioHost;
import com.lorrorio.gminy.services.ServiceRadio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadioTest {

    @Rule
    public final Host host = new Host();
    /**
     * Reassigned whenever a test replaces the service, so assertions always check the instance the
     * app now uses.
     */
    private ServiceRadio service;

    @Before
    public void radio() throws Exception {
        service = RadioHost.install(host.server());
    }

    private static String song(Activity a) {
        return ((TextView) a.findViewById(R.id.radio_TV_song)).getText().toString();
    }

    private static boolean showsPlaying(Activity a) {
        ImageView pause = a.findViewById(R.id.radio_IMG_pause);
        // The pause button shows `pause_on` only while playing, so its source resource stands for
        // the play state.
        return shadowOf(pause.getDrawable()).getCreatedFromResId() == R.drawable.pause_on;
    }

    private static boolean barShown(Activity a) {
        return a.findViewById(R.id.main_radio_lay).getVisibility() == View.VISIBLE;
    }

    private Store.Item station(long stationId) {
        for (Store.Item it : host.server().store().all("radio")) {
            // Stations are matched by their `stationId` field, not by store id; a missing one
            // throws `AssertionError` so the test fails at the lookup.
            if (it.data.get("stationId").getAsLong() == stationId) return it;
        }
        throw new AssertionError("no station " + stationId);
    }

    /** True when the text shows one of the station's songs, as "<artist><between><title>". */
    private boolean showsASong(String text, long stationId, String between) {
        for (JsonElement e : station(stationId).data.getAsJsonArray("playlist")) {
            JsonObject s = e.getAsJsonObject();
            // `endsWith` skips whatever comes before the song; with artist "Test", title
            // "Pierwsza" and between ": ", the text must end in "Test: Pierwsza".
            if (text.endsWith(s.get("artist").getAsString() + between + s.get("title").getAsString())) return true;
        }
        return false;
    }

    /** Taps play, checks the buffering dialog, and lets the stream buffer. */
    private void play() {
        host.click(R.id.radio_IMG_play);
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        // Moves the main looper's clock on by the buffering delay so the delayed "buffered" step
        // runs; without it the dialog would stay up.
        ShadowLooper.idleMainLooper(RadioHost.BUFFERING_MS, TimeUnit.MILLISECONDS);
        Host.idle();
        assertFalse(buffering.isShowing());
    }

    /** The connection comes or goes, and the system says so. */
    private static void connectivityChanged(boolean online) {
        setOnline(online);
        // Only the broadcast tells the app; `setOnline` alone changes the state silently, as the
        // last test uses to start offline.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A `null` active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void mainMenuBarPlaysAndPausesTheStationWithItsSongAndCover() {
        Activity menu = host.mainMenu();
        assertTrue(barShown(menu));
        // Before playing, the bar shows the station name alone, with no song.
        assertEquals("Radio Dębowa Wola", song(menu));
        assertFalse(showsPlaying(menu));

        play();
        assertTrue(showsPlaying(menu));
        assertTrue(service.isPlaying());
        // The stream URL is taken from the server, so it starts with the server's host.
        assertEquals(host.server().host() + "/media/stream1.mp3", service.getUrlPlayed());
        ImageView cover = menu.findViewById(R.id.radio_IMG_cover);
        // Song and cover arrive asynchronously after playback starts; in the bar the song follows
        // the station name after " - ".
        Host.waitUntil("the song and its cover", () -> song(menu).startsWith("Radio Dębowa Wola - ") && cover.getDrawable() != null);
        assertTrue(song(menu), showsASong(song(menu), 101, ": "));
        Host.screenshot(menu, "radio_bar_playing");

        host.click(R.id.radio_IMG_pause);
        assertFalse(showsPlaying(menu));
        assertFalse(service.isPlaying());
        Host.screenshot(menu, "radio_bar_paused");
    }

    @Test
    public void radioListAndDetailsPlayTheChosenStationWhichTheBarThenShows() {
        // a station without an abstract is listed too
        station(102).data.remove("abstr");
        Activity menu = host.mainMenu();
        Activity list = host.openModule("Radio");
        // Both stations are listed, including 102, which now lacks `abstr`.
        assertEquals(2, list.<ListView>findViewById(R.id.listView).getAdapter().getCount());
        Host.screenshot(list, "radio_list");

        // Row 1 is station 102, whose stream and playlist are checked below.
        Activity details = host.clickListItem(1);
        assertEquals("Radio Dębowa Wola Folk", details.<TextView>findViewById(R.id.activity_details_radio_TV_name).getText().toString());
        play();
        assertTrue(showsPlaying(details));
        assertEquals(host.server().host() + "/media/stream2.mp3", service.getUrlPlayed());
        ImageView cover = details.findViewById(R.id.radio_IMG_cover);
        // The details screen puts artist and title on separate lines, where the bar uses ": ".
        Host.waitUntil("the song and its cover", () -> showsASong(song(details), 102, "\n") && cover.getDrawable() != null);
        Host.screenshot(details, "radio_details");

        host.back();
        assertEquals(menu, host.back());
        // Back on the menu, the bar switches to the station played last and still shows it
        // playing.
        Host.waitUntil("the bar with the station played last", () -> song(menu).equals("Radio Dębowa Wola Folk") && showsPlaying(menu));
    }

    @Test
    public void songInfoIsFetchedAgainWhenTheSongEnds() {
        JsonArray playlist = new JsonArray();
        for (String title : new String[]{"Pierwsza", "Druga"}) {
            JsonObject song = new JsonObject();
            song.addProperty("artist", "Test");
            song.addProperty("title", title);
            // Two-second songs end fast, so the next song fetch comes within the wait.
            song.addProperty("duration", 2);
            playlist.add(song);
        }
        station(101).data.add("playlist", playlist);
        Activity menu = host.mainMenu();
        play();
        Host.waitUntil("a song", () -> song(menu).startsWith("Radio Dębowa Wola - Test: "));
        String first = song(menu);
        // Waits for a different song text, which comes only from a fetch made after the first
        // song's duration ran out.
        Host.waitUntil("the next song", () -> !song(menu).equals(first) && song(menu).startsWith("Radio Dębowa Wola - Test: "));
    }

    @Test
    public void missingSongInfoShowsTheStationOnlyAndIsAskedForAgainSoon() {
        JsonArray playlist = station(101).data.getAsJsonArray("playlist");
        // An empty playlist leaves the server no current song to give.
        station(101).data.add("playlist", new JsonArray());
        Activity menu = host.mainMenu();
        play();
        assertEquals("Radio Dębowa Wola", song(menu));
        // No song means no cover either.
        assertNull(menu.<ImageView>findViewById(R.id.radio_IMG_cover).getDrawable());

        // Put back while holding the store's monitor, since the server may read the store from its
        // own thread.
        synchronized (host.server().store()) {
            station(101).data.add("playlist", playlist);
        }
        Host.waitUntil("the song, five seconds on", () -> showsASong(song(menu), 101, ": "));
    }

    @Test
    public void closingTheBarPausesTheRadioAndIsRemembered() {
        Activity menu = host.mainMenu();
        play();
        ArrayList<View> close = new ArrayList<>();
        // The close control has no id here, so it is found by its content description within the
        // bar.
        menu.findViewById(R.id.main_radio_lay).findViewsWithText(close, menu.getString(R.string.close_radio), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        Host.idle();
        assertFalse(barShown(menu));
        assertFalse(service.isPlaying());
        host.back();
        // A new main menu still hides the bar, so closing was saved beyond the screen that was
        // open.
        assertFalse(barShown(host.mainMenu()));
    }

    @Test
    public void playKeepsPlayingPauseKeepsPausedAndAPauseOutlastsLeavingTheScreen() {
        Activity menu = host.mainMenu();
        play();
        // Play while playing must not restart or toggle.
        host.click(R.id.radio_IMG_play);
        assertTrue(service.isPlaying() && showsPlaying(menu));
        host.openModule("Aktualności");
        host.back();
        assertTrue(service.isPlaying() && showsPlaying(menu));

        host.click(R.id.radio_IMG_pause);
        // Pause twice must stay paused.
        host.click(R.id.radio_IMG_pause);
        assertFalse(service.isPlaying() || showsPlaying(menu));
        // home and back: no screen is destroyed on the way
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        screens.callActivityOnPause(menu);
        screens.callActivityOnStop(menu);
        screens.callActivityOnRestart(menu);
        screens.callActivityOnStart(menu);
        screens.callActivityOnResume(menu);
        // Enough time for any playback started on resume to finish buffering, so the check below
        // would catch it.
        ShadowLooper.idleMainLooper(RadioHost.BUFFERING_MS, TimeUnit.MILLISECONDS);
        Host.idle();
        assertFalse(service.isPlaying() || showsPlaying(menu));
    }

    @Test
    public void noStationNoBar() {
        // With every station deleted, the main menu finds none to show.
        for (Store.Item it : host.server().store().all("radio")) host.server().store().delete(it);
        assertFalse(barShown(host.mainMenu()));
    }

    @Test
    public void playbackStopsAndResumesAsTheLifecycleAndTheConnectionSay() throws Exception {
        // offline, play does nothing until the connection is back
        Activity menu = host.mainMenu();
        connectivityChanged(false);
        host.click(R.id.radio_IMG_play);
        // Offline, play does not even bind the service.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        assertFalse(service.isPlaying() || showsPlaying(menu));
        connectivityChanged(true);
        // The connection's return runs the waiting play, which still needs the buffering time.
        ShadowLooper.idleMainLooper(RadioHost.BUFFERING_MS, TimeUnit.MILLISECONDS);
        Host.idle();
        assertTrue(service.isPlaying() && showsPlaying(menu));

        // paused when the app is left: the service is stopped and nothing plays at the next start
        host.click(R.id.radio_IMG_pause);
        host.back();
        // Paused when the app is left, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service = RadioHost.install(host.server()); // stopped and unbound, it is gone
        menu = host.mainMenu();
        assertFalse(service.isPlaying() || showsPlaying(menu));

        // playing when the app is left: at the next start, once online, it plays again
        play();
        host.back();
        service = RadioHost.install(host.server()); // the process went, and the service with it
        // Offline from the start, with no broadcast, so the menu must not play on its own.
        setOnline(false);
        menu = host.mainMenu();
        assertFalse(service.isPlaying() || showsPlaying(menu));
        // The broadcast resumes the play that was running when the app was left.
        connectivityChanged(true);
        ShadowLooper.idleMainLooper(RadioHost.BUFFERING_MS, TimeUnit.MILLISECONDS);
        Host.idle();
        assertTrue(service.isPlaying() && showsPlaying(menu));
    }
}
