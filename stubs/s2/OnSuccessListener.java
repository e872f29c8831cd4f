package s2;

/** Stand-in for the task library's OnSuccessListener. */
public interface OnSuccessListener {
    void onSuccess(Object result);
}
