/*
 * Collects a report and hands it to ConnectionService for upload. ImagePicker does the picking:
 * this activity forwards activity and permission results to it, and it calls back parseNewFile
 * with the chosen file and showProgress or hideProgress around its work. onSendClicked checks for
 * a photo and all three text fields, shows the wheel and enqueues the upload. mReceiver,
 * registered only while the screen is resumed, ends the wheel with the confirmation dialog or an
 * error message.
 */
package com.lorrorio.gminy.activities.reports;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ImagePicker;

import java.io.File;

/**
 * New report for the module given in "module_id": a photo from the gallery or the camera (through
 * ImagePicker), a name, a description and an address, uploaded by ConnectionService.
 */
public class ActivityCreateReport extends ActivityBase implements ImagePicker.FilesChooser {

    private ImagePicker mImagePicker;
    /**
     * Null until a photo is chosen; each new choice replaces it.
     */
    private File mPhotoFile;
    private ImageView mIVPhoto;
    private EditText mETName;
    private EditText mETDescr;
    private EditText mETAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);
        initToolbar();

        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.report_add);

        // The activity is both the picker's host and its FilesChooser callback.
        mImagePicker = new ImagePicker(this, this);
        mIVPhoto = findViewById(R.id.activity_create_report_IV_photo);
        mETName = findViewById(R.id.activity_create_report_ET_name);
        mETDescr = findViewById(R.id.activity_create_report_ET_descr);
        mETAddress = findViewById(R.id.activity_create_report_ET_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mReceiver.getReportCreateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super, so the picker can handle results from its own gallery or camera
        // requests.
        mImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onChoosePhotoClicked(View v) {
        mImagePicker.tryOpenFiles();
    }

    @Override
    public void parseNewFile(File file) {
        mPhotoFile = file;
        // The preview is decoded from the file path, and the same file is what gets uploaded.
        mIVPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    @Override
    public void showProgress() {
        showProgressWheel();
    }

    @Override
    public void hideProgress() {
        hideProgressWheel();
    }

    public void onSendClicked(View v) {
        // The service needs the photo: the upload is a picture with its fields.
        if (mPhotoFile == null) {
            showMessage(R.string.report_photo_missing);
            return;
        }

        // The three fields are read the same way and checked together; any empty one stops the
        // send with a single message.
        String name = getTrimmedString(mETName);
        String descr = getTrimmedString(mETDescr);
        String address = getTrimmedString(mETAddress);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(descr) || TextUtils.isEmpty(address)) {
            showMessage(R.string.report_fill_fields);
            return;
        }

        // The wheel stays up until mReceiver reports success or a failure of this action.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.create_report_action");
        // The service gets the photo as a path on disk, not as image data.
        intent.putExtra("file_path", mPhotoFile.getAbsolutePath());
        intent.putExtra("module_id", getModuleId());
        intent.putExtra("name", name);
        intent.putExtra("descr", descr);
        intent.putExtra("address", address);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onReportCreated(long actionId) {
            super.onReportCreated(actionId);
            // The wheel from onSendClicked ends here on success.
            hideProgressWheel();
            messageDialogQuit(R.string.report_created);
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only the report result is handled; a failure of another action leaves the wheel and
            // messages alone.
            if (action.equals("com.lorrorio.gminy.create_report_result")) {
                hideProgressWheel();
                // The server's message is preferred; the generic error text covers only an empty
                // or missing one.
                if (message != null && message.length() > 0)
                    showMessage(message);
                else
                    showMessage(R.string.error_sending_data);
            }
            // Whatever the action, the base receiver decides the return value.
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
