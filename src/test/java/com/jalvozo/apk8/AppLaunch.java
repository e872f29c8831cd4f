/*
 * Robolectric helpers that drive the app the way a device would: they start the local API server
 * on the port taken from the env asset, launch from the launcher intent, run each activity the app
 * starts and pump the main looper until a condition holds. The other test classes call these
 * static methods; the single test here launches the app and prints the URL and the headers the web
 * screen loaded.
 */
package com.jalvozo.apk8;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalvozo.apk8.presentation.MainActivity;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import server.ApiServer;

/**
 * Plays the host's part: the API stand-in on the env's port, the launcher, activity starts, the
 * looper. Run alone, it is the start (README): it prints what the web screen loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    /**
     * One server per JVM, shared by all test classes; api() resets its recorded state on each
     * call.
     */
    private static ApiServer api;

    public static synchronized ApiServer api() throws Exception {
        if (api == null) {
            String host = Files.readAllLines(Path.of("src/main/assets/env")).stream()
                    .filter(line -> line.startsWith("API_HOST1=")).findFirst().get().substring(10);
            api = new ApiServer(URI.create(host).getPort());
        }
        // Cleared on every call so that settings and requests from one test don't leak into the
        // next.
        api.settings.clear();
        api.received.clear();
        return api;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep, about ten seconds in all, idling the looper each
        // round so posted main-thread work such as AsyncTask results can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the loop; fails the test with "timed out" if the condition is still
        // false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the next activity start and answers its intent. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The class named in the intent is loaded and taken through create, start and resume by
        // setup(); an intent without a component throws.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static <T extends Activity> ActivityController<T> tapIcon() throws Exception {
        return start(launcherIntent());
    }

    /** Taps the launcher icon, follows the splash to the web screen and waits until it loads a page. */
    public static MainActivity launch() throws Exception {
        // The splash started here starts the web screen, whose intent is picked up below and run
        // by hand, because Robolectric does not launch started activities itself.
        tapIcon();
        MainActivity main = AppLaunch.<MainActivity>start(nextStarted()).get();
        // Waits until the web screen has called loadUrl.
        await(() -> shadowOf(main.binding.webView).getLastLoadedUrl() != null);
        return main;
    }

    @Test
    public void printWhatTheWebScreenLoaded() throws Exception {
        // Starts the server before launching, so the app's requests reach it.
        api();
        MainActivity main = launch();
        ShadowWebView web = shadowOf(main.binding.webView);
        System.out.println("Web screen loaded: " + web.getLastLoadedUrl());
        System.out.println("Headers: " + web.getLastAdditionalHttpHeaders());
    }
}
