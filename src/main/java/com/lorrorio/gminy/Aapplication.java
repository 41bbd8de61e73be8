package com.lorrorio.gminy;

import android.app.Application;
import android.content.IntentFilter;

/**
 * Application class named in the manifest. Counts the activities in the foreground (ActivityBase
 * reports every resume and pause) and gives the filter for ActivityBase's push receiver.
 */
public class Aapplication extends Application {

    public static final String ACTION_FCM_BROADCAST = "com.lorrorio.gminy.fcm_broadcast";

    /**
     * Number of resumed activities. Each resume adds one and each pause takes one away, so zero
     * means none is in the foreground.
     */
    private static int sVisibleActivities = 0;

    public static void activityResumed() {
        sVisibleActivities++;
    }

    public static void activityPaused() {
        sVisibleActivities--;
    }

    /**
     * A new filter on each call, as the receivers' get...IntentFilter methods do.
     */
    public static IntentFilter getBroadcastsIntentFilter() {
        return new IntentFilter(ACTION_FCM_BROADCAST);
    }
}
