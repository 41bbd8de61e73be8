/*
 * Binds company rows from a cursor, on top of the social row support from SocialListAdapter: name,
 * address, abstract, a rounded logo and a dot for unvisited companies. As in
 * BudgetProjectsListAdapter, newView and bindView delegate to the static buildNewView and
 * bindNewView, which take the interaction, image loader and corner radius as arguments. Column
 * positions are resolved lazily into the static indexes on the first bind and reused by every
 * later bind and instance, so later cursors must keep the first cursor's column layout.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

public class CompaniesListAdapter extends SocialListAdapter {

	private static Gson gson = new Gson();

	private static Indexes indexes;

	public CompaniesListAdapter(Activity activity, int layout, Cursor c,
			boolean autoRequery, SocialListInteraction listInteraction) {
		super(activity, layout, c, autoRequery, listInteraction);
	}

	/**
	 * Fills the company columns and lets createSocialIndexes add its own positions to the same
	 * object before bindSocialView receives it.
	 */
	private static void createIndexes(Cursor cursor) {
		indexes = new Indexes();
		indexes.columnIndexId = cursor.getColumnIndex("_id");
		indexes.columnIndexName = cursor.getColumnIndex("name");
		indexes.columnIndexAddr = cursor.getColumnIndex("addr");
		indexes.columnIndexAbstr = cursor.getColumnIndex("abstr");
		indexes.columnIndexVisited = cursor.getColumnIndex("visited");
		indexes.columnIndexLogo = cursor.getColumnIndex("logo");
		createSocialIndexes(cursor, indexes);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return buildNewView(context, parent);
	}

	/**
	 * Inflates the company row, caches its views in a ViewHolder tag read back by bindNewView, and
	 * has createSocialView fill the holder's shared part.
	 */
	static View buildNewView(Context context,
			ViewGroup parent) {
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_company,
				parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = v
				.findViewById(R.id.list_item_company_TV_name);
		holder.tvAddress = v
				.findViewById(R.id.list_item_company_TV_addr);
		holder.tvAbstr = v
				.findViewById(R.id.list_item_company_TV_abstr);
		holder.imgImg = v
				.findViewById(R.id.list_item_company_IMG_img);
		holder.ivDot = v
				.findViewById(R.id.list_item_company_IMG_dot);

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

		// the dot marks companies not visited yet
		int visited = cursor.getInt(indexes.columnIndexVisited);
		// Only 0 shows the dot; any other value hides it.
		if (visited == 0)
			holder.ivDot.setVisibility(View.VISIBLE);
		else
			holder.ivDot.setVisibility(View.GONE);

		String name = cursor.getString(indexes.columnIndexName);
		if (name == null)
			name = "";
		holder.tvName.setText(name);

		String addr = cursor.getString(indexes.columnIndexAddr);
		if (addr == null)
			addr = "";
		holder.tvAddress.setText(addr);

		String abstr = cursor.getString(indexes.columnIndexAbstr);
		if (abstr == null)
			abstr = "";
		holder.tvAbstr.setText(abstr);

		String logo = cursor.getString(indexes.columnIndexLogo);
		// Cleared first, so a recycled row whose logo is null does not keep the previous company's
		// picture.
		holder.imgImg.setImageBitmap(null);
		// Only a null logo skips loading, and the row then stays blank from the clear above.
		if (logo != null) {
			imageLoader.displayImage(logo,
					holder.imgImg,
					ImageLoaderHelper
							.getDisplayImageOptionsForRoundedCornersImage(cornerRadiusPx),
					new ImageLoaderHelper.AnimatedImageLoadingListener(holder.imgImg));
		}

		long id = cursor.getLong(indexes.columnIndexId);
		// The COMPANY type string and the row id go with the holder and indexes to the shared
		// social binding.
		bindSocialView(holder, cursor, "COMPANY", id, listInteraction, indexes);
	}

	private static class ViewHolder extends SocialViewHolder {
		TextView tvName, tvAddress, tvAbstr;
		ImageView imgImg, ivDot;
	}

	private static class Indexes extends SocialIndexes {
		private int columnIndexId;
		private int columnIndexName;
		private int columnIndexAddr;
		private int columnIndexAbstr;
		private int columnIndexVisited;
		private int columnIndexLogo;
	}
}
