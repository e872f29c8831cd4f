/*
 * Chrome client for the web screen that routes a page's file input into MainActivity's permission
 * check and file chooser.
 */
package b5;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalvozo.apk8.presentation.MainActivity;

/** The web screen's chrome client: the page's file input opens the app's file chooser. */
public class WebChromeHandler extends WebChromeClient {
    private final MainActivity activity;

    public WebChromeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the permission check so that the chooser can still answer
        // it later, once permissions are granted.
        activity.filePathCallback = filePathCallback;
        if (activity.ensurePermissions()) {
            activity.openFileChooser();
        }
        // Returning true takes the request over; the page waits until the stored callback is
        // called.
        return true;
    }
}
