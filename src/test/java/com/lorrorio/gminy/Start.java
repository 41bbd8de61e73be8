package com.lorrorio.gminy;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host: the stand-in server on 127.0.0.1, the launcher's activity, on until
 * the main menu grid shows the server's modules; then writes a picture of that screen.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Rule
    public final Host host = new Host();

    @Test
    public void start() throws Exception {
        host.launch();
        // The grid can appear before its adapter is filled, so an empty grid does not count as
        // reached.
        Host.waitUntil("the main menu grid with modules", () -> {
            if (!(host.settle() instanceof ActivityMainMenuModulesGrid)) {
                return false;
            }
            RecyclerView grid = host.top().findViewById(R.id.main_grid_recycler_view);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        // the icons come in on the image loaders' own threads
        long end = System.currentTimeMillis() + 2000;
        // Runs for the full two seconds and checks nothing; it only gives the icons time to
        // arrive, polling every 50 ms.
        while (System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(50);
        }
        RecyclerView grid = host.top().findViewById(R.id.main_grid_recycler_view);
        File picture = Host.screenshot(host.top(), "start");
        System.out.println("The main menu shows " + grid.getAdapter().getItemCount()
                + " modules; picture: " + picture);
    }
}
