/*
 * RSS variant of ActivityCategoriesList. It fills the list with the categories of mModuleId under
 * mParentCategoryId using an RSS row layout, and opens ActivityRssNewsList for the chosen
 * category.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.RssCategoriesListAdapter;

public class ActivityRssCategoriesList extends ActivityCategoriesList {

    @Override
    protected void populateListView() {
        // The first call creates and attaches the adapter. Later calls close the old cursor and
        // hand the new one to the adapter with changeCursor.
        boolean firstTime = (mCursor == null);
        if (!firstTime) mCursor.close();
        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);
        if (firstTime) {
            mAdapter = new RssCategoriesListAdapter(this, R.layout.list_item_rss_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    @Override
    protected void goToCategoryContents(long categoryId) {
        Intent intent = new Intent(this, ActivityRssNewsList.class);
        // The chosen category becomes the parent category of the next screen; the module id is not
        // forwarded.
        intent.putExtra("parent_cat_id", categoryId);
        startActivity(intent);
    }

}
