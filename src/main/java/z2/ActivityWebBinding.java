package z2;

import com.jalvozo.apk8.view.LollipopFixWebView;

/** The views of activity_web: the web view is the root. */
public final class ActivityWebBinding {
    public final LollipopFixWebView rootView;
    public final LollipopFixWebView webView;

    public ActivityWebBinding(LollipopFixWebView rootView, LollipopFixWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }
}
