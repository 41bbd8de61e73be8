/*
 * Lists the categories of a module or of a parent category, refreshing them from the server while
 * showing the locally stored copy. Each onResume enqueues a download job on ConnectionService,
 * fills the list from the database straight away, and registers a receiver that is unregistered
 * again in onPause. When the receiver reports a finished download the list is re-queried, and a
 * failure shows an error. Tapping a row hands the category to ModuleOpen together with its stored
 * contents type. Fields are protected so subclasses can reuse this flow.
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
import com.lorrorio.gminy.adapters.CategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

public class ActivityCategoriesList extends ActivityBase {
    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected Cursor mCursor;
    protected ResourceCursorAdapter mAdapter;

    protected long mModuleId;
    protected long mParentCategoryId;

    protected ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Both ids default to 0 when the extra is absent; with both 0 the query and download run
        // with zero ids.
        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        initToolbar();

        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // Parent category name takes priority over module name here.
        if (mParentCategoryId > 0)
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        else if (mModuleId > 0)
            txtTitle.setText(mDb.getModuleName(mModuleId));
        else
            txtTitle.setText("Example Commune");

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                goToCategoryContents(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download runs in the background, so the list first shows whatever is already stored
        // and is refreshed later by the receiver.
        downloadCategories();
        populateListView();

        // Registered only between onResume and onPause, so a result broadcast while paused is
        // missed; the next onResume starts a new download anyway.
        this.registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);

            dataDownloaded();
        }
        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode, String errorMessage) {
            // Only failures of the category-contents operation clear the progress bar and show a
            // message. Other failures are left to the base receiver, whose result is always
            // returned.
            if (operation.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorMessage);
            }

            return super.onOperationFailed(operation, actionId, resultCode, errorMessage);
        }
    };

    protected void populateListView() {
        boolean firstTime;

        // The first call creates and attaches the adapter. Later calls close the old cursor and
        // give the same adapter the new one.
        if (mCursor == null)
            firstTime = true;
        else {
            firstTime = false;
            mCursor.close();
        }
        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);
        if (firstTime) {
            mAdapter = new CategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    protected void downloadCategories() {
        // The progress bar stays up until the receiver reports success or a category-contents
        // failure.
        showProgressBar();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", mModuleId);
        intent.putExtra("category_id", mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    protected void dataDownloadError(String errorMessage) {
        hideProgressBar();

        // A non-empty server message is shown as is; null or empty falls back to the generic
        // loading error.
        if (errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_loading_data);
    }

    protected void goToCategoryContents(long categoryId) {
        // The contents type is read from the database for this category, and the current module id
        // is passed along.
        ModuleOpen.open(this, null, mDb.getCategoryContentsType(categoryId), categoryId, mModuleId);
    }
}
