package com.lorrorio.gminy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorrorio.gminy.R;

/**
 * Plays a radio stream with MediaPlayer for ActivityBaseRadio, which starts this service in the
 * foreground and binds to it. Every change of state goes out as a "com.radioyarsan.broadcastbuffer"
 * broadcast with "buff_situat": 1 buffering, 2 playing after buffering, 3 paused, 4 playing,
 * 5 stopped or failed.
 */
public class ServiceRadio extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "gminylogRadioServ";
    private static final String CHANNEL_ID = "radio";
    private static final int NOTIF_ID = 4242;

    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    private boolean mPreparing;
    private String mUrl;

    public class LocalBinder extends Binder {
        public ServiceRadio getService() {
            return ServiceRadio.this;
        }
    }

    /**
     * Started with startForegroundService from API 26 on, so the service goes to the foreground at
     * once. Not restarted by the system: the activity starts it again when playback is wanted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.radio), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.radio))
                .setOngoing(true)
                .build();
        startForeground(NOTIF_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Drops the current stream and prepares the given one; it starts playing once prepared.
     */
    public void setUrlPreparePlayer(String url) {
        releasePlayer();
        mUrl = url;
        if (TextUtils.isEmpty(url)) return;

        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            mPreparing = true;
            sendBufferBroadcast(1);
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + url + ": " + e.getMessage());
            releasePlayer();
            sendBufferBroadcast(5);
        }
    }

    /**
     * A stream still being prepared is dropped, so it does not start by itself later.
     */
    public void pausePlayback() {
        if (mPreparing) {
            releasePlayer();
        } else if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        sendBufferBroadcast(3);
    }

    /**
     * Resumes the paused stream; one that was dropped or failed is prepared again.
     */
    public void playPlayback() {
        if (mPlayer == null) {
            setUrlPreparePlayer(mUrl);
        } else if (!mPreparing) {
            mPlayer.start();
            sendBufferBroadcast(4);
        }
    }

    public String getUrlPlayed() {
        return mUrl;
    }

    /**
     * True from the start of preparing until a pause, a stop or an error.
     */
    public boolean isPlaying() {
        return mPlayer != null && (mPreparing || mPlayer.isPlaying());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPreparing = false;
        mp.start();
        sendBufferBroadcast(2);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            sendBufferBroadcast(1);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            sendBufferBroadcast(2);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
        releasePlayer();
        sendBufferBroadcast(5);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        sendBufferBroadcast(5);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPreparing = false;
    }

    private void sendBufferBroadcast(int buffSituation) {
        sendBroadcast(new Intent("com.radioyarsan.broadcastbuffer").putExtra("buff_situat", buffSituation));
    }
}
