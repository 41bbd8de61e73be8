/*
 * Binds file rows showing a title and an unvisited dot, plus a social section handled by
 * SocialListAdapter's static helpers. Inflation and binding are static so a mixed list such as
 * FavouritesListAdapter can reuse them for FILE rows with its own listener. Column indexes are
 * held in a static field filled from the first cursor bound and reused afterwards.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class FilesListAdapter extends SocialListAdapter {

    /**
     * Static and shared by all instances and static callers; set on the first bind and never reset
     * here, so later cursors must keep the same column positions.
     */
    private static Indexes indexes;

    public FilesListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction listInteraction) {
        super(activity, layout, c, autoRequery, listInteraction);
    }

    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Static so it runs without an instance; always inflates list_item_file, whatever layout the
     * constructor received.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_file, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvTitle = view.findViewById(R.id.list_item_file_TV_title);
        holder.ivDot = view.findViewById(R.id.list_item_file_IMG_dot);
        createSocialView(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction) {
        // Resolved lazily because the static path has no constructor to do it.
        if (indexes == null) {
            createIndexes(cursor);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // A visited value of 0 shows the dot and any other value hides it; both branches run so a
        // recycled view loses a stale dot.
        if (cursor.getInt(indexes.mColumnIndexVisited) == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        String title = cursor.getString(indexes.mColumnIndexTitle);
        holder.tvTitle.setText(title != null ? title : "");

        final long objectId = cursor.getLong(indexes.mColumnIndexId);
        // The "FILE" type key and row id let the social section act on this object.
        bindSocialView(holder, cursor, "FILE", objectId, listInteraction, indexes);
    }

    private static class ViewHolder extends SocialListAdapter.SocialViewHolder {
        TextView tvTitle;
        ImageView ivDot;
    }

    private static class Indexes extends SocialListAdapter.SocialIndexes {
        private int mColumnIndexId;

        private int mColumnIndexTitle;
        private int mColumnIndexVisited;
    }
}
