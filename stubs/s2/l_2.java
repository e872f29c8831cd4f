package s2;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Stand-in for the task library's listener entry: what to run on which executor once a task is done. */
public final class l_2 {
    private final Executor executor;
    private final Consumer<o> action;

    public l_2(Executor executor, OnSuccessListener listener) {
        this(executor, (o task) -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public l_2(Executor executor, Continuation continuation, o next) {
        this(executor, (o task) -> {
            try {
                // Exceptions go to next as thrown; the task library unwraps
                // RuntimeExecutionException to its cause.
                next.setResult(continuation.then(task));
            } catch (Exception e) {
                next.setException(e);
            }
        });
    }

    l_2(Executor executor, Consumer<o> action) {
        this.executor = executor;
        this.action = action;
    }

    void run(o task) {
        executor.execute(() -> action.accept(task));
    }
}
