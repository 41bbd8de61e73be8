/*
 * Handles Firebase Cloud Messaging for the app. A new token is stored in preferences with a
 * not-sent flag and queued to ConnectionService for registration. A data push is sent by its
 * "type" value to one of three handlers. Each handler builds the Intent to open and passes it,
 * with a title and text, to sendNotification. Every notification uses the same id, and its channel
 * id is the push type. Those channels are created in onCreate on API 26 and above.
 */
package com.lorrorio.gminy.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.DetailsIntent;
import com.lorrorio.gminy.utils.UrlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A single id for every notification, so a new push replaces the one still shown. The value is
     * also put into each target intent as the "NOTIF_ID" extra.
     */
    public static final int NOTIF_ID = 1;
    public static final String TAG = "gminylogPUSH";

    /**
     * These three values are the "type" strings matched in onMessageReceived and also the
     * notification channel ids created in getChannelsList.
     */
    public static final String PUSH_TYPE_REPORT_ANSWER = "REPORT_ANSWER";
    public static final String PUSH_TYPE_NEW_ELEMENT = "NEW_ELEMENT";
    public static final String PUSH_TYPE_COMPANY_MESSAGE = "COMPANY_MESSAGE";

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the channels here means they exist before this service posts any notification.
        createNotificationChannels();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Log.d(TAG, "Nowy token: " + token);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The sent flag starts false with each new token, and nothing in this class sets it to
        // true.
        sp.edit()
                .putBoolean("fcm_reg_id_sent", false)
                .putString("fcm_reg_id", token)
                .apply();

        // Queues a register_push_action request with action id 0 that carries the token as
        // param_push_id.
        Intent intent = new Intent(getApplicationContext(), ConnectionService.class);
        intent.putExtra("com.lorrorio.gminy.action_id", 0L);
        intent.setAction("com.lorrorio.gminy.register_push_action");
        intent.putExtra("param_push_id", token);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        Log.i(TAG, "Otrzymano push: " + data.toString());

        // Only data messages with a "type" key are handled. Any other type, or a message with no
        // data, is dropped without a notification.
        if (data != null && data.size() > 0) {

            // get type
            if (data.containsKey("type")) {
                String type = data.get("type");
                switch (type) {
                    case PUSH_TYPE_REPORT_ANSWER:
                        processReportResponsePush(data);
                        break;
                    case PUSH_TYPE_NEW_ELEMENT:
                        processNewElementPush(data);
                        break;
                    case PUSH_TYPE_COMPANY_MESSAGE:
                        // This is the last case, so the missing break has no effect.
                        processCompanyMessage(data);
                }
            }
        }
    }

    /**
     * reportId, moduleId and unitId must parse as longs. A missing or non-numeric one throws, the
     * outer catch logs it, and no notification is shown. Before the notification goes out, the
     * module's contents are downloaded on this thread so that the report can be found locally.
     */
    private void processReportResponsePush(Map<String, String> data) {
        try {
            long reportId = Long.valueOf(data.get("reportId"));
            long moduleId = Long.valueOf(data.get("moduleId"));
            long catId = Long.valueOf(data.get("unitId"));
            String answer = data.get("answer");


            // POBIERZ MODUL
            Gson gson = new Gson();
            DBAdapter dba = DBAdapter.getInstance(this.getApplicationContext());

            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents);
            url += "?module_id=" + moduleId;
            // The request's ts is fixed at 0. The ts that comes back is stored as the module's
            // last contents download time.
            url += "&ts=" + 0;
            // A failed download or parse is only logged here, so the notification still goes out.
            // It then falls back to the main menu if the report is not stored.
            try {
                String responseJson = Downloader.downloadString(url);
                ResponseModuleOrCategoryContents response = gson.fromJson(responseJson, ResponseModuleOrCategoryContents.class);
                if (response != null && !response.error) {
                    dba.storeModuleLastContentsDownloadTime(moduleId, response.ts);

                    if (response.reports != null && response.reports.length > 0) {
                        dba.storeReports(response.reports, moduleId, 18L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent;
            // This lookup runs after storeReports, so a report that arrived in this download opens
            // its details screen.
            if (dba.getReportWithId(reportId) != null) {
                intent = new Intent(this, ActivityReportDetails.class);
                intent.putExtra("report_id", reportId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else {
                intent = new Intent(this, ActivityMainMenuModulesGrid.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // The answer is rendered from HTML before it is put into the notification text.
            sendNotification(intent, getString(R.string.app_name),
                    getString(R.string.notification_report_response_message, Html.fromHtml(answer)),
                    PUSH_TYPE_REPORT_ANSWER);

        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void processNewElementPush(Map<String, String> data) {
        try {

            String body = data.get("text");
            String title = data.get("subject");
            // getValueOf turns a missing key into 0 rather than throwing. A present but
            // non-numeric value still throws, and the catch below drops the push.
            long catId = getValueOf(data, "catId");
            long moduleId = getValueOf(data, "moduleId");
            String elementType = data.get("elementType");

            Gson gson = new Gson();
            Log.i(TAG, gson.toJson(data));
            // DetailsIntent.create chooses the target from elementType and gets the element,
            // module and category ids.
            Intent intent = DetailsIntent.create(this, elementType, getValueOf(data, "elementId"), moduleId, catId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendNotification(intent, title, body, PUSH_TYPE_NEW_ELEMENT);

        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Example: for data {"catId":"7"}, key "catId" gives 7 and key "moduleId" gives 0.
     */
    private long getValueOf(Map<String, String> data, String key) {
        return data.containsKey(key) ? Long.parseLong(data.get(key)) : 0;
    }

    private void processCompanyMessage(Map<String, String> data) {
        try {
            String body = data.get("text");
            String title = data.get("subject");
            // The message names no item, so tapping the notification opens the main menu.
            Intent intent = new Intent(this, ActivityMainMenuModulesGrid.class);
            // Unlike the other two handlers, this intent gets no FLAG_ACTIVITY_CLEAR_TOP.
            sendNotification(intent, title, body, PUSH_TYPE_COMPANY_MESSAGE);
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param channel_id 'REPORT_ANSWER' itp
     */
    private void sendNotification(Intent intent, String title, String text, String channel_id) {

        // Every target intent gets this extra with the value 1 before it is wrapped in the
        // PendingIntent.
        intent.putExtra("NOTIF_ID", NOTIF_ID);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With no NotificationManager, the push is dropped without any log.
        if (mNotificationManager != null) {
            // Request code 0 is shared by all pushes, so FLAG_UPDATE_CURRENT gives a pending one the
            // newest push's extras, and FLAG_ONE_SHOT lets it fire only once. The system may also
            // refuse a PendingIntent that has no FLAG_IMMUTABLE or FLAG_MUTABLE on API 31+.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // channel_id must match a channel made in getChannelsList. NotificationCompat ignores
            // it below API 26.
            Notification notif = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing(false)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .build();

            // This assignment replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
            notif.flags = Notification.FLAG_AUTO_CANCEL;


            // Because the id is the same every time, a later push replaces an earlier one that is
            // still showing.
            mNotificationManager.notify(NOTIF_ID, notif);
        }
    }


    //-----------------------------------------------------------------------------------
    // Notification channels
    //-----------------------------------------------------------------------------------

    private void createNotificationChannels() {
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            if (mNotificationManager != null) {
                List<NotificationChannel> channels = getChannelsList();
                // Vibration and lights are turned off on each channel before it is registered.
                // Creating a channel that already exists does not change its importance.
                for (NotificationChannel c : channels) {
                    c.enableVibration(false);
                    c.enableLights(false);

                    mNotificationManager.createNotificationChannel(c);
                }
            }
        }
    }

    @TargetApi(26)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private List<NotificationChannel> getChannelsList() {
        // Makes three channels with ids equal to the push type constants, all at high importance.
        // The company-message channel uses a literal name instead of a string resource.
        List<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        channels.add(new NotificationChannel(PUSH_TYPE_REPORT_ANSWER, getString(R.string.notification_channel_report_response), NotificationManager.IMPORTANCE_HIGH));
        channels.add(new NotificationChannel(PUSH_TYPE_NEW_ELEMENT, getString(R.string.notification_channel_new_element), NotificationManager.IMPORTANCE_HIGH));
        channels.add(new NotificationChannel(PUSH_TYPE_COMPANY_MESSAGE, "Push korporacyjny", NotificationManager.IMPORTANCE_HIGH));
        return channels;
    }


}
