package s2;

/** Stand-in for the task library's OnFailureListener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
