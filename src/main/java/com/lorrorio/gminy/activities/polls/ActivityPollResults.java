/*
 * Shows a poll's results alongside the inherited social controls. initializeContent reads the poll
 * from the database. If the poll or its results are missing, it enqueues a download (the whole
 * poll through the inherited downloadCategoryContent, or just the results through downloadResults)
 * and returns. When the results download completes, the receiver calls initializeContent again.
 * The results receiver is registered in onResume together with the inherited content receiver.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivitySocialDetails;
import com.lorrorio.gminy.adapters.PollResultsListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPollResults extends ActivitySocialDetails {

    public static final String EXTRA_POLL_ID = "poll_id";

    private ListView mListView;
    private Poll mPoll;
    private PollResultsListAdapter mAdapter;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver(){

        @Override
        protected void onPollResultsDownloaded(long actionId) {
            super.onPollResultsDownloaded(actionId);
            hideProgressWheel();
            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            if(action.equals("com.lorrorio.gminy.get_poll_results_result")) {
                dataDownloadError(message);
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_results);

        initToolbar();
        TextView textTitle = findViewById(R.id.toolbar_TV_title);
        textTitle.setText(R.string.poll_results);

        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceiver(mReceiver, mReceiver.getDownloadPollResultsIntentFilter());
        registerContentReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_POLL_ID, 0);
    }

    @Override
    protected void initializeContent() {

        mPoll = mDb.getPollWithId(getObjectId(), true);
        // A missing poll, or one with no questions, triggers one content download while no content
        // request has been made. After a request, a still-missing poll shows the offline dialog,
        // while a poll with zero questions falls through to display.
        if((mPoll == null || mPoll.questions.length == 0) && contentRequestsCount <= 0) {
            downloadCategoryContent();
            return;
        }

        if(contentRequestsCount > 0 && mPoll == null) {
            offlineMessageDialog(R.string.download_data_error);
            return;
        }

        TextView textName = findViewById(R.id.activity_poll_results_TV_name);
        textName.setText(mPoll.name);

        // && binds tighter than ||, so a null results array always triggers a download, while an
        // empty array triggers one only when no results request has been made yet.
        if(mPoll.results == null || mPoll.results.length == 0 && downloadResultsCounter <= 0){
            downloadResults();
            return;
        }

        // Empty results after a request leave the list unfilled, but the social controls below are
        // still set up.
        if(mPoll.results != null && mPoll.results.length > 0) {
            populateListView(mPoll);
        }

        initializeSocialContent(mPoll);
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // The poll itself serves as the social content that is shared.
        return mPoll;
    }

    @Override
    protected void changeFavouritesIcon(boolean fav) {
        final ImageView imageView = findViewById(R.id.social_IMG_favourite);
        if(fav) {

            imageView.setImageResource(R.drawable.love_full);
        } else {
            imageView.setImageResource(R.drawable.love);
        }
    }

    private void populateListView(Poll poll) {

        // The adapter is built once from the first poll that has results; later calls keep it and
        // ignore the new poll.
        if(mAdapter == null) {
            mAdapter = new PollResultsListAdapter(this, poll);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Counts results requests made by this activity instance, and is checked in initializeContent.
     */
    private int downloadResultsCounter = 0;
    private void downloadResults(){
        showProgressWheel();
        ++downloadResultsCounter;
        Intent service = new Intent();
        service.setClass(this.getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.get_poll_results_action");
        service.putExtra("poll_id", getIntent().getLongExtra(EXTRA_POLL_ID, 0));
        ConnectionService.enqueueWork(this.getApplicationContext(), service);
    }

    @Override
    protected void dataDownloadError(String message) {
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    @Override
    protected String getObjectType() {
        return "POLL";
    }
}
