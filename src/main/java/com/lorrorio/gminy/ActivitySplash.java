package com.lorrorio.gminy;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * splash activity for preview during loading and then redirecting to the main menu activity
 */
public class ActivitySplash extends ActivityBase {

	/**
	 * Minimum time the splash stays up even if the download finishes sooner.
	 */
	private static final int MIN_SHOW_SCREEN_MILLIS = 500; //0.5 s showing splash

	/**
	 * Exit needs two events: the minimum display timer and the end of the download, in either
	 * order. Whichever comes second opens the main menu.
	 */
	private boolean mCanExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		((TextView)findViewById(R.id.splash_TV_unit_name)).setText("Sample Town");

		checkSendFCMToken();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = mReceiver.getDownloadModulesIntentFilter();
		registerReceiver(mReceiver, filter);

		checkConnectionDownloadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private void timerDelayBeforeExit() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer runs on a background thread; tryExit touches the flag and starts an
				// activity, so it is moved to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tryExit();
					}
				});
			}
		}, MIN_SHOW_SCREEN_MILLIS);
	}

	private void tryExit() {
		if (!mCanExit) {
			mCanExit = true;
		} else {
			goToMainMenu();
		}
	}

	private void goToMainMenu() {
		Intent intent = new Intent(this, ActivityMainMenuModulesGrid.class);
		startActivity(intent);
		finish();
	}

	/**
	 * if no connection but data are there, then only waits before going to main menu
	 * if no data and no connection, shows a retry message
	 * if there is a connection, just gets modules data
	 */
	private void checkConnectionDownloadData() {
		if (!isOnline()) {
			if (!mDb.dataExist()) {     //absolutely no data
				showMessageWithAction(R.string.please_turn_connection_on, R.string.retry, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry only restarts the download and timer when online; otherwise the
						// same check runs again and shows the message anew.
						if (isOnline()) {
							hideMessage();
							downloadModules();
							timerDelayBeforeExit();
						} else {
							checkConnectionDownloadData();
						}
					}
				});

			} else {    //no connection, work offline
				showMessage(R.string.working_offline);
				// With no download pending, the flag is set ahead so the timer alone opens the
				// main menu.
				mCanExit = true;
				timerDelayBeforeExit();
			}
		} else {    //there is a connection - try receive data
			downloadModules();
			timerDelayBeforeExit();
		}
	}

	private void downloadModules() {
		showProgressWheel();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction("com.lorrorio.gminy.get_modules_action");
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void modulesDownloaded() {
		hideProgressWheel();
		tryExit();
	}

	private void modulesDownloadError(String errorText) {
		hideProgressWheel();

		View.OnClickListener retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry does not restart the timer; the earlier timer has already set mCanExit, so
				// a successful download then exits directly.
				downloadModules();
			}
		};

		if (!mDb.dataExist()) {   //there is no data in db, one of the requests probably failed, try again
			if (errorText != null && errorText.length() > 0) {
				showMessageWithAction(errorText, getString(R.string.retry), retryListener);
			} else {
				showMessageWithAction(R.string.error_loading_data, R.string.retry, retryListener);
			}

		} else {    //data is there but an error occurred - just show error and go on to the main menu
			if (errorText != null && errorText.length() > 0) {
				showMessage(errorText);
			} else {
				showMessage(R.string.error_loading_data);
			}
			// Counts as the download event, so the splash still leaves after an error when cached
			// data exists.
			tryExit();
		}
	}

	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
		@Override
		protected void onModulesDownloaded(long requestId) {
			super.onModulesDownloaded(requestId);
			modulesDownloaded();
		}

		@Override
		protected boolean onOperationFailed(String action, long requestId, String resultCode, String errorText) {
			if (action.equals("com.lorrorio.gminy.get_modules_result")) modulesDownloadError(errorText);
			return super.onOperationFailed(action, requestId, resultCode, errorText);
		}
	};
}
