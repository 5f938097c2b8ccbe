// Stand-in for Adjust (not the real SDK): lets ad_lib's code run without the attribution service.
package com.adjust.sdk;

/** The attribution reported to OnAttributionChangedListener. Holds only the install's adid. */
public class AdjustAttribution {
    public String adid;

    AdjustAttribution(String adid) {
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "AdjustAttribution(adid=" + adid + ")";
    }
}
