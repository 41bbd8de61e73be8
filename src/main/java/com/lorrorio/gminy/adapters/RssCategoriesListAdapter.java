/*
 * Shows the name column of each category row in the given item layout, using a holder stored in
 * the view's tag to avoid repeated view lookups.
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

public class RssCategoriesListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mColumnIndexName;

    private class ViewHolder{
        TextView tvName;
    }

    public RssCategoriesListAdapter(Activity activity, int layout, Cursor c,
                                 boolean autoRequery) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        // The column position is read once here, so the constructor needs a non-null cursor. Any
        // cursor swapped in later must keep the name column at the same position.
        mColumnIndexName = c.getColumnIndex("name");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(mLayout, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.tvName = root.findViewById(R.id.list_item_category_TV_name);

        root.setTag(holder);

        return root;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String name = cursor.getString(mColumnIndexName);
        // A null name sets empty text, so a recycled view does not keep the previous category's
        // name.
        if (name!=null){
            holder.tvName.setText(name);
        }else{
            holder.tvName.setText("");
        }
    }
}
