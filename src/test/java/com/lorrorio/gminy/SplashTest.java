/*
 * Robolectric tests of the three ways the start screen can end: a first start that reaches the
 * module grid, an offline start that asks for a connection and is retried from the snackbar, and a
 * failed download that still reaches the grid with the rows kept from an earlier start. Each test
 * drives the app through the Host rule and ends in reachMainMenu. The grid's adapter is checked
 * against the "modules" table in the server's store, or against the count seen before the server
 * stopped.
 */
package com.lorrorio.gminy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final Host host = new Host();

    /**
     * Waits until the activity left on top after host.settle() is the module grid, then returns
     * that grid's recycler view for counting.
     */
    private RecyclerView reachMainMenu() {
        Host.waitUntil("the main menu", () -> host.settle() instanceof ActivityMainMenuModulesGrid);
        return host.top().findViewById(R.id.main_grid_recycler_view);
    }

    /**
     * Sets Robolectric's shadow connectivity state: a connected Wi-Fi network when online, or no
     * active network (null) when offline.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void startDownloadsTheModulesAndTheGridShowsThem() {
        host.launch();
        RecyclerView grid = reachMainMenu();
        // Measuring and laying out the grid at 1080 by 4000 pixels makes it create its rows, so
        // getChildAt(0) has a view whose name can be read.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);

        assertEquals(host.server().store().all("modules").size(), grid.getAdapter().getItemCount());
        TextView firstName = grid.getChildAt(0).findViewById(R.id.grid_item_TV_name);
        assertEquals("Aktualności", firstName.getText().toString());
    }

    @Test
    public void offlineWithNoDataAsksForAConnectionAndRetries() {
        setOnline(false);
        Activity splash = host.launch();
        assertEquals(splash.getString(R.string.please_turn_connection_on), Host.snackbar(splash));

        setOnline(true);
        host.click(com.google.android.material.R.id.snackbar_action);
        assertTrue(reachMainMenu().getAdapter().getItemCount() > 0);
    }

    @Test
    public void failedDownloadWithCachedDataGoesOnToTheMenu() {
        host.launch();
        int cached = reachMainMenu().getAdapter().getItemCount();
        // Leaving the menu and then stopping the server makes the second launch's download fail
        // after the first launch has stored the modules; the count taken before is what the grid
        // must still show.
        host.back();
        host.server().stop();

        Activity splash = host.launch();
        Host.waitUntil("the error message", () -> Host.snackbar(splash) != null);
        assertEquals(splash.getString(R.string.error_loading_data), Host.snackbar(splash));
        assertEquals(cached, reachMainMenu().getAdapter().getItemCount());
    }
}
