/*
 * Shows condolence rows from a cursor as list items with the text and author, plus a remove
 * control that appears only on the logged-in user's own entries. The constructor resolves the
 * column indexes and reads the logged-in user id once. newView inflates a row and caches its child
 * views in a tag, and bindView refills them for each cursor row. A remove click passes the comment
 * id and a confirmation string to the owning activity's removeComment.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;

public class CondolencesListAdapter extends ResourceCursorAdapter {

    /**
     * Kept as the concrete activity type so that remove clicks can call its removeComment.
     */
    private ActivityAbstractCommentsList mActivity;
    private int mLayout;
    /**
     * Read once in the constructor and 0 when no "user_id" preference exists; 0 never counts as an
     * owner in bindView, and a login after construction is not seen by this adapter.
     */
    private long loggedUserId;

    private int mColumnIndexId;
    private int mColumnIndexText;
    private int mColumnIndexAuthor;
    private int mColumnIndexUserId;

    public CondolencesListAdapter(ActivityAbstractCommentsList activity,
                                  int layout, Cursor c, boolean autoRequery) {
        super(activity, layout, c, autoRequery);

        this.mActivity = activity;
        this.mLayout = layout;

        loggedUserId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("user_id", 0L);

        // Resolved once from the first cursor, so any cursor swapped in later must keep the same
        // column layout; a missing column gives -1.
        mColumnIndexId = c.getColumnIndex("_id");
        mColumnIndexText = c.getColumnIndex("text");
        mColumnIndexAuthor = c.getColumnIndex("author");
        mColumnIndexUserId = c.getColumnIndex("user_id");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving the list to attach the row.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvText = view.findViewById(R.id.list_item_condolence_TV_text);
        holder.tvAuthor = view.findViewById(R.id.list_item_condolence_TV_author);
        holder.tvRemove = view.findViewById(R.id.list_item_condolence_TV_remove);
        // The holder travels with the view, so recycled rows are bound without repeated
        // findViewById lookups.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        // Declared final so the anonymous click listener below captures this row's id and not
        // whatever row the cursor is on later.
        final long commentId = cursor.getLong(mColumnIndexId);
        final long userId = cursor.getLong(mColumnIndexUserId);

        // only the logged-in author may remove their own condolence
        final boolean isOwnComment = loggedUserId > 0 && loggedUserId == userId;

        String text = cursor.getString(mColumnIndexText);
        // Null columns become empty strings, and the text is set on every bind so a recycled row
        // never keeps the previous row's values.
        holder.tvText.setText(text != null ? text : "");

        String author = cursor.getString(mColumnIndexAuthor);
        holder.tvAuthor.setText(author != null ? author : "");

        // Both branches set visibility because rows are recycled; a row reused for another user's
        // comment would otherwise keep a visible remove control. The listener is replaced on each
        // own-row bind so it always holds the current commentId.
        if (isOwnComment) {
            holder.tvRemove.setVisibility(View.VISIBLE);
            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.removeComment(commentId, R.string.are_you_sure_to_delete_condolence);
                }
            });
        } else {
            holder.tvRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Child views of one row, looked up once in newView.
     */
    private class ViewHolder {
        TextView tvText;
        TextView tvRemove;
        TextView tvAuthor;
    }
}
