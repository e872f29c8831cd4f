/*
 * Gives back presses to the oldest enabled callback; androidx tries newest first.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx.activity's back dispatcher: the first enabled callback takes the back press. */
public final class OnBackPressedDispatcher {
    private final Runnable fallback;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (OnBackPressedCallback callback : callbacks) {
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
