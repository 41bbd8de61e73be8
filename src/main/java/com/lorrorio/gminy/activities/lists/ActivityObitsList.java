/*
 * Obituary variant of ActivitySocialList: it supplies the query, the row adapter and the details
 * screen for a tapped entry. The toolbar title is the module name when a module id is set.
 * Otherwise it is the parent category name, and otherwise the generic obits string.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.adapters.ObitsListAdapter;

public class ActivityObitsList extends ActivitySocialList {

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
            toolbarTitle.setText(R.string.obits);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged; the database method decides how they
        // filter the rows.
        return mDb.getObits(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // Unlike most of these lists, the adapter is built without the activity as an extra
        // argument.
        return new ObitsListAdapter(this, R.layout.list_item_obit, cursor, false);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Intent intent = new Intent(this, ActivityObitDetails.class);
        // Only the item id is forwarded to the details screen.
        intent.putExtra("obit_id", itemId);
        startActivity(intent);
    }

}
