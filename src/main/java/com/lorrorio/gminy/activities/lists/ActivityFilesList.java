/*
 * Files variant of ActivitySocialList: it lists files and opens a tapped file directly, with no
 * details screen. The toolbar title is the parent category name when one is set, otherwise the
 * generic files string. The module id is not used for the title here. A tap looks up the file's
 * url and type in the database and hands both to DocumentOpen.
 */
package com.lorrorio.gminy.activities.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FilesListAdapter;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFilesList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView toolbarTitle = findViewById(R.id.toolbar_TV_title);
        if (mParentCategoryId > 0L) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            toolbarTitle.setText(catName);
        } else {
            toolbarTitle.setText(R.string.files);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged to the database query.
        return mDb.getFiles(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new FilesListAdapter(this, R.layout.list_item_file, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Pair<String, String> file = mDb.getFileUrlAndType(itemId);
        // When the database has no row for the id, the tap does nothing.
        if (file != null) {
            String type = file.second;
            String url = file.first;
            DocumentOpen.open(this, type, url);
        }
    }

    /**
     * Answers false, as the polls and reports lists also do.
     */
    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

}
