/*
 * Lists coupon categories from a cursor, each row showing a title, a rounded thumbnail loaded
 * asynchronously, and a badge with the number of unread items. The constructor resolves column
 * indexes, the image loader and the corner radius once; newView inflates a row and caches its
 * children in a ViewHolder tag; bindView fills them for the current row. The badge count is the
 * category's item total minus its read count.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class CouponCategoriesListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;

    /**
     * Obtained from ImageLoaderHelper with the application context and reused for every thumbnail.
     */
    private ImageLoader mImageLoader;
    private int mCornerRadiusPx;

    private int mColumnIndexTitle;
    private int mColumnIndexThumb;
    private int mColumnIndexReadItems;
    private int mColumnIndexItems;

    public CouponCategoriesListAdapter(Activity activity,
                                       int layout, Cursor c, boolean autoRequery) {
        super(activity, layout, c, autoRequery);

        this.mActivity = activity;
        this.mLayout = layout;

        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(activity.getApplicationContext());

        // Resolved once from the first cursor; a cursor swapped in later must keep the same
        // columns in the same positions.
        mColumnIndexTitle = c.getColumnIndex("title");
        mColumnIndexThumb = c.getColumnIndex("thumb");

        mColumnIndexReadItems = c.getColumnIndex("read_items");
        mColumnIndexItems = c.getColumnIndex("items");

        // The dp12 dimension converted to pixels for the current screen density, computed once and
        // reused for every rounded thumbnail.
        mCornerRadiusPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = view.findViewById(R.id.list_item_category_TV_name);
        holder.imgThumb = view.findViewById(R.id.list_item_category_IMG_thumb);

        holder.unreadLay = view.findViewById(R.id.list_item_lay_unread_items);
        holder.unreadTVNumber = view.findViewById(R.id.list_item_TV_unread_items_number);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = cursor.getString(mColumnIndexTitle);
        if (title != null)
            holder.tvName.setText(title);
        else
            holder.tvName.setText("");

        String thumb = cursor.getString(mColumnIndexThumb);
        // Clearing first stops a recycled row from showing the previous category's image while the
        // new one loads, and leaves it blank when thumb is null or empty.
        holder.imgThumb.setImageBitmap(null);
        if (thumb != null && thumb.length() > 0) {
            mImageLoader.displayImage(thumb, holder.imgThumb,
                    ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(mCornerRadiusPx),
                    new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgThumb));
        }

        int readItems = cursor.getInt(mColumnIndexReadItems);
        // Unread count is total minus read; for example items 10 and read_items 7 give a badge
        // showing "3". Zero or a negative result hides the badge.
        int freshItems = cursor.getInt(mColumnIndexItems) - readItems;

        if (freshItems > 0) {
            holder.unreadLay.setVisibility(View.VISIBLE);
            holder.unreadTVNumber.setText(String.valueOf(freshItems));
        } else if (holder.unreadLay.getVisibility() == View.VISIBLE) {
            holder.unreadLay.setVisibility(View.GONE);
        }
    }

    /**
     * Child views of one category row, looked up once in newView.
     */
    private class ViewHolder {
        public TextView tvName;
        public ImageView imgThumb;

        public RelativeLayout unreadLay;
        public TextView unreadTVNumber;
    }
}
