/*
 * Displays a mixed list of favourited objects by reading each row's "object_type" and delegating
 * inflation and binding to the static buildNewView and bindNewView of the matching per-type
 * adapter. getItemViewType maps each type string to a fixed id so the list recycles a row only
 * into a row of the same type, which keeps each recycled view paired with the holder its binder
 * expects. Type strings are cached by position and the cache is cleared whenever the cursor
 * changes. Every row, whatever its type, opens details through the activity's showDetails when
 * clicked.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorio.gminy.activities.common.ActivityFavouritesList;

public class FavouritesListAdapter extends SocialListAdapter {

    /**
     * Maps list position to its object_type string so repeated getItemViewType calls skip moving
     * the cursor; it holds only for the current cursor.
     */
    private final SparseArray<String> typesCache = new SparseArray<>();

    private static final int TYPE_PERSON = 0;
    private static final int TYPE_PLACE = 1;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_NEWS = 3;
    private static final int TYPE_TEXT = 4;
    private static final int TYPE_FILE = 5;
    private static final int TYPE_COMPANY = 6;
    private static final int TYPE_POLL = 7;
    private static final int TYPE_BUDGET_PROJECT = 8;
    private static final int TYPE_REPORT = 9;
    private static final int TYPE_STREAM = 10;
    /**
     * Number of type ids, 0 through 10, and the value getViewTypeCount reports; every id
     * getItemViewType returns must stay below it.
     */
    private static final int MAX_TYPE = 11;

    private ActivityFavouritesList mActivity;

    public FavouritesListAdapter(ActivityFavouritesList activity, Cursor c,
                                  boolean autoRequery, SocialListInteraction listInteraction) {
        // Layout 0 is passed because newView chooses each row's layout itself through the per-type
        // builders.
        super(activity, 0, c, autoRequery, listInteraction);

        this.mActivity = activity;
        clearCache();
    }

    private void clearCache() {
        typesCache.clear();
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        String type = typesCache.get(position, null);
        if (type == null) {
            // getItem moves this adapter's cursor to the position and returns it, so the type is
            // read from that row and then cached.
            Cursor cr = (Cursor) getItem(position);
            int typeColumnIndex = cr.getColumnIndex("object_type");
            type = cr.getString(typeColumnIndex);
            typesCache.append(position, type);
        }
        switch (type) {
            case "PERSON": {
                return TYPE_PERSON;
            }
            case "PLACE": {
                return TYPE_PLACE;
            }
            case "EVENT": {
                return TYPE_EVENT;
            }
            case "NEWS": {
                return TYPE_NEWS;
            }
            case "TEXT": {
                return TYPE_TEXT;
            }
            case "FILE": {
                return TYPE_FILE;
            }
            case "COMPANY": {
                return TYPE_COMPANY;
            }
            case "POLL": {
                return TYPE_POLL;
            }
            case "BUDGETPROJECT": {
                return TYPE_BUDGET_PROJECT;
            }
            case "REPORT": {
                return TYPE_REPORT;
            }
            case "RADIO": {
                return TYPE_STREAM;
            }
        }
        // Type strings that match no case fall back to TYPE_PERSON; for example "UNKNOWN" maps to
        // 0.
        return TYPE_PERSON;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Positions now refer to rows of the new cursor, so cached types must be dropped right
        // after the swap.
        super.changeCursor(cursor);
        clearCache();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Reads the type from the row rather than the cache; its cases mirror getItemViewType so
        // each type gets the view its binder needs. A type with no case returns null.
        String type = cursor.getString(cursor.getColumnIndex("object_type"));
        switch (type) {
            case "PERSON":
                return PeoplesListAdapter.buildNewView(context, parent);
            case "PLACE":
                return PlacesListAdapter.buildNewView(context, parent);
            case "EVENT":
                return EventsListAdapter.buildNewView(context, parent);
            case "NEWS":
                return NewsListAdapter.buildNewView(context, parent);
            case "TEXT":
                return TextsListAdapter.buildNewView(context, parent);
            case "FILE":
                return FilesListAdapter.buildNewView(context, parent);
            case "COMPANY":
                return CompaniesListAdapter.buildNewView(context, parent);
            case "POLL":
                return PollsListAdapter.buildNewView(context, parent);
            case "BUDGETPROJECT":
                return BudgetProjectsListAdapter.buildNewView(context, parent);
            case "REPORT":
                return ReportsListAdapter.buildNewView(context, parent);
            case "RADIO":
                return RadioListAdapter.buildNewView(context, parent);
        }
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Final so the click listener captures this row's values; the listener is replaced on
        // every bind, so a recycled view never opens the previous row's item.
        final String type = cursor.getString(cursor.getColumnIndex("object_type"));
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final long moduleId = cursor.getLong(cursor.getColumnIndex("module_id"));
        final long parentCategoryId = cursor.getLong(cursor.getColumnIndex("parent_cat_id"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showDetails(type, id, moduleId, parentCategoryId);
            }
        });

        // TEXT, FILE and POLL binders take no image loader, and RADIO takes no list interaction. A
        // type with no case leaves the view unbound apart from its click listener.
        switch (type) {
            case "PERSON":
                PeoplesListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "PLACE":
                PlacesListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "EVENT":
                EventsListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "NEWS":
                NewsListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "TEXT":
                TextsListAdapter.bindNewView(view, cursor, mListInteraction);
                break;
            case "FILE":
                FilesListAdapter.bindNewView(view, cursor, mListInteraction);
                break;
            case "COMPANY":
                CompaniesListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "POLL":
                PollsListAdapter.bindNewView(view, cursor, mListInteraction);
                break;
            case "BUDGETPROJECT":
                BudgetProjectsListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "REPORT":
                ReportsListAdapter.bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
                break;
            case "RADIO":
                RadioListAdapter.bindNewView(view, cursor, mImageLoader, mCornerRadiusPx);
                break;
        }
    }
}
