/*
 * Lists offers either of one company or of a whole module, opening an offer's details on tap. With
 * a company id the offers come only from the local database. Without one the module id is used,
 * and each onResume enqueues a module download on ConnectionService while the list is filled from
 * the database at once. A receiver registered in onResume and unregistered in onPause re-queries
 * the list when a download finishes and shows an error when the category-contents operation fails.
 * The cursor is held in a field, swapped on each refresh and closed on destroy.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.adapters.OffersListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompanyOffersList extends ActivityBase {
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_MODULE_ID = "module_id";

    private long mModuleId;
    private long mCompanyId;

    private OffersListAdapter mAdapter;
    private ListView mListView;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initToolbar();
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);

        if (mModuleId > 0)
            txtTitle.setText(mDb.getModuleName(mModuleId));
        else
            txtTitle.setText(R.string.offers);

        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        // The module id is read only when no company id was given, so company mode wins if both
        // extras are present.
        if (mCompanyId == 0) {
            mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        }

        // With neither id there is nothing to list, so the activity logs and closes.
        if (mCompanyId == 0 && mModuleId == 0) {
            Log.e("gminylog", "ActivityCompanyOffersList params missing");
            finish();
            return;
        }

        // Replaces the generic offers title with the module name once the module id is known.
        if (mModuleId > 0)
            txtTitle.setText(mDb.getModuleName(mModuleId));

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                goToOffer(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only module mode downloads; company mode relies on data already stored.
        if (mCompanyId == 0 && mModuleId > 0)
            downloadAllOffers();
        populateListView();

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

    private void populateListView() {
        boolean firstTime;

        // The first call creates and attaches the adapter. Later calls close the previous cursor
        // before handing the new one to the adapter.
        if (mCursor == null)
            firstTime = true;
        else {
            firstTime = false;
            mCursor.close();
        }
        // The query is keyed by the company id only, which is 0 in module mode.
        mCursor = mDb.getOffers(mCompanyId);
        if (firstTime) {
            mAdapter = new OffersListAdapter(this, R.layout.list_item_offer, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void goToOffer(long offerId) {
        Intent intent = new Intent(this, ActivityOfferDetails.class);
        intent.putExtra("offer_id", offerId);
        startActivity(intent);
    }

    /**
     * Enqueues the same category-contents action as the categories screen, but with only a module
     * id and no category id.
     */
    private void downloadAllOffers() {
        showProgressBar();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", mModuleId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);

            dataDownloaded();
        }
        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode, String errorMessage) {
            // Other failed operations are only passed on to the base receiver, whose result is
            // returned.
            if (operation.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorMessage);
            }

            return super.onOperationFailed(operation, actionId, resultCode, errorMessage);
        }
    };

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String errorMessage) {
        hideProgressBar();

        // A non-empty message is shown as is; otherwise the generic loading error appears.
        if (errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_loading_data);
    }
}
