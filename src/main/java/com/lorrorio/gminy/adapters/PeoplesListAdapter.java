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
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class PeoplesListAdapter extends SocialListAdapter {

	private static class ViewHolder extends SocialViewHolder {

		TextView tvName;
		TextView tvFunction;
		TextView tvQuote;
		ImageView imgImg;

		ImageView ivDot;

	}

	private static class Indexes extends SocialIndexes {

		private int mColumnIndexId;
		private int mColumnIndexName;
		private int mColumnIndexSurname;
		private int mColumnIndexFunction;
		private int mColumnIndexQuote;
		private int mColumnIndexImg;
		private int mColumnIndexVisited;

	}

	private static Indexes indexes;

	public PeoplesListAdapter(Activity activity, int listItemLayoutId,
			Cursor listCursor, boolean autoRequery,
			SocialListInteraction listInteraction) {

		super(activity, listItemLayoutId, listCursor, autoRequery,
				listInteraction);
	}

	private static void createIndexes(Cursor cursor) {

		indexes = new Indexes();

		indexes.mColumnIndexId = cursor.getColumnIndex("_id");
		indexes.mColumnIndexName = cursor.getColumnIndex("name");
		indexes.mColumnIndexSurname = cursor
				.getColumnIndex("surname");
		indexes.mColumnIndexFunction = cursor
				.getColumnIndex("function");
		indexes.mColumnIndexQuote = cursor.getColumnIndex("quote");
		indexes.mColumnIndexImg = cursor.getColumnIndex("img");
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

		final View view = inflater.inflate(R.layout.list_item_person, parent,
				false);

		final ViewHolder viewHolder = new ViewHolder();

		// elements
		viewHolder.tvName = view
				.findViewById(R.id.list_item_person_TV_name);
		viewHolder.tvFunction = view
				.findViewById(R.id.list_item_person_TV_function);
		viewHolder.tvQuote = view
				.findViewById(R.id.list_item_person_TV_quote);
		viewHolder.imgImg = view
				.findViewById(R.id.list_item_person_IMG_img);
		viewHolder.ivDot = view
				.findViewById(R.id.list_item_person_IMG_dot);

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

		// name, surname
		final String name = cursor.getString(indexes.mColumnIndexName);
		final String surname = cursor.getString(indexes.mColumnIndexSurname);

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

		// function

		final String function = cursor.getString(indexes.mColumnIndexFunction);
		viewHolder.tvFunction.setText(function != null ? function : "");

		// quote
		final String quote = cursor.getString(indexes.mColumnIndexQuote);

		viewHolder.tvQuote.setText((quote != null) ? quote : "");

		// image

		final String img = cursor.getString(indexes.mColumnIndexImg);

		viewHolder.imgImg.setImageBitmap(null);

		if (!TextUtils.isEmpty(img)) {

			imageLoader
					.displayImage(
							img,
							viewHolder.imgImg,
							ImageLoaderHelper
									.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
							new ImageLoaderHelper.AnimatedImageLoadingListener(viewHolder.imgImg));

		}

		// social info

		bindSocialView(viewHolder, cursor, "PERSON",
				cursor.getLong(indexes.mColumnIndexId), listInteraction,
				indexes);

	}

}
