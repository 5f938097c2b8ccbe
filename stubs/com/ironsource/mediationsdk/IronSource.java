// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static entry point. No ads are fetched: a load always succeeds and a show plays out at once.
 * Every callback is posted to the main thread, so it runs after the call that caused it returns.
 * Listeners are looked up when a callback runs, so the latest one set gets it.
 */
public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }

    /** Error codes of the stand-in itself. */
    private static final int ERROR_NOTHING_LOADED = 1;

    private static Handler mainHandler;

    private static volatile String userId;
    private static volatile boolean resumed;
    private static volatile RewardedVideoListener rewardedVideoListener;
    private static volatile InterstitialListener interstitialListener;
    private static final List<ImpressionDataListener> impressionDataListeners =
            new CopyOnWriteArrayList<>();

    private static volatile boolean rewardedVideoAvailable;
    private static volatile boolean interstitialReady;

    private IronSource() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void post(Runnable r) {
        main().post(r);
    }

    // ---- setup ----

    public static void init(Context context, String appKey, InitializationListener listener,
                            AD_UNIT... adUnits) {
        post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    /** The stand-in has no advertising ID and returns an empty string. */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null) {
            impressionDataListeners.add(listener);
        }
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    /** Runs on the main thread. */
    private static void reportImpression(String adUnit) {
        ImpressionData data = new ImpressionData(adUnit, null, null);
        for (ImpressionDataListener l : impressionDataListeners) {
            l.onImpressionSuccess(data);
        }
    }

    // ---- rewarded video ----

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        post(() -> {
            if (rewardedVideoAvailable) {
                return; // already available: no change to report
            }
            rewardedVideoAvailable = true;
            RewardedVideoListener l = rewardedVideoListener;
            if (l != null) {
                l.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Opened, availability false, started, impression, ended, rewarded, closed. */
    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            post(() -> {
                RewardedVideoListener l = rewardedVideoListener;
                if (l != null) {
                    l.onRewardedVideoAdShowFailed(
                            new IronSourceError(ERROR_NOTHING_LOADED, "No rewarded video loaded"));
                }
            });
            return;
        }
        rewardedVideoAvailable = false; // used up until the next load
        post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                reportImpression("rewarded_video");
                return;
            }
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAvailabilityChanged(false);
            l.onRewardedVideoAdStarted();
            reportImpression("rewarded_video");
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(new Placement());
            l.onRewardedVideoAdClosed();
        });
    }

    // ---- interstitial ----

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = true;
            InterstitialListener l = interstitialListener;
            if (l != null) {
                l.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Opened, show succeeded, impression, closed. */
    public static void showInterstitial() {
        if (!interstitialReady) {
            post(() -> {
                InterstitialListener l = interstitialListener;
                if (l != null) {
                    l.onInterstitialAdShowFailed(
                            new IronSourceError(ERROR_NOTHING_LOADED, "No interstitial loaded"));
                }
            });
            return;
        }
        interstitialReady = false; // used up until the next load
        post(() -> {
            InterstitialListener l = interstitialListener;
            if (l == null) {
                reportImpression("interstitial");
                return;
            }
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            reportImpression("interstitial");
            l.onInterstitialAdClosed();
        });
    }

    // ---- banner ----

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size == null ? ISBannerSize.BANNER : size);
    }

    /** Reports onBannerAdLoaded to the layout's listener, then the banner's impression. */
    public static void loadBanner(IronSourceBannerLayout layout) {
        if (layout == null) {
            return;
        }
        post(() -> {
            if (layout.isDestroyed()) {
                return;
            }
            BannerListener l = layout.getBannerListener();
            if (l != null) {
                l.onBannerAdLoaded();
            }
            reportImpression("banner");
        });
    }

    /** Stops the layout's pending loads and detaches it from its parent. */
    public static void destroyBanner(IronSourceBannerLayout layout) {
        if (layout == null) {
            return;
        }
        layout.markDestroyed();
        Runnable detach = () -> {
            ViewParent parent = layout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            detach.run();
        } else {
            post(detach);
        }
    }
}
