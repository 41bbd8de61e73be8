/*
 * Binds each row of a report cursor to a list item that shows a name, a status label, an optional
 * rounded thumbnail and an unvisited dot. It then passes the row's id to the shared social
 * bindings with the type REPORT. newView and bindView only delegate to static helpers, so
 * inflating and binding need just the interaction, image loader and corner radius, not an adapter
 * instance. Column positions are looked up on the first bind and cached in a static field that
 * every instance shares.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

/*
 *Reports list adapter
 */
public class ReportsListAdapter extends SocialListAdapter {

    /**
     * Shared by all instances and filled only once, from whichever cursor is bound first. The
     * positions are never refreshed, so every later cursor must have the same column order.
     */
    private static Indexes indexes;

    private static class Indexes extends SocialIndexes{
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexThumbnail;
        private int mColumnIndexStatus;
        private int mColumnIndexVisited;
    }

    private static class ViewHolder extends SocialViewHolder{
        TextView tvName;
        TextView tvStatus;
        ImageView imgThumbnail;
        ImageView ivDot;
    }

    public ReportsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction interaction) {
        super(activity, layout, c, autoRequery, interaction);
    }
    /**
     * Resolves each column position by name; getColumnIndex returns -1 for a column the cursor
     * lacks. The social columns are written into the same object, so one lookup covers both sets.
     */
    private static void createIndexes(Cursor cursor){
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexThumbnail = cursor.getColumnIndex("thumbnail");
        indexes.mColumnIndexStatus = cursor.getColumnIndex("status");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor,indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Always inflates the report item layout, not the layout given to the constructor. It stores a
     * holder with both the report views and the social views in the root's tag, which bindNewView
     * reads back.
     */
    static View buildNewView(Context context, ViewGroup parent){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.list_item_report, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.tvName = root.findViewById(R.id.list_item_report_TV_name);
        holder.tvStatus = root.findViewById(R.id.list_item_report_TV_status);
        holder.imgThumbnail = root.findViewById(R.id.list_item_report_IMG_thumbnail);
        holder.ivDot = root.findViewById(R.id.list_item_report_IMG_dot);
        createSocialView(holder,root);

        root.setTag(holder);

        return root;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction, ImageLoader imageLoader, int cornerRadius){
        // Lazy setup: the first bind in the process supplies the cursor whose column positions are
        // cached.
        if (indexes == null){
            createIndexes(cursor);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        // A visited value of 0 shows the dot; any other value hides it.
        if (cursor.getInt(indexes.mColumnIndexVisited) == 0){
            holder.ivDot.setVisibility(View.VISIBLE);
        }else{
            holder.ivDot.setVisibility(View.GONE);
        }

        final String name = cursor.getString(indexes.mColumnIndexName);
        holder.tvName.setText(name);

        // status: 0 = new, 1 = received, 2 = closed
        switch (cursor.getInt(indexes.mColumnIndexStatus)){
            case Report.STATUS_NEW:
                holder.tvStatus.setText(R.string.report_status_new);
                break;
            case Report.STATUS_RECEIVED:
                holder.tvStatus.setText(R.string.report_status_received);
                break;
            case Report.STATUS_CLOSED:
                holder.tvStatus.setText(R.string.report_status_closed);
                break;
            // Any other status code blanks the label, so a recycled row does not keep the previous
            // row's status.
            default:
                holder.tvStatus.setText("");
                break;
        }

        String thumbnail = cursor.getString(indexes.mColumnIndexThumbnail);
        // The view may be recycled, so the old image is cleared first. Without this, a row with no
        // thumbnail would show the previous row's picture, and a row with one would show it until
        // its own load finishes.
        holder.imgThumbnail.setImageBitmap(null);
        if (!TextUtils.isEmpty(thumbnail)){
            imageLoader.displayImage(thumbnail, holder.imgThumbnail, ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(cornerRadius), new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgThumbnail));
        }

        long id = cursor.getLong(indexes.mColumnIndexId);
        // Tag passed to every social callback, so the interaction can tell report rows apart from
        // other content that has the same id.
        String type = "REPORT";

        bindSocialView(holder, cursor,type,id,listInteraction,indexes);
    }

}
