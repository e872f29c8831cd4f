package s2;

/** Stand-in for the task library's Continuation. */
public interface Continuation {
    Object then(o task) throws Exception;
}
