package s4;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import b5.ConfigFetchTask;

import n6.ErrorLogger;

/** Sends push events and the push token to the app's API, off the main thread. */
public class PushHandler {
    public PushHandler(int kind) {
    }

    public void reportPushEvent(String uid, String host, String pushId, int type, String notificationId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("push_id", pushId);
        params.put("type", String.valueOf(type));
        params.put("notification_id", notificationId);
        send(host + "/push", params);
    }

    public void sendToken(String uid, String host, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        send(host + "/token", params);
    }

    private void send(String url, Map<String, String> params) {
        new Thread(() -> {
            try {
                ConfigFetchTask.post(url, params);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }).start();
    }
}
