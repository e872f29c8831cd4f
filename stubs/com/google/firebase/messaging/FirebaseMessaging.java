package com.google.firebase.messaging;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import s2.o;

/**
 * Stand-in for the push service's client: keeps the subscribed topics on this device and makes
 * the push token once.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Set<String> topics = ConcurrentHashMap.newKeySet();
    public final Executor executor = command -> new Thread(command).start();
    public final o readyTask = new o();
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
        readyTask.setResult(this);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Only records the topic locally; Firebase returns a Task and subscribes through its servers.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public String getToken() {
        return token;
    }
}
