// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk.impressionData;

/** Told on the main thread each time an ad is shown. */
public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
