/*
 * Events variant of ActivitySocialList: it supplies the database query, the row adapter and the
 * screen opened for a tapped event. The toolbar title is the module name when a module id is set.
 * Otherwise it is the parent category name when a category is set, and otherwise the generic
 * events string.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.adapters.EventsListAdapter;

public class ActivityEventsList extends ActivitySocialList {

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
            toolbarTitle.setText(R.string.events);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Both ids are passed on as the base class holds them; the database method decides how
        // they filter the rows.
        return mDb.getEvents(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new EventsListAdapter(this, R.layout.list_item_event, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Intent intent = new Intent(this, ActivityEventDetails.class);
        // Only the event id is forwarded; the module and category ids are not passed to the
        // details screen.
        intent.putExtra("event_id", itemId);
        startActivity(intent);
    }

}
