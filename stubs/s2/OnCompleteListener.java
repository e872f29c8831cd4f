package s2;

/** Stand-in for the task library's OnCompleteListener. */
public interface OnCompleteListener {
    void onComplete(o task);
}
