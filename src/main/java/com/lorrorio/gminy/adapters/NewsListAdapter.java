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

public class NewsListAdapter extends SocialListAdapter {

	private static class ViewHolder extends SocialViewHolder {

		TextView tvEditorial;
		TextView tvTitle;
		TextView tvAbstr;
		ImageView imgImg;
		TextView tvDate;

		ImageView ivDot;

	}

	private static class Indexes extends SocialIndexes {

		private int mColumnIndexId;
		private int mColumnIndexPublTsString;
		private int mColumnIndexEditorial;
		private int mColumnIndexTitle;
		private int mColumnIndexAbstr;
		private int mColumnIndexImgsJson;
		private int mColumnIndexVisited;

	}

	private static Indexes indexes;
	private static Gson gson = new Gson();

	public NewsListAdapter(Activity activity, int listItemLayoutId, Cursor c,
			boolean autoRequery, SocialListInteraction listInteraction) {
		super(activity, listItemLayoutId, c, autoRequery, listInteraction);

	}

	private static void createIndexes(Cursor cursor) {

		indexes = new Indexes();

		indexes.mColumnIndexId = cursor.getColumnIndex("_id");
		indexes.mColumnIndexPublTsString = cursor
				.getColumnIndex("publ_ts_string");
		indexes.mColumnIndexEditorial = cursor
				.getColumnIndex("editorial");
		indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
		indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
		indexes.mColumnIndexImgsJson = cursor
				.getColumnIndex("imgs_json");
		indexes.mColumnIndexVisited = cursor
				.getColumnIndex("visited");

		createSocialIndexes(cursor, indexes);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return buildNewView(context, parent);
	}

	static View buildNewView(Context context, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.list_item_news, parent,
				false);

		final ViewHolder viewHolder = new ViewHolder();

		// elements

		viewHolder.tvDate = view
				.findViewById(R.id.list_item_news_TV_date);
		viewHolder.tvEditorial = view
				.findViewById(R.id.list_item_news_TV_editorial);
		viewHolder.tvTitle = view
				.findViewById(R.id.list_item_news_TV_title);
		viewHolder.tvAbstr = view
				.findViewById(R.id.list_item_news_TV_abstr);
		viewHolder.imgImg = view
				.findViewById(R.id.list_item_news_IMG_img);
		viewHolder.ivDot = view
				.findViewById(R.id.list_item_news_IMG_dot);

		createSocialView(viewHolder, view);

		view.setTag(viewHolder);

		return view;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		bindNewView(view, cursor, mListInteraction, mImageLoader,
				mCornerRadiusPx);

	}

	static void bindNewView(View view, Cursor cursor,
			SocialListInteraction listInteraction, ImageLoader imageLoader,
			int cornerRadiusPx) {

		if (indexes == null) {
			createIndexes(cursor);
		}

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// unread dot
		int visitedInt = cursor.getInt(indexes.mColumnIndexVisited);
		if (visitedInt == 0) {
			viewHolder.ivDot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivDot.setVisibility(View.GONE);
		}

		// date
		final String dateString = cursor
				.getString(indexes.mColumnIndexPublTsString);
		viewHolder.tvDate.setText(dateString);

		// editorial

		String editorial = cursor.getString(indexes.mColumnIndexEditorial);

		viewHolder.tvEditorial.setText((editorial != null) ? editorial : "");

		// title

		String title = cursor.getString(indexes.mColumnIndexTitle);
		viewHolder.tvTitle.setText((title != null) ? title : "");

		// abstr text
		final String abstrText = cursor.getString(indexes.mColumnIndexAbstr);

		viewHolder.tvAbstr
				.setText(!TextUtils.isEmpty(abstrText) ? Html.fromHtml(
						abstrText, null, new HtmlTagsHandler()) : "");

		// image

		final String imgsJsonString = cursor
				.getString(indexes.mColumnIndexImgsJson);

		viewHolder.imgImg.setImageBitmap(null);
		if (!TextUtils.isEmpty(imgsJsonString)) {

			Image[] imgs = gson.fromJson(imgsJsonString, Image[].class);
			if ((imgs != null) && (imgs.length > 0)) {

				imageLoader.displayImage(
						imgs[0].url,
						viewHolder.imgImg,
						ImageLoaderHelper
								.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
						new ImageLoaderHelper.AnimatedImageLoadingListener(viewHolder.imgImg));

			}
		}

		// social info

		bindSocialView(viewHolder, cursor, "NEWS",
				cursor.getLong(indexes.mColumnIndexId), listInteraction,
				indexes);

	}
}
