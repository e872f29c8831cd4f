package com.google.firebase.messaging;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import s2.o;

/**
 * Stand-in for the push service's client: keeps the subscribed topics on this device and makes
 * the push token once. g subscribes, f runs its background work, h's result unsubscribes.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Set<String> topics = ConcurrentHashMap.newKeySet();
    public final Executor f = command -> new Thread(command).start();
    public final o h = new o();
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
        h.setResult(this);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void g(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public String getToken() {
        return token;
    }
}
