// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk.impressionData;

/** Data for one shown ad. The stand-in has no ad network and no revenue, so both are null. */
public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final Double revenue;

    public ImpressionData(String adUnit, String adNetwork, Double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    /** "rewarded_video", "interstitial" or "banner". */
    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }
}
