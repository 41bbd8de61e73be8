/*
 * Connects a screen to a bound radio playback service and keeps the play/pause images, the song
 * text and the cover in step with it. onStart reads the saved "radio_played_on_exit" flag and,
 * when online, starts and binds the service. onResume registers receivers for buffering state,
 * song info results and connectivity, and onPause unregisters them and saves whether playback was
 * running. Every play or pause action goes through onPlayPauseClicked, which toggles a bound
 * service or else starts and binds one; onServiceConnected then finishes the action. The shared
 * preference "last_played_radio_url" records which station the service plays, and each song info
 * result schedules the next request on a Timer.
 */
package com.lorrorio.gminy.activities.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ServiceRadio;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBaseRadio extends ActivityBase {
    private static final long IMAGES_RELOAD_FREQUENCY_MS = 7000;
    protected static final String TAG = "gminylogRadio";
    private static final String EXTRA_RADIO_IS_PLAYING = "radio_playing";
    protected ImageView mIMGPlay;
    protected ImageView mIMGPause;
    protected ImageView mIMGCover;
    protected TextView mTVSongName;
    protected String mStationUrl;
    protected int mRadioStationId;
    protected Intent mServiceIntent;
    protected ServiceRadio mService;
    protected boolean mBound;
    protected ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;
    protected Timer mTimer;
    /**
     * Last known connectivity, set in onStart and updated by the connectivity receiver so that
     * only a change from offline to online restarts playback.
     */
    private boolean mIsOnline;
    protected ImageLoader mImageLoader;

    /**
     * What the activity believes the service is doing. It is set by toggles, by the bind callback
     * and by buffering broadcasts.
     */
    protected boolean mRadioIsPlaying;
    /**
     * What the user asked for. The bind callback and the connectivity receiver read it to decide
     * whether to start playback.
     */
    protected boolean mRadioShouldBePlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServiceIntent = new Intent(this, ServiceRadio.class);
        mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();

        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A subclass layout may lack these views, in which case they stay null; setImagesToPlay,
        // setImagesToPause and songInfoDownloaded check for that before use.
        mIMGPlay = findViewById(R.id.radio_IMG_play);
        mIMGPause = findViewById(R.id.radio_IMG_pause);
        mTVSongName = findViewById(R.id.radio_TV_song);
        mIMGCover = findViewById(R.id.radio_IMG_cover);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The saved flag decides whether onStart restarts playback. onPause saves whether the bound
        // service was playing, and onDestroy sets it to false when not playing.
        mRadioShouldBePlaying = mPrefs.getBoolean("radio_played_on_exit", false);
        mIsOnline = isOnline();
        if (mIsOnline) {
            if (mRadioShouldBePlaying) {
                prepareStartService();
            }
        } else {
            setImagesToPause();
            mRadioIsPlaying = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            // Unbinding does not stop a service that was also started, so playback can go on while
            // the screen is hidden; the next bind resyncs the state in onServiceConnected.
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause() {
        // These must match the registrations in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mBufferingBroadcastReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mConnectivityBroadcastReceiver);
        // The flag is written only once a bind has supplied the service; before that, the value
        // saved earlier is kept.
        if (mService != null) {
            mPrefs.edit().putBoolean("radio_played_on_exit", mRadioIsPlaying)
                    .apply();
        }
        super.onPause();
    }

    public void onPlayClicked(View v) {
        //start new radio web station
        //alternatively, if we would like to continue to play the same station as before, just start play playback
        mRadioShouldBePlaying = true;
        // The saved last URL marks what the service is playing. A different URL while playing
        // means one toggle only pauses, so a second toggle is needed to switch stations; the same
        // URL playing in the bound service is left playing.
        boolean isUrlTheSame = mPrefs.getString("last_played_radio_url", "").equals(mStationUrl);
        // Computed before the first toggle because that toggle sets mRadioIsPlaying to false.
        // Example: station B plays and A is chosen, so the first toggle pauses B and the second
        // finds nothing playing and prepares A's URL.
        boolean changeUrlAndJustPlay = mRadioIsPlaying && !isUrlTheSame;
        // When unbound, the toggle below takes the start-and-bind path, and onServiceConnected
        // starts playback because mRadioShouldBePlaying is now true.
        if (mBound && mRadioIsPlaying && isUrlTheSame) {
            return;
        }
        //when another station is playing, the first call pauses it and the second one starts the new url
        onPlayPauseClicked(v);
        if (changeUrlAndJustPlay) {
            onPlayPauseClicked(v);
        }
    }

    public void onPauseClicked(View v) {
        mRadioShouldBePlaying = false;
        setImagesToPause();
        // the toggle pauses only what is playing
        if (mRadioIsPlaying) {
            onPlayPauseClicked(v);
        }
    }

    public void onPlayPauseClicked(View v) {
        //toggle playback of the radio web station
        if (mStationUrl != null && mStationUrl.length() > 0) {
            // With a null or empty station URL the method does nothing. Without a bound service,
            // starting and binding is tried only when online.
            if (mBound && mService != null) {
                if (mRadioIsPlaying) {
                    mService.pausePlayback();
                    setImagesToPause();
                    mRadioIsPlaying = false;
                } else {
                    // Resumes when the service already holds this URL and prepares a new player
                    // otherwise. A null getUrlPlayed never equals the URL, so it leads to a
                    // prepare.
                    if (!mStationUrl.equals(mService.getUrlPlayed())) {
                        mService.setUrlPreparePlayer(mStationUrl);
                    } else {
                        mService.playPlayback();
                    }
                    // The images switch to play at once; later buffering broadcasts from the
                    // service can set them back to pause.
                    setImagesToPlay();
                    mRadioIsPlaying = true;
                    // These preferences let setRadioStation and onServiceConnected tell whether
                    // the service's station is the one on screen.
                    mPrefs.edit().putString("last_played_radio_url", mStationUrl)
                            .putInt("last_played_radio_id", mRadioStationId)
                            .putBoolean("should_show_radio_player", true)
                            .apply();
                    downloadPlayedSongInfo();
                }
            } else if (isOnline()) {
                startRadioService();
                bindService(mServiceIntent, mConnection, Context.BIND_ABOVE_CLIENT);
            }
        }
    }

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to ServiceRadio, cast the IBinder and get the ServiceRadio instance
            ServiceRadio.LocalBinder binder = (ServiceRadio.LocalBinder) service;
            // The cast works only because the service returns its in-process LocalBinder.
            mService = binder.getService();
            mBound = true;
            // Example: the user pressed play while unbound and the service is idle, so
            // mRadioIsPlaying is cleared and the toggle takes the bound path and starts this
            // station.
            if (mRadioShouldBePlaying) {
                //the radio should be playing but the service is not playing it, so start it
                if (!mService.isPlaying()) {
                    mRadioIsPlaying = false;
                    onPlayPauseClicked(null);
                } else {
                    mRadioIsPlaying = true;
                }
            } else {
                mRadioIsPlaying = mService.isPlaying();
            }
            if (mRadioIsPlaying) {
                String lastPlayedStationUrl = mPrefs.getString("last_played_radio_url", "");
                boolean isUrlTheSame = lastPlayedStationUrl.equals(mStationUrl);
                // A service playing another station leaves mRadioIsPlaying true but shows pause
                // images, since the images describe this screen's station.
                if (isUrlTheSame) {
                    setImagesToPlay();
                    downloadPlayedSongInfo();
                } else {
                    setImagesToPause();
                }
            } else {
                setImagesToPause();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service's process is lost; the UI falls back to the paused state
            // until a new bind.
            mBound = false;
            mRadioIsPlaying = false;
            setImagesToPause();
        }
    };

    /**
     * Shows play images only if playback is running and this station is the last one started;
     * otherwise the images show pause.
     */
    protected void setRadioStation(String stationUrl, int stationId) {
        this.mStationUrl = stationUrl;
        this.mRadioStationId = stationId;
        if (mRadioIsPlaying && mPrefs.getString("last_played_radio_url", "")
                .equals(mStationUrl)) {
            setImagesToPlay();
        } else {
            setImagesToPause();
        }
    }

    protected void setImagesToPlay() {
        if (mIMGPlay != null && mIMGPause != null) {
            // While playing, the play image uses its "off" drawable and pause its "on" drawable;
            // setImagesToPause does the reverse.
            mIMGPlay.setImageResource(R.drawable.play_off);
            mIMGPause.setImageResource(R.drawable.pause_on);
        }
    }

    protected void setImagesToPause() {
        if (mIMGPlay != null && mIMGPause != null) {
            mIMGPlay.setImageResource(R.drawable.play_on);
            mIMGPause.setImageResource(R.drawable.pause_off);
        }
    }

    private void prepareStartService() {
        // A null mService means no bind has delivered the service yet, so it is started first to
        // make it outlive the binding.
        if (mService == null) {
            startRadioService();
        }
        if (!mBound) {
            bindService(mServiceIntent, mConnection, Context.BIND_ABOVE_CLIENT);
        }
    }

    private void startRadioService() {
        // From Android 8 onward a service started this way must call startForeground soon after
        // starting, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mServiceIntent);
        } else {
            startService(mServiceIntent);
        }
    }

    private BroadcastReceiver mBufferingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // A missing extra reads as 0, which matches no branch and is ignored. Codes 1 and 5
            // also show or hide the buffering dialog, and only code 2 requests song info.
            int buffSituation = i.getIntExtra("buff_situat", 0);

            if (buffSituation == 1) {
                showProgressDialog(getString(R.string.buffering), true);
            } else if (buffSituation == 2) {
                hideProgressDialog();
                setImagesToPlay();
                downloadPlayedSongInfo();
                mRadioIsPlaying = true;
            } else if (buffSituation == 3) {
                setImagesToPause();
                mRadioIsPlaying = false;
            } else if (buffSituation == 4) {
                setImagesToPlay();
                mRadioIsPlaying = true;
            } else if (buffSituation == 5) {
                hideProgressDialog();
                setImagesToPause();
                mRadioIsPlaying = false;
            }
        }
    };

    /**
     * Song info results update the screen. Of the failures, only those of the song info action
     * reach songInfoDownloadError, and super's return value is passed through unchanged.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onSongInfoDownloaded(
                long actionId,
                String artist,
                String songTitle,
                String coverUrl,
                String endAt) {
            super.onSongInfoDownloaded(actionId, artist, songTitle, coverUrl, endAt);
            songInfoDownloaded(artist, songTitle, coverUrl, endAt);
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {

            if (action.equals("com.lorrorio.gminy.get_song_info_result")) {
                songInfoDownloadError(message);
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    /**
     * The request carries only the station id. Its result arrives through mReceiver, which only
     * listens between onResume and onPause.
     */
    protected void downloadPlayedSongInfo() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_song_info_action");
        intent.putExtra("radio_station_id", mRadioStationId);

        ConnectionService.enqueueWork(getApplicationContext(), intent);

    }

    /**
     * Sets the title and cover, then schedules the next request for 5 s after the song's UTC end
     * time. Example: a song ending 90 s from now gives a request 95 s from now, while an empty,
     * unparseable or past endAt gives one 5 s from now.
     */
    protected void songInfoDownloaded(String artist, String songTitle, String coverUrl, String endAt) {
        if (mTVSongName != null) {
            String songText = generateSongInfo(artist, songTitle);
            mTVSongName.setText(songText);
        }
        if (mIMGCover != null && coverUrl != null && coverUrl.length() > 0) {
            mImageLoader.displayImage(coverUrl, mIMGCover);
        }
        Date timeNow = new Date();
        Date endTime = null;
        if (!TextUtils.isEmpty(endAt)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                //time comes in UTC timezone
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                endTime = dateFormat.parse(endAt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //reload the song info a few seconds after the current song ends
        Date dateToSet = null;
        if (endTime == null || endTime.before(timeNow)) {
            dateToSet = timeNow;
        } else {
            dateToSet = endTime;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToSet);
        cal.add(Calendar.SECOND, 5);

        Date requestDate = cal.getTime();
        setTimer(requestDate);
    }

    protected String generateSongInfo(String artist, String songTitle) {
        StringBuilder sb = new StringBuilder();
        // The artist and ": " appear only with a non-empty artist. Both empty gives "".
        if (!TextUtils.isEmpty(artist)) {
            sb.append(artist);
            sb.append(": ");
        }
        if (!TextUtils.isEmpty(songTitle)) {
            sb.append(songTitle);
        }
        return sb.toString();
    }

    /**
     * Cancelling the previous Timer keeps at most one pending request. The task runs on the
     * Timer's thread, so the download is posted to the UI thread.
     */
    private void setTimer(Date endTime) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadPlayedSongInfo();
                    }
                });
            }
        }, endTime);
    }

    /**
     * Hook for subclasses; by default a failed song info request does nothing here.
     */
    protected void songInfoDownloadError(String message) {
    }

    @Override
    protected void onResume() {
        // Registered on every resume and unregistered in onPause, so broadcasts that arrive while
        // the screen is paused are not seen.
        registerReceiver(mBufferingBroadcastReceiver, new IntentFilter(
                "com.radioyarsan.broadcastbuffer"));
        registerReceiver(mReceiver, mReceiver.getSongInfoFilter());
        registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A playing service is left running, and the flag stays as onPause saved it, so playback
        // continues after the screen closes.
        if (mService != null && !mRadioIsPlaying) {
            mService.stopSelf();
            mPrefs.edit().putBoolean("radio_played_on_exit", false)
                    .apply();
        }
        // Cancelling the Timer keeps a queued request from running after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * On regaining the network, prepareStartService binds the service, and onServiceConnected
     * restarts playback because mRadioShouldBePlaying is true.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This acts only on a real offline-to-online transition while playback is wanted.
            // mIsOnline stops repeat broadcasts from rebinding, and a loss clears it.
            if (isOnline() && mRadioShouldBePlaying && !mIsOnline) {
                prepareStartService();
                mIsOnline = true;
            } else if (!isOnline()) {
                mIsOnline = false;
            }
        }
    }
}
