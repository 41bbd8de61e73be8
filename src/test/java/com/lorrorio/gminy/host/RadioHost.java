package com.lorrorio.gminy.host;

import android.app.Application;
import android.content.ComponentName;

import com.lorrorio.gminy.services.ServiceRadio;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;
import standin.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the radio, which Robolectric does not play by itself: ServiceRadio is created
 * as the platform creates a service, and bindService hands its binder to the activity that binds;
 * MediaPlayer plays each station's stream as the server serves it (an MP3 at 128 kbit/s, so its
 * length in ms is its size / 16), after buffering for BUFFERING_MS of the looper's clock.
 */
public final class RadioHost {

    public static final int BUFFERING_MS = 1000;

    public static ServiceRadio install(StandInServer server) throws IOException {
        Application app = Host.app();
        // setupService creates the service and runs its onCreate.
        ServiceRadio service = Robolectric.setupService(ServiceRadio.class);
        // bindService for this component hands over this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRadio.class), service.onBind(null));
        for (Store.Item station : server.store().all("radio")) {
            String url = server.host() + station.data.get("url").getAsString();
            try (InputStream in = new URL(url).openStream()) {
                // The stream is read to its end only to learn its size.
                long bytes = in.transferTo(java.io.OutputStream.nullOutputStream());
                // 128 kbit/s is 16 000 bytes/s, i.e. 16 bytes per ms; a 160 000-byte stream plays
                // for 10 000 ms.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) (bytes / 16), BUFFERING_MS));
            }
        }
        return service;
    }
}
