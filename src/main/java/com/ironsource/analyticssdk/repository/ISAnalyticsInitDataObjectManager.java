/*
 * Reacts to a successful init fetch by posting whichever app resources or in-app purchase settings
 * the server reported missing. fetchInitParamsSucceeded returns early when both already exist.
 * Otherwise it queues a job on its own single-thread executor. The job builds the URL with
 * ISAnalyticsServerURL.buildUrl and the body with buildInitBody, then runs an
 * ISAnalyticsRequestRunnable inline on that thread, with this object as its listener. The success
 * and failure callbacks do nothing, so the outcome of the post is not acted on.
 */
package com.ironsource.analyticssdk.repository;

import android.util.Pair;

import com.ironsource.analyticssdk.IInitResponseParamsListener;
import com.ironsource.analyticssdk.ISAnalyticsConfigFile;
import com.ironsource.analyticssdk.appResources.ISAnalyticsAppResourcesManager;
import com.ironsource.analyticssdk.iap.ISAnalyticsInAppPurchaseSettingsManager;
import com.ironsource.analyticssdk.model.ISAnalyticsInitResponseData;
import com.ironsource.analyticssdk.network.IResponseListener;
import com.ironsource.analyticssdk.network.ISAnalyticsRequestRunnable;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ISAnalyticsInitDataObjectManager implements IInitResponseParamsListener, IResponseListener {

    Executor executor;
    private ISAnalyticsAppResourcesManager appResourcesManager;
    private ISAnalyticsConfigFile configFile;
    private ISAnalyticsInAppPurchaseSettingsManager iapSettingsManager;

    public ISAnalyticsInitDataObjectManager(ISAnalyticsAppResourcesManager appResourcesManager, ISAnalyticsConfigFile configFile, ISAnalyticsInAppPurchaseSettingsManager iapSettingsManager) {
        // The single-thread executor runs queued posts one at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.configFile = configFile;
        this.appResourcesManager = appResourcesManager;
        this.iapSettingsManager = iapSettingsManager;
    }

    @Override
    public void fetchInitParamsSucceeded(final ISAnalyticsInitResponseData data) {
        // Nothing is sent when the server already holds both kinds of data.
        if (data.appResourcesExist && data.iapSettingsExist) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
                    headers.add(new Pair<>("Content-Type", "application/json"));
                    Vector<Pair<String, String>> params = new Vector<>();
                    params.add(new Pair<>("appKey", configFile.getApplicationKey()));

                    String baseURL = "https://init.analytics-host.example/analytics/r";
                    // buildUrl concatenates base, SDK version and "?", then the encoded pairs,
                    // giving <base><sdkVersion>?appKey=<URL-encoded key>.
                    String analyticsRequestURL = ISAnalyticsServerURL.buildUrl(baseURL, configFile.getSdkVersion(), params);
                    String postBody = ISAnalyticsInitDataObjectManager.buildInitBody(ISAnalyticsInitDataObjectManager.this, data);
                    final ISAnalyticsRequestRunnable task = new ISAnalyticsRequestRunnable(analyticsRequestURL, postBody, headers, ISAnalyticsInitDataObjectManager.this);
                    // run is called directly, so the request executes on this executor's thread
                    // rather than on another one.
                    task.run();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Builds {"he":{...}} holding "ar" only when app resources are missing and "iap" only when IAP
     * settings are missing; with only IAP missing, the body is {"he":{"iap":{...}}}. A manager is
     * dereferenced only when its key is needed.
     */
    static String buildInitBody(ISAnalyticsInitDataObjectManager manager, ISAnalyticsInitResponseData responseData) throws JSONException {
        boolean appResourceExists = responseData.appResourcesExist;
        boolean iapSettingsExists = responseData.iapSettingsExist;

        JSONObject params = new JSONObject();
        if (!appResourceExists) {
            params.put("ar", manager.appResourcesManager.getResourceJson());
        }

        if (!iapSettingsExists) {
            params.put("iap", manager.iapSettingsManager.getIAPSettings());
        }

        JSONObject json = new JSONObject();
        json.put("he", params);

        return json.toString();
    }

    public void onResponseSuccess() {
    }

    public void onResponseFailed(final int responseCode) {
    }
}
