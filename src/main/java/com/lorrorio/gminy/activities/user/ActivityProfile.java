/*
 * Profile screen for the signed-in user. The form is filled from the profile JSON in pref
 * "user_data_full" on create, and again after each download or update result, because the handlers
 * re-read prefs rather than the broadcast. On the first resume the receiver is registered and the
 * profile requested. Save and delete enqueue their own actions to ConnectionService, each through
 * profileIntent, which shows the progress wheel. mReceiver hides the wheel on every result and
 * chooses what to show.
 */
package com.lorrorio.gminy.activities.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * The signed-in user's profile: shown from pref "user_data_full", refreshed from the server on
 * open, saved back (PESEL included, and a new password when one is typed), or the account deleted.
 * RESULT_OK is set only after the account is deleted, so the caller signs out.
 */
public class ActivityProfile extends ActivityBase {

    private EditText mETEmail, mETPassword, mETName, mETSurname, mETNick, mETBirth, mETCity, mETDistrict, mETPhone, mETPesel;
    private RadioGroup mRGSex;
    private CheckBox mCBAllowCommunication;
    /**
     * Set before the first request; it is a plain field, so a recreated screen starts at false and
     * requests again.
     */
    private boolean mProfileRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();

        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.menu_my_profile);

        mETEmail = findViewById(R.id.user_form_ET_email);
        mETPassword = findViewById(R.id.user_form_ET_password);
        mETName = findViewById(R.id.user_form_ET_name);
        mETSurname = findViewById(R.id.user_form_ET_surname);
        mETNick = findViewById(R.id.user_form_ET_nick);
        mETBirth = findViewById(R.id.user_form_ET_birth);
        mETCity = findViewById(R.id.user_form_ET_city);
        mETDistrict = findViewById(R.id.user_form_ET_district);
        mETPhone = findViewById(R.id.user_form_ET_phone);
        mETPesel = findViewById(R.id.activity_profile_ET_pesel);
        mRGSex = findViewById(R.id.user_form_RG_sex);
        mCBAllowCommunication = findViewById(R.id.user_form_CB_allow_communication);

        // Here the password only changes when one is typed.
        mETPassword.setHint(R.string.new_password);

        // Shows what is stored at once, before the server answers.
        showUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One filter serves the get, update and delete results handled in mReceiver.
        registerReceiver(mReceiver, mReceiver.getGetUpdateDeleteProfileIntentFilter());
        // Refreshed once, after the receiver is registered; later resumes keep unsaved edits.
        if (!mProfileRequested) {
            mProfileRequested = true;
            // profileIntent shows the wheel, which onProfileDownload or onOperationFailed hides.
            ConnectionService.enqueueWork(getApplicationContext(), profileIntent("com.lorrorio.gminy.get_profile_action"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Fills the form from the stored profile; fields the server left out stay as they are.
     */
    private void showUserData() {
        String json = mPrefs.getString("user_data_full", null);
        // With no stored profile the form keeps whatever it holds.
        if (TextUtils.isEmpty(json)) return;

        ResponseUserData userData = new Gson().fromJson(json, ResponseUserData.class);
        // Gson returns null for a JSON null literal, and the form is then left alone.
        if (userData == null) return;

        if (userData.email != null) mETEmail.setText(userData.email);
        if (userData.name != null) mETName.setText(userData.name);
        if (userData.surname != null) mETSurname.setText(userData.surname);
        if (userData.username != null) mETNick.setText(userData.username);
        if (userData.birth != null) mETBirth.setText(userData.birth);
        if (userData.city != null) mETCity.setText(userData.city);
        if (userData.district != null) mETDistrict.setText(userData.district);
        if (userData.phone != null) mETPhone.setText(userData.phone);
        if (userData.pesel != null) mETPesel.setText(userData.pesel);
        // Any sex value other than "f" or "m" leaves the radio group as it is.
        if ("f".equals(userData.sex)) mRGSex.check(R.id.user_form_RB_female);
        else if ("m".equals(userData.sex)) mRGSex.check(R.id.user_form_RB_male);
    }

    /**
     * Shows the wheel and builds the service intent; the service takes the token from prefs.
     */
    private Intent profileIntent(String action) {
        // Every caller shows the wheel this way, so each request must end in a receiver callback
        // that hides it.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        return intent;
    }

    public void onBirthClicked(View v) {
        ActivityRegister.showBirthPicker(this, mETBirth);
    }

    public void onSaveClicked(View v) {
        String email = getTrimmedString(mETEmail);
        String name = getTrimmedString(mETName);
        String surname = getTrimmedString(mETSurname);
        String nick = getTrimmedString(mETNick);
        // Email, name, surname and nick are required; the password may be empty here, unlike at
        // registration.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || TextUtils.isEmpty(nick)) {
            showMessage(R.string.fill_required_fields);
            return;
        }

        Intent intent = profileIntent("com.lorrorio.gminy.update_profile_action");
        // Sent untrimmed, as typed; an empty field sends an empty string.
        intent.putExtra("password", mETPassword.getText().toString());
        intent.putExtra("email", email);
        intent.putExtra("name", name);
        intent.putExtra("surname", surname);
        intent.putExtra("nick", nick);
        intent.putExtra("birth", getTrimmedString(mETBirth));
        intent.putExtra("city", getTrimmedString(mETCity));
        intent.putExtra("district", getTrimmedString(mETDistrict));
        intent.putExtra("phone", getTrimmedString(mETPhone));
        // PESEL is sent only from this screen; the registration form has no such field.
        intent.putExtra("pesel", getTrimmedString(mETPesel));
        // Shares getSex with registration: "f", "m" or an empty string.
        intent.putExtra("sex", ActivityRegister.getSex(mRGSex));
        intent.putExtra("allow_communication", mCBAllowCommunication.isChecked());
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void onDeleteClicked(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.are_you_sure_to_delete_account)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is built, and the wheel shown, only after the user
                        // confirms.
                        ConnectionService.enqueueWork(getApplicationContext(),
                                profileIntent("com.lorrorio.gminy.delete_profile_action"));
                    }
                })
                .create()
                .show();
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onProfileDownload(long actionId) {
            super.onProfileDownload(actionId);
            hideProgressWheel();
            // Re-reads user_data_full rather than anything carried by the broadcast.
            showUserData();
        }

        @Override
        protected void onProfileUpdated(long actionId) {
            super.onProfileUpdated(actionId);
            hideProgressWheel();
            // Clearing the password makes the next save send an empty one.
            mETPassword.setText(null);
            showUserData();
            showMessage(R.string.profile_updated);
        }

        /**
         * The service has cleared every pref; RESULT_OK makes the caller sign out.
         */
        @Override
        protected void onProfileDeleted(long actionId) {
            super.onProfileDeleted(actionId);
            hideProgressWheel();
            messageDialogQuitResultOK(R.string.account_deleted);
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Every failure hides the wheel here, with no check on the action.
            hideProgressWheel();
            // Order of choice: the server's message first, otherwise a text picked by action. For
            // example, an update failure with no message shows error_sending_data, and any action
            // that is neither get nor update falls to error_delete_data.
            if (message != null && message.length() > 0)
                showMessage(message);
            else if (action.equals("com.lorrorio.gminy.get_profile_result"))
                showMessage(R.string.error_loading_data);
            else if (action.equals("com.lorrorio.gminy.update_profile_result"))
                showMessage(R.string.error_sending_data);
            else
                showMessage(R.string.error_delete_data);
            // The base receiver's value is returned in every case.
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
