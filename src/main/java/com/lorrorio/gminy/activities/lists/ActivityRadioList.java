/*
 * Radio variant of ActivitySocialList: it supplies the radio query, the row adapter and the
 * details screen for a tapped station. The toolbar title is the module name when a module id is
 * set. Otherwise it is the parent category name, and otherwise the generic radio string.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.adapters.RadioListAdapter;

public class ActivityRadioList extends ActivitySocialList {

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
            toolbarTitle.setText(R.string.radio);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged; the database method decides how they
        // filter the rows.
        return mDb.getRadio(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The adapter is built without the activity as an extra argument, as in the obituary list.
        return new RadioListAdapter(this, R.layout.list_item_radio, cursor, false);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Intent intent = new Intent(this, ActivityRadioDetails.class);
        intent.putExtra("radio_id", itemId);
        startActivity(intent);
    }

}
