/*
 * Builds URL query strings for the analytics endpoints. buildQueryString joins key=value pairs
 * with '&' and URL-encodes only the values. buildUrl prefixes that string with a base URL, a
 * version and '?'. getInitRequestURL assembles the init query from the config file's app key and
 * auId, plus encoded app-resource and IAP parameters when they are present. The init query comes
 * back without a base, so callers prepend their own.
 */
package com.ironsource.analyticssdk.repository;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.ironsource.analyticssdk.ISAnalyticsConfigFile;
import com.ironsource.analyticssdk.appResources.ISAnalyticsAppResourcesManager;
import com.ironsource.analyticssdk.iap.ISAnalyticsInAppPurchaseSettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONObject;

public class ISAnalyticsServerURL {

    private static String buildQueryString(Vector<Pair<String, String>> queryPairs) throws UnsupportedEncodingException {
        String query = "";
        for (Pair<String, String> keyValue : queryPairs) {
            // An '&' goes before every pair except the first; an empty vector yields an empty
            // string.
            if (query.length() > 0) {
                query = query + "&";
            }

            // Keys are appended raw; URLEncoder turns a space into '+', which the replace rewrites
            // to %20, so "a b" becomes a%20b.
            query = new StringBuilder(query).append(keyValue.first).append("=").append(URLEncoder.encode(keyValue.second, "UTF-8").replaceAll("\\+", "%20")).toString();
        }
        return query;
    }

    static String buildUrl(String URL, String isAnalyticsSDKVersion, Vector<Pair<String, String>> queryPairs) throws UnsupportedEncodingException {
        // Base, version and '?' are joined with no separator, so the base must end exactly where
        // the version should begin.
        String baseURL = URL + isAnalyticsSDKVersion + "?";
        baseURL += buildQueryString(queryPairs);

        return baseURL;
    }

    public static String getInitRequestURL(ISAnalyticsConfigFile configFile, @Nullable ISAnalyticsAppResourcesManager appResourcesManager, @Nullable ISAnalyticsInAppPurchaseSettingsManager iapSettingsManager) throws UnsupportedEncodingException {
        Vector<Pair<String, String>> queryPairs = new Vector<>();
        queryPairs.add(new Pair<>("appKey", configFile.getApplicationKey()));
        queryPairs.add(new Pair<>("auId", configFile.getAuId()));
        String encryptedInitParamsData;
        // Each optional parameter is added only when its manager exists and its JSON has at least
        // one field, so empty settings leave the key out.
        if (appResourcesManager != null) {
            JSONObject arParams = appResourcesManager.getResourceJson();
            if (arParams.length() > 0) {
                // The JSON text goes through ISAnalyticsInitUtils.encodeParams, and
                // buildQueryString then URL-encodes the result as well.
                encryptedInitParamsData = ISAnalyticsInitUtils.encodeParams(arParams.toString());
                queryPairs.add(new Pair<>("ar", encryptedInitParamsData));
            }
        }

        if (iapSettingsManager != null) {
            JSONObject iapParams = iapSettingsManager.getIAPSettings();
            if (iapParams.length() > 0) {
                encryptedInitParamsData = ISAnalyticsInitUtils.encodeParams(iapParams.toString());
                queryPairs.add(new Pair<>("iap",encryptedInitParamsData));
            }
        }

        return buildQueryString(queryPairs);
    }
}
