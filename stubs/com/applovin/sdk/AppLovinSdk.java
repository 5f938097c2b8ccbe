// Stand-in for the AppLovin SDK (not the real SDK): lets ad_lib's code run without AppLovin.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** One instance per process; showMediationDebugger only logs. */
public class AppLovinSdk {
    private static AppLovinSdk instance;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger: stand-in SDK, no debugger to show");
    }
}
