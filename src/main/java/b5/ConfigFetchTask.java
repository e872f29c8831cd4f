/*
 * Runs one form POST against the app's API on a background thread and acts on the answer on the
 * main thread. doInBackground builds the form from stored preferences, tries each stored host in
 * turn and makes the first host that answers with a JSON object the current one; in mode 0 it also
 * fetches an update file before returning. onPostExecute then either passes the answer to the
 * splash's saveParam and starts the web screen, or stores the tracking values and loads the page.
 * The activity must be a SplashActivity for mode 0 and a MainActivity for any other mode, because
 * both paths cast it.
 */
package b5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalvozo.apk8.presentation.MainActivity;
import com.jalvozo.apk8.presentation.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import c5.PrefsStore;

import n6.ErrorLogger;

/**
 * Asks the app's API, trying the current host and then api_host1..3. Mode 0 (splash) fetches the
 * config and a newer version's file, then opens the web screen; mode 2 (web screen) registers the
 * install, then loads the page.
 */
public class ConfigFetchTask extends AsyncTask<Void, Void, JSONObject> {
    /**
     * Preference keys sent as the form in mode 0; a key that was never stored goes out as the
     * empty string, since PrefsStore answers "" for it.
     */
    private static final String[] CONFIG_KEYS = {"app_id", "app_token", "version", "uid"};
    /**
     * Keys sent in every mode other than 0, with the same empty-string rule.
     */
    private static final String[] REGISTER_KEYS = {"tracking_url", "app_token", "app_id", "sub_app_id", "metatag", "subdomain", "register_data", "version"};
    /**
     * Keys copied from a register answer into preferences; a key missing from the answer is stored
     * as "" because optString answers empty.
     */
    private static final String[] TRACKING_KEYS = {"uid", "click_id", "landing", "pixel_id", "fbclid"};

    private final Activity activity;
    private final int mode;
    private final PrefsStore preferences;

    public ConfigFetchTask(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.preferences = new PrefsStore(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... unused) {
        Map<String, String> params = new HashMap<>();
        for (String key : mode == 0 ? CONFIG_KEYS : REGISTER_KEYS) {
            params.put(key, preferences.get(key));
        }
        String path = mode == 0 ? "/config" : "/register";
        // Try order is the last host that worked, then the three configured hosts; an unset one
        // reads as "" and is skipped, so with none set the loop ends and null is returned.
        String[] hosts = {preferences.get("api_current_host"), preferences.get("api_host1"), preferences.get("api_host2"), preferences.get("api_host3")};
        for (String host : hosts) {
            if (host.isEmpty()) {
                continue;
            }
            try {
                // A network error and a body that is not a JSON object both fall through to the
                // next host; only a parsed answer makes a host current.
                JSONObject answer = new JSONObject(post(host + path, params));
                // The host is stored before the update download, so it stays current even if the
                // download throws and the loop moves on to the next host.
                preferences.put("api_current_host", host);
                if (mode == 0) {
                    downloadUpdate(answer.optJSONObject("update"));
                }
                return answer;
            } catch (IOException | JSONException e) {
                ErrorLogger.log(e);
            }
        }
        // Null means no host answered; onPostExecute still moves on, only without saving anything.
        return null;
    }

    private void downloadUpdate(JSONObject update) throws IOException {
        // With no update object, or no url in it, nothing is downloaded and the stored update
        // flags keep their old values.
        String url = update == null ? "" : update.optString("url");
        if (url.isEmpty()) {
            return;
        }
        String version = update.optString("version");
        // Only equality with the running version is checked, so any other version string is
        // downloaded.
        if (version.equals(((SplashActivity) activity).appVersion)) {
            return;
        }
        // The saved name is the URL's last path segment, e.g. .../files/app-1.1.apk is saved as
        // app-1.1.apk in the external files directory.
        String fileName = Uri.parse(url).getLastPathSegment();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), fileName))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        // The flags are written only after the whole body was copied; a read error throws before
        // this point and leaves the earlier flags untouched.
        preferences.put("file_name", fileName);
        preferences.put("new_version", version);
        preferences.put("what_new", update.optString("what_new"));
        preferences.put("update", "1");
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (mode == 0) {
            SplashActivity splash = (SplashActivity) activity;
            if (answer != null) {
                for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The update object is skipped because downloadUpdate has already handled it;
                    // every other key goes through saveParam.
                    if (!key.equals("update")) {
                        splash.saveParam(key, answer.optString(key));
                    }
                }
            }
            Intent intent = new Intent(activity, MainActivity.class);
            // The launch intent's data is carried on to the web screen.
            intent.setData(activity.getIntent().getData());
            activity.startActivity(intent);
            activity.finish();
        } else {
            MainActivity main = (MainActivity) activity;
            if (answer != null) {
                for (String key : TRACKING_KEYS) {
                    preferences.put(key, answer.optString(key));
                }
                // uid is read back from preferences, so it becomes "" if the answer had no uid
                // key.
                main.uid = preferences.get("uid");
            }
            // The page loads whether or not registration succeeded.
            main.loadPage();
        }
    }

    /** Posts the form to url and answers the response body. */
    public static String post(String url, Map<String, String> params) throws IOException {
        // Builds an urlencoded body, e.g. {uid=u1, token=a b} gives uid=u1&token=a+b; HashMap
        // iteration fixes no order of the pairs, and a null value is sent as empty.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.append(form.length() > 0 ? "&" : "")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes the connection send the form as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as a single token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
