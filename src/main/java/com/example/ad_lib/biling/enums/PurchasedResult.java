package com.example.ad_lib.biling.enums;

public enum PurchasedResult {

    /**
     * Keeps a real NO apart from not knowing yet: client unready or not fetched.
     */
    CLIENT_NOT_READY, PURCHASED_PRODUCTS_NOT_FETCHED_YET, YES, NO
}
