package i1;

import n6.ErrorLogger;

import s2.OnCompleteListener;
import s2.OnFailureListener;
import s2.o;

/** The push token's failure and completion listeners: a failed request is logged. */
public class TokenErrorLogger implements OnFailureListener, OnCompleteListener {
    public TokenErrorLogger(int kind) {
    }

    @Override
    public void onFailure(Exception e) {
        ErrorLogger.log(e);
    }

    @Override
    public void onComplete(o task) {
        if (!task.isSuccessful()) {
            ErrorLogger.log(task.getException());
        }
    }
}
