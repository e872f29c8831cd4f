package s2;

/** Stand-in for the task library's task source: a is the task its producer completes. */
public final class i_2 {
    public final o a = new o();
}
