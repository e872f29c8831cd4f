package com.jalvozo.apk8;

import static org.robolectric.Shadows.shadowOf;

import com.jalvozo.apk8.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start (README): launches the app from its icon and prints what the web screen loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        AppHost.api();
        MainActivity main = AppHost.launch();
        ShadowWebView web = shadowOf(main.binding.webView);
        System.out.println("Web screen loaded: " + web.getLastLoadedUrl());
        System.out.println("Headers: " + web.getLastAdditionalHttpHeaders());
        System.out.println("User agent: " + main.binding.webView.getSettings().getUserAgentString());
    }
}
