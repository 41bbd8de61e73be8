/*
 * Shows RSS news rows read from the local database, filtered by the parent category id from the
 * intent, and refreshes them through ConnectionService. Each onResume may enqueue a download,
 * always rebuilds the list from the database, and then registers a receiver. That receiver reloads
 * the list when the download finishes, or hides the progress bar and shows an error when it fails.
 * Because the receiver is live only between onResume and onPause, a result that arrives while
 * paused is picked up by the database re-read on the next resume. Tapping a row opens the details
 * screen for that row's id.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.adapters.RssNewsListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRssNewsList extends ActivityBase {

    /**
     * A missing extra reads as 0. That 0 selects the generic news title, and it is still passed
     * unchanged to the database query and to the download request.
     */
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected long mParentCategoryId;
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver(){
        @Override
        protected void onNewsroomDownloaded(long actionId) {
            super.onNewsroomDownloaded(actionId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only a failure of the RSS request touches this screen. The base receiver still sees
            // every failure, and its return value is passed back.
            if(action.equals("com.lorrorio.gminy.get_rss_result")) {
                dataDownloadError(message);
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    private ListView mListView;
    private Cursor mCursor;
    private ResourceCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initToolbar();

        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        TextView textTitle = findViewById(R.id.toolbar_TV_title);
        // Only positive ids are looked up for a category name.
        if(mParentCategoryId > 0){
            textTitle.setText(mDb.getCategoryName(mParentCategoryId));
        } else {
            textTitle.setText(R.string.news);
        }

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDetails(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentRequestsCount is inherited and only read here. Once it exceeds 2 no download is
        // enqueued, but the list is still filled from the database.
        if(contentRequestsCount <= 2){
            downloadCategoryContent();
        }
        populateListView();

        // Registered after the list is filled, and balanced by the unregister in onPause.
        registerReceiver(mReceiver, mReceiver.getNewsroomDownloadIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null && !mCursor.isClosed()){
            mCursor.close();
        }
    }

    private void populateListView() {
        // mCursor is null only before the first fill, so the first call creates the adapter. Later
        // calls close the old cursor and hand the new one to the existing adapter.
        boolean recreate = mCursor == null;
        if(!recreate){
            mCursor.close();
        }
        mCursor = mDb.getRssNews(mParentCategoryId);

        if(recreate){
            mAdapter = new RssNewsListAdapter(this, R.layout.list_item_news, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void showDetails(long id) {
        // The adapter row id is passed on as the news id for the details screen.
        Intent i = new Intent(this, ActivityRssNewsDetails.class);
        i.putExtra("news_id", id);
        startActivity(i);
    }

    @Override
    protected void downloadCategoryContent() {
        // The progress bar stays up until dataDownloaded or dataDownloadError runs from the
        // receiver.
        showProgressBar();
        Intent service = new Intent();
        service.setClass(this.getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.get_rss_action");
        service.putExtra("category_id", mParentCategoryId);
        // The application context is used, so the queued work is not bound to this activity
        // instance.
        ConnectionService.enqueueWork(this.getApplicationContext(), service);
    }

    private void dataDownloaded(){
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String message){
        hideProgressBar();
        // A null or empty server message falls back to the generic loading-error text.
        if(message != null && message.length() > 0){
            showMessage(message);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }

}
