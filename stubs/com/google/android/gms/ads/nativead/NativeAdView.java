// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout holding references to its asset views. setNativeAd reports the ad's
 * impression; a click on this view or on a registered asset view reports onAdClicked.
 */
public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAd != null) {
                nativeAd.recordClick();
            }
        }
    };

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepts null. */
    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        if (ad == null) {
            return;
        }
        registerClicks(this);
        registerClicks(mediaView);
        registerClicks(iconView);
        registerClicks(headlineView);
        registerClicks(bodyView);
        registerClicks(callToActionView);
        ad.recordImpression();
    }

    private void registerClicks(View view) {
        if (view != null && nativeAd != null) {
            view.setOnClickListener(clickListener);
        }
    }

    public void setMediaView(MediaView view) {
        this.mediaView = view;
        registerClicks(view);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setIconView(View view) {
        this.iconView = view;
        registerClicks(view);
    }

    public View getIconView() {
        return iconView;
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
        registerClicks(view);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        this.bodyView = view;
        registerClicks(view);
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
        registerClicks(view);
    }

    public View getCallToActionView() {
        return callToActionView;
    }
}
