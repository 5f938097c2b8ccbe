/*
 * Fetches the init configuration from the server on the supplied executor and hands it to a
 * callback, falling back to a response cached in shared preferences. getConfiguration builds the
 * query with ISAnalyticsServerURL and sends it. On a non-200 or empty reply it substitutes the
 * body from getCachedResponse. A usable body is written back to the cache and parsed with
 * ISAnalyticsInitResponseDao. getStoredValue and getCachedResponse read the same "last_response"
 * JSON that getConfiguration writes, and a cached body counts only when its stored app key matches
 * the current one. When a step fails, the callback gets the default config.
 */
package com.ironsource.analyticssdk.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.ironsource.analyticssdk.ISAnalyticsConfigFile;
import com.ironsource.analyticssdk.appResources.ISAnalyticsAppResourcesManager;
import com.ironsource.analyticssdk.iap.ISAnalyticsInAppPurchaseSettingsManager;
import com.ironsource.analyticssdk.model.ISAnalyticsInitResponseData;
import com.ironsource.analyticssdknetworking.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ISAnalyticsInitConfigurationRepository {

    private final ISAnalyticsConfigFile configFile;
    Executor executor;
    /**
     * Both managers may be null; getInitRequestURL then leaves their parameters out of the query.
     */
    ISAnalyticsAppResourcesManager appResourcesManager;
    ISAnalyticsInAppPurchaseSettingsManager iapSettingsManager;

    public ISAnalyticsInitConfigurationRepository(ISAnalyticsConfigFile configFile, Executor executor, @Nullable ISAnalyticsAppResourcesManager appResourcesManager, @Nullable ISAnalyticsInAppPurchaseSettingsManager iapSettingsManager) {
        this.configFile = configFile;
        this.executor = executor;
        this.appResourcesManager = appResourcesManager;
        this.iapSettingsManager = iapSettingsManager;
    }

    // Find the saved response for the key
    String getStoredValue(Context context, String identifier) {
        // Missing or unparsable stored JSON becomes an empty object, so a lookup then gives
        // optString's empty result rather than an exception.
        SharedPreferences prefs = context.getSharedPreferences("ISAnalytics_Shared_Preferences", Context.MODE_PRIVATE);
        String jsonStr = prefs.getString("last_response", "");
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            json = new JSONObject();
        }

        return json.optString(identifier);
    }

    /**
     * Returns the cached body only when both the saved app key and the body are non-empty and the
     * key equals configFile's current application key; otherwise it returns null, so a cache
     * written under a different app key is ignored.
     */
    static String getCachedResponse(ISAnalyticsInitConfigurationRepository repo, Context context) {
        String savedAppKey = repo.getStoredValue(context, "appKey");
        String savedResponse = repo.getStoredValue(context, "response");

        return TextUtils.isEmpty(savedAppKey) || TextUtils.isEmpty(savedResponse) || !savedAppKey.equals(repo.configFile.getApplicationKey()) ? null : savedResponse;
    }

    public void getConfiguration(final Context context, final RepositoryCallback<ISAnalyticsInitResponseData> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts from the default config so that the failure paths below still deliver a
                // usable result.
                ISAnalyticsInitResponseData result = ISAnalyticsInitResponseDao.defaultInitConfig();
                try {
                    ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
                    headers.add(new Pair<>("Content-Type", "application/json"));

                    String query = ISAnalyticsServerURL.getInitRequestURL(ISAnalyticsInitConfigurationRepository.this.configFile, ISAnalyticsInitConfigurationRepository.this.appResourcesManager, ISAnalyticsInitConfigurationRepository.this.iapSettingsManager);

                    // A null query ends the fetch with the default config and sends no request.
                    if (query == null) {
                        callback.onComplete(result);
                        return;
                    }
                    String baseURL = "https://init.analytics-host.example/analytics/v" + ISAnalyticsInitConfigurationRepository.this.configFile.getSdkVersion() + "?";

                    Response response = new ISAnalyticsInitRequestExecutor(
                            baseURL, query, headers).sendRequest();
                    // On a non-200 status or an empty body the cached response is used instead;
                    // when no cache matches, getCachedResponse returns null, the getBytes call
                    // throws, and the catch below delivers the default config.
                    if (response.responseCode != 200 || response.data == null || response.data.length == 0) {
                        response.data = getCachedResponse(ISAnalyticsInitConfigurationRepository.this, context).getBytes();
                    }
                    // Also true when the cache supplied the body, so a cached response is stored
                    // again under the current key.
                    final boolean initResult = response.data != null && response.data.length > 0;
                    String responseBody;
                    if (initResult) {
                        responseBody = new String(response.data, StandardCharsets.UTF_8);
                        // Locks on the repository so concurrent fetches don't interleave writes to
                        // "last_response". The body is stored as "response" beside the "appKey",
                        // the fields getStoredValue later reads.
                        synchronized (ISAnalyticsInitConfigurationRepository.this) {
                            SharedPreferences prefs = context.getSharedPreferences("ISAnalytics_Shared_Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("last_response", new JSONObject().put("appKey", ISAnalyticsInitConfigurationRepository.this.configFile.getApplicationKey()).put("response", responseBody).toString());
                            prefsEditor.apply();
                        }
                        // Parsing comes after caching, so a body that is not valid JSON is still
                        // stored, but the exception leaves result at the default.
                        JSONObject json = new JSONObject(responseBody);
                         result = ISAnalyticsInitResponseDao.fromJson(json);
                    }

                } catch (Exception ignored) {
                }
                // Reached after success or after any caught exception; result holds either the
                // parsed config or the default.
                callback.onComplete( result);
            }
        });

    }

    /**
     * Returns the DAO's default config synchronously, with no network or cache access.
     */
    public ISAnalyticsInitResponseData getDefaultConfiguration() {
        return ISAnalyticsInitResponseDao.defaultInitConfig();
    }
}
