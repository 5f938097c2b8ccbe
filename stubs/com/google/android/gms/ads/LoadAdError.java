// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads;

/** Never produced by this stand-in: loads do not fail without a network. */
public class LoadAdError extends AdError {
    LoadAdError(int code, String message) {
        super(code, message);
    }
}
