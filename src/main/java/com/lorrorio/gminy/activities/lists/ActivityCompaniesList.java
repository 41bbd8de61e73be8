/*
 * Lists companies through the shared ActivitySocialList flow, supplying the company cursor and
 * adapter plus a title taken from the parent category or a generic one. Tapping a company opens
 * its details screen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.adapters.CompaniesListAdapter;

public class ActivityCompaniesList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        if (mParentCategoryId > 0)
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        else
            txtTitle.setText(R.string.companies);
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getCompanies(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new CompaniesListAdapter(this, R.layout.list_item_company, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long companyId) {
        Intent intent = new Intent(this, ActivityCompanyDetails.class);
        intent.putExtra("id", companyId);
        startActivity(intent);
    }
}
