/*
 * Static helpers for links: one hands a URI to any app that takes ACTION_VIEW, the other rebuilds
 * a URI without one query parameter.
 */
package s4;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the app and edits their queries. */
public final class UriUtils {
    public static void openUri(Context context, Uri uri) {
        try {
            // When no app takes the link the exception is swallowed, so callers can't tell whether
            // anything opened.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No app takes this link: nothing happens
        }
    }

    public static Uri removeQueryParameter(Uri uri, String name) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build();
    }
}
