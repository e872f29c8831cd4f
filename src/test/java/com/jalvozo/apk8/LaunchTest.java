/*
 * End-to-end tests of the launch path against the local API server: from the launcher through the
 * splash and its config request to the web screen, plus saveParam's rules, update download and
 * cleanup, and notification taps. The tests share preferences through PrefsStore and the server
 * through AppLaunch.api(), which clears the server's state before each test; registered() seeds
 * preferences like an install that registered earlier.
 */
package com.jalvozo.apk8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;

import c5.PrefsStore;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvozo.apk8.presentation.MainActivity;
import com.jalvozo.apk8.presentation.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import n6.ErrorLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.ApiServer;

import timber.log.Timber;

/** Start, splash, settings, registration, update, push. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The address the server listens on, used as a stored current host and to build links.
     */
    private static final String HOST = "http://127.0.0.1:18765";
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
    /**
     * Its topics set and getToken() are read to check subscriptions and the token that was sent.
     */
    private final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = AppLaunch.api();
    }

    private void registered() {
        prefs.put("uid", "u1");
        prefs.put("version", "1.0");
        prefs.put("api_current_host", HOST);
        prefs.put("default_link", HOST + "/page");
    }

    private static String loaded(MainActivity main) {
        return shadowOf(main.binding.webView).getLastLoadedUrl();
    }

    @Test
    public void appStartPlantsTheLoggingTree() {
        // The test expects the last planted Timber tree to be a DebugTree, so logged errors reach
        // the log that ShadowLog captures.
        assertTrue(Timber.forestAsArray[Timber.forestAsArray.length - 1] instanceof Timber.DebugTree);
        ErrorLogger.log(new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("boom")));
    }

    @Test
    public void firstLaunchSavesTheEnvSubscribesRegistersAndLoadsTheLink() throws Exception {
        // Fresh install: the launch must store the env's hosts, subscribe to the main, version and
        // OS-release topics, register with the env's app token and load the filled link.
        MainActivity main = AppLaunch.launch();
        assertEquals("http://localhost:18765", prefs.get("api_host2"));
        assertTrue(messaging.topics.containsAll(List.of("main", "version1.0", Build.VERSION.RELEASE)));
        assertEquals("token-8", api.received.get("/register").get(0).get("app_token"));
        assertFalse(main.uid.isEmpty());
        // The register answer's tracking values end up as query parameters after sub10 in the
        // loaded link.
        assertEquals(HOST + "/page?sub10=" + main.uid + "&click_id=c42&landing=spring&pixel=777&fbclid=fb9", loaded(main));
        // On launch the web screen asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void laterLaunchMovesTheVersionTopicAndFallsBackFromADownHost() throws Exception {
        // Port 1 refuses connections, so the config request falls back to api_host2, which then
        // becomes the current host.
        registered();
        prefs.put("version", "0.9");
        prefs.put("api_current_host", "http://127.0.0.1:1");
        prefs.put("api_host2", "http://localhost:18765");
        // The old version topic is subscribed first so the launch can be seen dropping it for
        // version1.0.
        messaging.subscribeToTopic("version0.9");
        AppLaunch.tapIcon();
        // Once the splash has started the next activity, its config task has finished.
        AppLaunch.nextStarted();
        assertFalse(messaging.topics.contains("version0.9"));
        assertTrue(messaging.topics.contains("version1.0"));
        assertEquals("http://localhost:18765", prefs.get("api_current_host"));
    }

    @Test
    public void aMovedLinkCarriesTheCookiesOver() throws Exception {
        registered();
        prefs.put("cookies", "session=abc");
        // The server answers with a default_link on a different host from the stored one.
        api.settings.put("default_link", "http://localhost:18765/page");
        MainActivity main = AppLaunch.launch();
        assertEquals("http://localhost:18765/page", loaded(main));
        assertEquals("session=abc", CookieManager.getInstance().getCookie("http://localhost:18765/page"));
        assertEquals("", prefs.get("new_url"));
    }

    @Test
    public void saveParamSkipsEmptyFalseAndUnchangedValuesAndMarksAMovedLink() throws Exception {
        registered();
        SplashActivity splash = AppLaunch.<SplashActivity>tapIcon().get();
        splash.saveParam("metatag", "");
        splash.saveParam("metatag", "false");
        splash.saveParam("default_link", HOST + "/page");
        // Concatenation checks that metatag and new_url are both still empty in one assertion.
        assertEquals("", prefs.get("metatag") + prefs.get("new_url"));
        splash.saveParam("default_link", "http://other.example/page");
        assertEquals("http://other.example/page", prefs.get("default_link"));
        assertEquals("1", prefs.get("new_url"));
        assertEquals("127.0.0.1", prefs.get("old_host"));
    }

    @Test
    public void laterLaunchClearsAnInstalledMissingOrEmptyUpdateAndKeepsAPendingOne() throws Exception {
        registered();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Columns: offered version, file name, file contents (null means no file is written) and
        // the expected update flag; 1.0 equals the registered version, a missing or empty file is
        // cleared, and a 1.1 file with content stays pending.
        String[][] cases = {{"1.0", "installed.apk", "x", "0"}, {"1.1", "missing.apk", null, "0"}, {"1.1", "empty.apk", "", "0"}, {"1.1", "pending.apk", "x", "1"}};
        for (String[] update : cases) {
            prefs.put("update", "1");
            prefs.put("new_version", update[0]);
            prefs.put("file_name", update[1]);
            if (update[2] != null) {
                Files.writeString(new File(dir, update[1]).toPath(), update[2]);
            }
            AppLaunch.tapIcon();
            // The file name is the message, so a failure names the case.
            assertEquals(update[1], update[3], prefs.get("update"));
            // The file must survive exactly when the update stays pending.
            assertEquals(update[1], update[3].equals("1"), new File(dir, update[1]).exists());
        }
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Path apk = Files.write(Files.createTempFile("app", ".apk"), new byte[]{1, 2, 3});
        // The server offers version 1.1 with what_new text and a three-byte file to download.
        api.settings.putAll(Map.of("new_version", "1.1", "what_new", "Fixes", "file", apk.toString()));
        MainActivity main = AppLaunch.launch();
        File file = new File(main.getExternalFilesDir(null), apk.getFileName().toString());
        // All three bytes must be saved under the file's own name.
        assertEquals(3, file.length());
        assertEquals("1", prefs.get("update"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update dialog's message must end with the what_new text.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("What new:\nFixes"));
        // Pressing Yes must start the installer on the saved file with the APK MIME type.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aNotificationTapReportsTheClickOpensItsLinkAndHandsOnTheToken() throws Exception {
        registered();
        // Extras like those of a notification tap: a message id, a push id and a url to open.
        ActivityController<SplashActivity> splash = AppLaunch.start(AppLaunch.launcherIntent()
                .putExtra("google.message_id", "m1").putExtra("push_id", "p7").putExtra("url", HOST + "/promo"));
        ActivityController<MainActivity> main = AppLaunch.start(AppLaunch.nextStarted());
        // Both posts run on background threads, so the test waits for them.
        AppLaunch.await(() -> api.received.containsKey("/push") && api.received.containsKey("/token"));
        // The tap is reported with type "3" and the message id as notification_id.
        assertEquals(Map.of("uid", "u1", "push_id", "p7", "type", "3", "notification_id", "m1"), api.received.get("/push").get(0));
        assertEquals(Map.of("uid", "u1", "token", messaging.getToken()), api.received.get("/token").get(0));
        assertEquals(HOST + "/promo", loaded(main.get()));
        // A later intent with a url, without push_notification_click: opens the url, reports no click
        splash.newIntent(new Intent().putExtra("url", HOST + "/news"));
        main.newIntent(AppLaunch.nextStarted());
        assertEquals(HOST + "/news", loaded(main.get()));
        // A second token post is awaited: each arrival at the web screen sends the token again.
        AppLaunch.await(() -> api.received.get("/token").size() == 2);
        // Still one push report: the later intent counts as no click.
        assertEquals(1, api.received.get("/push").size());
    }
}
