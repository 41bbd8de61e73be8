/*
 * Registration form that sends the user's details to ConnectionService and shows the outcome. The
 * outcome is read only from pref "registration_status". checkRegistrationStatus runs on each
 * resume and on each register broadcast, shows the stored status and removes it, so each outcome
 * is shown once, whichever path sees it first. The pref is cleared on a fresh create and before
 * each send, so only the current request's status counts. showBirthPicker and getSex are also used
 * by the profile screen.
 */
package com.lorrorio.gminy.activities.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Account registration form. ConnectionService stores the outcome as a RegistrationStatus in pref
 * "registration_status" before it broadcasts, so a result that came while this screen was paused
 * is read from there on resume; a broadcast seen here is read the same way.
 */
public class ActivityRegister extends ActivityBase {

    /**
     * Outcome of the last registration; message is the server's, or null.
     */
    public static class RegistrationStatus {
        public boolean success;
        public String message;

        public RegistrationStatus(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    private EditText mETEmail, mETPassword, mETName, mETSurname, mETNick, mETBirth, mETCity, mETDistrict, mETPhone;
    private RadioGroup mRGSex;
    private CheckBox mCBAllowCommunication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();

        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.menu_register);

        mETEmail = findViewById(R.id.user_form_ET_email);
        mETPassword = findViewById(R.id.user_form_ET_password);
        mETName = findViewById(R.id.user_form_ET_name);
        mETSurname = findViewById(R.id.user_form_ET_surname);
        mETNick = findViewById(R.id.user_form_ET_nick);
        mETBirth = findViewById(R.id.user_form_ET_birth);
        mETCity = findViewById(R.id.user_form_ET_city);
        mETDistrict = findViewById(R.id.user_form_ET_district);
        mETPhone = findViewById(R.id.user_form_ET_phone);
        mRGSex = findViewById(R.id.user_form_RG_sex);
        mCBAllowCommunication = findViewById(R.id.user_form_CB_allow_communication);

        // A status left by an earlier screen does not belong to this one.
        if (savedInstanceState == null) {
            // A recreated screen keeps the pref, so a result stored while it was being rebuilt is
            // still shown.
            mPrefs.edit().remove("registration_status").apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the check, so a result broadcast after the check is still caught.
        registerReceiver(mReceiver, mReceiver.getRegisterIntentFilter());
        // Catches an outcome stored while the screen was paused and the receiver was not
        // registered.
        checkRegistrationStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onBirthClicked(View v) {
        showBirthPicker(this, mETBirth);
    }

    /**
     * The date picker starts at the date in the field, or today when it is empty, and writes the
     * chosen date back as dd-MM-yyyy.
     */
    static void showBirthPicker(Context context, final EditText birthField) {
        Calendar calendar = Calendar.getInstance();
        // The field's text is turned into the picker's start date.
        calendar.setTime(DateHelper.birthToDate(birthField.getText().toString()));
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run from 0, hence month + 1, and Locale.US keeps ASCII digits.
                // Example: 5 March 1990 arrives as 1990, 2, 5 and is written "05-03-1990".
                birthField.setText(String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onRegisterClicked(View v) {
        String email = getTrimmedString(mETEmail);
        // The password is taken as typed, not trimmed like the other fields.
        String password = mETPassword.getText().toString();
        String name = getTrimmedString(mETName);
        String surname = getTrimmedString(mETSurname);
        String nick = getTrimmedString(mETNick);
        // These five are required; birth, city, district, phone and sex may be empty.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(surname) || TextUtils.isEmpty(nick)) {
            showMessage(R.string.fill_required_fields);
            return;
        }

        showProgressWheel();
        // Removing any old status before the request means a status found later can only come from
        // this send.
        mPrefs.edit().remove("registration_status").apply();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.register_action");
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("name", name);
        intent.putExtra("surname", surname);
        intent.putExtra("nick", nick);
        intent.putExtra("birth", getTrimmedString(mETBirth));
        intent.putExtra("city", getTrimmedString(mETCity));
        intent.putExtra("district", getTrimmedString(mETDistrict));
        intent.putExtra("phone", getTrimmedString(mETPhone));
        intent.putExtra("sex", getSex(mRGSex));
        intent.putExtra("allow_communication", mCBAllowCommunication.isChecked());
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * "f" or "m", or an empty string when neither is chosen.
     */
    static String getSex(RadioGroup radioGroup) {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither id.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.user_form_RB_female) return "f";
        if (checkedId == R.id.user_form_RB_male) return "m";
        return "";
    }

    /**
     * Shows and consumes the stored outcome, if any; nothing is stored while a request is still
     * on its way.
     */
    private void checkRegistrationStatus() {
        String json = mPrefs.getString("registration_status", null);
        // No status yet, because the request is still on its way or none was sent, so the wheel is
        // left as it is.
        if (json == null) return;

        // Removed before anything is shown, so the other path (resume or broadcast) finds nothing
        // and the outcome is not shown twice.
        mPrefs.edit().remove("registration_status").apply();
        hideProgressWheel();

        RegistrationStatus status = new Gson().fromJson(json, RegistrationStatus.class);
        // Success shows registered_thanks through messageDialogQuit; a failure prefers the
        // server's message over the generic register_error.
        if (status.success) {
            messageDialogQuit(R.string.registered_thanks);
        } else if (status.message != null && status.message.length() > 0) {
            showMessage(status.message);
        } else {
            showMessage(R.string.register_error);
        }
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onRegistered(long actionId) {
            super.onRegistered(actionId);
            // Success and failure broadcasts lead to the same check, which decides from the stored
            // status alone.
            checkRegistrationStatus();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only a failure of the registration action triggers the check; other failures go
            // straight to the base receiver.
            if (action.equals("com.lorrorio.gminy.register_result"))
                checkRegistrationStatus();
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
