package n6;

/** Stand-in for the logging library's tree: one place log lines go. */
public abstract class c_2 {
    public abstract void log(int priority, String message, Throwable error);
}
