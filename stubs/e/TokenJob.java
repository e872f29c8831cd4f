package e;

import com.google.firebase.messaging.FirebaseMessaging;

import s2.i_2;

/** Stand-in for the push client's token job: puts the token into the source's task. */
public final class TokenJob implements Runnable {
    private final FirebaseMessaging messaging;
    private final i_2 source;

    public TokenJob(FirebaseMessaging messaging, int kind, i_2 source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        source.a.setResult(messaging.getToken());
    }
}
