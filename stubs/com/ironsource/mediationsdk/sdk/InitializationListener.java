// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk.sdk;

/** Told on the main thread when IronSource.init has completed. */
public interface InitializationListener {
    void onInitializationComplete();
}
