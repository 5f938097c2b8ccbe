/*
 * Public static entry point of the SDK, so apps call it without holding an object. Every method
 * except getSdkVersion forwards its arguments to one AnalyticsImpl instance. That instance lives
 * in a nested holder class, which the JVM initializes on first access, so it is created on the
 * first forwarding call. getSdkVersion returns a constant and never touches the instance.
 */
package com.ironsource.analyticssdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ironsource.analyticssdk.appActivity.ISAnalyticsUserActivity;
import com.ironsource.analyticssdk.appProgress.ISAnalyticsUserProgress;
import com.ironsource.analyticssdk.appResources.ISAnalyticsResourceType;
import com.ironsource.analyticssdk.appResources.ISAnalyticsResourceUpdate;
import com.ironsource.analyticssdk.iap.ISAnalyticsInAppPurchase;
import com.ironsource.analyticssdk.iap.ISAnalyticsPurchasingType;
import com.ironsource.analyticssdk.impressionData.ISAnalyticsMediationName;
import com.ironsource.analyticssdk.userInfo.ISAnalyticsMetadata;
import com.ironsource.analyticssdk.userPrivacy.ISAnalyticsPrivacyRestriction;
import com.ironsource.analyticssdk.userPrivacy.ISAnalyticsReason;

import java.util.List;

import org.json.JSONObject;

public class IronSourceAnalytics {

    /**
     * Holder idiom: the JVM makes class initialization thread-safe, so the instance is built
     * exactly once without explicit locking and not before first use.
     */
    private static class InstanceHolder {
        static volatile AnalyticsImpl instance = new AnalyticsImpl();
    }

    /**
     * Calls pass straight through; nothing in this class checks that init ran before the other
     * methods.
     */
    public static void init(Context context, String initKey) {
        InstanceHolder.instance.init(context, initKey);
    }

    public static void setAppUserId(String appUserId) {
        InstanceHolder.instance.setAppUserId(appUserId);
    }

    public static void setAppResources(ISAnalyticsResourceType type, List<String> resources) {
        InstanceHolder.instance.setAppResources(type, resources);
    }

    public static void setIAPSettings(ISAnalyticsPurchasingType iapSystem, @NonNull List<String> ISAProductTypes) {
        InstanceHolder.instance.setIAPSettings(iapSystem, ISAProductTypes);
    }

    public static void setUserInfo(@NonNull List<ISAnalyticsMetadata> metadata) {
        InstanceHolder.instance.setUserInfo(metadata);
    }

    public static void setUserPrivacy(ISAnalyticsPrivacyRestriction restriction, boolean isUserRestricted, ISAnalyticsReason reason) {
        InstanceHolder.instance.setUserPrivacy(restriction, isUserRestricted, reason);
    }

    public static void updateCustomActivity(@NonNull ISAnalyticsUserActivity customActivity) {
        InstanceHolder.instance.updateCustomActivity(customActivity);
    }

    public static void updateUserResources(@NonNull ISAnalyticsResourceUpdate resourceUpdate) {
        InstanceHolder.instance.updateUserResources(resourceUpdate);
    }

    public static void updateImpressionData(ISAnalyticsMediationName mediationName, @NonNull JSONObject impressionData){
        InstanceHolder.instance.updateImpressionData(mediationName, impressionData);
    }

    public static void updateProgress(@NonNull ISAnalyticsUserProgress progress) {
        InstanceHolder.instance.updateProgress(progress);
    }

    public static void updateUserPurchase(@NonNull ISAnalyticsInAppPurchase inAppPurchase) {
        InstanceHolder.instance.updateUserPurchase(inAppPurchase);
    }

    /**
     * Returns the same literal as ISAnalyticsConfigFile.getSdkVersion, so the two must be changed
     * together.
     */
    public static String getSdkVersion() {
        return "0.2.0.0";
    }
}
