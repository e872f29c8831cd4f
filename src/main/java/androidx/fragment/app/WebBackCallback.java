package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.jalvozo.apk8.presentation.MainActivity;

/** The web screen's back callback: back in the page's history, else leave the screen. */
public class WebBackCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public WebBackCallback(MainActivity activity, boolean enabled, int kind) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.binding.webView.canGoBack()) {
            activity.binding.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
