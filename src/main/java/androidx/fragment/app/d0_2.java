package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.jalvozo.apk8.presentation.MainActivity;

/** The web screen's back callback: back in the page's history, else leave the screen. */
public class d0_2 extends OnBackPressedCallback {
    private final MainActivity activity;

    public d0_2(MainActivity activity, boolean enabled, int kind) {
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
