/*
 * Shows one budget per cursor row with its name, HTML description, status label and end date, and
 * disables the text of every budget that is not active. Column positions are read once in the
 * constructor from the cursor passed there. newView caches the row's text views in a ViewHolder
 * tag that bindView reads back on each recycled row.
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
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;

public class BudgetsListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;

	private int mLayout;

	private int mColumnIndexName;
	private int mColumnIndexDescr;
	private int mColumnIndexStatus;
	private int mColumnIndexLastsTill;

	public BudgetsListAdapter(Activity activity, int layout, Cursor c,
			boolean autoRequery) {
		super(activity, layout, c, autoRequery);
		this.mActivity = activity;
		this.mLayout = layout;

		mColumnIndexName = c.getColumnIndex("name");
		mColumnIndexDescr = c.getColumnIndex("descr");
		mColumnIndexStatus = c.getColumnIndex("status");
		mColumnIndexLastsTill = c.getColumnIndex("lasts_till_ts");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = v
				.findViewById(R.id.list_item_budget_TV_name);
		holder.tvDescr = v
				.findViewById(R.id.list_item_budget_TV_descr);
		holder.tvStatus = v
				.findViewById(R.id.list_item_budget_TV_status);
		holder.tvLastsTill = v
				.findViewById(R.id.list_item_budget_TV_lasts_till);
		
		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(mColumnIndexName);
		// Null and empty names both become an empty string.
		if (TextUtils.isEmpty(name))
			name = "";
		holder.tvName.setText(name);

		String descr = cursor.getString(mColumnIndexDescr);
		if (TextUtils.isEmpty(descr))
			holder.tvDescr.setText("");
		else
			holder.tvDescr.setText(Html.fromHtml(descr, null, new HtmlTagsHandler()));

		int status = cursor.getInt(mColumnIndexStatus);
		holder.tvStatus.setText(Html.fromHtml(getStatusDescription(context,
				status)));

		// The stored timestamp is formatted by DateHelper.tsToDate and inserted into the
		// budget_finish_date string.
		long lastsTillTs = cursor.getInt(mColumnIndexLastsTill);
		String lastsTill = context.getString(R.string.budget_finish_date,
				DateHelper.tsToDate(lastsTillTs));
		holder.tvLastsTill.setText(lastsTill);

		// only active budgets (status 0) are shown enabled
		boolean enab = status == 0;
		holder.tvName.setEnabled(enab);
		holder.tvDescr.setEnabled(enab);
		holder.tvStatus.setEnabled(enab);
		holder.tvLastsTill.setEnabled(enab);
	}

	/**
	 * Maps status 0, 1 and 2 to the active, expired and results strings; any other value yields an
	 * empty string, so the status line is blank.
	 */
	private String getStatusDescription(Context context, int status) {
		String result = "";
		switch (status) {
		case 0:
			result = context.getString(R.string.budget_status_active);
			break;
		case 1:
			result = context.getString(R.string.budget_status_expired);
			break;
		case 2:
			result = context.getString(R.string.budget_status_results);
			break;
		}

		return result;
	}

	private class ViewHolder {
		public TextView tvName, tvDescr, tvStatus, tvLastsTill;
	}
}
