/*
 * Click handler for the update dialog's positive button: it points the system installer at the
 * file that ConfigFetchTask saved in the external files directory, found through the stored
 * file_name.
 */
package b5;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalvozo.apk8.presentation.MainActivity;

import java.io.File;

/** "Yes" on the update dialog: opens the installer on the downloaded file. */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    /**
     * The int argument is not stored.
     */
    public UpdateConfirmListener(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = new File(activity.getExternalFilesDir(null), activity.preferences.get("file_name"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the intent resolve to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
