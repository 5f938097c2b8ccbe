package com.example.ad_lib.biling.models;

import com.example.ad_lib.biling.enums.ErrorType;

/**
 * A billing failure as handed to BillingEventListener.onBillingError: what went wrong, the billing
 * response code behind it and the debug message (never null; empty when there is none).
 */
public final class BillingResponse {

    private final ErrorType errorType;
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(ErrorType errorType, int responseCode, String debugMessage) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResponse{errorType=" + errorType + ", responseCode=" + responseCode
                + ", debugMessage='" + debugMessage + "'}";
    }
}
