package com.example.ad_lib.biling.enums;

/**
 * COMBINED is its own constant, not a union of INAPP and SUBS.
 */
public enum ProductType {
    INAPP,
    SUBS,
    COMBINED
}
