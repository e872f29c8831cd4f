package n6;

import android.util.Log;

/** Stand-in for the logging library's error call: logs a throwable through the forest. */
public final class ErrorLogger {
    public static void log(Throwable error) {
        Timber.a.log(Log.ERROR, String.valueOf(error), error);
    }
}
