// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads;

/** Paid-event value; this stand-in never reports paid events, so none is ever created. */
public class AdValue {
    private final long valueMicros;

    private AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
