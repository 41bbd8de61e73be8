/*
 * Binds text rows to the text item layout, showing a title, an unvisited dot and the shared social
 * controls with type TEXT. newView and bindView delegate to static helpers that inflate a fixed
 * layout. Column positions are cached in a static field on the first bind.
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

/*
 *Texts list adapter
 */
public class TextsListAdapter extends SocialListAdapter {

    /**
     * Filled once, from the first cursor bound by any instance, and never refreshed, so every
     * cursor must keep the same column order.
     */
    private static Indexes indexes;

    private static class Indexes extends SocialIndexes{
        private int mColumnIndexId;
        private int mColumnIndexTitle;
        private int mColumnIndexVisited;
    }

    private static class ViewHolder extends SocialViewHolder{
        TextView tvTitle;
        ImageView ivDot;
    }
    public TextsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction interaction) {
        super(activity, layout, c, autoRequery, interaction);
    }

    private static void createIndexes(Cursor cursor){
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor,indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    static View buildNewView(Context context, ViewGroup parent){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the fixed text item layout, whatever layout was passed to the constructor.
        View root = inflater.inflate(R.layout.list_item_text, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.tvTitle = root.findViewById(R.id.list_item_text_TV_title);
        holder.ivDot = root.findViewById(R.id.list_item_text_IMG_dot);
        createSocialView(holder, root);

        root.setTag(holder);

        return root;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction){
        if (indexes == null){
            createIndexes(cursor);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        // 0 shows the dot; any other value hides it.
        final int visited = cursor.getInt(indexes.mColumnIndexVisited);
        if ( visited == 0){
            holder.ivDot.setVisibility(View.VISIBLE);
        }else{
            holder.ivDot.setVisibility(View.GONE);
        }

        final String title = cursor.getString(indexes.mColumnIndexTitle);
        // Null titles become empty text, so a recycled row does not keep the previous title.
        holder.tvTitle.setText(title!=null?title:"");
        long id = cursor.getLong(indexes.mColumnIndexId);
        // Type tag sent with the id to every social callback, which keeps text ids apart from
        // other content types.
        String type = "TEXT";

        bindSocialView(holder, cursor,type,id,listInteraction,indexes);
    }

}
