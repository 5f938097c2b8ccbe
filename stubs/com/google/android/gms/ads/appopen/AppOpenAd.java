// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * load always succeeds. show reports onAdShowedFullScreenContent and onAdImpression, then
 * onAdDismissedFullScreenContent; a second show of the same ad reports
 * onAdFailedToShowFullScreenContent. All callbacks run on the main thread after the call returns.
 * No paid events are ever reported.
 */
public class AppOpenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private AppOpenAd() {
    }

    /**
     * Unlike the SDK, which fetches an ad over the network and can report onAdFailedToLoad, this
     * ignores every argument but the callback and always delivers a new ad to onAdLoaded.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final AppOpenAdLoadCallback loadCallback) {
        if (loadCallback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    FullScreenContentCallback cb = fullScreenContentCallback;
                    if (cb != null) {
                        cb.onAdFailedToShowFullScreenContent(
                                new AdError(3, "The ad has already been shown."));
                    }
                }
            });
            return;
        }
        shown = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                }
                cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdImpression();
                }
            }
        });
        // Dismissal is posted at once, while the SDK waits for the user to close the shown ad.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
