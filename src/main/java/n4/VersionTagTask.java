package n4;

import com.google.firebase.messaging.FirebaseMessaging;

import s2.Continuation;
import s2.o;

/** Runs on the push client's ready task: unsubscribes the given topic. */
public class VersionTagTask implements Continuation {
    private final String topic;

    public VersionTagTask(String topic, int kind) {
        this.topic = topic;
    }

    @Override
    public Object then(o task) {
        ((FirebaseMessaging) task.getResult()).unsubscribeFromTopic(topic);
        return null;
    }
}
