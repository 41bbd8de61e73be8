/*
 * Binds event rows showing a date, title, HTML abstract, first image and an unvisited dot, plus a
 * social section built and bound through SocialListAdapter's static helpers. Building and binding
 * live in static methods so a mixed list such as FavouritesListAdapter can reuse them for its
 * EVENT rows, passing in its own listener, loader and corner radius. The column indexes sit in a
 * static field filled on the first bind and then reused by every instance and every later cursor.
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

public class EventsListAdapter extends SocialListAdapter {

    /**
     * Static and shared; only createIndexes assigns it and nothing here resets it, so every cursor
     * bound later must hold these columns at the same positions as the first one.
     */
    private static Indexes indexes;
    /**
     * One Gson instance shared for parsing the imgs_json column of every row.
     */
    private static Gson gson = new Gson();

    public EventsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction listInteraction) {
        super(activity, layout, c, autoRequery, listInteraction);
    }

    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexTsString = cursor.getColumnIndex("event_ts_string");
        indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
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
     * Static so it can run without an adapter instance; it uses the passed context and always
     * inflates list_item_event, whatever layout was given to the constructor.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_event, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvDate = view.findViewById(R.id.list_item_event_TV_date);
        holder.tvTitle = view.findViewById(R.id.list_item_event_TV_title);
        holder.tvAbstr = view.findViewById(R.id.list_item_event_TV_abstr);
        holder.imgImg = view.findViewById(R.id.list_item_event_IMG_img);
        holder.ivDot = view.findViewById(R.id.list_item_event_IMG_dot);
        // Fills the inherited social fields of the same holder before the holder is attached as
        // the tag.
        createSocialView(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction, ImageLoader imageLoader, int cornerRadiusPx) {
        // Indexes are created lazily on the first bind because the static path has no constructor
        // in which to resolve columns.
        if (indexes == null) {
            createIndexes(cursor);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        if (cursor.getInt(indexes.mColumnIndexVisited) == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        String date = cursor.getString(indexes.mColumnIndexTsString);
        // The date is shown exactly as stored in event_ts_string, with no formatting here.
        holder.tvDate.setText(date);

        String title = cursor.getString(indexes.mColumnIndexTitle);
        holder.tvTitle.setText(title != null ? title : "");

        String abstr = cursor.getString(indexes.mColumnIndexAbstr);
        // Null or empty abstracts show as empty text; anything else is rendered as HTML, with
        // HtmlTagsHandler passed as the tag handler.
        holder.tvAbstr.setText(!TextUtils.isEmpty(abstr) ?
                Html.fromHtml(abstr, null, new HtmlTagsHandler()) : "");

        String imgsJson = cursor.getString(indexes.mColumnIndexImgsJson);
        // Cleared before any load so a recycled row neither keeps the previous event's picture nor
        // shows one when the JSON is empty.
        holder.imgImg.setImageBitmap(null);

        if (!TextUtils.isEmpty(imgsJson)) {
            // Parsed as an array of Image, of which only the first url is displayed; an empty
            // array "[]" gives length 0 and leaves the image blank.
            Image[] images = gson.fromJson(imgsJson, Image[].class);

            if (images != null && images.length > 0) {
                imageLoader.displayImage(images[0].url, holder.imgImg,
                        ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
                        new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgImg));
            }
        }

        final long objectId = cursor.getLong(indexes.mColumnIndexId);
        // The "EVENT" type key and row id are passed on so the social section can act on this
        // object.
        bindSocialView(holder, cursor, "EVENT", objectId, listInteraction, indexes);
    }

    private static class ViewHolder extends SocialListAdapter.SocialViewHolder {
        TextView tvDate;
        TextView tvTitle;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivDot;
    }

    /**
     * Column positions for event rows on top of the social columns, filled once by createIndexes.
     */
    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;

        private int mColumnIndexTsString;
        private int mColumnIndexTitle;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
        private int mColumnIndexVisited;
    }
}
