package n6;

import android.util.Log;

import timber.log.Timber;

/** Stand-in for the logging library's error call: logs a throwable through the forest. */
public final class ErrorLogger {
    public static void log(Throwable error) {
        Timber.TREE_OF_SOULS.log(Log.ERROR, String.valueOf(error), error);
    }
}
