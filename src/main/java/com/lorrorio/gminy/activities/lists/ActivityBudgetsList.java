/*
 * Lists budgets through the shared ActivitySocialList flow, supplying the budget cursor, the row
 * adapter and the screen title. Tapping a budget opens its project list instead of a details
 * screen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.BudgetsListAdapter;

public class ActivityBudgetsList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // Module name wins over category name; with neither id set the generic budgets title is
        // used.
        if (mModuleId > 0)
            txtTitle.setText(mDb.getModuleName(mModuleId));
        else if (mParentCategoryId > 0)
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        else
            txtTitle.setText(R.string.budgets);
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getBudgets(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new BudgetsListAdapter(this, R.layout.list_item_budget, cursor, false);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long id) {
        Intent intent = new Intent(this, ActivityBudgetProjectsList.class);
        intent.putExtra(ActivityBudgetProjectsList.EXTRA_BUDGET_ID, id);
        startActivity(intent);
    }

    /**
     * Answers false to the parent's autoMoveToDetails query.
     */
    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

}
