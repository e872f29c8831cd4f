/*
 * Robolectric tests of MainActivity alone, built from its own intent so neither the splash nor the
 * API runs. open() seeds the uid, a templated default_link and any extra preferences before setup.
 * They cover placeholder filling and headers, link routing and cookie saving, the file chooser
 * with its permission paths, back navigation, recreation and full screen.
 */
package com.jalvozo.apk8;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c5.PrefsStore;

import com.jalvozo.apk8.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web screen of an install that registered before. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Each {fb_pixel_id}{param_fb_pixel_id}-style pair puts a value both on its own and as a
     * name=value parameter, e.g. pixel_id 9 gives d=9&pixel_id=9.
     */
    private static final String TEMPLATE = "http://h/p?a={sub_10}&b={clickid}&c={landing}&d={fb_pixel_id}{param_fb_pixel_id}&e={fbclid}{param_fbclid}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = new PrefsStore(app);
    /**
     * Holds the last answer the page's callback got; it starts as an empty array, so a null answer
     * is visible.
     */
    private final Uri[][] picked = {new Uri[0]};
    private final ValueCallback<Uri[]> callback = value -> picked[0] = value;

    /**
     * values holds key/value pairs that are stored before the activity is created.
     */
    private ActivityController<MainActivity> open(String... values) {
        prefs.put("uid", "u1");
        prefs.put("default_link", TEMPLATE);
        for (int i = 0; i < values.length; i += 2) {
            prefs.put(values[i], values[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    private void chooseFile(MainActivity main) {
        WebView web = main.binding.webView;
        // Calls the chrome client that MainActivity installed, as a page's file input would, with
        // no chooser params.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
    }

    private static void visit(MainActivity main, String... urls) {
        for (String url : urls) {
            // Adding entries to the shadow's history makes canGoBack true.
            shadowOf(main.binding.webView).pushEntryToHistory(url);
        }
    }

    @Test
    public void loadPageFillsOrEmptiesEachPlaceholderAndSendsTheVersion() {
        // update=1 with a file that doesn't exist must show no update dialog, as checked at the
        // end.
        MainActivity main = open("click_id", "c", "landing", "l", "pixel_id", "9", "fbclid", "f", "app_id", "8", "version", "1.0", "update", "1", "file_name", "gone.apk").get();
        // Trace: u1 fills a, c fills b, l fills c, 9 fills d and adds &pixel_id=9, f fills e and
        // adds &fbclid=f.
        assertEquals("http://h/p?a=u1&b=c&c=l&d=9&pixel_id=9&e=f&fbclid=f", shadowOf(main.binding.webView).getLastLoadedUrl());
        // The header joins app_id and version as "8;v1.0".
        assertEquals("8;v1.0", shadowOf(main.binding.webView).getLastAdditionalHttpHeaders().get("X-APK-VERSION"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.binding.webView.getSettings().getMixedContentMode());
        for (String key : new String[]{"click_id", "landing", "pixel_id", "fbclid"}) {
            prefs.put(key, "");
        }
        // The template is set again so that the reload fills it from the now-empty values.
        main.targetUrl = TEMPLATE;
        main.loadPage();
        // Empty values leave empty placeholders, and the param_ parts drop out altogether.
        assertEquals("http://h/p?a=u1&b=&c=&d=&e=", shadowOf(main.binding.webView).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksOpenOutsideOrInThePageAndCookiesAreSaved() {
        MainActivity main = open().get();
        WebView web = main.binding.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // _open=app sends the link outside the app with that parameter removed, and the override
        // answers true.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/x?_open=app&q=1"));
        assertEquals(Uri.parse("http://h/x?q=1"), shadowOf(main).getNextStartedActivity().getData());
        // A tel: link also goes to another app.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(main).getNextStartedActivity().getData());
        // An intent with data opens it outside; one without data starts nothing.
        main.onNewIntent(new Intent().setData(Uri.parse("tel:1")));
        main.onNewIntent(new Intent());
        assertEquals(Uri.parse("tel:1"), shadowOf(main).getNextStartedActivity().getData());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A plain http link stays in the page and becomes targetUrl.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://h/y"));
        assertEquals("http://h/y", main.targetUrl);
        CookieManager.getInstance().setCookie("http://h/y", "k=v");
        // Finishing the page stores the cookies set for it.
        client.onPageFinished(web, "http://h/y");
        assertEquals("k=v", prefs.get("cookies"));
    }

    @Test
    public void aFileInputWithPermissionsOffersCameraAndGalleryAndHandsOnThePick() {
        // With both permissions granted, the chooser opens at once.
        shadowOf(app).grantPermissions(CAMERA, READ_MEDIA_IMAGES);
        MainActivity main = open().get();
        chooseFile(main);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The chooser wraps a GET_CONTENT pick, with a camera capture offered as the first extra
        // choice.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // The result's data URI is handed to the page.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://m/1")}, picked[0]);
        chooseFile(main);
        // A result without data answers the photo path set before, as after a camera capture.
        main.photoPath = "file:/p.jpg";
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{Uri.parse(main.photoPath)}, picked[0]);
    }

    @Test
    public void refusedPermissionsGiveThePageNothing() {
        MainActivity main = open().get();
        chooseFile(main);
        // The missing permissions are requested with code 102.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(102, new String[]{READ_MEDIA_IMAGES, CAMERA}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a refusal the callback receives null.
        assertNull(picked[0]);
    }

    @Test
    public void aRationaleOpensTheAppSettingsAndTheChooserFollowsOnReturn() {
        // With a rationale due, a dialog is shown instead of the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        chooseFile(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalvozo.apk8", settings.getDataString());
        shadowOf(app).grantPermissions(CAMERA, READ_MEDIA_IMAGES);
        // Pausing and resuming with the permissions now granted opens the chooser the page is
        // still waiting for.
        controller.pause().resume();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void backGoesBackInThePageElseLeaves() {
        MainActivity main = open().get();
        visit(main, "http://h/1", "http://h/2");
        // With an earlier entry, back steps back in the page and the screen stays.
        main.onBackPressed();
        assertEquals(1, shadowOf(main.binding.webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        // With no earlier entry left, back finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theWebStateSurvivesRecreationAndAConfigurationChangeKeepsFullScreen() {
        ActivityController<MainActivity> controller = open();
        visit(controller.get(), "http://h/1", "http://h/2");
        // After recreation the page history must still allow going back.
        MainActivity main = controller.recreate().get();
        assertTrue(main.binding.webView.canGoBack());
        // A configuration change must bring back full screen and drop the forced non-full-screen
        // flag.
        main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        main.onConfigurationChanged(new Configuration());
        int flags = main.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
    }
}
