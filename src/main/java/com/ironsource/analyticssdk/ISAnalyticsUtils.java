/*
 * Static helpers shared across the SDK, in three groups. One group writes the first-open and
 * last-purchase timestamps to the isanalytics_shared_preferences store. Another reads
 * comma-separated lists of event ids from that store into int arrays. The rest report device
 * state: connection type, connectivity, and the carrier country and network codes.
 * saveLastUserPurchaseDate also pushes the new value to a single registered listener. The config
 * file object installs itself as that listener from its constructor, so its cached purchase date
 * matches storage. saveFirstOpenDate does not notify the listener.
 */
package com.ironsource.analyticssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ironsource.analyticssdkeventsmodule.ISAnalyticsTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ISAnalyticsUtils {

    public static final String NOT_SAVED_NUMBER_SHARED_PREFERENCE = "";

    /**
     * Only one listener is held: each setLiveListener call replaces the previous one, and while it
     * is null, saves skip notification.
     */
    private static SharedPreferencesListener liveListener;

    static void setLiveListener(SharedPreferencesListener liveListener){
        ISAnalyticsUtils.liveListener = liveListener;
    }

    static long saveFirstOpenDate(Context context) {
        String fileNameStr = "isanalytics_shared_preferences";
        String key = "fo";

        // The same timestamp is stored and returned, so callers cache exactly the value that was
        // persisted.
        long currentTime = ISAnalyticsTimeUtils.calculateCurrentTimeMS();

        // Save the computed value to sp
        SharedPreferences.Editor editor = context.getSharedPreferences(fileNameStr, 0).edit();
        editor.putLong(key, currentTime);
        // apply() updates the in-memory preferences at once but writes to disk asynchronously.
        editor.apply();

        return currentTime;
    }

    static long saveLastUserPurchaseDate(Context context) {
        String fileNameStr = "isanalytics_shared_preferences";
        String key = "lup";

        long currentTime = ISAnalyticsTimeUtils.calculateCurrentTimeMS();
        SharedPreferences.Editor editor = context.getSharedPreferences(fileNameStr, 0).edit();
        editor.putLong(key, currentTime);
        editor.apply();

        // The listener is told only after the write, so an in-memory copy such as the config
        // file's lastUserPurchaseDate matches what is stored.
        if(liveListener != null){
            liveListener.onLiveSharedPreferencesChanged(key, currentTime);
        }

        return currentTime;
    }



    public static String getConnectionType(Context context) {
        if (context == null) {
            return "none";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return "none";
        }

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

        // A null capabilities result, whatever its cause, is reported as "none".
        if (networkCapabilities == null) {
            return "none";
        }

        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
        // "wifi"; other transports such as Ethernet report "none".
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        } else {
            return "none";
        }
    }

    /**
     * Parses the stored default_non_connectivity_events string, so "3,17,40" becomes {3, 17, 40}.
     * The result is null when the key is absent or empty. It is also null when any token is not an
     * integer, because the exception is swallowed and the array is assigned only after every token
     * parsed.
     */
    public static synchronized int[] getDefaultNonConnectivityEvents(Context context, String fileKey) {
        int[] defaultNonConnectivityEvents = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("isanalytics_shared_preferences", 0);
            String defaultNonConnectivityEventsString = prefs.getString("default_non_connectivity_events", null);
            if (!TextUtils.isEmpty(defaultNonConnectivityEventsString)) {
                StringTokenizer s = new StringTokenizer(defaultNonConnectivityEventsString, ",");
                int i = 0;
                List<Integer> dnceList = new ArrayList<Integer>();
                String dnceStr;
                while (s.hasMoreTokens()) {
                    dnceStr = s.nextToken();
                    // i always equals the list size here, so this appends in token order.
                    dnceList.add(i++, Integer.parseInt(dnceStr));
                }

                defaultNonConnectivityEvents = new int[dnceList.size()];
                int index = 0;
                for (Iterator<Integer> it = dnceList.iterator(); it.hasNext(); ) {
                    defaultNonConnectivityEvents[index++] = it.next();
                }
            }
        } catch (Exception e) {
        }
        return defaultNonConnectivityEvents;
    }

    /**
     * Same parsing as getDefaultNonConnectivityEvents, but reading default_opt_in_events; the
     * result is null on absent, empty or malformed input.
     */
    public static synchronized int[] getDefaultOptInEvents(Context context, String fileKey) {
        int[] defaultOptInEvents = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("isanalytics_shared_preferences", 0);
            String defaultOptInEventsString = prefs.getString("default_opt_in_events", null);
            if (!TextUtils.isEmpty(defaultOptInEventsString)) {
                StringTokenizer s = new StringTokenizer(defaultOptInEventsString, ",");
                int i = 0;
                List<Integer> eventIdList = new ArrayList<Integer>();
                String eventIdStr;
                while (s.hasMoreTokens()) {
                    eventIdStr = s.nextToken();
                    eventIdList.add(i++, Integer.parseInt(eventIdStr));
                }

                defaultOptInEvents = new int[eventIdList.size()];
                int index = 0;
                Iterator<Integer> it = eventIdList.iterator();
                while (it.hasNext()) {
                    defaultOptInEvents[index++] = it.next();
                }
            }
        } catch (Exception e) {
        }
        return defaultOptInEvents;
    }

    /**
     * Same parsing for default_trigger_events. Tokens split on commas only, so "1,,2" skips the
     * empty token, while " 2" with a space fails to parse and yields null.
     */
    public static synchronized int[] getDefaultTriggerEvents(Context context, String fileKey) {
        int[] defaultTriggerEvents = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("isanalytics_shared_preferences", 0);
            String defaultTriggerEventsString = prefs.getString("default_trigger_events", null);
            if (!TextUtils.isEmpty(defaultTriggerEventsString)) {
                StringTokenizer s = new StringTokenizer(defaultTriggerEventsString, ",");
                int i = 0;
                List<Integer> eventIdList = new ArrayList<Integer>();
                String eventIdStr;
                while (s.hasMoreTokens()) {
                    eventIdStr = s.nextToken();
                    eventIdList.add(i++, Integer.parseInt(eventIdStr));
                }

                defaultTriggerEvents = new int[eventIdList.size()];
                int index = 0;
                Iterator<Integer> it = eventIdList.iterator();
                while (it.hasNext()) {
                    defaultTriggerEvents[index++] = it.next();
                }
            }
        } catch (Exception e) {
        }
        return defaultTriggerEvents;
    }

    public static int getNetworkMCC(Context activity) {
        if (activity != null) {
            try {
                // A null context or a thrown exception gives -1; Configuration reports 0 for an
                // undefined code, and that 0 is passed through unchanged.
                return activity.getResources().getConfiguration().mcc;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int getNetworkMNC(Context activity) {
        if (activity != null) {
            try {
                return activity.getResources().getConfiguration().mnc;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int getSerr() {
        return 1;
    }

    public static String getTimeStr() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // output is time of day only, such as "14:03:07.250".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        return sdf.format((new Date()).getTime());
    }

    public static boolean isNetworkConnected(Context context) {
        // Uses the older NetworkInfo API, unlike getConnectionType; a null active network counts
        // as not connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }
}
