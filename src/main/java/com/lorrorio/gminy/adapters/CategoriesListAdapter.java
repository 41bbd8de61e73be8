/*
 * Lists categories from a cursor, each row showing name, subtitle, a rounded thumbnail and a badge
 * with the number of unread items. The constructor resolves column positions from its cursor, gets
 * the shared image loader and converts the dp12 dimension to pixels for the thumbnail corners.
 * newView caches the row views in a ViewHolder tag that bindView reuses on recycled rows.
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

public class CategoriesListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;
	private ImageLoader mImageLoader;

	private int mLayout;

	private int mColumnIndexName;
	private int mColumnIndexSub;
	private int mColumnIndexThumb;
	private int mColumnIndexReadItems;
	private int mColumnIndexItems;
	
	/**
	 * Corner radius in pixels, passed to the rounded-corner display options for every thumbnail.
	 */
	private int mCornerRadiusPx;

	public CategoriesListAdapter(Activity activity, int layout, Cursor c,
			boolean autoRequery) {
		super(activity, layout, c, autoRequery);
		this.mActivity = activity;
		this.mLayout = layout;
		mImageLoader = ImageLoaderHelper
				.getImageLoaderInstance(activity.getApplicationContext());

		mColumnIndexName = c.getColumnIndex("name");
		mColumnIndexSub = c.getColumnIndex("subtitle");
		mColumnIndexThumb = c.getColumnIndex("thumb");
		mColumnIndexReadItems = c.getColumnIndex("read_items");
		mColumnIndexItems = c.getColumnIndex("items");
		
		mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = v
				.findViewById(R.id.list_item_category_TV_name);
		holder.tvSub = v.findViewById(R.id.list_item_category_TV_sub);
		holder.imgThumb = v.findViewById(R.id.list_item_category_IMG_thumb);
		holder.unreadLay = v.findViewById(R.id.list_item_lay_unread_items);
		holder.unreadTVNumber = v.findViewById(R.id.list_item_TV_unread_items_number);
		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(mColumnIndexName);
		if (name != null)
			holder.tvName.setText(name);
		else
			holder.tvName.setText("");
		
		String sub = cursor.getString(mColumnIndexSub);
		if (sub != null)
			holder.tvSub.setText(sub);
		else
			holder.tvSub.setText("");

		String thumb = cursor.getString(mColumnIndexThumb);
		// Cleared first so a recycled row without a thumbnail, or still loading one, does not show
		// the previous category's picture.
		holder.imgThumb.setImageBitmap(null);
		if (thumb != null && thumb.length() > 0) {
			mImageLoader.displayImage(thumb, holder.imgThumb,
					ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(mCornerRadiusPx),
					new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgThumb));			
		}
		
		int readItems = cursor.getInt(mColumnIndexReadItems);
		int items = cursor.getInt(mColumnIndexItems);
		// Unread is the total minus the read count; for example, items 10 and read_items 7 give a
		// badge of 3, while a result of 0 or below hides the badge.
		int unread = items - readItems;
		if (unread > 0) {
			holder.unreadLay.setVisibility(View.VISIBLE);
			holder.unreadTVNumber.setText(""+unread);
		} else {
			// Hiding is needed here because a recycled row may still show the badge from an
			// earlier binding.
			if (holder.unreadLay.getVisibility() == View.VISIBLE) {
				holder.unreadLay.setVisibility(View.GONE);
			}
		}

	}

	private class ViewHolder {
		public TextView tvName, tvSub;
		public ImageView imgThumb;
		public RelativeLayout unreadLay;
		public TextView unreadTVNumber;
	}
}
