package s2;

/** Stand-in for the task library's executors: MAIN_THREAD runs on the main thread. */
public final class TaskExecutors {
    public static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();
}
