// Stand-in for Adjust (not the real SDK): lets ad_lib's code run without the attribution service.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Static entry point. Nothing is sent anywhere. onCreate reports an attribution whose adid is a
 * 32-hex-digit id made once per install and kept in SharedPreferences.
 */
public class Adjust {
    private static final String PREFS_NAME = "adjust_stand_in";
    private static final String KEY_ADID = "adid";

    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null) {
            return;
        }
        config = adjustConfig;
        String adid = adidFor(adjustConfig.getContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            OnAttributionChangedListener l = adjustConfig.getOnAttributionChangedListener();
            if (l != null) {
                l.onAttributionChanged(new AdjustAttribution(adid));
            }
        });
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    private static synchronized String adidFor(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String adid = prefs.getString(KEY_ADID, null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ADID, adid).apply();
        }
        return adid;
    }
}
