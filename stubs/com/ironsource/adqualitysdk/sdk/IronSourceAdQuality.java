// Stand-in for IronSource Ad Quality (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Singleton. initialize always succeeds; the config's listener is told on the main thread. */
public class IronSourceAdQuality {
    private static IronSourceAdQuality instance;

    private volatile boolean initialized;

    private IronSourceAdQuality() {
    }

    public static synchronized IronSourceAdQuality getInstance() {
        if (instance == null) {
            instance = new IronSourceAdQuality();
        }
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            ISAdQualityInitListener l = config == null ? null : config.getInitListener();
            if (l != null) {
                l.adQualitySdkInitSuccess();
            }
        });
    }
}
