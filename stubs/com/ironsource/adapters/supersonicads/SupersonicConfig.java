// Stand-in for IronSource's SupersonicConfig (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.adapters.supersonicads;

/** Singleton holding a setting; the stand-in does not act on it. */
public class SupersonicConfig {
    private static SupersonicConfig instance;

    private volatile boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    public static synchronized SupersonicConfig getConfigObj() {
        if (instance == null) {
            instance = new SupersonicConfig();
        }
        return instance;
    }

    public void setClientSideCallbacks(boolean enabled) {
        this.clientSideCallbacks = enabled;
    }
}
