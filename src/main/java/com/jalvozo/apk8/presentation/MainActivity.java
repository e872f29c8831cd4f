/*
 * Hosts the app's single web screen. It builds the web view, tags its user agent with the stored
 * app id, sub app id and version, and picks a start URL from an incoming link or the stored
 * default link. When no uid is stored yet, it hands control to ConfigFetchTask with this activity.
 * Otherwise it sets launchMode to 0 and calls loadPage, which fills tracking placeholders, loads
 * the page with an X-APK-VERSION header, may offer a downloaded update and requests a messaging
 * token. Image uploads from the page pass through ensurePermissions, openFileChooser and
 * onActivityResult, which share filePathCallback and photoPath.
 */
package com.jalvozo.apk8.presentation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.WebBackCallback;

import b5.ConfigFetchTask;
import b5.PermissionDialogListener;
import b5.UpdateCancelListener;
import b5.UpdateConfirmListener;
import b5.WebChromeHandler;
import b5.WebViewHandler;

import c5.PrefsStore;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvozo.apk8.view.LollipopFixWebView;

import e.TokenJob;
import e.g_2;
import e.k_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import s2.TaskExecutors;
import s2.i_2;
import s2.l_2;

import s4.PushHandler;
import s4.TrackingHelper;
import s4.UriUtils;

import z2.ActivityWebBinding;

public class MainActivity extends AppCompatActivity {
    /**
     * The page's pending file request. It is answered exactly once, with the chosen URIs or null,
     * and then set to null, either in onActivityResult or when permissions are denied.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public ActivityWebBinding binding;
    public CookieManager cookieManager;
    /**
     * A file: URI string for the camera target made by openFileChooser. onActivityResult uses it
     * when the returned intent carries no data URI.
     */
    public String photoPath;
    /**
     * Stays 1 until a stored uid leads onCreate or onNewIntent to set it to 0. loadPage asks for
     * the notification permission only while it is 1.
     */
    public Integer launchMode = 1;
    public String targetUrl;
    public String uid;
    public String cookies;
    public String appId;
    public String subAppId;
    public String version;
    public PrefsStore preferences;
    public String clickId;
    /**
     * A link the activity was started with, or received through onNewIntent. handleUri checks it
     * before anything is loaded.
     */
    public Uri pendingUri = null;
    public static final int defaultMode = 0;

    /**
     * Set when the explanation dialog is shown, so that onResume runs the permission check once
     * more when the user comes back.
     */
    public boolean permissionPending = false;

    public PushHandler pushHandler;
    public TrackingHelper trackingHelper;

    /**
     * Creates an empty JPEG in the public Pictures directory. Its name is JPEG_, a
     * second-precision timestamp and an underscore, plus the random part added by
     * File.createTempFile, with a .jpg suffix. Throws IOException when the file cannot be created.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Returns true only when the media and camera permissions are already granted, or below API
     * 23, where grants are made at install. Otherwise it shows the explanation dialog or starts
     * the system request with code 102, and returns false so the caller waits for onResume or
     * onRequestPermissionsResult.
     */
    public final boolean ensurePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Below API 33 the storage permission asked for is WRITE_EXTERNAL_STORAGE. From 33 on, the
        // branch below asks for READ_MEDIA_IMAGES instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionDialog();
                return false;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 102);
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionDialog();
                return false;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, 102);
            return false;
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushHandler = new PushHandler(4);

        Intent incomingIntent = getIntent();
        // An incoming link is kept so it can replace the stored default link further down.
        if (incomingIntent != null && incomingIntent.getData() != null) {
            pendingUri = incomingIntent.getData();
        }

        View rootView = getLayoutInflater().inflate(com.jalvozo.apk8.R.layout.activity_web, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The layout's root view is the web view itself, so the same object is passed as both the
        // root and the webView of the binding.
        LollipopFixWebView webView = (LollipopFixWebView) rootView;
        binding = new ActivityWebBinding(webView, webView);
        setContentView(binding.rootView);
        preferences = new PrefsStore(this);
        trackingHelper = new TrackingHelper(this);
        // An empty uid means configuration has not been fetched yet, which chooses the branch at
        // the end of onCreate.
        uid = preferences.get("uid");
        appId = preferences.get("app_id");
        subAppId = preferences.get("sub_app_id");
        clickId = preferences.get("click_id");
        version = preferences.get("version");

        // Runs after uid is read, because the push report sends it.
        handlePushClick(incomingIntent);

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);

        binding.webView.setWebChromeClient(new WebChromeHandler(this));
        binding.webView.setWebViewClient(new WebViewHandler(this));

        final WebSettings webSettings = binding.webView.getSettings();

        String defaultUserAgent = webSettings.getUserAgentString();

        // For example, appId 12 with an empty subAppId and version 1.2.3 appends ";app=1.12;v123".
        // With subAppId 5 it appends ";app=1.12.5;v123".
        if (subAppId.equals("")) {
            defaultUserAgent += ";app=1." + appId;
        } else {
            defaultUserAgent += ";app=1." + appId + "." + subAppId;
        }

        defaultUserAgent += ";v" + version.replace(".", "");
        webSettings.setUserAgentString(defaultUserAgent);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        getOnBackPressedDispatcher().addCallback(new WebBackCallback(this, true, 1));

        // The stored default link is the start URL unless handleUri replaces it with an incoming
        // http(s) link.
        targetUrl = preferences.get("default_link");
        cookies = "";
        // True means the incoming URI was passed to another app, so this screen loads nothing.
        Boolean uriHandled = false;

        if (pendingUri != null) {
            uriHandled = handleUri(pendingUri);
        }

        if (!uriHandled) {
            // Without a uid, ConfigFetchTask takes over. A returning user loads the page straight
            // away with the saved cookies.
            if ("".equals(uid)) {
                new ConfigFetchTask(this, 2).execute();
            } else {
                launchMode = 0;
                cookies = preferences.get("cookies");
                loadPage();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the upload request (102) is handled here. If any entry was denied, the page's
        // callback is answered with null.
        if (requestCode == 102) {
            boolean permissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
            if (permissionsGranted) {
                openFileChooser();
            } else {
                if (filePathCallback != null) {
                    // A null answer tells the web view the pick was cancelled, so the page can ask
                    // again. The callback is cleared so it is never answered twice.
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        binding.webView.resumeTimers();
    }

    public final void openFileChooser() {
        boolean imageCaptureAvailable = true;
        Intent chooserIntent;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(binding.webView.getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Without a target file the camera option is left out below
            }
            // The camera writes to this file through EXTRA_OUTPUT and often returns no data, so
            // its path is saved for onActivityResult.
            if (photoFile != null) {
                photoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", photoPath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                imageCaptureAvailable = false;
                takePictureIntent = null;
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        if (imageCaptureAvailable) {
            Intent[] intentArray = {takePictureIntent};
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        } else {
            Intent[] intentArray = new Intent[0];
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Returns true when the URI goes to UriUtils.openUri instead of this web view. That happens
     * for any scheme not containing "http", and for http(s) links containing _open=app, which are
     * opened with that parameter removed. Any other http(s) link becomes targetUrl, and false is
     * returned so the caller loads it.
     */
    public final boolean handleUri(Uri uri) {
        if (uri.getScheme().contains("http")) {
            if (uri.toString().contains("_open=app")) {
                UriUtils.openUri(this, UriUtils.removeQueryParameter(uri, "_open"));
                return true;
            }

            targetUrl = uri.toString();
            return false;
        }
        UriUtils.openUri(this, uri);
        return true;
    }

    public final void loadPage() {
        // Notification permission is requested only in launchMode 1. That request uses code 101,
        // which onRequestPermissionsResult does not act on beyond resuming timers.
        if (launchMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        }

        // The default link moved to another host: carry the saved cookies over to it
        if (preferences.get("new_url").equals("1")) {
            // new_url is cleared only when there are cookies to move. With no cookies it stays set
            // for a later call.
            if (!cookies.equals("")) {
                String oldHost = preferences.get("old_host");

                if (oldHost != null && !oldHost.equals("")) {
                    Uri uri = Uri.parse(targetUrl);
                    String newHost = uri.getHost();
                    // Plain text replacement of every occurrence. For example, with old_host
                    // old.example and a target host of new.example, "domain=old.example" becomes
                    // "domain=new.example".
                    cookies = cookies.replace(oldHost, newHost);
                }
                cookieManager.setCookie(targetUrl, cookies);
                preferences.put("new_url", "");
                preferences.put("old_host", "");
            }
        }

        // Fill the tracking placeholders of the target URL
        String targetUrl = this.targetUrl;
        // Both {sub10} and {sub_10} are replaced with the uid.
        String subId = uid;

        if (targetUrl.contains("{sub10}")) {
            targetUrl = targetUrl.replace("{sub10}", subId);
        }
        if (targetUrl.contains("{sub_10}")) {
            targetUrl = targetUrl.replace("{sub_10}", subId);
        }

        // Only the first click id spelling found is replaced. A URL holding both {click_id} and
        // {clickid} keeps {clickid} as it is.
        String clickId = TrackingHelper.storage.get("click_id");
        if (targetUrl.contains("{click_id}")) {
            targetUrl = targetUrl.replace("{click_id}", clickId);
        } else if (targetUrl.contains("{clickid}")) {
            targetUrl = targetUrl.replace("{clickid}", clickId);
        } else if (targetUrl.contains("{clickID}")) {
            targetUrl = targetUrl.replace("{clickID}", clickId);
        } else if (targetUrl.contains("{clickId}")) {
            targetUrl = targetUrl.replace("{clickId}", clickId);
        }

        // When landing is empty, the placeholder is removed rather than left in the URL.
        String landing = TrackingHelper.storage.get("landing");
        if (!landing.equals("")) {
            if (targetUrl.contains("{landing}")) {
                targetUrl = targetUrl.replace("{landing}", landing);
            }
        } else {
            if (targetUrl.contains("{landing}")) {
                targetUrl = targetUrl.replace("{landing}", "");
            }
        }

        String fbPixelId = TrackingHelper.storage.get("pixel_id");
        if (!fbPixelId.equals("")) {
            if (targetUrl.contains("{fb_pixel_id}")) {
                targetUrl = targetUrl.replace("{fb_pixel_id}", fbPixelId);
            }
            if (targetUrl.contains("{param_fb_pixel_id}")) {
                // {param_fb_pixel_id} expands to a whole query fragment. A pixel_id of 42 gives
                // "&pixel_id=42", and an unset pixel_id gives nothing.
                targetUrl = targetUrl.replace("{param_fb_pixel_id}", "&pixel_id=" + fbPixelId);
            }
        } else {
            if (targetUrl.contains("{fb_pixel_id}")) {
                targetUrl = targetUrl.replace("{fb_pixel_id}", "");
            }
            if (targetUrl.contains("{param_fb_pixel_id}")) {
                targetUrl = targetUrl.replace("{param_fb_pixel_id}", "");
            }
        }

        String fbclid = TrackingHelper.storage.get("fbclid");
        if (!fbclid.equals("")) {
            if (targetUrl.contains("{fbclid}")) {
                targetUrl = targetUrl.replace("{fbclid}", fbclid);
            }
            if (targetUrl.contains("{param_fbclid}")) {
                // Same pattern as above: {param_fbclid} becomes "&fbclid=" plus the value, or
                // nothing when fbclid is empty.
                targetUrl = targetUrl.replace("{param_fbclid}", "&fbclid=" + fbclid);
            }
        } else {
            if (targetUrl.contains("{fbclid}")) {
                targetUrl = targetUrl.replace("{fbclid}", "");
            }
            if (targetUrl.contains("{param_fbclid}")) {
                targetUrl = targetUrl.replace("{param_fbclid}", "");
            }
        }

        // The filled URL is stored back, so later calls find no placeholders left to fill.
        this.targetUrl = targetUrl;

        // Unlike the user agent, the dots in the version are kept here. appId 12, subAppId 5 and
        // version 1.2.3 give "12.5;v1.2.3".
        String apkVersion = appId;
        if (!subAppId.equals("")) {
            apkVersion = apkVersion + "." + subAppId;
        }
        apkVersion += ";v" + version;

        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("X-APK-VERSION", apkVersion);

        binding.webView.loadUrl(targetUrl, extraHeaders);

        // Offer to install an update that has already been downloaded
        if (preferences.get("update").equals("1")) {
            // The update is looked for in the app-specific external files directory under the
            // stored file_name. The prompt appears only while that file exists.
            File storageDir = getExternalFilesDir(null);
            String fileName = preferences.get("file_name");
            File file = new File(storageDir, fileName);

            if (file.exists()) {
                k_2 builder = new k_2(this);
                final String whatNew = preferences.get("what_new");

                String updateMessage =
                        whatNew.equals("")
                                ? "The application needs to update. Update the app?"
                                : "The application needs to update. Update the app?" + "\nWhat new:\n" + whatNew;

                builder.setMessage(updateMessage);

                final g_2 alert = builder.p;
                alert.k = true;
                // The confirm listener receives this activity. The cancel listener is built
                // without any state.
                UpdateConfirmListener positiveListener = new UpdateConfirmListener(0, this);
                alert.g = "Yes";
                alert.h = positiveListener;

                UpdateCancelListener negativeListener = new UpdateCancelListener();
                alert.i = "No";
                alert.j = negativeListener;

                builder.create().show();
            }
        }

        // Request the messaging token and handle the result on the main thread
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        final i_2 tokenSource = new i_2();
        messaging.executor.execute(new TokenJob(messaging, 10, tokenSource));

        s2.o tokenTask = tokenSource.a;

        // TokenSender receives this activity and runs on the main thread.
        tokenTask.b.d(new l_2(TaskExecutors.MAIN_THREAD, new j0.TokenSender(14, this)));
        tokenTask.p();

        // Failure and completion both go to TokenErrorLogger on the main thread, built with codes
        // 21 and 22 respectively.
        tokenTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new i1.TokenErrorLogger(21));

        tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new i1.TokenErrorLogger(22));
    }

    /**
     * Sets permissionPending before the dialog is shown. When the user returns from wherever the
     * OK listener leads, onResume checks again and opens the chooser if access is now granted.
     */
    public final void showPermissionDialog() {
        permissionPending = true;

        k_2 builder = new k_2(this);
        final g_2 alert = builder.p;
        alert.d = "Permissions are required";
        builder.setMessage("For file upload, access to storage and camera is required.");
        PermissionDialogListener settingsListener = new PermissionDialogListener(this);
        alert.g = "OK";
        alert.h = settingsListener;

        builder.create().show();
    }

    public final void handlePushClick(Intent intent) {
        // Only intents that SplashActivity marked with push_notification_click are reported.
        // pushHandler receives the uid, the current API host, the push id, event code 3 and the
        // message id.
        if (intent != null && intent.hasExtra("push_notification_click")) {
            String pushNotificationId = intent.getStringExtra("push_notification_id");
            String pushCampId = intent.getStringExtra("push_id");
            String currentHost = preferences.get("api_current_host");
            pushHandler.reportPushEvent(uid, currentHost, pushCampId, 3, pushNotificationId);
        }
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Below API 25 the night-mode bits are cleared from the override, so those versions keep
        // their day resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no waiting callback, get the default handling.
        if (requestCode != 1 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri[] results = null;
        // A cancelled or failed result is answered with null. A camera shot often returns no data
        // or no data URI, so photoPath is used. A gallery pick uses the returned data string.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                String dataString = photoPath;
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                String dataString = data.getData() != null ? data.getDataString() : photoPath;
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        // On every configuration change the window is switched to fullscreen again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushClick(intent);
        // Unlike onCreate, targetUrl is not reset to the default link here. Without a new http(s)
        // link, the URL loaded last is loaded again.
        pendingUri = intent != null ? intent.getData() : null;

        Boolean uriHandled = false;
        if (pendingUri != null) {
            uriHandled = handleUri(pendingUri);
        }

        if (!uriHandled) {
            if ("".equals(uid)) {
                new ConfigFetchTask(this, 2).execute();
            } else {
                launchMode = 0;
                cookies = preferences.get("cookies");
                loadPage();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the web view's history from the state written in onSaveInstanceState.
        binding.webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (permissionPending) {
            permissionPending = false;
            if (ensurePermissions()) {
                openFileChooser();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }
}
