/*
 * Binds poll cursor rows into list items with a name, an end date, a dot for polls not yet
 * visited, a results button and a social section. A poll whose end time is still in the future
 * hides the button and the social section. An ended poll shows both, passes the row to the
 * inherited social binding with the type "POLL", and opens ActivityPollResults with the poll id on
 * a button press. Column positions are found on the first bind and kept in a static field shared
 * by every instance.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.Calendar;

public class PollsListAdapter extends SocialListAdapter {

    /**
     * Caches the row's views, including the social container, so bind can show or hide the whole
     * social area at once.
     */
    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvDate;
        ImageView imgDot;
        Button btnResults;
        View socialLayout;
    }


    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexActiveTill;
        private int mColumnIndexVisited;
    }

    /**
     * Filled once from the first cursor bound and reused for every later cursor, so later cursors
     * need the same column order.
     */
    private static Indexes indexes;

    public PollsListAdapter(ActivityPollsList activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction interaction) {
        super(activity, layout, c, autoRequery, interaction);
    }

    /**
     * getColumnIndex returns -1 for an absent column; the social columns are added to the same
     * object by createSocialIndexes.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexActiveTill = cursor.getColumnIndex("active_till");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    static View buildNewView(Context context, ViewGroup parent) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_poll, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = itemView.findViewById(R.id.list_item_poll_TV_name);
        viewHolder.tvDate = itemView.findViewById(R.id.list_item_poll_TV_date);
        viewHolder.imgDot = itemView.findViewById(R.id.list_item_poll_IMG_dot);
        viewHolder.btnResults = itemView.findViewById(R.id.list_item_poll_BTN_result);
        viewHolder.socialLayout = itemView.findViewById(R.id.social_lay);
        createSocialView(viewHolder, itemView);
        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        bindNewView(itemView, cursor, mListInteraction);
    }

    /**
     * Static, so it takes the interaction as a parameter instead of reading the adapter's field.
     */
    static void bindNewView(final View itemView, Cursor cursor, SocialListInteraction listInteraction) {
        if (indexes == null) {
            createIndexes(cursor);
        }
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // 0 shows the dot and any other value hides it; both branches run, so recycled rows don't
        // keep old state.
        int visited = cursor.getInt(indexes.mColumnIndexVisited);
        if (visited == 0) {
            viewHolder.imgDot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgDot.setVisibility(View.GONE);
        }

        String name = cursor.getString(indexes.mColumnIndexName);
        viewHolder.tvName.setText(name);

        // active_till is read as seconds: it is passed as is to DateHelper.tsToDate and multiplied
        // by 1000 for the comparison below, e.g. 60 becomes 60000 ms.
        long activeTill = cursor.getLong(indexes.mColumnIndexActiveTill);
        viewHolder.tvDate.setText(DateHelper.tsToDate(activeTill));

        long activeTillMillis = activeTill * 1000L;
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

        // Results and social actions are shown only once the poll has ended
        if (activeTillMillis > currentTimeInMillis) {
            viewHolder.btnResults.setVisibility(View.GONE);
            // Clears a listener left from a recycled row that showed an ended poll, so a hidden
            // button keeps no stale target.
            viewHolder.btnResults.setOnClickListener(null);

            viewHolder.socialLayout.setVisibility(View.GONE);
        } else {
            // Final so the click listener can capture it; the same id goes to the social binding.
            final long id = cursor.getLong(indexes.mColumnIndexId);

            viewHolder.socialLayout.setVisibility(View.VISIBLE);
            bindSocialView(viewHolder, cursor, "POLL", id, listInteraction, indexes);

            viewHolder.btnResults.setVisibility(View.VISIBLE);
            viewHolder.btnResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the row's own context at click time, and the poll
                    // id travels as the "poll_id" extra.
                    Intent intent = new Intent(itemView.getContext(), ActivityPollResults.class);
                    intent.putExtra("poll_id", id);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
