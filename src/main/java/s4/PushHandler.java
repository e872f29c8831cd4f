/*
 * Posts push events and the push token to the API, reusing ConfigFetchTask.post for the form
 * encoding. Each call starts its own thread and returns at once; a failed post is only logged and
 * is not retried.
 */
package s4;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import b5.ConfigFetchTask;

import n6.ErrorLogger;

/** Sends push events and the push token to the app's API, off the main thread. */
public class PushHandler {
    /**
     * The int argument is not stored.
     */
    public PushHandler(int kind) {
    }

    public void reportPushEvent(String uid, String host, String pushId, int type, String notificationId) {
        // type is sent as its decimal string, e.g. 3 becomes "3".
        send(host + "/push", "uid", uid, "push_id", pushId, "type", String.valueOf(type), "notification_id", notificationId);
    }

    public void sendToken(String uid, String host, String token) {
        send(host + "/token", "uid", uid, "token", token);
    }

    /**
     * pairs alternates keys and values, so its length must be even; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private void send(String url, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // A repeated key keeps its last value.
            params.put(pairs[i], pairs[i + 1]);
        }
        new Thread(() -> {
            try {
                ConfigFetchTask.post(url, params);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }).start();
    }
}
