package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class ModulesGridAdapter extends
		RecyclerView.Adapter<ModulesGridAdapter.ViewHolder> {

	private ArrayList<Module> mData;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;
	private ImageLoader mImageLoader;
	private Context mContext;

	// data is passed in later through setDataSource
	public ModulesGridAdapter(Context context) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoaderHelper.getImageLoaderInstance(context
				.getApplicationContext());
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_module, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	// binds the data to the view in each row
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Module mod = getItem(position);

		// background

		try {
			holder.centerBackgroundView.setBackgroundColor(Color
					.parseColor(mod.color));

		} catch (IllegalArgumentException e) {
			holder.centerBackgroundView.setBackgroundColor(mContext
					.getResources().getColor(R.color.colorGrayBackground));
		}

		// icon
		holder.iconIMG.setImageBitmap(null);
		if ((mod.icon != null) && (mod.icon.length() > 0)) {
			mImageLoader.displayImage(mod.icon, holder.iconIMG);
		}

		// name

		if ((mod.name != null) && (mod.name.length() > 0)) {

			holder.nameTV.setText(mod.name);
		} else {
			holder.nameTV.setText("");
		}

		// unread items
		int unreadItemsCount = (mod.items - mod.readItems);

		if (unreadItemsCount > 0) {
			holder.unreadLay.setVisibility(View.VISIBLE);
			holder.unreadTVNumber.setText("" + unreadItemsCount);
		} else if (holder.unreadLay.getVisibility() == View.VISIBLE) {
			holder.unreadLay.setVisibility(View.GONE);
		}
	}

	// total number of rows
	@Override
	public int getItemCount() {
		if (mData != null) {
			return mData.size();
		}
		return 0;

	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		View wholeView;

		View centerBackgroundView;
		ImageView iconIMG;
		TextView nameTV;
		RelativeLayout unreadLay;
		TextView unreadTVNumber;

		ViewHolder(View itemView) {
			super(itemView);
			wholeView = itemView;

			centerBackgroundView = itemView
					.findViewById(R.id.grid_item_background);
			iconIMG = itemView.findViewById(R.id.grid_item_IMG_icon);
			nameTV = itemView.findViewById(R.id.grid_item_TV_name);
			unreadLay = itemView
					.findViewById(R.id.grid_item_lay_unread_items);
			unreadTVNumber = itemView
					.findViewById(R.id.grid_item_TV_unread_items_number);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			if (mClickListener != null)
				mClickListener.onItemClick(view, getAdapterPosition());
		}

	}

	// convenience method for getting data at click position
	public Module getItem(int position) {
		return mData.get(position);
	}

	// allows clicks events to be caught
	public void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	public void setDataSource(ArrayList<Module> data) {
		this.mData = data;
		this.notifyDataSetChanged();
	}

	// receives click events on grid items
	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
}
