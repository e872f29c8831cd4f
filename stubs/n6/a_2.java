package n6;

import android.util.Log;

/** Stand-in for the logging library's debug tree: writes to android.util.Log. */
public class a_2 extends c_2 {
    @Override
    public void log(int priority, String message, Throwable error) {
        Log.println(priority, "ReferralApp", message + '\n' + Log.getStackTraceString(error));
    }
}
