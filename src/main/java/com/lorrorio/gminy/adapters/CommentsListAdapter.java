/*
 * Lists comments from a cursor and wires each row's like, dislike, report and remove actions back
 * to the hosting ActivityAbstractCommentsList. The logged-in user's id is read once from the
 * default shared preferences in the constructor, with 0 when absent meaning no user. bindView
 * compares that id with each comment's user_id to decide which actions are allowed and whether the
 * remove link shows. Column positions come from the constructor's cursor, and newView caches the
 * row views in a ViewHolder tag.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;

public class CommentsListAdapter extends ResourceCursorAdapter {

	private ActivityAbstractCommentsList mActivity;

	private int mLayout;

	private int mColumnIndexId;
	private int mColumnIndexText;
	private int mColumnIndexAuthor;
	private int mColumnIndexLikes;
	private int mColumnIndexDislikes;
	private int mColumnIndexUserId;
	private int mColumnIndexCreatedAtStr;

	/**
	 * Set only in the constructor, so a login change is seen only by a new adapter.
	 */
	private long loggedUserId;

	public CommentsListAdapter(ActivityAbstractCommentsList activity, int layout, Cursor c,
			boolean autoRequery) {
		super(activity, layout, c, autoRequery);
		this.mActivity = activity;
		this.mLayout = layout;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		loggedUserId = prefs.getLong("user_id", 0);

		mColumnIndexId = c.getColumnIndex("_id");
		mColumnIndexText = c.getColumnIndex("text");
		mColumnIndexAuthor = c.getColumnIndex("author");
		mColumnIndexLikes = c.getColumnIndex("likes");
		mColumnIndexDislikes = c.getColumnIndex("dislikes");
		mColumnIndexUserId = c.getColumnIndex("user_id");
		mColumnIndexCreatedAtStr = c.getColumnIndex("created_at_string");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvText = v.findViewById(R.id.list_item_comment_TV_text);
		holder.tvAuthor = v.findViewById(R.id.list_item_comment_TV_author);
		holder.tvLikes = v.findViewById(R.id.list_item_comment_TV_likes);
		holder.tvDislikes = v.findViewById(R.id.list_item_comment_TV_dislikes);
		holder.tvRemove = v.findViewById(R.id.list_item_comment_TV_remove);
		holder.tvCreatedAt = v.findViewById(R.id.list_item_comment_TV_created_at);
		holder.ibReport = v.findViewById(R.id.list_item_comment_report);

		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		final long commentId = cursor.getLong(mColumnIndexId);
		final long userId = cursor.getLong(mColumnIndexUserId);
		// Own means a logged-in user (id above 0) wrote the comment; with no user, even a comment
		// whose user_id is 0 is not own.
		final boolean isOwn = (loggedUserId > 0 && loggedUserId == userId);

		String createdAt = cursor.getString(mColumnIndexCreatedAtStr);
		holder.tvCreatedAt.setText(createdAt);

		String text = cursor.getString(mColumnIndexText);
		if (text == null)
			text = "";
		holder.tvText.setText(text);

		String author = cursor.getString(mColumnIndexAuthor);
		if (author == null)
			author = "";
		holder.tvAuthor.setText(author);

		int likes = cursor.getInt(mColumnIndexLikes);
		holder.tvLikes.setText(String.valueOf(likes));
		// Listeners are set again on every bind because rows are recycled, and each one captures
		// this row's comment and author ids. Likes and dislikes only go through for a logged-in
		// user voting on someone else's comment.
		holder.tvLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loggedUserId > 0 && loggedUserId != userId) {
					mActivity.likeDislikeComment(commentId, true);
				}
			}
		});

		int dislikes = cursor.getInt(mColumnIndexDislikes);
		holder.tvDislikes.setText(String.valueOf(dislikes));
		holder.tvDislikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loggedUserId > 0 && loggedUserId != userId) {
					mActivity.likeDislikeComment(commentId, false);
				}
			}
		});

		holder.ibReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reporting needs only a logged-in user, including on one's own comment.
					if (loggedUserId > 0) {
						mActivity.reportComment(commentId);
					}
				}
			});
		
		// The remove link shows only on own comments; its click passes the comment id and the
		// are_you_sure_to_delete_comment string resource to removeComment.
		if (isOwn) {
			holder.tvRemove.setVisibility(View.VISIBLE);
			holder.tvRemove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.removeComment(commentId, R.string.are_you_sure_to_delete_comment);
				}
			});
		} else {
			holder.tvRemove.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		TextView tvText, tvAuthor, tvLikes, tvDislikes, tvRemove, tvCreatedAt;
		ImageButton ibReport;
	}
}
