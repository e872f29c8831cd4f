package e;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

/** Stand-in for the support library's activity base: an Activity whose back press goes through k(). */
public class o extends Activity {
    private final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(super::onBackPressed);

    public final OnBackPressedDispatcher k() {
        return dispatcher;
    }

    @Override
    public void onBackPressed() {
        dispatcher.onBackPressed();
    }
}
