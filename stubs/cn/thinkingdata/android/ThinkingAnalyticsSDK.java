// Small working replacement for the ThinkingData analytics client (not the real SDK): builds each
// event as JSON and POSTs it to the configured server_url on a single background thread.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {

    /** Kinds of automatic events; enableAutoTrack only records which ones were asked for. */
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_CRASH, APP_END, APP_VIEW_SCREEN, APP_CLICK
    }

    /** Supplies properties that are added to every tracked event at the moment it is tracked. */
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final String TAG = "ThinkingAnalytics";
    private static final String PREFS = "cn.thinkingdata.android.standin";
    private static final String KEY_DISTINCT_ID = "distinct_id";

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThinkingAnalytics-sender");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean trackLog;
    /** Difference between the calibrated time and the device clock, in milliseconds. */
    private static volatile long timeOffsetMs;

    private volatile TDConfig config;
    private final String distinctId;
    private volatile String accountId;
    private volatile DynamicSuperPropertiesTracker dynamicTracker;
    private volatile List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    private volatile int thirdPartySharingTypes;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.distinctId = loadDistinctId(config.context);
    }

    /**
     * One instance per app id. A later call for the same app id returns the same instance, which
     * from then on uses the newly given config (server URL, zone, mode).
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                INSTANCES.put(config.appId, sdk);
            } else {
                sdk.config = config;
            }
            return sdk;
        }
    }

    /** Logs every event sent (android.util.Log) while on. */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** Takes timestamp as the current time; event times are shifted by its offset from the device clock. */
    public static void calibrateTime(long timestamp) {
        timeOffsetMs = timestamp - System.currentTimeMillis();
    }

    public void login(String accountId) {
        if (accountId != null && !accountId.isEmpty()) {
            this.accountId = accountId;
        }
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * This stub only stores the flags; the ThinkingData SDK uses them to pass its ids on to the
     * third-party SDKs they name.
     */
    public void enableThirdPartySharing(int types) {
        this.thirdPartySharingTypes = types;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        this.autoTrackTypes = eventTypes == null
                ? new ArrayList<>() : new ArrayList<>(eventTypes);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicTracker = tracker;
    }

    /** Formats date as "yyyy-MM-dd HH:mm:ss.SSS" in the configured zone. */
    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.zone());
        return format.format(date);
    }

    /** Sends an event; properties are merged over the dynamic super properties. */
    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        DynamicSuperPropertiesTracker tracker = dynamicTracker;
        if (tracker != null) {
            try {
                copy(tracker.getDynamicSuperProperties(), merged);
            } catch (RuntimeException e) {
                Log.w(TAG, "dynamic super properties failed", e);
            }
        }
        copy(properties, merged);
        send("track", eventName, merged);
    }

    /** Sets user properties. */
    public void user_set(JSONObject properties) {
        JSONObject copied = new JSONObject();
        copy(properties, copied);
        send("user_set", null, copied);
    }

    private void send(String type, String eventName, JSONObject properties) {
        final TDConfig cfg = config;
        final String body;
        try {
            JSONObject event = new JSONObject();
            event.put("#type", type);
            if (eventName != null) {
                event.put("#event_name", eventName);
            }
            event.put("#time", getTimeString(new Date(System.currentTimeMillis() + timeOffsetMs)));
            event.put("#distinct_id", distinctId);
            String account = accountId;
            if (account != null) {
                event.put("#account_id", account);
            }
            event.put("properties", properties);
            body = event.toString();
        } catch (JSONException e) {
            Log.w(TAG, "could not build event " + eventName, e);
            return;
        }
        if (trackLog) {
            Log.i(TAG, "[" + cfg.appId + "] " + body);
        }
        // Each event is posted on its own as soon as it is tracked, with no local store, batching
        // or retry, whereas the ThinkingData SDK keeps events in a local database and flushes them
        // in batches.
        SENDER.execute(() -> post(cfg.serverUrl, body));
    }

    private static void post(String serverUrl, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "server answered " + code + " for " + serverUrl);
            }
        } catch (Exception e) {
            Log.w(TAG, "sending to " + serverUrl + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException e) {
                Log.w(TAG, "skipped property " + key, e);
            }
        }
    }

    private static String loadDistinctId(Context context) {
        if (context == null) {
            return java.util.UUID.randomUUID().toString();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DISTINCT_ID, null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DISTINCT_ID, id).apply();
        }
        return id;
    }
}
