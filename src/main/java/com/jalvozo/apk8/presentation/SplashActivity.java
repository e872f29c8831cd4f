/*
 * Runs at launch to seed stored configuration before more is fetched. Launches from a push
 * notification are forwarded straight to MainActivity. On first run (empty uid), it reads
 * key=value pairs from the bundled env asset, passes each through resolveValue and stores it with
 * saveParam, records the registration time and subscribes to messaging topics. Later runs reload
 * the ids and hosts from preferences instead. Then it settles update state against the installed
 * version, moves the version topic, stores the version and starts ConfigFetchTask with this
 * activity.
 */
package com.jalvozo.apk8.presentation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import b5.ConfigFetchTask;

import c5.PrefsStore;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvozo.apk8.model.TechnicalWork;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import n4.VersionTagTask;

import n6.ErrorLogger;

import q3.OptionalValue;

import s2.TaskExecutors;
import s2.l_2;

import s4.TrackingHelper;

public class SplashActivity extends AppCompatActivity {
    public static final int startupFlag = 0;
    public String uid;
    public String[] apiHosts;
    public String apiHost;
    public String appToken;
    public String appId;
    public PrefsStore preferences;
    public ActivityManager activityManager;
    public String appVersion;
    public TechnicalWork technicalWork;
    /**
     * Used only by resolveValue to look up a replacement for each configuration value.
     */
    public final TrackingHelper valueResolver = new TrackingHelper(4);
    public Boolean pendingFlag = false;

    /**
     * Null or empty input gives an empty string. Otherwise, whatever valueResolver.resolve yields
     * is returned, or the input unchanged when nothing is present.
     */
    public final String resolveValue(String value) {
        if (value == null || value.equals("")) {
            return "";
        }

        OptionalValue optional = valueResolver.resolve(value);
        if (optional.isPresent()) {
            return optional.get();
        }

        return value;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened from a push notification: hand everything over to the web screen
        if (getIntent().hasExtra("google.message_id")) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtras(getIntent().getExtras());
            mainIntent.putExtra("push_notification_click", true);
            mainIntent.putExtra("push_notification_id", getIntent().getStringExtra("google.message_id"));
            mainIntent.putExtra("push_id", getIntent().getStringExtra("push_id"));
            String deepUrl = getIntent().getStringExtra("url");
            if (deepUrl != null && !deepUrl.equals("")) {
                mainIntent.setData(Uri.parse(deepUrl));
            }
            startActivity(mainIntent);
            // Finishing here means the splash never loads its layout or configuration for a push
            // launch.
            finish();
            return;
        }

        setContentView(com.jalvozo.apk8.R.layout.activity_splash);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        preferences = new PrefsStore(this);
        uid = preferences.get("uid");

        Context context = getApplicationContext();
        HashMap<String, String> envData = new HashMap<>();

        // Read the key=value pairs of the bundled env asset
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("env"));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && line.contains("=")) {
                    String[] parts = line.split("=", 2);
                    if (parts.length == 2) {
                        envData.put(parts[0].trim(), parts[1].trim());
                    }
                }
            }
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On first run, configuration comes from the env asset. Because saveParam ignores empty
        // values, a missing key leaves nothing stored.
        if (uid.equals("")) {
            String trackingUrl = resolveValue(envData.get("LINK"));
            String defaultLink = resolveValue(envData.get("DEFAULT_LINK"));
            appToken = resolveValue(envData.get("APP_TOKEN"));
            appId = resolveValue(envData.get("APP_ID"));
            apiHosts = new String[]{
                    resolveValue(envData.get("API_HOST1")),
                    resolveValue(envData.get("API_HOST2")),
                    resolveValue(envData.get("API_HOST3"))
            };
            // The first host starts out as the current one, which MainActivity reads for push
            // reports.
            apiHost = apiHosts[0];

            saveParam("api_host1", apiHost);
            saveParam("api_host2", apiHosts[1]);
            saveParam("api_host3", apiHosts[2]);
            saveParam("api_current_host", apiHost);

            String metatag = resolveValue(envData.get("METATAG"));
            String subdomain = resolveValue(envData.get("SUBDOMAIN"));
            String subAppId = resolveValue(envData.get("SUBDOMAIN_APP_ID"));

            saveParam("tracking_url", trackingUrl);
            saveParam("default_link", defaultLink);
            saveParam("app_id", appId);
            saveParam("app_token", appToken);
            saveParam("metatag", metatag);
            saveParam("subdomain", subdomain);
            saveParam("sub_app_id", subAppId);

            // Registration time is stored in whole seconds since the Unix epoch.
            long unixTime = System.currentTimeMillis() / 1000L;
            saveParam("register_data", Long.toString(unixTime));

            saveParam("update", "0");
            saveParam("file_name", "");

            String lang = Locale.getDefault().toString();
            // Subscribes to the topic named by the locale string (for example en_US), the OS
            // release string and "main".
            FirebaseMessaging.getInstance().subscribeToTopic(lang);
            FirebaseMessaging.getInstance().subscribeToTopic(Build.VERSION.RELEASE);
            FirebaseMessaging.getInstance().subscribeToTopic("main");
        } else {
            appId = preferences.get("app_id");
            appToken = preferences.get("app_token");
            apiHost = preferences.get("api_current_host");
            apiHosts = new String[]{
                    preferences.get("api_host1"),
                    preferences.get("api_host2"),
                    preferences.get("api_host3")
            };
        }

        Context appContext = getApplicationContext();
        // "not available" is kept when the package lookup fails, and is then stored as the
        // version.
        String appVersion = "not available";
        try {
            appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e);
        }
        this.appVersion = appVersion;

        String newVersion = preferences.get("new_version");
        String update = preferences.get("update");
        String oldVersionTag;

        // The version that was downloaded is now installed, so the update flags are cleared and
        // the downloaded file is removed.
        if (update.equals("1") && this.appVersion.equals(newVersion)) {
            // The pending update is installed: clear its state and the downloaded file
            saveParam("update", "0");
            preferences.put("new_version", "");

            String oldFileName = preferences.get("file_name");
            preferences.put("file_name", "");

            oldVersionTag = "version" + this.appVersion;
            FirebaseMessaging.getInstance().subscribeToTopic(oldVersionTag);

            File storageDir = appContext.getExternalFilesDir(null);
            File oldFile = new File(storageDir, oldFileName);
            if (oldFile.exists() || oldFile.length() == 0) {
                oldFile.delete();
            }
        } else if (update.equals("1")) {
            String fileName = preferences.get("file_name");
            if (fileName.length() > 0) {
                File storageDir = appContext.getExternalFilesDir(null);
                File oldFile = new File(storageDir, fileName);
                if (!oldFile.exists()) {
                    saveParam("update", "0");
                    preferences.put("new_version", "");
                    preferences.put("file_name", "");
                } else if (oldFile.length() == 0) {
                    saveParam("update", "0");
                    preferences.put("new_version", "");
                    preferences.put("file_name", "");
                    oldFile.delete();
                }
            }
        }

        // Move the version topic from the previously stored version to the current one
        oldVersionTag = preferences.get("version");
        // When the stored version differs from the installed one, VersionTagTask receives the old
        // topic name once messaging is ready, and the new topic is subscribed. For example, stored
        // 1.0 and installed 1.1 give version1.0 to the task and subscribe version1.1. An empty
        // stored version only subscribes.
        if (!oldVersionTag.equals("") && !oldVersionTag.equals(this.appVersion)) {
            VersionTagTask versionTagTask = new VersionTagTask("version".concat(oldVersionTag), 0);
            s2.o readyTask = FirebaseMessaging.getInstance().readyTask;
            readyTask.b.d(new l_2(TaskExecutors.MAIN_THREAD, versionTagTask, new s2.o()));
            readyTask.p();

            FirebaseMessaging.getInstance().subscribeToTopic("version" + this.appVersion);
        }
        else if (oldVersionTag.equals("")) {
            FirebaseMessaging.getInstance().subscribeToTopic("version" + this.appVersion);
        }

        // MainActivity reads this stored version for its user agent and the X-APK-VERSION header.
        saveParam("version", this.appVersion);

        new ConfigFetchTask(this, 0).execute();
    }

    /**
     * Values are resolved first. Empty values, "false" and values equal to the stored one are
     * ignored, so a blank entry never overwrites a stored value. Changing default_link for a user
     * who already has a uid sets new_url and saves the old link's host as old_host, which
     * MainActivity.loadPage uses to move cookies.
     */
    public final void saveParam(String key, String value) {
        String oldValue = preferences.get(key);
        value = resolveValue(value);
        if (value.isEmpty() || value.equals("false")) {
            return;
        }

        if (value.equals(oldValue)) {
            return;
        }

        if (key.equals("default_link")) {
            if (!uid.equals("")) {
                preferences.put("new_url", "1");
                Uri uri = Uri.parse(oldValue);
                preferences.put("old_host", uri.getHost());
            }
        }

        preferences.put(key, value);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A url extra on a new intent is passed to MainActivity as its data, and the splash then
        // closes. Other new intents are ignored.
        if (intent.hasExtra("url")) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setData(Uri.parse(intent.getStringExtra("url")));
            startActivity(mainIntent);
            finish();
        }
    }
}
