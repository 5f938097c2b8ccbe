/*
 * Keeps the in-app purchase settings, one value list for each purchasing type, and serializes them
 * to JSON. It checks whether a purchase's item, placement and category all appear in the lists for
 * their types.
 */
package com.ironsource.analyticssdk.iap;

import outline.shared.logging.util.LogOutline;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISAnalyticsInAppPurchaseSettingsManager {

    /**
     * In practice holds at most one entry per purchasing type, because addIAPSettings updates a
     * matching entry instead of adding another.
     */
    private Set<ISAnalyticsIAPSettings> settings;

    public ISAnalyticsInAppPurchaseSettingsManager() {
        this.settings = new HashSet<>();
    }

    /**
     * When an entry of the same type exists, its values are replaced in place; otherwise a new
     * entry is added.
     */
    public void addIAPSettings(ISAnalyticsPurchasingType iapSettingsType, List<String> iapSettingsValues) {
        boolean isExist = false;
        for (ISAnalyticsIAPSettings currentSettings : settings) {
            if (currentSettings.getPurchasingType().equals(iapSettingsType)) {
                currentSettings.setIAPSettingsValues(iapSettingsValues);
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            this.settings.add(new ISAnalyticsIAPSettings(iapSettingsType, iapSettingsValues));
        }

    }

    /**
     * Each entry becomes one key, from getIAPSettingsKey, mapped to a JSON array of its values in
     * list order.
     */
    public JSONObject getIAPSettings() {
        JSONObject purchaseSettingsJsonObject = new JSONObject();
        for (ISAnalyticsIAPSettings currentSettings : settings) {
            JSONArray valuesJsonArray = new JSONArray();
            List<String> values = currentSettings.getIAPSettingsValues();
            for (int i=0; i<values.size();i++) {
                valuesJsonArray.put(values.get(i));
            }
            try {
                purchaseSettingsJsonObject.put(currentSettings.getIAPSettingsKey(), valuesJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return purchaseSettingsJsonObject;
    }

    /**
     * True only when the purchased item, the placement and the category are each found in their
     * type's list; the checks stop at the first miss, in that order.
     */
    public boolean isIAPSettingsExist(ISAnalyticsInAppPurchase inAppPurchase) {
        String purchasedItem = inAppPurchase.getPurchasedItem();
        if(isValueInSettings(ISAnalyticsPurchasingType.PURCHASE_ITEMS, purchasedItem)){
            String purchasedPlacement = inAppPurchase.getPurchasedPlacement();
            if(isValueInSettings(ISAnalyticsPurchasingType.PURCHASE_PLACEMENTS, purchasedPlacement)){
                String category = inAppPurchase.getCategory();
                if(isValueInSettings(ISAnalyticsPurchasingType.ITEM_CATEGORIES, category)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null value is never found. If no entry has the given type, the result is false and nothing
     * is logged.
     */
    private boolean isValueInSettings(ISAnalyticsPurchasingType type,String valueToCheck){
        if(valueToCheck == null) {
            return false;
        }
        boolean isExist = false;
        for (ISAnalyticsIAPSettings currentSettings : this.settings) {
            if (currentSettings.getPurchasingType().equals(type)) {
                // When a matching entry lacks the value, a log line names the value, but the loop
                // keeps going and the result stays false unless another entry of that type
                // contains it.
                if (currentSettings.getIAPSettingsValues().contains(valueToCheck)) {
                    isExist = true;
                } else {
                    LogOutline.concatAndLog(valueToCheck, " doesn't exist in IAP Settings", "IronSourceAnalytics");
                }
            }
        }
        return isExist;
    }
}
