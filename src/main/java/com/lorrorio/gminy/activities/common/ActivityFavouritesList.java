/*
 * Lists the user's favourites, read from the local database on a background thread by a
 * CursorLoader that uses the activity's database helper. The loader is restarted on resume and
 * after any like or favourite change, and onLoadFinished puts the new cursor into the list adapter
 * and hides the progress wheel. The activity owns the current cursor: each new result closes the
 * previous one, and onDestroy closes the last one. showDetails opens file entries as documents and
 * starts a details screen for every other type.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FavouritesListAdapter;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.utils.DetailsIntent;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFavouritesList extends ActivityAbstractSocial
		implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView mListView;
	private FavouritesListAdapter mAdapter;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initToolbar();

		TextView title = findViewById(R.id.toolbar_TV_title);
		title.setText(R.string.favourites);

		mListView = findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting instead of initLoader drops any cached result, so favourites changed on
		// another screen appear when the user returns.
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	@Override
	protected void onLikesChanged() {
		showProgressWheel();
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	@Override
	protected void changeFavouritesIcon(boolean setAsFavourite) {
		// The flag is not used; the whole list is reloaded whatever the new favourite state is.
		showProgressWheel();
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	public void showDetails(final String type, final long id, final long catId, final long newsCatId) {
		Intent detailsIntent = null;

		// "FILE" entries have no details screen, so detailsIntent stays null and nothing is
		// started after the document is opened.
		switch (type) {
			case "FILE":
				openFile(id);
				break;
			default:
				detailsIntent = DetailsIntent.create(this, type, id, catId, newsCatId);
				break;
		}

		if (detailsIntent != null) {
			startActivity(detailsIntent);
		}
	}

	private void openFile(final long id) {
		final Pair<String, String> fileUrlAndType = mDb.getFileUrlAndType(id);
		// When the lookup returns null, nothing is opened.
		if (fileUrlAndType != null) {
			DocumentOpen.open(this, fileUrlAndType.second, fileUrlAndType.first);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return new FavouritesLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null mCursor means no adapter exists yet; otherwise the previous cursor is closed
		// before the adapter is switched to the new one.
		boolean setAdapter = false;
		if (mCursor == null) {
			setAdapter = true;
		} else {
			mCursor.close();
		}
		mCursor = data;

		if (setAdapter) {
			mAdapter = new FavouritesListAdapter(this, mCursor, false, this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.changeCursor(data);
		}
		hideProgressWheel();
	}

	/**
	 * The last cursor stays held here until the next load or onDestroy closes it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Being static, the loader keeps no reference to the activity, only the DBAdapter it copies
	 * when it is built.
	 */
	private static final class FavouritesLoader extends CursorLoader {

		private final DBAdapter dbAdapter;

		FavouritesLoader(ActivityFavouritesList context) {
			super(context);
			dbAdapter = context.mDb;
		}

		@Override
		public Cursor loadInBackground() {
			// Runs off the main thread and replaces CursorLoader's content-provider query with a
			// direct database call.
			return dbAdapter.getFavourites();
		}
	}
}
