/*
 * Collects a contact lead (name, surname, email, phone) for one offer and hands it to
 * ConnectionService as queued work, prefilling the fields from the cached user profile JSON in
 * preferences. The offer and company ids arrive as intent extras, and onCreate finishes at once if
 * either is zero. onSendClicked checks the fields and both checkboxes before sendLead shows the
 * progress wheel and enqueues the request. The outcome comes back as a broadcast to mReceiver,
 * registered only between onResume and onPause, whose callbacks hide the wheel and show success or
 * an error.
 */
package com.lorrorio.gminy.activities.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Started from ActivityOfferDetails with both id extras set.
 */
public class ActivityOfferCtaForm extends ActivityBase {

    /**
     * Intent extra keys; both values are read as longs, and 0 counts as missing.
     */
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_OFFER_ID = "offer_id";

    private CheckBox mCBPersonalDataProcessingAcceptance;
    private CheckBox mCBRulesAcceptance;
    private EditText mETEmail;
    private EditText mETName;
    private EditText mETPhoneNo;
    private EditText mETSurname;
    /**
     * Kept for the terms screens and for the lead request extras.
     */
    private long mOfferId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company_offer_cta_form);
        initToolbar();

        ((TextView)findViewById(R.id.toolbar_TV_title)).setText(getString(R.string.offer_form));

        // getLongExtra returns 0 for an absent extra, so a real id of 0 cannot be told apart from
        // a missing one.
        mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
        long companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        if (mOfferId == 0 || companyId == 0) {
            Log.e("gminylog", "ActivityOfferCtaForm param missing");
            finish();
            return;
        }

        TextView companyInfoView = findViewById(R.id.activity_details_cta_TV_info);
        // If the name is null or empty, the info view keeps its layout text.
        String companyName = mDb.getCompanyName(companyId);
        if (companyName != null && companyName.length() > 0)
            companyInfoView.setText(getString(R.string.cta_info_1) + " " + companyName + " " + getString(R.string.cta_info_2));

        mETName = findViewById(R.id.activity_details_cta_ET_name);
        mETSurname = findViewById(R.id.activity_details_cta_ET_surname);
        mETEmail = findViewById(R.id.activity_details_cta_ET_email);
        mETPhoneNo = findViewById(R.id.activity_details_cta_ET_phone);
        // "user_data_full" holds a ResponseUserData as JSON. Only non-empty fields are copied, so
        // an empty profile field leaves its input as laid out. Malformed JSON makes Gson throw
        // from fromJson, which is not caught here.
        String json_user_data = mPrefs.getString("user_data_full", null);
        if (!TextUtils.isEmpty(json_user_data)) {
            Gson gson = new Gson();
            ResponseUserData userData = gson.fromJson(json_user_data, ResponseUserData.class);
            if (userData != null) {
                if (userData.name != null && userData.name.length() > 0)
                    mETName.setText(userData.name);
                if (userData.surname != null && userData.surname.length() > 0)
                    mETSurname.setText(userData.surname);
                if (userData.email != null && userData.email.length() > 0)
                    mETEmail.setText(userData.email);
                if (userData.phone != null && userData.phone.length() > 0)
                    mETPhoneNo.setText(userData.phone);
            }
        }

        mCBPersonalDataProcessingAcceptance = findViewById(R.id.activity_details_cta_CB_pers_data_process_agreement);
        mCBRulesAcceptance = findViewById(R.id.activity_details_cta_CB_terms_accept);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a lead result broadcast while the screen
        // is paused is not delivered to it.
        registerReceiver(mReceiver, mReceiver.getSendLeadIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        // Any non-empty field counts as entered data, including whitespace alone, since nothing is
        // trimmed.
        String phoneNo = mETPhoneNo.getText().toString();
        String email = mETEmail.getText().toString();
        String name = mETName.getText().toString();
        String surname = mETSurname.getText().toString();
        if (!TextUtils.isEmpty(phoneNo) || !TextUtils.isEmpty(email) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(surname)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.are_you_sure_exit_data_exist)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calling the outer super skips this override, so the dialog is not
                            // shown again and the screen closes.
                            ActivityOfferCtaForm.super.onBackPressed();
                        }
                    })
                    .create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens ActivityOfferTerms for the current offer with TYPE_TERMS.
     */
    public void onTermsClicked(View v) {
        Intent i = new Intent(this, ActivityOfferTerms.class);
        i.putExtra(ActivityOfferTerms.EXTRA_OFFER_ID, mOfferId);
        i.putExtra(ActivityOfferTerms.EXTRA_TYPE, ActivityOfferTerms.TYPE_TERMS);
        startActivity(i);
    }

    /**
     * Opens ActivityOfferTerms for the current offer with TYPE_PRIV_POL.
     */
    public void onRulesClicked(View v) {
        Intent i = new Intent(this, ActivityOfferTerms.class);
        i.putExtra(ActivityOfferTerms.EXTRA_OFFER_ID, mOfferId);
        i.putExtra(ActivityOfferTerms.EXTRA_TYPE, ActivityOfferTerms.TYPE_PRIV_POL);
        startActivity(i);
    }

    public void onSendClicked(View v) {
        String name = mETName.getText().toString();
        String surname = mETSurname.getText().toString();
        String email = mETEmail.getText().toString();
        String phoneNo = mETPhoneNo.getText().toString();

        // Name and surname are both required, plus at least one of email or phone. For example,
        // name "A", surname "B", empty email and phone "123" passes, but an empty surname fails
        // whatever else is filled.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNo))) {
            showMessage(R.string.enter_name_surname_email_or_phone);
            return;
        }

        // Both agreements must be ticked; validation stops at the first failing check, so at most
        // one message is shown.
        if (!mCBRulesAcceptance.isChecked() || !mCBPersonalDataProcessingAcceptance.isChecked()) {
            showMessage(R.string.terms_and_data_process_accept_error);
            return;
        }

        sendLead(name, surname, email, phoneNo);
    }

    /**
     * The extra keys must match what ConnectionService reads for the send_lead action. The
     * progress wheel stays up until leadSent or leadSendingError hides it.
     */
    private void sendLead(String name, String surname, String email, String phone) {
        showProgressWheel();

        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.send_lead_action");
        i.putExtra("name", name);
        i.putExtra("surname", surname);
        i.putExtra("email", email);
        i.putExtra("phone", phone);
        i.putExtra("offer_id", mOfferId);
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }

    /**
     * Runs from the receiver once the service reports success.
     */
    private void leadSent() {
        hideProgressWheel();
        messageDialogQuitResultOK(R.string.data_sent_thank_you);
    }

    /**
     * A server message is preferred; a null or empty one falls back to the generic send error
     * string.
     */
    private void leadSendingError(String message) {
        hideProgressWheel();
        if (message != null && message.length() > 0)
            showMessage(message);
        else
            showMessage(R.string.error_sending_data);
    }

    /**
     * Renders HTML text in a dialog, with HtmlTagsHandler for extra tags and
     * SafeLinkMovementMethod for tappable links.
     */
    private void showTermsDialog(String title, String text) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertView = inflater.inflate(R.layout.dialog_terms, null);

        ((TextView) alertView.findViewById(R.id.dialog_terms_TV_title)).setText(title);
        TextView termsTV = alertView.findViewById(R.id.dialog_terms_TV_text);
        termsTV.setText(Html.fromHtml(text, null, new HtmlTagsHandler()));
        termsTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(alertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * onOperationFailed checks the action string so that only send-lead failures reach
     * leadSendingError, and it still returns the base class result.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onLeadSent(long actionId) {
            super.onLeadSent(actionId);
            leadSent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            if (action.equals("com.lorrorio.gminy.send_lead_result"))
                leadSendingError(message);
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
