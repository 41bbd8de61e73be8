/*
 * Lets the user pick an image from the gallery or take one with the camera. The image is then
 * shrunk, corrected for EXIF rotation when it comes from the camera, saved as a JPEG and handed
 * back through FilesChooser. tryOpenFiles starts the flow: it checks storage permission, shows a
 * gallery-or-camera dialog and launches the matching activity for a result. The host activity must
 * forward its onRequestPermissionsResult and onActivityResult calls here, because the flow
 * continues there. BitmapParser does the processing off the main thread and shows and hides
 * progress around it.
 */
package com.lorrorio.gminy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.lorrorio.gminy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ImagePicker {

    /**
     * Hosts activity
     */
    private final AppCompatActivity activity;

    /**
     * Files chooser callback
     */
    private final FilesChooser filesChooser;

    /**
     * Camera request
     */
    private static final int REQUEST_CAMERA = 2323;
    /**
     * Gallery request
     */
    private static final int REQUEST_GALLERY = 3232;

    /**
     * Files permissions request
     */
    private static final int REQUEST_FILES_PERMISSIONS = 1923;
    /**
     * Camera permissions request
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 1924;

    /**
     * Media callback
     */
    public interface FilesChooser {
        /**
         * Receives the saved JPEG on the main thread, only when saving succeeded.
         */
        void parseNewFile(File file);
        /**
         * Called just before processing starts. hideProgress follows when it ends, whether or not
         * it succeeded, and comes before parseNewFile.
         */
        void showProgress();
        void hideProgress();
    }

    public ImagePicker(AppCompatActivity activity, FilesChooser filesChooser) {
        this.activity = activity;
        this.filesChooser = filesChooser;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored and no callback runs.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            Uri uri = null;

            if (requestCode == REQUEST_CAMERA) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The camera wrote its shot into the shared temp file, so it is decoded from that
                // same path. Only this branch sets uri, which later enables EXIF rotation.
                uri = Uri.fromFile(getTempFile(activity));
                bitmap = BitmapFactory.decodeFile(uri.getPath(), bmOptions);

            } else if (requestCode == REQUEST_GALLERY && data != null) {
                try {
                    // Gallery picks leave uri null, so their EXIF orientation is not applied.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                } catch (IOException ignore) { }
            }

            // A missing or undecodable image, or an IOException above, leaves bitmap null, and
            // then nothing happens: no progress and no callback.
            if (bitmap != null) {
                new BitmapParser(filesChooser, activity.getApplication(), uri).execute(bitmap);
            }
        }
    }

    /**
     * Handlers permissions
     *
     * @param requestCode - request
     * @param permissions - permission
     * @param grantResults - permissions result
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FILES_PERMISSIONS:
                // Only the first grant result is read, since each request asks for one permission.
                // A grant retries the step, which now passes its check; a denial ends the flow
                // silently.
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryOpenFiles();
                }
                break;
            case REQUEST_CAMERA_PERMISSIONS:
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryOpenCamera();
                }
                break;
        }
    }

    /**
     * Requests permission and calls file dialog
     */
    public void tryOpenFiles() {
        // This permission gates the whole flow, the gallery choice included.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openDialog();
        } else {
            requestFilesPermission();
        }
    }

    /**
     * Runs files permissions request
     */
    private void requestFilesPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under REQUEST_FILES_PERMISSIONS,
            // which reopens the flow on a grant.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FILES_PERMISSIONS);
        }
    }

    /**
     * Requests permission & opens camera
     */
    private void tryOpenCamera() {
        // Reached from the dialog's camera entry and again after the camera permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCameraIntent();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Runs camera permissions request
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSIONS);
        }
    }

    /**
     * Open camera
     */
    private void openCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);

        // The camera app gets a content URI for the temp file rather than a path. The authority,
        // package name plus ".provider", must equal the one declared for the FileProvider.
        Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                getTempFile(activity));

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // If no app handles the intent, nothing is launched and the user gets no feedback.
        if(cameraIntent.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Open gallery intent
     */
    private void openGalleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(pickPhoto.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivityForResult(pickPhoto, REQUEST_GALLERY);
        }
    }

    /**
     * Shows image source dialog
     */
    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.file_source_title);

        // The array order fixes the indexes that onClick switches on: 0 is gallery and 1 is
        // camera.
        String[] modes = new String[]{
                activity.getString(R.string.file_source_gallery),
                activity.getString(R.string.file_source_camera)
        };

        builder.setItems(modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        openGalleryIntent();
                        break;
                    case 1:
                        tryOpenCamera();
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Image name
     */
    private static final String IMAGE_NAME = "tempImage";

    /**
     * Returns cache temp file
     *
     * @param context - context for cache dir
     * @return temp file
     */
    private File getTempFile(Context context){
        // One fixed name, so each capture overwrites the previous one, and the capture and the
        // decode agree on the path. deleteOnExit is registered only while the file does not yet
        // exist.
        File imageFile = new File(context.getExternalCacheDir(), IMAGE_NAME);
        if (!imageFile.exists()){
            imageFile.getParentFile().mkdirs();
            imageFile.deleteOnExit();
        }
        return imageFile;
    }

    /**
     * Parse and rotate bitmap
     */
    static class BitmapParser extends AsyncTask<Bitmap, Void, File> {

        // * Call back * //

        private final FilesChooser mFilesChooserCallback;

        // * Params * //

        private final File mStorage;
        private final Uri uri;

        /**
         * Constructor
         *
         * @param filesChooserCallback - callback
         */
        BitmapParser(FilesChooser filesChooserCallback, Application application, Uri uri) {
            this.mFilesChooserCallback = filesChooserCallback;
            // Saved images go to the app's own external Pictures directory.
            this.mStorage = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            mFilesChooserCallback.showProgress();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Bitmap... bitmaps) {
            if (bitmaps != null && bitmaps.length > 0) {
                Bitmap bitmap = bitmaps[0];
                Bitmap scaledBitmap = scaleBitmap(bitmap);
                // createBitmap may hand back the source itself when no scaling is needed
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                // Rotation runs only when a uri was given, that is, for camera shots, whose EXIF
                // tags are read from the temp file.
                return saveImage(uri != null ? rotateBitmap(scaledBitmap, uri.getPath()) : scaledBitmap);
            }
            // With no bitmap, null reaches onPostExecute, which then only hides progress.
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            mFilesChooserCallback.hideProgress();
            if (file != null) {
                mFilesChooserCallback.parseNewFile(file);
            }
        }

        /**
         * Creates image file
         *
         * @return file
         * @throws IOException exceptions
         */
        @SuppressWarnings("all")
        private File createImageFile() throws IOException {
            // createTempFile adds a generated suffix to the Date.toString() prefix, so repeated
            // saves get distinct names; the file is also marked for deletion when the VM exits.
            File image = File.createTempFile(new Date().toString(),  ".jpg", mStorage);
            image.deleteOnExit();
            return image;
        }

        /**
         * Rotates bitmap by angle
         *
         * @param bitmap - bitmap
         * @param angle - angle
         * @return rotated bitmap
         */
        private Bitmap rotateBitmapByAngle(Bitmap bitmap, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Rotating by 90 or 270 swaps width and height. The source is recycled, so callers
            // must use only the returned bitmap.
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return resultBitmap;
        }

        /**
         * Try to fix orientation
         *
         * @param bitmap - bitmap
         * @param imagePath - path
         * @return rotated bitmap
         */
        @SuppressWarnings("all")
        private Bitmap rotateBitmap(Bitmap bitmap, String imagePath) {
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);

                // * Rotate to correct position * //

                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Only the three pure rotations are handled; normal, undefined and mirrored
                // orientations leave the bitmap as it is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmapByAngle(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmapByAngle(bitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmapByAngle(bitmap, 270);
                        break;
                }

                return bitmap;
            } catch (Exception e) {
                // If the EXIF data cannot be read, the bitmap is saved unrotated.
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Scale bitmap to 1024
         *
         * @param bitmap - bitmap
         * @return scaled bitmap
         */
        private Bitmap scaleBitmap(Bitmap bitmap) {
            int maxSize = 1024;
            // The smaller ratio makes the longer side exactly 1024: 4000x3000 gives min(0.256,
            // 0.341)=0.256 and 1024x768. Smaller images are enlarged the same way, so 512x256
            // becomes 1024x512.
            float scale = Math.min(((float) maxSize / bitmap.getWidth()), ((float) maxSize / bitmap.getHeight()));

            // Create a matrix for the scaling
            // and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        /**
         * Save image
         *
         * @param finalBitmap - bitmap
         */
        private File saveImage(Bitmap finalBitmap) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole image is compressed into memory at JPEG quality 90 before any file is
            // opened.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            try {
                File imageFile = createImageFile();
                FileOutputStream fos = new FileOutputStream(imageFile);

                // * Save image * //

                try {
                    fos.write(bytes.toByteArray());
                } finally {
                    // The stream is closed even when the write fails.
                    fos.close();
                }
                return imageFile;
            } catch (IOException ignore) { /* Nothing to do */ }
            // An IOException yields null, so parseNewFile is not called for this run.
            return null;
        }
    }
}
