/* Stand-in for FCM topic subscriptions: records the subscribed topics. */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Only records the topic; the Firebase class subscribes through FCM's servers.
     */
    public void subscribeToTopic(String topic) { topics.add(topic); }
}
