/*
 * Drives the create-report flow end to end in Robolectric with native graphics. Each test signs
 * in, opens the reports module, taps add, then picks a photo through the gallery or camera apps
 * that PictureApps installs before every test. The first test sends a full report and follows it
 * to the server's store, the refreshed list and the details screen. The second checks how a camera
 * shot is turned and scaled, and the third walks the refusals for a missing photo, blank fields
 * and a lost session. Host, a per-test rule, supplies the screen actions, the waits and the server
 * whose store the assertions read.
 */
package com.lorrorio.gminy.reports;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.host.PictureApps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A resident's report with a photo, from the reports list's add button to the list and the details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PictureApps.MediaImages.class)
public class ReportsTest {

    /**
     * Positions of the sources in the source dialog's list; chooseSource passes the value as both
     * position and id.
     */
    private static final int GALLERY = 0, CAMERA = 1;

    @Rule
    public final Host host = new Host();

    @Before
    public void devicePictureApps() {
        // Runs before each test so the gallery and camera apps are present before any source is
        // chosen.
        PictureApps.install();
    }

    /** A street with a pothole, as a resident would photograph it. */
    private static Bitmap picture(int width, int height) {
        // Sky-blue top half, grey road bottom half and a black oval pothole below the middle; the
        // width and height passed in set the aspect ratio that the scaling checks rely on.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 180, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawRect(0, height / 2f, width, height, paint);
        paint.setColor(Color.BLACK);
        canvas.drawOval(width / 3f, height * 0.65f, width * 2 / 3f, height * 0.85f, paint);
        return bitmap;
    }

    /** Signs in, opens the reports module and taps its add button. */
    private Activity newReport() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        host.openModule("Zgłoszenia");
        Activity create = host.click(R.id.list_fab_add);
        assertTrue(create instanceof ActivityCreateReport);
        return create;
    }

    /** Taps "choose photo", allows the storage permission and picks the source in the dialog. */
    private void chooseSource(int source) {
        host.click(R.id.activity_create_report_BTN_photo);
        host.allowPermissions();
        // The source dialog is the latest dialog shown, and its list rows are the sources, indexed
        // by GALLERY and CAMERA.
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sources.performItemClick(null, source, source);
        // Idling then settling lets the click's pending work finish before the test hands in a
        // picture.
        Host.idle();
        host.settle();
    }

    private Bitmap shownPhoto(Activity create) {
        ImageView photo = create.findViewById(R.id.activity_create_report_IV_photo);
        // The photo is set after the picture arrives, so this polls until the image view has a
        // drawable; the bitmap returned is what the screen holds after any turning or scaling.
        Host.waitUntil("the chosen photo", () -> photo.getDrawable() != null);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private void fill(String name, String descr, String address) {
        host.type(R.id.activity_create_report_ET_name, name);
        host.type(R.id.activity_create_report_ET_descr, descr);
        host.type(R.id.activity_create_report_ET_address, address);
    }

    private static boolean shown(ImageView image) {
        // Counts an image as shown only once it has a drawable and no running animation, so a
        // thumbnail still fading in does not pass.
        return image.getDrawable() != null && (image.getAnimation() == null || image.getAnimation().hasEnded());
    }

    @Test
    public void aReportWithAGalleryPhotoJoinsTheList() throws IOException {
        Activity create = newReport();
        chooseSource(GALLERY);
        PictureApps.pick(host, picture(512, 384), "dziura.jpg");
        shownPhoto(create);
        fill("Dziura na ul. Lipowej", "Głęboka dziura przed szkołą.", "ul. Lipowa 3, Dębowa Wola");
        Host.screenshot(create, "report_new");

        host.click(R.id.activity_create_report_BTN_send);
        // Confirming the success dialog leaves the reports list on top.
        assertEquals(create.getString(R.string.report_created), host.dialog(DialogInterface.BUTTON_POSITIVE));
        Activity list = host.top();
        assertTrue(list instanceof ActivityReportsList);

        // the picture went up scaled to fit 1024 × 1024, as a JPEG
        List<Store.Item> reports = host.server().store().all("reports");
        // The store already holds three reports, so index 3 is the new one; its photo field is a
        // /media/ path, and the rest of it is the media key.
        byte[] sent = host.server().store().media(reports.get(3).data.get("photo").getAsString().substring("/media/".length()));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(sent, 0, sent.length, jpeg);
        // 512 × 384 is scaled by 2 to fit 1024 wide: 384 × 2 = 768, so the long side is 1024 and
        // the short side 768.
        assertEquals("image/jpeg 1024 × 768", jpeg.outMimeType + " " + jpeg.outWidth + " × " + jpeg.outHeight);

        ListView rows = list.findViewById(R.id.listView);
        // Four rows are the three earlier reports plus the new one, which is expected in the first
        // row.
        Host.waitUntil("the new report with its photo faded in", () -> rows.getChildCount() == 4 && shown(rows.getChildAt(0).findViewById(R.id.list_item_report_IMG_thumbnail)));
        View row = rows.getChildAt(0);
        assertEquals("Dziura na ul. Lipowej", ((TextView) row.findViewById(R.id.list_item_report_TV_name)).getText().toString());
        assertEquals("Nowe", ((TextView) row.findViewById(R.id.list_item_report_TV_status)).getText().toString());
        Host.screenshot(list, "reports_list");

        assertTrue(host.clickListItem(0) instanceof ActivityReportDetails);
        assertEquals("Jan Kowalski", host.text(R.id.activity_details_report_TV_author));
        assertEquals("Głęboka dziura przed szkołą.", host.text(R.id.activity_details_report_TV_descr).trim());
        // The details screen keeps the response section hidden for this new report.
        assertEquals(View.GONE, host.top().findViewById(R.id.activity_details_news_RL_response).getVisibility());
        ImageView details = host.top().findViewById(R.id.activity_details_report_IMG_photo);
        Host.waitUntil("the report's photo", () -> details.getDrawable() != null);
        Host.screenshot(host.top(), "report_details");
    }

    @Test
    public void aCameraPhotoIsTurnedAsItWasHeld() throws IOException {
        Activity create = newReport();
        chooseSource(CAMERA);
        // A further permission grant is needed after the camera source is chosen, before the shot
        // arrives.
        host.allowPermissions();
        // A 400 × 300 shot tagged as turned 90 degrees becomes 300 × 400, and scaling it to fit
        // 1024 gives 300 × 2.56 = 768 by 1024.
        PictureApps.shoot(host, picture(400, 300), ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap shown = shownPhoto(create);
        assertEquals(768, shown.getWidth());
        assertEquals(1024, shown.getHeight());
    }

    @Test
    public void aReportNeedsAPhotoItsFieldsAndTheServersConsent() throws IOException {
        Activity create = newReport();
        fill("Dziura", "Głęboka dziura.", "ul. Polna");
        // Sending without a photo is refused even when every field is filled.
        host.clickForMessage(R.id.activity_create_report_BTN_send, create.getString(R.string.report_photo_missing));

        chooseSource(GALLERY);
        PictureApps.pick(host, picture(320, 240), "dziura.jpg");
        shownPhoto(create);
        // A description of spaces alone counts as an unfilled field.
        host.type(R.id.activity_create_report_ET_descr, "   ");
        host.clickForMessage(R.id.activity_create_report_BTN_send, create.getString(R.string.report_fill_fields));

        // the session has ended on the server meanwhile
        host.type(R.id.activity_create_report_ET_descr, "Głęboka dziura.");
        // Dropping user 1's tokens from the store makes the server reject the token the app still
        // sends.
        host.server().store().get("users", 1).data.remove("tokens");
        host.clickForMessage(R.id.activity_create_report_BTN_send, "Nieprawidłowy token");
        // After the refusal the progress wheel is hidden, the create screen stays on top and no
        // report was added, three being the count before the test.
        assertEquals(View.GONE, create.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(create, host.top());
        assertEquals(3, host.server().store().all("reports").size());
    }
}
