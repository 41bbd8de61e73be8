/*
 * Lists the projects of one budget, titled with that budget's name, and opens a project's details
 * when a row is tapped. The budget id comes from the launching intent. Each onResume and each
 * likes change re-query the projects cursor from the local database, creating the adapter on the
 * first query and swapping cursors afterwards. The open cursor is held in a field and closed on
 * destroy.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.adapters.BudgetProjectsListAdapter;
import com.lorrorio.gminy.data.models.Budget;

public class ActivityBudgetProjectsList extends ActivityAbstractSocial {

    public static final String EXTRA_BUDGET_ID = "budget_id";

    private long mBudgetId;

    private ResourceCursorAdapter mAdapter;
    private ListView mListView;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initToolbar();

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDetails(id);
            }
        });

        // Defaults to 0 when the extra is missing; the title below uses the budget fetched for
        // this id.
        mBudgetId = getIntent().getLongExtra(EXTRA_BUDGET_ID, 0);
        Budget budget = mDb.getBudgetWithId(mBudgetId);
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        txtTitle.setText(budget.name);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * Likes can change what rows show, so the whole cursor is re-queried.
     */
    @Override
    protected void onLikesChanged() {
        populateListView();
    }
    @Override
    protected void changeFavouritesIcon(boolean isFavourite) {
        // Only redraws the existing rows, and is skipped until the first populateListView has
        // created the adapter.
        if(mAdapter!= null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void populateListView() {
        boolean firstTime;

        // A null cursor means the adapter does not exist yet; otherwise the previous cursor is
        // closed before being replaced.
        if (mCursor == null)
            firstTime = true;
        else {
            firstTime = false;
            mCursor.close();
        }
        mCursor = mDb.getBudgetProjects(mBudgetId);
        if (firstTime) {
            mAdapter = new BudgetProjectsListAdapter(this, R.layout.list_item_budget_project, mCursor, false, this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }

    }

    /**
     * The row id from the cursor adapter is passed on as the project id.
     */
    protected void showDetails(long budgetProjectId) {
        Intent intent = new Intent(this, ActivityBudgetProjectDetails.class);
        intent.putExtra("budget_project_id", budgetProjectId);
        startActivity(intent);
    }
}
