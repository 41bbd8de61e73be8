package com.lorrorio.gminy.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * E-mail and password sign-in, plus the password reset for the typed e-mail. A successful sign-in
 * returns RESULT_OK, so the caller started for a result rebuilds its drawer menu.
 */
public class ActivitySignIn extends ActivityBase {

    private EditText mETEmail;
    private EditText mETPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initToolbar();

        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.sign_in_camel);

        mETEmail = findViewById(R.id.activity_sign_in_ET_email);
        mETPassword = findViewById(R.id.activity_sign_in_ET_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver, two filters; unregisterReceiver in onPause drops both.
        registerReceiver(mReceiver, mReceiver.getSignInIntentFilter());
        registerReceiver(mReceiver, mReceiver.getResetPasswordIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onSignInClicked(View v) {
        String email = getTrimmedString(mETEmail);
        // The password is sent as typed; spaces may be part of it.
        String password = mETPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showMessage(R.string.enter_email_and_password);
            return;
        }

        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.sign_in_action");
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void onResetPasswordClicked(View v) {
        String email = getTrimmedString(mETEmail);
        if (TextUtils.isEmpty(email)) {
            showMessage(R.string.enter_email_to_reset_password);
            return;
        }

        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.reset_password_action");
        intent.putExtra("email", email);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void onRegisterClicked(View v) {
        startActivity(new Intent(this, ActivityRegister.class));
    }

    /**
     * The service has stored the token; the push id goes to the server now that a user is
     * signed in.
     */
    private void signedIn() {
        hideProgressWheel();
        checkSendFCMToken();
        setResult(RESULT_OK);
        finish();
    }

    private void operationFailed(String message, int defaultMessageResID) {
        hideProgressWheel();
        if (message != null && message.length() > 0)
            showMessage(message);
        else
            showMessage(defaultMessageResID);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onSignedIn(long actionId) {
            super.onSignedIn(actionId);
            signedIn();
        }

        @Override
        protected void onPasswordReset(long actionId) {
            super.onPasswordReset(actionId);
            hideProgressWheel();
            showMessage(R.string.password_reset_sent);
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            if (action.equals("com.lorrorio.gminy.sign_in_result"))
                operationFailed(message, R.string.sign_in_error);
            else if (action.equals("com.lorrorio.gminy.reset_password_result"))
                operationFailed(message, R.string.error_sending_data);
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
