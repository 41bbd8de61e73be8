/*
 * Binds budget-project rows from a cursor into list items, on top of the social row support
 * inherited from SocialListAdapter. newView and bindView delegate to the static buildNewView and
 * bindNewView, which take the interaction, image loader and corner radius as arguments instead of
 * reading adapter fields. Column positions are looked up into the static indexes on the first
 * bind. They are then shared by every later bind and instance, so each cursor must have the column
 * layout of the first one.
 */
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class BudgetProjectsListAdapter extends SocialListAdapter {
	private static Gson gson = new Gson();

	private static Indexes indexes;

	public BudgetProjectsListAdapter(Activity activity, int layout, Cursor c,
			boolean autoRequery, SocialListInteraction listInteraction) {
		super(activity, layout, c, autoRequery, listInteraction);
	}

	/**
	 * Resolves column names to positions; createSocialIndexes adds the social columns to the same
	 * object.
	 */
	private static void createIndexes(Cursor cursor) {
		indexes = new Indexes();
		indexes.mColumnIndexId = cursor.getColumnIndex("_id");
		indexes.mColumnIndexName = cursor.getColumnIndex("name");
		indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
		indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
		indexes.mColumnIndexVoted = cursor.getColumnIndex("voted");
		createSocialIndexes(cursor, indexes);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return buildNewView(context, parent);
	}

	/**
	 * Inflates the project row and caches its views in a ViewHolder tag that bindNewView reads
	 * back; createSocialView fills the holder's social part before tagging.
	 */
	static View buildNewView(Context context,
			ViewGroup parent) {
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.list_item_budget_project,
						parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = v
				.findViewById(R.id.list_item_budget_project_TV_name);
		holder.tvAbstr = v
				.findViewById(R.id.list_item_budget_project_TV_abstr);
		holder.imgImg = v
				.findViewById(R.id.list_item_budget_project_IMG_img);
		holder.ivVote = v
				.findViewById(R.id.list_item_budget_project_IMG_vote);

		createSocialView(holder, v);

		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindNewView(view, cursor, mListInteraction, mImageLoader, mCornerRadiusPx);
	}

	static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction, ImageLoader imageLoader, int cornerRadiusPx) {
		if (indexes == null)
			createIndexes(cursor);

		final ViewHolder holder = (ViewHolder) view.getTag();

		// Only 1 shows the vote marker; 0 or any other value sets it GONE, so a recycled row never
		// keeps it.
		int voted = cursor.getInt(indexes.mColumnIndexVoted);
		if (voted == 1)
			holder.ivVote.setVisibility(View.VISIBLE);
		else
			holder.ivVote.setVisibility(View.GONE);

		String name = cursor.getString(indexes.mColumnIndexName);
		if (name == null)
			name = "";
		holder.tvName.setText(name);

		String abstr = cursor.getString(indexes.mColumnIndexAbstr);
		if (abstr == null)
			abstr = "";
		holder.tvAbstr.setText(abstr);

		String imgsJson = cursor
				.getString(indexes.mColumnIndexImgsJson);
		// Cleared first so a recycled row shows no stale picture while loading, or when the JSON
		// holds no image.
		holder.imgImg.setImageBitmap(null);
		if (!TextUtils.isEmpty(imgsJson)) {

			// only the first image is shown in the list
			Image[] imgs = gson.fromJson(imgsJson, Image[].class);
			if (imgs != null && imgs.length > 0) {
				imageLoader.displayImage(imgs[0].url,
						holder.imgImg,
						ImageLoaderHelper.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
						new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgImg));
			}
		}

		long id = cursor.getLong(indexes.mColumnIndexId);
		// The BUDGETPROJECT type string and the row id go with the holder and indexes to the
		// shared social binding.
		bindSocialView(holder, cursor, "BUDGETPROJECT", id, listInteraction, indexes);
	}

	private static class ViewHolder extends SocialViewHolder {
		TextView tvName, tvAbstr;
		ImageView imgImg, ivVote;
	}

	private static class Indexes extends SocialIndexes {
		private int mColumnIndexId;
		private int mColumnIndexName;
		private int mColumnIndexAbstr;
		private int mColumnIndexImgsJson;
		private int mColumnIndexVoted;
	}
}
