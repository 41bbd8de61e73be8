// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push service not available here).
// A plain Service whose callbacks do nothing; the host (or a test playing it) calls onNewToken and
// onMessageReceived on the subclass, as FCM would. It receives nothing by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
