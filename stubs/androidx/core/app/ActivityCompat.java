package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Stand-in for the support library's permission helpers, handing on to the platform. */
public final class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Skips androidx's IllegalArgumentException for null or empty permission names.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
