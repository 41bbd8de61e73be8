/*
 * Binds radio cursor rows into list items with a name, an HTML abstract and a rounded thumbnail
 * from the first image in a JSON list. Unlike the social list adapters it extends
 * ResourceCursorAdapter directly and has no social section or visited dot. newView stores a
 * ViewHolder as the row tag, and bindView reads it back, using column positions found on the first
 * bind and kept in a static field shared by every instance.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class RadioListAdapter extends ResourceCursorAdapter {

    private static class ViewHolder {
        TextView tvName;
        TextView tvAbstr;
        ImageView imgThumb;
    }

    private static class Indexes {
        private int mColumnIndexName;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
    }

    /**
     * Shared by every instance and set only once, so later cursors are read with the first
     * cursor's column positions.
     */
    private static Indexes indexes;
    private ImageLoader mImageLoader;
    private int mCornerRadiusPx;

    /**
     * The loader is obtained with the application context, and the dp12 dimension, converted to
     * whole pixels, becomes the corner radius for the rounded-image display options.
     */
    public RadioListAdapter(ActivityRadioList context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
        mCornerRadiusPx = context.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    /**
     * getColumnIndex returns -1 for any of these columns the cursor lacks.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Static, so a row can be built without an adapter instance; its tag is what bindNewView casts
     * back.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_radio, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = itemView.findViewById(R.id.list_item_radio_TV_name);
        viewHolder.tvAbstr = itemView.findViewById(R.id.list_item_radio_TV_abstr);
        viewHolder.imgThumb = itemView.findViewById(R.id.list_item_radio_IMG_thumb);
        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        bindNewView(itemView, cursor, mImageLoader, mCornerRadiusPx);
    }

    static void bindNewView(View view, Cursor cursor, ImageLoader imageLoader, int cornerRadiusPx) {
        if (indexes == null) {
            createIndexes(cursor);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String string = cursor.getString(indexes.mColumnIndexName);
        // Unlike the places list, the name is set as read, with no null check.
        viewHolder.tvName.setText(string);

        string = cursor.getString(indexes.mColumnIndexAbstr);
        // As in the places list, an empty or null abstract is shown as empty text.
        viewHolder.tvAbstr.setText(TextUtils.isEmpty(string) ? "" : Html.fromHtml(string, null, new HtmlTagsHandler()));


        string = cursor.getString(indexes.mColumnIndexImgsJson);
        // Clears the recycled row's previous thumbnail, so rows without images or with a pending
        // load show none.
        viewHolder.imgThumb.setImageBitmap(null);
        if (!TextUtils.isEmpty(string)) {
            Gson gson = new Gson();
            // Only the first image's url is loaded; an empty array such as "[]" leaves the
            // thumbnail cleared.
            Image[] images = gson.fromJson(string, Image[].class);
            if (images != null && images.length > 0) {
                imageLoader.displayImage(images[0].url, viewHolder.imgThumb,
                        ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
                        new ImageLoaderHelper.AnimatedImageLoadingListener(viewHolder.imgThumb));
            }
        }
    }

}
