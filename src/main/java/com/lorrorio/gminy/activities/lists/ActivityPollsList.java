/*
 * Polls variant of ActivitySocialList: it lists polls and, on a tap, either opens the form to fill
 * in the poll or shows its results. A poll counts as open only while it is active and its end time
 * has not passed. An open poll needs a signed-in user and can be filled only once. Closed or
 * expired polls go straight to the results screen, with no sign-in check.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.adapters.PollsListAdapter;
import com.lorrorio.gminy.data.models.Poll;

import java.util.Calendar;

public class ActivityPollsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ======= TOOLBAR ========//
        TextView toolbarTitle = findViewById(R.id.toolbar_TV_title);
        if (mModuleId > 0L) {
            toolbarTitle.setText(mDb.getModuleName(mModuleId));
        } else if (mParentCategoryId > 0L) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            toolbarTitle.setText(catName);
        } else {
            toolbarTitle.setText(R.string.polls);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentId) {
        // Module and category ids are passed on unchanged to the poll query.
        return mDb.getPolls(moduleId, parentId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PollsListAdapter(this, R.layout.list_item_poll, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCatId, long itemId) {
        Poll poll = mDb.getPollWithId(itemId, false);
        // activeTill is in seconds and is multiplied by 1000 to compare with the current time in
        // milliseconds. For example, activeTill 2000 becomes 2,000,000 ms, and the poll stays open
        // while now is at or before that; equality still counts as open.
        if (poll.active && poll.activeTill * 1000L >= Calendar.getInstance().getTimeInMillis()) {
            if (!isSignedIn()) {
                // Sign-in is checked before the filled flag, so a signed-out user gets the sign-in
                // prompt even for a poll they already filled.
                showSignInMessage();
            } else if (poll.filled) {
                showMessage(R.string.poll_filled_already);
            } else {
                Intent intent = new Intent(this, ActivityPollFill.class);
                intent.putExtra("poll_id", itemId);
                startActivity(intent);
            }
        } else {
            showPollResults(itemId);
        }
    }

    /**
     * Public, unlike the other navigation methods here. It opens the results screen for any poll
     * id.
     */
    public void showPollResults(long pollId) {
        Intent intent = new Intent(this, ActivityPollResults.class);
        intent.putExtra("poll_id", pollId);
        startActivity(intent);
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

}
