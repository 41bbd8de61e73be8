/*
 * Shows the main menu as a three-column grid of modules read from the local database, and hosts
 * the radio player inherited from its base class. On the first resume after creation it sets up
 * the radio from stored preferences, and on each later resume it asks ConnectionService to
 * download the modules again. A broadcast receiver, registered only between onResume and onPause,
 * reports the result: success reloads the modules from the database into the adapter and sets up
 * the radio again, while failure hides the progress wheel and shows a message. Tapping a grid cell
 * opens that module's contents.
 */
package com.lorrorio.gminy;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.activities.common.ActivityBaseRadio;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;
import com.lorrorio.gminy.utils.OnTouchHoldListener;

import java.util.ArrayList;

public class ActivityMainMenuModulesGrid extends ActivityBaseRadio {
	protected static final String TAG = "gminylogRadioM";
	private static final int ITEM_COUNT_PER_ROW = 3;

	private RecyclerView mRecyclerView;
	private ModulesGridAdapter mAdapter;
	private View mScrollBarControl;

	private ArrayList<Module> mModules = new ArrayList<>();
	/**
	 * Set in onCreate and cleared by the first onResume, so a fresh start sets up the radio
	 * instead of downloading, and every later resume downloads.
	 */
	boolean mJustStarted;
	/**
	 * Id of the last tapped module, passed to ModuleOpen as the module to open.
	 */
	private long mSelectedModuleId;

	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
		@Override
		protected void onModulesDownloaded(long requestId) {
			super.onModulesDownloaded(requestId);
			modulesDownloaded();
		}

		@Override
		protected boolean onOperationFailed(String action, long requestId, String resultCode, String errorText) {
			// Only a failed get-modules request stops the progress wheel and shows an error; every
			// failure still goes on to the base handler.
			if (action.equals("com.lorrorio.gminy.get_modules_result"))  modulesDownloadError(errorText);
			return super.onOperationFailed(action, requestId, resultCode, errorText);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu_modules_grid);
		initToolbar();
		((TextView)findViewById(R.id.toolbar_TV_title)).setText(R.string.app_name);
		initNavigationDrawer();

		mRecyclerView = findViewById(R.id.main_grid_recycler_view);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, ITEM_COUNT_PER_ROW));
		mScrollBarControl = findViewById(R.id.main_grid_RL_scroll);
		mAdapter = new ModulesGridAdapter(this);
		initRecyclerScroll();

		ModulesGridAdapter.ItemClickListener listener = new ModulesGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				moduleClicked(position);
			}
		};
		mAdapter.setClickListener(listener);

		mRecyclerView.setAdapter(mAdapter);

		mJustStarted = true;

		//subscribe to topic in FCM
		FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.push_topic_subscr));
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = mReceiver.getDownloadModulesIntentFilter();
		// Paired with the unregister in onPause, so results that arrive while the screen is paused
		// are not delivered here.
		registerReceiver(mReceiver, filter);

		// Cached modules are shown at once on every resume, before any download finishes or when
		// none is started.
		mModules = mDb.getAllModules();
		mAdapter.setDataSource(mModules);

		if (!mJustStarted) {
			refreshModules();
		} else {
			mJustStarted = false;
			initializeRadio();
		}

		inflateNavigationMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	public void onCloseRadioClicked(View view) {
		RelativeLayout radioLay = findViewById(R.id.main_radio_lay);
		radioLay.setVisibility(View.GONE);
		if (mRadioIsPlaying) {
			mService.pausePlayback();
			mRadioIsPlaying = false;
		}
		// The stored false keeps the player hidden on later starts, because initializeRadio shows
		// it when this key is missing.
		mPrefs.edit().putBoolean("should_show_radio_player", false).apply();
	}

	/**
	 * creates and returns string to be displayed in song info view in radio player
	 * @param artist
	 * @param song
	 */
	@Override
	protected String generateSongInfo(String artist, String song) {
		StringBuilder info = new StringBuilder();

		// Without a positive station id the result is empty. With station "X", artist "A" and song
		// "S" it gives "X - A: S"; with null artist and song it gives just "X".
		if (mRadioStationId > 0) {
			String name = mDb.getRadioName(mRadioStationId);
			if (name != null && name.length() > 0) {
				info.append(name);
			}
			if (!TextUtils.isEmpty(artist)) {
				info.append( " - ");
				info.append(artist);
				info.append(": ");
			}
			if (!TextUtils.isEmpty(song)) {
				info.append(song);
			}
		}
		return info.toString();
	}

	private void moduleClicked(int position) {
		try {
			Module module = mModules.get(position);
			if (module != null) {
				mSelectedModuleId = module.id;
				goToModuleContents(module.type, module.childrenType);
			}
		} catch (Exception e) {
			// Any exception, such as a position outside a list replaced since the grid was drawn,
			// is swallowed, so the tap does nothing.
			return;
		}
	}

	private void goToModuleContents(String currentType, String childrenType) {
		ModuleOpen.open(this, currentType, childrenType, 0L, mSelectedModuleId);
	}

	private void invalidateBottomScrollVisibility() {
		// A false result for direction 1 means the grid is at its bottom, so the scroll-down
		// control is hidden.
		if (!mRecyclerView.canScrollVertically(1)) {
			mScrollBarControl.setVisibility(View.GONE);
		} else {
			mScrollBarControl.setVisibility(View.VISIBLE);
		}
	}

	private void initRecyclerScroll() {
		RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				invalidateBottomScrollVisibility();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// After scrolling up there is always content below, so the control is shown again.
				if (dy < 0) {   //scrolled up
					mScrollBarControl.setVisibility(View.VISIBLE);
				}
			}
		};
		mRecyclerView.addOnScrollListener(onScrollListener);

		mScrollBarControl.setOnTouchListener(new OnTouchHoldListener(50, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click delivered through OnTouchHoldListener scrolls the grid down by 100
				// pixels.
				mRecyclerView.smoothScrollBy(0, 100);
			}
		}));

		final Handler handler = new Handler();
		// The first check runs after 200 ms, once the grid has had time to lay out its items.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidateBottomScrollVisibility();
			}
		}, 200);
	}

	private void initializeRadio() {
		// Defaults to true, so the player shows until the user closes it.
		if (mPrefs.getBoolean("should_show_radio_player", true)) { //if not set to hide
			//set last station

			String url = mPrefs.getString("last_played_radio_url", null);
			int stationId = mPrefs.getInt("last_played_radio_id", -1);

			// Falls back to any station in the database; if there is none, url stays null and the
			// player is hidden.
			if (url == null) {  //there was no last station, take any available one
				Radio radio = mDb.getAnyRadio();
				if (radio != null) {
					url = radio.url;
					stationId = radio.stationId;
				}
			}

			if (url != null) {
				setRadioStation(url, stationId);

				findViewById(R.id.main_radio_lay).setVisibility(View.VISIBLE);
				// With null artist and song, only the station name is shown.
				mTVSongName.setText(generateSongInfo(null, null));  //clear song name

			} else {
				findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
			}

		} else {
			findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
		}
	}

	private void refreshModules() {
		// When offline, the cached modules loaded in onResume stay on screen and no progress wheel
		// appears.
		if (!isOnline()) {
			return;
		}

		showProgressWheel();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction("com.lorrorio.gminy.get_modules_action");
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void modulesDownloaded() {
		hideProgressWheel();
		if (mAdapter != null) {
			mModules = mDb.getAllModules();
			mAdapter.setDataSource(mModules);
		}
		initializeRadio();
	}

	private void modulesDownloadError(String errorText) {
		hideProgressWheel();
		// A null or empty error text falls back to the generic loading error string.
		if (errorText != null && errorText.length() > 0) {
			showMessage(errorText);
		} else {
			showMessage(R.string.error_loading_data);
		}
	}
}
