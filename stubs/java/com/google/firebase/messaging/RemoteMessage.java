// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service not available here).
// Holds only a push's data payload, which the host (or a test playing it) passes in.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
