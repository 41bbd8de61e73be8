/*
 * Lists coupons either of one company or of one coupon category, chosen by intent extras, and
 * opens a coupon's details when a row is tapped. onCreate checks the extras and sets the toolbar
 * title. onResume re-queries the database every time, so the list reflects changes made in other
 * screens. onDestroy closes the last cursor. A company id takes precedence over a category id,
 * both for the title and for the query.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.adapters.CouponsListAdapter;

/**
 * List coupons in category or from company
 */
public class ActivityCouponsList extends ActivityBase {

    /**
     * Both extras default to 0, which this class treats as "not given".
     */
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_COUPON_CATEGORY_ID = "category_id";
    private ListView mListView;
    private Cursor mCursor;
    private CouponsListAdapter mAdapter;
    private long mCompanyId;
    private long mCategoryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // ****** TOOLBAR ******* //
        initToolbar();
        TextView toolbarTitle = findViewById(R.id.toolbar_TV_title);
        toolbarTitle.setText(getString(R.string.coupons));

        mCategoryId = getIntent().getLongExtra(EXTRA_COUPON_CATEGORY_ID, 0L);
        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0L);
        // With neither id there is nothing to list, so a toast is shown and the activity finishes.
        // The return stops the list view from being set up.
        if (mCompanyId == 0L && mCategoryId == 0L) {
            Toast.makeText(getApplicationContext(), R.string.data_missing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String categoryName = mDb.getCouponCategoryName(mCategoryId);
        // Company wins over category. For example, with company 5 and category 2 the fixed coupon
        // title is shown and the coupons of company 5 are listed.
        if (mCompanyId != 0L) {
            mDb.getCompanyName(mCompanyId);
            toolbarTitle.setText("KUPONY RABATOWE");
        } else {
            toolbarTitle.setText(categoryName);
        }

        // ======= LIST VIEW ======= //
        mListView = findViewById(R.id.listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                goToCoupon(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
    }

    private void populateListView() {
        boolean firstTime = (mCursor == null);
        if (!firstTime) mCursor.close();
        // Same precedence as the title: the company query is tried before the category query.
        if (mCompanyId > 0L) {
            mCursor = mDb.getCouponsOfCompany(mCompanyId);
        } else if (mCategoryId > 0L) {
            mCursor = mDb.getCouponsByCategory(mCategoryId);
        }
        // The first call creates and attaches the adapter. Later calls close the old cursor and
        // swap in the new one.
        if (firstTime) {
            mAdapter = new CouponsListAdapter(this, R.layout.list_item_coupon, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }


    private void goToCoupon(long couponId) {
        Intent intent = new Intent(this, ActivityCouponDetails.class);
        // The coupon id is the tapped row's id, which is the cursor's _id column.
        intent.putExtra("coupon_id", couponId);
        startActivity(intent);
    }

}
