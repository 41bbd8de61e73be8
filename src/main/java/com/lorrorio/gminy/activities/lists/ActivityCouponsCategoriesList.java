/*
 * Shows the coupon categories of one module as a list and refreshes them from the network each
 * time the activity resumes. onResume queues a download job on ConnectionService with the module
 * id. It then fills the list at once from the local database, so stored rows appear while the
 * request runs. When mReceiver reports that the contents arrived, or that the category-contents
 * action failed, the progress bar is hidden and the list is re-queried or a message is shown. The
 * receiver is registered only between onResume and onPause. Tapping a row opens
 * ActivityCouponsList for that category.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CouponCategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsCategoriesList extends ActivityBase {

    /**
     * Intent extra key read in onCreate. A missing extra gives module id 0, which is still used
     * for the name lookup and the download request.
     */
    public static final String EXTRA_MODULE_ID = "module_id";

    protected ListView mListView;
    protected Cursor mCursor;
    protected CouponCategoriesListAdapter mAdapter;

    protected long mModuleId;

    /**
     * Registered in onResume and unregistered in onPause, so its callbacks reach the list and
     * progress bar only while the activity is in the foreground.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String errorMessage) {
            // Only a failure of the category-contents action ends the loading state here. Other
            // failures go straight to the superclass, and its return value is passed back
            // unchanged.
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorMessage);
            }
            return super.onOperationFailed(action, actionId, resultCode, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0L);
        String moduleName = mDb.getModuleName(mModuleId);
        // ====== TOOLBAR ========= //
        initToolbar();
        TextView toolbarTitle = findViewById(R.id.toolbar_TV_title);
        // When the database has no name for the id, for example id 0 from a missing extra, a fixed
        // title is shown instead.
        if (moduleName != null) {
            toolbarTitle.setText(moduleName);
        } else {
            toolbarTitle.setText("Example Town");
        }
        // ====== LIST VIEW =========== //
        mListView = findViewById(R.id.listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // For a cursor adapter the row id is the cursor's _id column, so it is forwarded
                // as the category id.
                categoryClicked(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download is queued before the list is filled, and the receiver is registered last.
        downloadCategories();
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
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
    }

    private void populateListView() {
        // A null mCursor marks the first call: the adapter is built and attached once. Later calls
        // close the previous cursor and give the adapter the new one through changeCursor.
        boolean firstTime = (mCursor == null);
        if (!firstTime) mCursor.close();
        mCursor = mDb.getCouponCategories();
        if (firstTime) {
            mAdapter = new CouponCategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void categoryClicked(long categoryId) {
        Intent intent = new Intent(this, ActivityCouponsList.class);
        intent.putExtra(ActivityCouponsList.EXTRA_COUPON_CATEGORY_ID, categoryId);
        startActivity(intent);
    }

    private void downloadCategories() {
        showProgressBar();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", mModuleId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String errorMessage) {
        hideProgressBar();
        // A null or empty message from the service falls back to a generic error string.
        if (errorMessage != null && errorMessage.length() > 0) {
            showMessage(errorMessage);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }

}
