package s4;

import android.content.Context;

import c5.PrefsStore;

import q3.OptionalValue;

/** Holds the stored settings that the web screen's tracking values are read from. */
public class TrackingHelper {
    public static PrefsStore storage;

    public TrackingHelper(Context context) {
        storage = new PrefsStore(context);
    }

    public TrackingHelper(int kind) {
    }

    /**
     * The place where the app decoded its hidden env values. This project writes no decoder: the
     * answer is always empty, so every value is used as written.
     */
    public OptionalValue resolve(String value) {
        return new OptionalValue(null);
    }
}
