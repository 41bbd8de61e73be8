/*
 * Lets the user answer a poll loaded from the local database and submit the answers through
 * ConnectionService. onCreate builds the question list once for the poll id in the intent. The
 * send button requires a non-empty answer string from the adapter and a ticked terms box, then
 * shows a progress wheel and enqueues the request. A receiver active between onResume and onPause
 * finishes the screen with a thank-you toast on success, or hides the wheel and shows the error on
 * failure.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.adapters.PollFillListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;

public class ActivityPollFill extends ActivityBase {

    /**
     * The same key is read both to load the poll and to send the answers; a missing extra gives 0.
     */
    public static final String EXTRA_POLL_ID = "poll_id";

    private ListView mListView;
    private PollFillListAdapter mAdapter;
    private CheckBox mCheckBoxTerms;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver(){

        @Override
        protected void onPollAnswersSend(long actionId) {
            super.onPollAnswersSend(actionId);
            hideProgressWheel();
            // The application context is used because finish() follows right after.
            Toast.makeText(getApplicationContext(), R.string.poll_filled_thanks, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only a failure of the send request is reported here. Every failure still reaches the
            // base receiver.
            if(action.equals("com.lorrorio.gminy.send_poll_answers_result")){
                dataSendError(message);
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_fill);

        initToolbar();
        TextView textTitle = findViewById(R.id.toolbar_TV_title);
        textTitle.setText(R.string.poll);

        mListView = findViewById(R.id.listView);
        mCheckBoxTerms = findViewById(R.id.activity_poll_fill_CB_terms_accept);

        findViewById(R.id.activity_poll_fill_BTN_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResults();
            }
        });

        initializeContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A wheel left over from an earlier send is hidden on every resume, even if that send has
        // not answered yet.
        hideProgressWheel();
        registerReceiver(mReceiver, mReceiver.getSendPollAnswersIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void initializeContent() {
        final long pollId = getIntent().getLongExtra(EXTRA_POLL_ID, 0);
        // When no poll matches, no adapter is created and the fields stay empty, so pressing send
        // shows the answer-all-questions message.
        final Poll poll = mDb.getPollWithId(pollId, true);
        if(poll != null) {
            TextView textName = findViewById(R.id.activity_poll_fill_TV_name);
            textName.setText(poll.name);

            TextView textDate = findViewById(R.id.activity_poll_fill_TV_date);
            textDate.setText(getString(R.string.poll_active_till, DateHelper.tsToDate(poll.activeTill)));

            // The adapter is created once and keeps the poll's question array.
            if(mAdapter == null) {
                mAdapter = new PollFillListAdapter(this, poll.questions);
                mListView.setAdapter(mAdapter);
            }

            // The terms text gets a click listener only when the poll has terms. The checkbox is
            // still required before sending.
            if (!TextUtils.isEmpty(poll.terms)) {
                findViewById(R.id.activity_poll_fill_TV_terms).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToTerms(poll.terms);
                    }
                });
            }
        }
    }

    private void goToTerms(String terms){
        Intent i = new Intent(this, ActivityTerms.class);
        i.putExtra("terms", terms);
        startActivity(i);
    }

    private void sendResults() {
        // An empty answer string means at least one question is unanswered (or no poll was found),
        // and nothing is sent.
        final String answers = mAdapter != null ? mAdapter.buildAnswers() : null;
        if(TextUtils.isEmpty(answers)){
            showMessage(R.string.poll_fill_answer_all_questions);
            return;
        }

        // Answers are checked before the terms box, so the unanswered-questions message takes
        // precedence.
        if(!mCheckBoxTerms.isChecked()){
            showMessage(R.string.terms_accept_error);
            return;
        }

        showProgressWheel();
        Intent service = new Intent();
        service.setClass(this.getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.send_poll_answers_action");
        // The poll id is read again from the intent, not from the loaded Poll object.
        service.putExtra("poll_id", getIntent().getLongExtra(EXTRA_POLL_ID, 0));
        service.putExtra("answers", answers);
        ConnectionService.enqueueWork(this.getApplicationContext(), service);
    }

    private void dataSendError(String message){
        hideProgressWheel();
        // A null or empty message falls back to the generic sending-error text.
        if(message != null && message.length() > 0){
            showMessage(message);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }

}
