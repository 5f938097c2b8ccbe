// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * The view a banner is shown in. Made by IronSource.createBanner; it shows no ad content, it only
 * takes the banner's height so the space it would use is visible.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private volatile BannerListener bannerListener;
    private volatile boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(size.getHeightDp() * density));
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void markDestroyed() {
        destroyed = true;
    }
}
