package e;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the support library's AlertDialog builder: fills p, then create() builds a platform AlertDialog. */
public final class k_2 {
    public final g_2 p;

    public k_2(Context context) {
        p = new g_2(context);
    }

    public k_2 setMessage(CharSequence message) {
        p.f = message;
        return this;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(p.a)
                .setTitle(p.d)
                .setMessage(p.f)
                .setPositiveButton(p.g, p.h)
                .setNegativeButton(p.i, p.j)
                .setCancelable(p.k)
                .create();
    }
}
