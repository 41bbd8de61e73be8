package com.lorrorio.gminy.browse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.utils.DetailsIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The dialog the details screen shows, after checking its message. */
    private AlertDialog downloadErrorDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.top().getString(R.string.download_data_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle();
        host.settle();
    }

    @Test
    public void listShowsTheStoredItemsWhenTheDownloadFails() {
        host.mainMenu();
        host.openModule("Aktualności");
        host.back();
        host.server().stop();

        Activity list = host.openModule("Aktualności");
        assertEquals(list.getString(R.string.error_loading_data), Host.snackbar(list));
        assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        host.clickListItem(0);
        assertEquals("Zbiórka odpadów wielkogabarytowych", text(R.id.activity_details_news_TV_title));
    }

    @Test
    public void detailsDownloadTheirMissingItem() {
        host.mainMenu();
        host.start(DetailsIntent.create(Host.app(), "EVENT", 2, 3, 0), -1);
        assertEquals("Rajd rowerowy szlakiem dębów", text(R.id.activity_details_event_TV_title));
    }

    @Test
    public void detailsWithoutTheirItemOfferToCloseOrRetry() throws IOException {
        host.mainMenu();
        // an item the server does not have
        host.start(DetailsIntent.create(Host.app(), "EVENT", 99, 3, 0), -1);
        press(downloadErrorDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.top() instanceof ActivityMainMenuModulesGrid);

        host.server().stop();
        host.start(DetailsIntent.create(Host.app(), "PLACE", 1, 5, 0), -1);
        AlertDialog dialog = downloadErrorDialog();
        StandInServer again = Host.startServer();
        try {
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("Dąb Bartek Dębowy", text(R.id.activity_details_place_TV_name));
        } finally {
            again.stop();
        }
    }
}
