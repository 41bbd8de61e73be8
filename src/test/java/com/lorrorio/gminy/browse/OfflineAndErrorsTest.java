/*
 * Tests of what lists and details do when their content cannot be fetched. A news list falls back
 * to the three rows stored on an earlier visit and shows the loading error. Details screens
 * started straight from a DetailsIntent, for an item the store lacks or while the server is down,
 * show the download error dialog; its negative button closes back to the menu, and its positive
 * one retries.
 */
package com.lorrorio.gminy.browse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.utils.DetailsIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Lists and details when the content can't be had: the database's rows, the error message, and a
 * details screen that downloads its missing item, with the dialog that offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndErrorsTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void listShowsTheStoredItemsWhenTheDownloadFails() {
        host.mainMenu();
        host.openModule("Aktualności");
        // The first visit fills the database; stopping the server then makes the second visit's
        // download fail.
        host.back();
        host.server().stop();

        Activity list = host.openModule("Aktualności");
        assertEquals(list.getString(R.string.error_loading_data), Host.snackbar(list));
        assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void detailsWithoutTheirItemOfferToCloseOrRetry() throws IOException {
        host.mainMenu();
        // an item the server does not have
        host.start(DetailsIntent.create(Host.app(), "EVENT", 99, 3, 0), -1);
        // Event 99 is not in the store. The dialog's negative button closes the details, and the
        // module grid is on top again.
        assertEquals(host.top().getString(R.string.download_data_error), host.dialog(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(host.top() instanceof ActivityMainMenuModulesGrid);

        host.server().stop();
        host.start(DetailsIntent.create(Host.app(), "PLACE", 1, 5, 0), -1);
        // A new server is started only after the details screen has failed, so the dialog's retry
        // reaches it and shows place 1. It is stopped in finally, so a failed assertion does not
        // leave it running.
        StandInServer again = Host.startServer();
        try {
            assertEquals(host.top().getString(R.string.download_data_error), host.dialog(DialogInterface.BUTTON_POSITIVE));
            assertEquals("Dąb Bartek Dębowy", host.text(R.id.activity_details_place_TV_name));
        } finally {
            again.stop();
        }
    }
}
