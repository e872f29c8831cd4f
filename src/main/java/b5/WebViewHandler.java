/*
 * Client for the web screen: every navigation is decided by MainActivity.handleUri, and each
 * finished page's cookies are stored in preferences.
 */
package b5;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvozo.apk8.presentation.MainActivity;

/** The web screen's client: links go through handleUri, and the page's cookies are saved when it finishes. */
public class WebViewHandler extends WebViewClient {
    private final MainActivity activity;

    public WebViewHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // When handleUri answers true the WebView does not load the link itself.
        return activity.handleUri(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The older String overload converts to a Uri, so both overloads share one decision.
        return activity.handleUri(Uri.parse(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The stored cookies are overwritten on every finished page with those for that page's
        // URL.
        activity.preferences.put("cookies", CookieManager.getInstance().getCookie(url));
    }
}
