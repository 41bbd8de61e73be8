/*
 * Turns each row of a place cursor into a list item with a name, an address, an HTML abstract, the
 * first image from a JSON image list and a dot for places not yet visited. The row is then handed
 * to the inherited social binding with the type "PLACE". newView inflates the row and stores a
 * ViewHolder as its tag, and bindView reads that tag back, so a view must come from buildNewView
 * before it is bound. Column positions are looked up on the first bind and kept in a static field
 * that every instance shares.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class PlacesListAdapter extends SocialListAdapter {

    /**
     * Holds the row's child views, found once in buildNewView, so binding does not search the view
     * tree again; the social fields come from the parent holder.
     */
    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivDot;
    }

    /**
     * Column positions for one cursor layout; getColumnIndex returns -1 for a column the cursor
     * does not have.
     */
    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexAddr;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
        private int mColumnIndexVisited;
    }
    /**
     * Set on the first bind and never reset, so every instance and every later cursor is read with
     * the first cursor's positions; later cursors need the same column order.
     */
    private static Indexes indexes;
    private static Gson gson = new Gson();

    public PlacesListAdapter(Activity context, int layout, Cursor c, boolean autoRequery, SocialListInteraction interaction) {
        super(context, layout, c, autoRequery, interaction);
    }


    /**
     * createSocialIndexes fills the inherited social columns into the same object, which
     * bindSocialView later receives.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexAddr = cursor.getColumnIndex("addr");
        indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Static, so it builds a row without an adapter instance; the holder it tags is what
     * bindNewView casts the tag back to.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_place, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = itemView.findViewById(R.id.list_item_place_TV_name);
        viewHolder.tvAddress = itemView.findViewById(R.id.list_item_place_TV_addr);
        viewHolder.tvAbstr = itemView.findViewById(R.id.list_item_place_TV_abstr);
        viewHolder.imgImg = itemView.findViewById(R.id.list_item_place_IMG_img);
        viewHolder.ivDot = itemView.findViewById(R.id.list_item_place_IMG_dot);
        createSocialView(viewHolder, itemView);
        itemView.setTag(viewHolder);
        return itemView;
    }


    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        bindNewView(itemView, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
    }

    static void bindNewView(final View itemView, Cursor cursor, SocialListInteraction listInteraction,
                                   ImageLoader imageLoader, int cornerRadiusPx) {
        // Lazy lookup: the positions can only be found once a cursor is at hand, which is first
        // true here.
        if (indexes == null) {
            createIndexes(cursor);
        }
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // A value of 0 shows the dot, and any other value, e.g. 1, hides it. Both branches set
        // visibility, so a recycled row never keeps the previous row's dot.
        int visited = cursor.getInt(indexes.mColumnIndexVisited);
        if (visited == 0) {
            viewHolder.ivDot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivDot.setVisibility(View.GONE);
        }

        String string = cursor.getString(indexes.mColumnIndexName);
        // A null column is shown as empty text rather than passed to setText.
        viewHolder.tvName.setText(string == null ? "" : string);

        string = cursor.getString(indexes.mColumnIndexAddr);
        viewHolder.tvAddress.setText(string == null ? "" : string);

        string = cursor.getString(indexes.mColumnIndexAbstr);
        viewHolder.tvAbstr.setText(TextUtils.isEmpty(string) ? "" : Html.fromHtml(string, null, new HtmlTagsHandler()));

        string = cursor.getString(indexes.mColumnIndexImgsJson);
        // Clears the recycled row's old picture first, so a row with no images, or one still
        // loading, does not show another place's image.
        viewHolder.imgImg.setImageBitmap(null);
        if (!TextUtils.isEmpty(string)) {
            // imgs_json holds an array of Image; only the first entry's url is loaded, and "[]"
            // loads nothing.
            Image[] images = gson.fromJson(string, Image[].class);
            if (images != null && images.length > 0) {
                imageLoader.displayImage(images[0].url, viewHolder.imgImg,
                        ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
                        new ImageLoaderHelper.AnimatedImageLoadingListener(viewHolder.imgImg));
            }
        }

        long id = cursor.getLong(indexes.mColumnIndexId);
        bindSocialView(viewHolder, cursor, "PLACE", id, listInteraction, indexes);
    }
}
