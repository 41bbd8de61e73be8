/*
 * Runs as queued background work that removes this device's push registration. It deletes the
 * Firebase instance id, removes the stored registration id and its sent flag from default
 * preferences, and then posts the caller's token with an empty fcm_id and system "android" to the
 * push-registration API. Each step runs even if the one before failed, because failures are only
 * logged.
 */
package com.lorrorio.gminy.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;
import com.lorrorio.gminy.utils.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDeleteTokenService extends JobIntentService {

    public static final String TAG = "gminylog";
    /**
     * JobIntentService needs the same job id for every piece of work enqueued for this class.
     */
    static final int JOB_ID = 100012;
    private static final String SERVICE_NAME = "FirebaseDeleteTokenService";
    /**
     * Callers put the access token under this extra. clearTokenInAPI sends it as the "token" post
     * parameter.
     */
    public static final String PARAM_ACCESS_TOKEN = "token";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FirebaseDeleteTokenService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // This call blocks and can throw IOException. The preference cleanup and the API call
            // below are made either way.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These are the keys MyFirebaseMessagingService.onNewToken writes, so both the id and its
        // sent flag are dropped together.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit()
                .remove("fcm_reg_id")
                .remove("fcm_reg_id_sent")
                .apply();

        clearTokenInAPI(intent);
    }

    /**
     * Any exception from the URL build or the blocking download is caught and logged, so the job
     * ends without a retry.
     */
    private void clearTokenInAPI(Intent intent) {
        try {
            String oldToken = intent.getStringExtra(PARAM_ACCESS_TOKEN);
            String urlStr = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_fcm_register);
            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new NameValuePair("token", oldToken));
            postParams.add(new NameValuePair("fcm_id", ""));
            postParams.add(new NameValuePair("system", "android"));
            Downloader.downloadString(urlStr, postParams);
        } catch (Exception e) {

            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
