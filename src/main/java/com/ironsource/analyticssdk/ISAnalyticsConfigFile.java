package com.ironsource.analyticssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ironsource.analyticssdk.repository.ISAnalyticsPreInitConfigRepository;

import java.util.UUID;

/**
 * Holds app and user identity, read once when constructed. The two purchase dates stay current
 * afterwards because the constructor's last step registers this instance as the live preference
 * listener.
 */
public class ISAnalyticsConfigFile implements SharedPreferencesListener {
    private String applicationKey;
    private String bundleId;
    private String appVersion;
    private String auId;
    private String appUserId;
    private long firstOpenDate;
    private long lastUserPurchaseDate;
    private long userFirstPurchaseDate;
    /**
     * The plugin fields are static, so every instance shares the values passed to setPluginData,
     * including values set before any instance exists.
     */
    private static String pluginType;
    private static String pluginVersion;
    private static String pluginFrameworkVersion;
    private boolean newUser = false;

    public ISAnalyticsConfigFile(Context context, String applicationKey, ISAnalyticsPreInitConfigRepository preInitConfigRepository) {
        this.applicationKey = applicationKey;
        String bundleId = "";
        // If this lookup fails, bundleId stays an empty string and construction continues.
        try{
            bundleId = context.getPackageName();
        } catch (Exception e) {}
        this.bundleId = bundleId;
        String appVersion = "";
        // If the package lookup fails, appVersion stays an empty string.
        try{
            appVersion = context.getPackageManager().getPackageInfo(
                    bundleId, 0).versionName;
        } catch (Exception e) {}
        this.appVersion = appVersion;

        String auId = "";

        // Upon initialization we will check if we have auId saved in nativeAnalytics SP.
        // If we have - we will use it and it's the same but if not we will check if we have it saved in SuperSonic
        SharedPreferences sharedPreferences = context == null ? null
                : context.getSharedPreferences("isanalytics_shared_preferences", 0);

        if(sharedPreferences != null){
            auId = sharedPreferences.getString("auid", "");
        }

        // newUser is set whenever this file has no "auid", even when an id is carried over from
        // the second preferences file below. apply() writes to disk asynchronously, but later
        // reads in this process see the new value at once.
        if(TextUtils.isEmpty(auId)){
            newUser = true;

            String superSonicAuid = "";
            SharedPreferences superSonicSharedPreferences = context == null ? null
                    : context.getSharedPreferences("supersonic_shared_preferen", 0);

            if(superSonicSharedPreferences != null){
                superSonicAuid = superSonicSharedPreferences.getString("auid", "");
            }
            // Both branches store the chosen id under "auid", so later constructions skip this
            // block and report an existing user.
            if(superSonicAuid.isEmpty()) {
                sharedPreferences = context.getSharedPreferences("isanalytics_shared_preferences", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                auId = UUID.randomUUID().toString();
                editor.putString("auid", auId);
                editor.apply();
            } else {
                sharedPreferences = context.getSharedPreferences("isanalytics_shared_preferences", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                auId = superSonicAuid;
                editor.putString("auid", auId);
                editor.apply();
            }
        }
        this.auId = auId;
        // At this point if we have first_open saved in our sp -> use it, if not save the current time.
        // If we still haven't saved the current time then it is new app & user, save the first_open. (ISAnalyticsUtils.saveFirstOpenDate)
        sharedPreferences = context.getSharedPreferences("isanalytics_shared_preferences", 0);
        long firstOpenDate = sharedPreferences.getLong("fo", 0);
        // Zero means nothing is stored. The stored value comes from ISAnalyticsTimeUtils, so it
        // can differ slightly from the currentTimeMillis value kept in this field.
        if(firstOpenDate == 0) {
            firstOpenDate = System.currentTimeMillis();
            ISAnalyticsUtils.saveFirstOpenDate(context);
        }

        this.firstOpenDate = firstOpenDate;
        // If no last_user_purchase value is saved in our sp and the user is known as a purchaser,
        // save the current time as the last purchase date; otherwise use the saved value
        sharedPreferences = context.getSharedPreferences("isanalytics_shared_preferences", 0);
        long lastUserPurchaseDate = sharedPreferences.getLong("lup", 0);
        // A date is created here only for a purchaser with none stored. Otherwise 0 is kept.
        // saveLastUserPurchaseDate notifies whichever listener was registered before this
        // instance, because this instance registers itself only at the end.
        if(lastUserPurchaseDate == 0 && preInitConfigRepository.isPurchasedUser()) {
            lastUserPurchaseDate = ISAnalyticsUtils.saveLastUserPurchaseDate(context);
        }

        this.lastUserPurchaseDate = lastUserPurchaseDate;
        // The user's first purchase date starts from the saved first_open value;
        // if none is saved yet, the current time is used and saved as first_open
        sharedPreferences = context.getSharedPreferences("isanalytics_shared_preferences", 0);
        // The first-open step above writes "fo" when it is missing, so this read normally finds a
        // value. Later changes arrive through the "fp" key in onLiveSharedPreferencesChanged.
        long firstUserPurchaseDate = sharedPreferences.getLong("fo", 0);
        if(firstUserPurchaseDate == 0) {
            firstUserPurchaseDate = System.currentTimeMillis();
            ISAnalyticsUtils.saveFirstOpenDate(context);
        }

        this.userFirstPurchaseDate = firstUserPurchaseDate;

        // This replaces any earlier listener, so only the most recently constructed instance
        // receives later "lup" and "fp" updates.
        ISAnalyticsUtils.setLiveListener(this);
    }

    /**
     * This must return the same literal as IronSourceAnalytics.getSdkVersion.
     */
    public String getSdkVersion() {
        return "0.2.0.0";
    }
    public String getAppUserId() {
        return appUserId;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public String getApplicationKey() {
        return applicationKey;
    }
    public String getAuId() {
        return auId;
    }
    public String getBundleId() {
        return bundleId;
    }
    public long getFirstOpenDate() {
        return firstOpenDate;
    }
    public long getLastUserPurchaseDate() {
        return lastUserPurchaseDate;
    }
    public String getPluginFrameworkVersion() {
        return pluginFrameworkVersion;
    }
    public String getPluginType() {
        return pluginType;
    }
    public String getPluginVersion() {
        return pluginVersion;
    }
    public long getUserFirstPurchaseDate() {
        return userFirstPurchaseDate;
    }
    public boolean isNewUser() {
        return newUser;
    }

    // Setter for the appUserId
    void setAppUserId(String appUserId){
        this.appUserId = appUserId;
    }

    // Setter for plugin data
    public static synchronized void setPluginData(String type, String version, String frameworkVersion) {
        if(type != null) {
            // Allow only alphanumeric pluginType param
            if(type.matches("^[a-zA-Z0-9]*$")) {
                pluginType = type;
            } else {
                // Invalid alphanumeric param - set to null
                pluginType = null;
            }
        }

        if(version != null) {
            pluginVersion = version;
        }

        if(frameworkVersion != null) {
            pluginFrameworkVersion = frameworkVersion;
        }
    }

    @Override
    public void onLiveSharedPreferencesChanged(String key, long value) {
        // key must not be null. Any other key is ignored. saveFirstOpenDate never notifies, so
        // "fo" changes never arrive here.
        if (key.equals("lup")) {
            lastUserPurchaseDate = value;
        } else if (key.equals("fp")) {
            userFirstPurchaseDate = value;
        }
    }
}
