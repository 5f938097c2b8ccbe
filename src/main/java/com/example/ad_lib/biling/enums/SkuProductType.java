package com.example.ad_lib.biling.enums;

public enum SkuProductType {

    /**
     * Three product kinds; NON_CONSUMABLE and SUBSCRIPTION are separate despite neither being
     * consumable.
     */
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION


}
