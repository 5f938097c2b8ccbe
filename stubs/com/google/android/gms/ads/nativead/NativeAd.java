// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;

/**
 * A native ad made locally from its ad unit id (no network). A NativeAdView showing it reports
 * one impression, and each click, to the AdListener of the AdLoader that loaded it. A destroyed
 * ad reports nothing. No paid events are ever reported.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Called by this stand-in's AdLoader. */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.adListener = adListener;
        this.headline = "Ad " + adUnitId;
        this.body = "Stand-in native ad for unit " + adUnitId;
        this.callToAction = "Open " + adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        final Drawable iconDrawable =
                new ColorDrawable(0xFF000000 | (adUnitId.hashCode() & 0x00FFFFFF));
        this.icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return iconDrawable;
            }
        };
        final VideoController videoController = new VideoController();
        this.mediaContent = new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo("admob"));
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** May be null in general; this stand-in always has one. */
    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** May be null in general. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** From NativeAdView.setNativeAd: the first call reports onAdImpression. */
    void recordImpression() {
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
    }

    /** From a click on a NativeAdView showing this ad: reports onAdClicked. */
    void recordClick() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
