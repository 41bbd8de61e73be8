// Stand-in for Firebase's FirebaseInstanceId (push service not available here).
// The stand-in keeps no id of its own: the only state tied to this app instance is the topic
// subscriptions held by the FirebaseMessaging stand-in, so deleting the instance id ends them, as
// deleting the real id ends its subscriptions. No server is contacted.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The real call fails with IOException when the service cannot be reached; this one does not.
     */
    public void deleteInstanceId() throws IOException {
        // Returns at once; the real call blocks on the network and must not run on the main
        // thread.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
    }
}
