package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.adapters.ReportsListAdapter;

/**
 * Reports variant of ActivitySocialList: it lists reports, opens a report's details on tap, and
 * has a floating add button that starts report creation. The toolbar title is the module name when
 * a module id is set. Otherwise it is the parent category name, and otherwise the generic reports
 * string. Every layout request is redirected to the layout with the add button, so the button
 * lookup in onCreate finds it.
 */
public class ActivityReportsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView toolbarTitle = findViewById(R.id.toolbar_TV_title);
        if (mModuleId > 0L) {
            toolbarTitle.setText(mDb.getModuleName(mModuleId));
        } else if (mParentCategoryId > 0L) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            toolbarTitle.setText(catName);
        } else {
            toolbarTitle.setText(R.string.reports);
        }

        // Add FAB
        View fab = findViewById(R.id.list_fab_add);
        // Sign-in is checked on each tap rather than once at creation. A user who signs in
        // meanwhile can add a report without reopening the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSignedIn()) {
                    Intent intent = new Intent(ActivityReportsList.this, ActivityCreateReport.class);
                    // Only the module id is passed to the create screen; the parent category is
                    // not.
                    intent.putExtra("module_id", mModuleId);
                    startActivity(intent);
                } else {
                    showSignInMessage();
                }
            }
        });
    }

    /**
     * Always uses the list layout with FAB, ignoring the requested one
     */
    @Override
    public void setContentView(int layoutResID) {
        // The add-button lookup in onCreate depends on this layout containing list_fab_add.
        super.setContentView(R.layout.activity_list_fab);
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged to the report query.
        return mDb.getReports(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new ReportsListAdapter(this, R.layout.list_item_report, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Intent intent = new Intent(this, ActivityReportDetails.class);
        // Only the report id is forwarded to the details screen.
        intent.putExtra("report_id", itemId);
        startActivity(intent);
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

}
