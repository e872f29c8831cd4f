package s2;

import k1.p_2;

/** Stand-in for the task library's executors: MAIN_THREAD runs on the main thread. */
public final class TaskExecutors {
    public static final p_2 MAIN_THREAD = new p_2();
}
