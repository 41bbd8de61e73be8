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

public class OffersListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;
	private int mLayout;
	private ImageLoader mImageLoader;

	private int mColumnIndexName;
	private int mColumnIndexCompanyName;
	private int mColumnIndexCompanyAddress;
	private int mColumnIndexThumb;
	private int mColumnIndexVisited;
	private int mCornerRadiusPx;

	private class ViewHolder {

		public TextView tvName;
		public TextView tvSub;
		public ImageView imgThumb;
		ImageView ivDot;

	}

	public OffersListAdapter(Activity activity, int listItemLayoutId, Cursor c,
			boolean autoRequery) {
		super(activity, listItemLayoutId, c, autoRequery);

		mActivity = activity;
		mLayout = listItemLayoutId;
		mImageLoader = ImageLoaderHelper.getImageLoaderInstance(activity
				.getApplicationContext());

		mColumnIndexName = c.getColumnIndex("title");
		mColumnIndexCompanyName = c
				.getColumnIndex("company_name");
		mColumnIndexCompanyAddress = c
				.getColumnIndex("company_addr");
		mColumnIndexThumb = c.getColumnIndex("photo");

		mColumnIndexVisited = c
				.getColumnIndex("visited");

		mCornerRadiusPx = activity.getResources().getDimensionPixelSize(
				R.dimen.dp12);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(mLayout, parent, false);

		final ViewHolder viewHolder = new ViewHolder();

		viewHolder.tvName = view
				.findViewById(R.id.list_item_offer_TV_name);
		viewHolder.tvSub = view
				.findViewById(R.id.list_item_offer_TV_sub);
		viewHolder.imgThumb = view
				.findViewById(R.id.list_item_offer_IMG_thumb);

		viewHolder.ivDot = view
				.findViewById(R.id.list_item_offer_IMG_dot);

		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// unread dot
		int visitedInt = c.getInt(mColumnIndexVisited);
		if (visitedInt == 0) {
			viewHolder.ivDot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivDot.setVisibility(View.GONE);
		}

		// name

		String name = c.getString(mColumnIndexName);

		if (name != null) {
			viewHolder.tvName.setText(name);
		} else {
			viewHolder.tvName.setText("");
		}

		// subs
		String companyName = c.getString(mColumnIndexCompanyName);
		String companyAddr = c.getString(mColumnIndexCompanyAddress);

		viewHolder.tvSub
				.setText((companyName != null) ? (companyName + ((companyAddr != null) ? (", " + companyAddr)
						: ""))
						: "");

		// thumb

		final String thumb = c.getString(mColumnIndexThumb);

		viewHolder.imgThumb.setImageBitmap(null);

		// load thumb only if there is a url
		if ((thumb != null) && (thumb.length() > 0)) {
			mImageLoader
					.displayImage(
							thumb,
							viewHolder.imgThumb,
							ImageLoaderHelper
									.getDisplayImageOptionsForRoundedCornersImage(mCornerRadiusPx),
							new ImageLoaderHelper.AnimatedImageLoadingListener(
									viewHolder.imgThumb));
		}
	}

}
