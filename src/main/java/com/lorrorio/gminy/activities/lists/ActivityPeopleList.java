/*
 * People variant of ActivitySocialList: it supplies the query, the row adapter and the details
 * screen for a tapped person. The toolbar title is the module name when a module id is set.
 * Otherwise it is the parent category name, and otherwise the generic people string.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.adapters.PeoplesListAdapter;

public class ActivityPeopleList extends ActivitySocialList {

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
            toolbarTitle.setText(R.string.peoples);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged; the database method decides how they
        // filter the rows.
        return mDb.getPeoples(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PeoplesListAdapter(this, R.layout.list_item_person, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        // Unlike the other list screens, this one also forwards the module and parent category
        // ids, so the details screen knows the context the person was opened from.
        Intent intent = new Intent(this, ActivityPersonDetails.class);
        intent.putExtra("person_id", itemId);
        intent.putExtra("module_id", moduleId);
        intent.putExtra("parent_cat_id", parentCatId);
        startActivity(intent);
    }

}
