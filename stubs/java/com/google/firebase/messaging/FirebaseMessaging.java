// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push service not available here).
// It checks topic names and remembers the subscribed topics in memory; it contacts no server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9_.~%-]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Takes effect at once and returns nothing; the real call returns a Task that completes once
     * the server answers.
     */
    public void subscribeToTopic(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        mTopics.add(topic);
    }

    /**
     * The topics this instance is subscribed to (live set; deleting the instance id clears it).
     */
    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
