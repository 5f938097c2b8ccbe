// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads;

/** Controls no video: it only keeps the lifecycle callbacks it is given and never calls them. */
public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
