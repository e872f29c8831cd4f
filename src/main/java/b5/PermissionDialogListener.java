/*
 * Click handler for the permission dialog's positive button: it opens the system's details screen
 * for this app, where the user can grant permissions by hand.
 */
package b5;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jalvozo.apk8.presentation.MainActivity;

/** OK on the permissions dialog: opens the app's details in the system settings. */
public class PermissionDialogListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.fromParts yields package:<name>, e.g. package:com.jalvozo.apk8, which selects this
        // app's page in the settings.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
