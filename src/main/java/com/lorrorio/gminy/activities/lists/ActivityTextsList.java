/*
 * Lists text articles on top of ActivitySocialList, querying texts by module and category, binding
 * them with TextsListAdapter, and opening ActivityTextDetails for a tapped row or a lone row.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.adapters.TextsListAdapter;

public class ActivityTextsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass sets the layout and reads mParentCategoryId, so it must run before the
        // title lookup below.
        super.onCreate(savedInstanceState);
        TextView textTitle = findViewById(R.id.toolbar_TV_title);
        if(mParentCategoryId > 0){
            textTitle.setText(mDb.getCategoryName(mParentCategoryId));
        } else {
            textTitle.setText(R.string.texts);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getTexts(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor){
        return new TextsListAdapter(this, R.layout.list_item_text, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long objId) {
        Intent i = new Intent(this, ActivityTextDetails.class);
        // Only the text id is sent; the module and category ids are not used by the details
        // screen.
        i.putExtra("text_id", objId);
        startActivity(i);
    }
}
