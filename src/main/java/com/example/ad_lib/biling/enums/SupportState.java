package com.example.ad_lib.biling.enums;

public enum SupportState {

    /**
     * DISCONNECTED is separate from NOT_SUPPORTED, so an unknown answer is not a no.
     */
    SUPPORTED, NOT_SUPPORTED, DISCONNECTED
}
