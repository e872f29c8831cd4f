package b5;

import android.content.DialogInterface;

/** "No" on the update dialog: closes it. */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
