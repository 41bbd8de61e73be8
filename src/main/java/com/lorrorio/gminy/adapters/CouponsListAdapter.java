/*
 * Lists coupons from a cursor as rows with the coupon title, a subtitle built from company name
 * and address, a rounded thumbnail loaded asynchronously, and a dot marking coupons not yet
 * visited. The constructor resolves column indexes, the image loader and the corner radius once.
 * newView inflates a row and stores its children in a ViewHolder tag, and bindView refreshes every
 * field on each call so recycled rows never show stale data.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class CouponsListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;

    private ImageLoader mImageLoader;
    private int mCornerRadiusPx;

    private int mColumnIndexName;
    private int mColumnIndexCompanyName;
    private int mColumnIndexCompanyAddress;
    private int mColumnIndexThumb;
    private int mColumnIndexVisited;


    public CouponsListAdapter(Activity activity,
                                  int layout, Cursor c, boolean autoRequery) {
        super(activity, layout, c, autoRequery);

        this.mActivity = activity;
        this.mLayout = layout;

        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(activity.getApplicationContext());

        // The coupon name comes from the "title" column and the thumbnail URL from "photo".
        mColumnIndexName = c.getColumnIndex("title");
        mColumnIndexCompanyName = c.getColumnIndex("company_name");
        mColumnIndexCompanyAddress = c.getColumnIndex("company_addr");
        mColumnIndexThumb = c.getColumnIndex("photo");
        mColumnIndexVisited = c.getColumnIndex("visited");

        // The dp12 dimension as pixels for this screen density, shared by every thumbnail this
        // adapter loads.
        mCornerRadiusPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = view.findViewById(R.id.list_item_coupon_TV_name);
        holder.tvSub = view.findViewById(R.id.list_item_coupon_TV_sub);
        holder.imgThumb = view.findViewById(R.id.list_item_coupon_IMG_thumb);
        holder.ivDot = view.findViewById(R.id.list_item_coupon_IMG_dot);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A visited value of 0 shows the dot; any other value hides it. Both branches set
        // visibility because the view may be recycled from a row in the other state.
        if (cursor.getInt(mColumnIndexVisited) == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        String name = cursor.getString(mColumnIndexName);
        if (name != null)
            holder.tvName.setText(name);
        else
            holder.tvName.setText("");

        String companyName = cursor.getString(mColumnIndexCompanyName);
        String companyAddr = cursor.getString(mColumnIndexCompanyAddress);

        // Yields "company, address" when both are present, the company alone when the address is
        // null, and an empty string when the company is null even if an address exists; for
        // example "Bakery" and "Main St 1" give "Bakery, Main St 1".
        holder.tvSub.setText(companyName != null
                ? companyName + (companyAddr != null ? ", " + companyAddr : "")
                : "");

        String thumb = cursor.getString(mColumnIndexThumb);
        // Cleared before loading so a recycled row does not show the previous coupon's photo, and
        // stays blank when photo is null or empty.
        holder.imgThumb.setImageBitmap(null);
        if (thumb != null && thumb.length() > 0) {
            mImageLoader.displayImage(thumb, holder.imgThumb,
                     ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(mCornerRadiusPx),
                    new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgThumb));
        }
    }


    /**
     * Child views of one coupon row, looked up once in newView.
     */
    private class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public ImageView imgThumb;
        ImageView ivDot;
    }
}
