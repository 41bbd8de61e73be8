/*
 * Binds RSS news rows to the given news item layout, showing only the title, the publication date
 * string and the editorial text. newView hides the layout's social, image and dot views. bindView
 * reads the three columns at positions cached in the constructor.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;

 /*
 *RSS news list adapter
 */
public class RssNewsListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mColumnIndexTitle;
    private int mColumnIndexPublTsString;
    private int mColumnIndexEditorial;

    private class ViewHolder{
        TextView tvTitle;
        TextView tvDate;
        TextView tvEditorial;
    }

    public RssNewsListAdapter(Activity activity, int layout, Cursor c,
                                 boolean autoRequery) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        // These positions are fixed from the constructor's cursor, so a cursor swapped in later
        // must keep the same column layout.
        mColumnIndexTitle = c.getColumnIndex("title");
        mColumnIndexPublTsString = c.getColumnIndex("publ_ts_string");
        mColumnIndexEditorial = c.getColumnIndex("editorial");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(mLayout, parent, false);

        // The social block, image and unread dot are hidden once at inflation, because bindView
        // never fills them and this adapter has no social interaction.
        root.findViewById(R.id.social_lay).setVisibility(View.GONE);
        root.findViewById(R.id.list_item_news_IMG_img).setVisibility(View.GONE);
        root.findViewById(R.id.list_item_news_IMG_dot).setVisibility(View.GONE);

        ViewHolder holder = new ViewHolder();
        holder.tvTitle = root.findViewById(R.id.list_item_news_TV_title);
        holder.tvDate = root.findViewById(R.id.list_item_news_TV_date);
        holder.tvEditorial = root.findViewById(R.id.list_item_news_TV_editorial);

        root.setTag(holder);

        return root;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        String title = cursor.getString(mColumnIndexTitle);
        // Null titles and null editorials become empty text so recycled rows do not show stale
        // values. The date string is set exactly as read.
        if (title!=null) {
            holder.tvTitle.setText(title);
        }else{
            holder.tvTitle.setText("");
        }
        String publDateString = cursor.getString(mColumnIndexPublTsString);
        holder.tvDate.setText(publDateString);
        String editorial = cursor.getString(mColumnIndexEditorial);
        holder.tvEditorial.setText(editorial!=null?editorial:"");
    }
}
