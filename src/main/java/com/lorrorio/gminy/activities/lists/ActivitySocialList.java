/*
 * Serves as the base for list screens of social items that are filtered by module and parent
 * category. Subclasses supply the cursor query, the row adapter and the details screen. The
 * lifecycle works like the news list: onResume may enqueue a category-contents download, re-reads
 * the database and registers a receiver that reloads the list or reports an error. When the query
 * returns exactly one row with an _id column, that row's details open directly and this activity
 * finishes. Likes changes reload the cursor, while favourites changes only redraw the rows.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

abstract public class ActivitySocialList extends ActivityAbstractSocial {

    /**
     * Read from the intent in onCreate with a default of 0. It is passed unchanged to
     * loadCursorData, showDetails and the download request, as is mModuleId.
     */
    protected long mParentCategoryId;
    protected long mModuleId;
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver(){
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only category-contents failures hide the progress bar here. Every failure still
            // reaches the base receiver.
            if(action.equals("com.lorrorio.gminy.get_category_contents_result")) {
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

        mModuleId = getIntent().getLongExtra("module_id", 0);
        mParentCategoryId = getIntent().getLongExtra("parent_cat_id", 0);

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDetails(mModuleId, mParentCategoryId, id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same threshold as the news list: no download is enqueued once the inherited counter
        // exceeds 2, but the database is still read.
        if(contentRequestsCount <= 2){
            downloadCategoryContent();
        }
        populateListView();

        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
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

    @Override
    protected void changeFavouritesIcon(boolean fav) {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void populateListView() {
        boolean recreate = mCursor == null;
        if(!recreate){
            mCursor.close();
        }
        mCursor = loadCursorData(mModuleId, mParentCategoryId);

        // A single entry opens its details directly
        if(mCursor.getCount() == 1) {
            // When this returns true, no adapter is attached and the cursor stays open until
            // onDestroy closes it. When it returns false, the list is shown normally.
            if(autoMoveToDetails()) {
                return;
            }
        }

        if(recreate){
            mAdapter = createAdapter(mCursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    /**
     * These abstract methods are package-private, so subclasses that implement them must live in
     * this package.
     */
    abstract Cursor loadCursorData(long moduleId, long parentCategoryId);
    abstract ResourceCursorAdapter createAdapter(Cursor cursor);
    abstract protected void showDetails(long moduleId, long parentCategoryId, long objId);

    @Override
    protected void onLikesChanged() {
        // Re-queries the database so that rows show the current like data.
        populateListView();
    }

    /**
     * Returns true only when the cursor has a first row and an _id column. For example, a single
     * row with _id 42 calls showDetails(module, category, 42) and then finishes, so pressing back
     * skips this list.
     */
    protected boolean autoMoveToDetails(){
        if (mCursor.moveToFirst()) {
            int idColIdx = mCursor.getColumnIndex("_id");
            if (idColIdx >= 0) {
                showDetails(mModuleId, mParentCategoryId, mCursor.getLong(idColIdx));
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void downloadCategoryContent() {
        // The bar is hidden again by dataDownloaded or dataDownloadError.
        showProgressBar();
        Intent service = new Intent();
        service.setClass(this.getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.get_category_contents_action");
        service.putExtra("module_id", mModuleId);
        service.putExtra("category_id", mParentCategoryId);
        ConnectionService.enqueueWork(this.getApplicationContext(), service);
    }

    private void dataDownloaded(){
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String message){
        hideProgressBar();
        // A null or empty message falls back to the generic loading-error text.
        if(message != null && message.length() > 0){
            showMessage(message);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }
}
