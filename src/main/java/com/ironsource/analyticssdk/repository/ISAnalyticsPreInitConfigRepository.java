/*
 * Collects user metadata supplied before init into a map keyed by each metadata key's description,
 * then exposes it as JSON and answers whether the user is marked as a purchaser. The IAP_USER
 * entry stays in the map for isPurchasedUser but is stripped from the JSON that getMetaData
 * returns.
 */
package com.ironsource.analyticssdk.repository;

import com.ironsource.analyticssdk.userInfo.ISAnalyticsMetadata;
import com.ironsource.analyticssdk.userInfo.ISAnalyticsMetadataKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ISAnalyticsPreInitConfigRepository {

    private Map<String, Object> metaDataMap = new HashMap<>();

    public void addMetaDataList(List<ISAnalyticsMetadata> metadataList) {
        if (metadataList != null) {
            for (int i = 0; i < metadataList.size(); i++) {
                Object metaData = metadataList.get(i).getMetaDataValue();
                ISAnalyticsMetadataKey metaDataKey = metadataList.get(i).getMetaDataKey();
                // Entries with a null key or value are skipped; a repeated key overwrites the
                // earlier value, so the last one wins.
                if ((metaDataKey != null) && (metaData != null)) {
                    metaDataMap.put(metaDataKey.getDescription(), metaData);
                }
            }
        }
    }

    public JSONObject getMetaData() {
        // Works on a copy, so removing IAP_USER leaves the stored map intact.
        Map<String,Object> metaData = new HashMap<>(metaDataMap);
        if (metaData.containsKey(ISAnalyticsMetadataKey.IAP_USER.getDescription())) {
            metaData.remove(ISAnalyticsMetadataKey.IAP_USER.getDescription());
        }
        return new JSONObject(metaData);
    }

    public boolean isPurchasedUser() {
        String iaUserString = ISAnalyticsMetadataKey.IAP_USER.getDescription();
        // The stored IAP_USER value is cast to Boolean; when the key is absent, the answer is
        // false.
        return metaDataMap.containsKey(iaUserString) ? (Boolean) metaDataMap.get(iaUserString) : false;
    }
}
