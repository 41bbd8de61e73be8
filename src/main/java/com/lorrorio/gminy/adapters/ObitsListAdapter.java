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
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class ObitsListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;
	private int mLayout;
	private ImageLoader mImageLoader;

	private int mColumnIndexName;
	private int mColumnIndexSurname;
	private int mColumnIndexDescr;
	private int mColumnIndexDate;
	private int mColumnIndexPhoto;
	private int mColumnIndexVisited;
	private int mColumnIndexComments;
	private int mCornerRadiusPx;

	private static class ViewHolder {
		TextView tvName;
		TextView tvDescr;
		TextView tvCondolences;
		TextView tvDate;
		ImageView imgPhoto;
		ImageView imgDot;
	}

	public ObitsListAdapter(Activity activity, int listItemLayoutId, Cursor c,
			boolean autoRequery) {
		super(activity, listItemLayoutId, c, autoRequery);

		mActivity = activity;
		mLayout = listItemLayoutId;
		mImageLoader = ImageLoaderHelper.getImageLoaderInstance(activity
				.getApplicationContext());

		mColumnIndexName = c.getColumnIndex("name");
		mColumnIndexSurname = c.getColumnIndex("surname");
		mColumnIndexDescr = c.getColumnIndex("descr");
		mColumnIndexDate = c.getColumnIndex("date");
		mColumnIndexPhoto = c.getColumnIndex("photo");
		mColumnIndexVisited = c
				.getColumnIndex("visited");
		mColumnIndexComments = c.getColumnIndex("comments");

		mCornerRadiusPx = activity.getResources().getDimensionPixelSize(
				R.dimen.dp12);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(mLayout, parent, false);

		final ViewHolder viewHolder = new ViewHolder();

		viewHolder.tvName = view
				.findViewById(R.id.list_item_obit_TV_name);
		viewHolder.tvDescr = view
				.findViewById(R.id.list_item_obit_TV_descr);
		viewHolder.tvCondolences = view
				.findViewById(R.id.list_item_obit_TV_condolences);
		viewHolder.tvDate = view
				.findViewById(R.id.list_item_obit_TV_date);
		viewHolder.imgPhoto = view
				.findViewById(R.id.list_item_obit_IMG_photo);
		viewHolder.imgDot = view
				.findViewById(R.id.list_item_obit_IMG_dot);

		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// unread dot
		int visitedInt = c.getInt(mColumnIndexVisited);
		if (visitedInt == 0) {
			viewHolder.imgDot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgDot.setVisibility(View.GONE);
		}

		// name, surname
		final String name = c.getString(mColumnIndexName);
		final String surname = c.getString(mColumnIndexSurname);

		StringBuilder nameAndSurname = new StringBuilder();
		if (name != null) {
			nameAndSurname.append(name);
		}
		if (surname != null) {
			if (nameAndSurname.length() > 0) {
				nameAndSurname.append(" ");
			}
			nameAndSurname.append(surname);
		}

		viewHolder.tvName.setText(nameAndSurname.toString());

		// date
		final long date = c.getLong(mColumnIndexDate);
		viewHolder.tvDate.setText(mActivity.getString(
				R.string.obit_died_at, DateHelper.tsToDate(date)));

		// description
		final String description = c.getString(mColumnIndexDescr);
		viewHolder.tvDescr
				.setText((description != null) ? Html
						.fromHtml(description, null, new HtmlTagsHandler())
						: "");

		// photo
		final String photoUrl = c.getString(mColumnIndexPhoto);
		viewHolder.imgPhoto.setImageBitmap(null);
		if (!TextUtils.isEmpty(photoUrl)) {
			mImageLoader
					.displayImage(
							photoUrl,
							viewHolder.imgPhoto,
							ImageLoaderHelper
									.getDisplayImageOptionsForRoundedCornersImage(mCornerRadiusPx),
							new ImageLoaderHelper.AnimatedImageLoadingListener(
									viewHolder.imgPhoto));
		}

		int condolencesCount = c.getInt(mColumnIndexComments);
		viewHolder.tvCondolences.setText(mActivity.getString(R.string.obit_condolences_count, condolencesCount));
	}

}
