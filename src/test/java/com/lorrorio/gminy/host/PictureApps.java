package com.lorrorio.gminy.host;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's gallery and camera, which the app reaches through intents started for a result:
 * both are installed, so the app finds them; the gallery hands back the picture the user picks, a
 * JPEG in the public Pictures folder, by its file Uri; the camera writes its photo, a JPEG with the
 * EXIF orientation it was held in, to the Uri the request gives in EXTRA_OUTPUT. A test that
 * reads pictures through the media store names MediaImages in @Config(shadows).
 */
public final class PictureApps {

    /**
     * MediaStore.Images.Media reads the picture behind the Uri, as Android does; Robolectric's own
     * stand-in hands back a blank 100 × 100 bitmap instead.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream gives null for data that is not a picture.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    public static void install() {
        // Without these entries the package manager resolves no activity for the two intents. The
        // activity names are never started: the intents have no component and go to Host's
        // external queue.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("com.android.gallery3d"));
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("com.android.camera2"));
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /** The user picks the picture, kept in the gallery as the JPEG file name, in the gallery the app opened. */
    public static Activity pick(Host host, Bitmap picture, String name) throws IOException {
        Intent request = host.nextExternal();
        // Fails if another external intent is waiting ahead of the pick.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // A picture with the same name is overwritten.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so the pixels read back can differ slightly from the
            // bitmap.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return host.answer(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The user takes the photo, held as the EXIF orientation says, with the camera the app opened. */
    public static Activity shoot(Host host, Bitmap photo, int orientation) throws IOException {
        Intent request = host.nextExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The EXIF tag is written into a file first, because saveAttributes rewrites the file at
        // its path; the bytes are then copied to the requested Uri.
        File shot = File.createTempFile("camera", ".jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // A request without EXTRA_OUTPUT gives null here, and opening the stream fails.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = Host.app().getContentResolver().openOutputStream(output)) {
            Files.copy(shot.toPath(), out);
        }
        shot.delete();
        // No data: with EXTRA_OUTPUT the photo is only at that Uri.
        return host.answer(request, Activity.RESULT_OK, null);
    }
}
