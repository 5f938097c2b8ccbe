// Stand-in for IronSource Ad Quality (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.adqualitysdk.sdk;

/** Told on the main thread how Ad Quality init ended. */
public interface ISAdQualityInitListener {
    void adQualitySdkInitSuccess();

    void adQualitySdkInitFailed(ISAdQualityInitError error, String errorMessage);
}
