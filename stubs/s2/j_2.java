package s2;

import k1.p_2;

/** Stand-in for the task library's executors: a runs on the main thread. */
public final class j_2 {
    public static final p_2 a = new p_2();
}
