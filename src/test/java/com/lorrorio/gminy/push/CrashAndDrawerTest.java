/*
 * Checks three app-wide features started from the main menu. An exception left uncaught on a plain
 * thread is posted to the server's "exceptions" collection with the app's package name and
 * version. The drawer's about entry opens a dialog with name, version and credits. The privacy
 * policy entry hands a view intent to another app.
 */
package com.lorrorio.gminy.push;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashAndDrawerTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void anUncaughtExceptionIsReportedToTheServer() throws InterruptedException {
        // the app's first screen registers the reporter as the default handler (once per process;
        // here once per Robolectric sandbox, each handing on to the one before, so a report may come
        // more than once); the first hands on to the default handler Robolectric leaves unset
        host.mainMenu();
        // The thread has no handler of its own, so its exception goes to the default handler the
        // first screen installed.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("Awaria testowa");
        });
        thread.start();
        // The report is looked for right after `join` with no wait, so it is posted before the
        // crashing thread ends.
        thread.join();

        JsonObject report = null;
        // Any record whose stack trace starts with this exception will do; when several match, the
        // last one found is kept.
        for (Store.Item r : host.server().store().all("exceptions")) {
            if (r.data.get("stacktrace").getAsString().startsWith("java.lang.IllegalStateException: Awaria testowa")) report = r.data;
        }
        assertNotNull(report);
        assertEquals("com.lorrorio.gminy", report.get("package_name").getAsString());
        assertEquals("1.0", report.get("package_version").getAsString());
    }

    @Test
    public void aboutShowsTheNameVersionAndCredits() {
        host.mainMenu();
        host.drawer(R.id.navAboutApp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title joins the app name and its version, the same "1.0" the crash report carries.
        assertEquals("Gminy 1.0", ((TextView) dialog.findViewById(R.id.about_app_TV_title)).getText().toString());
        assertEquals(host.top().getString(R.string.made_by), ((TextView) dialog.findViewById(R.id.about_app_TV_message)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.about_app_TV_app_uses)).getText().toString().startsWith("Aplikacja korzysta z bibliotek:"));
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        host.mainMenu();
        host.drawer(R.id.navPrivacyPolicy);
        // `nextExternal` yields the intent meant for another app; here it must view the policy
        // address from resources.
        Intent view = host.nextExternal();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(host.top().getString(R.string.url_privacy_policy), view.getDataString());
    }
}
