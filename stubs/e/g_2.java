package e;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the support library's alert parameters: title, message, buttons, cancelable. */
public final class g_2 {
    public final Context a;
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    public boolean k = true;

    public g_2(Context context) {
        a = context;
    }
}
