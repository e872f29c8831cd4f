package s2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Stand-in for the task library's task: a result or an error, and the listeners queued in b that p() runs once it is done. */
public class o {
    public final Queue b = new Queue();
    private boolean complete;
    private Object result;
    private Exception exception;

    public final class Queue {
        private final List<l_2> entries = new ArrayList<>();

        public void d(l_2 entry) {
            synchronized (o.this) {
                entries.add(entry);
            }
        }
    }

    /**
     * A second result or error overwrites here; the task library throws once complete.
     */
    public final void setResult(Object value) {
        synchronized (this) {
            result = value;
            complete = true;
        }
        p();
    }

    public final void setException(Exception error) {
        synchronized (this) {
            exception = error;
            complete = true;
        }
        p();
    }

    public final boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Never throws; the task library throws if incomplete or failed.
     */
    public final Object getResult() {
        return result;
    }

    public final Exception getException() {
        return exception;
    }

    public final void p() {
        List<l_2> due;
        synchronized (this) {
            if (!complete) {
                return;
            }
            due = new ArrayList<>(b.entries);
            b.entries.clear();
        }
        for (l_2 entry : due) {
            entry.run(this);
        }
    }

    public final o addOnFailureListener(Executor executor, OnFailureListener listener) {
        b.d(new l_2(executor, (o task) -> {
            if (task.exception != null) {
                listener.onFailure(task.exception);
            }
        }));
        p();
        return this;
    }

    public final o addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        b.d(new l_2(executor, listener::onComplete));
        p();
        return this;
    }
}
