// Stand-in for Adjust (not the real SDK): lets ad_lib's code run without the attribution service.
package com.adjust.sdk;

/** Told on the main thread when an attribution is known. */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
