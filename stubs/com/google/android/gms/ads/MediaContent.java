// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads;

public interface MediaContent {
    boolean hasVideoContent();

    /** May be null. */
    VideoController getVideoController();
}
