/*
 * Shows a fixed array of document titles, one per row, inflating the given layout only when no
 * recycled view is supplied and otherwise reusing the ViewHolder kept in the view's tag.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class CompanyDocumentsArrayAdapter extends ArrayAdapter<String> {

	private int mLayoutResourceId;
	private LayoutInflater mLayoutInflater;

	private String[] mTitles;

	public CompanyDocumentsArrayAdapter(Context context, int layoutResourceID,
			String[] objects) {
		super(context, layoutResourceID, objects);
		this.mTitles = objects;
		this.mLayoutResourceId = layoutResourceID;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		if (v == null) {
			v = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.titleTV = v
					.findViewById(R.id.list_item_company_file_TV_title);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Reads from the same array given to the superclass, whose count is that array's length,
		// so positions requested by the list stay within bounds.
		holder.titleTV.setText(mTitles[position]);
		return v;
	}

	private class ViewHolder {
		public TextView titleTV;
	}
}
