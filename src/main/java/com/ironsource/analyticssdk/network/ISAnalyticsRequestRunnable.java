/*
 * Sends one HTTP POST with the stored URL, body and headers when run, and reports the outcome to
 * the listener: a status from 200 to 299 calls onResponseSuccess, and any other status calls
 * onResponseFailed with that code.
 */
package com.ironsource.analyticssdk.network;

import android.util.Pair;

import com.ironsource.analyticssdknetworking.ISHttpService;
import com.ironsource.analyticssdknetworking.Response;

import java.util.ArrayList;

public class ISAnalyticsRequestRunnable implements Runnable {
    private String url;
    private ArrayList<Pair<String, String>> headers;
    private String body;
    private IResponseListener listener;

    public ISAnalyticsRequestRunnable(String url, String body, ArrayList<Pair<String, String>> headers, IResponseListener listener) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    public void run() {
        // Exceptions from sending or from the listener are swallowed, so such a failure reaches
        // neither callback.
        try {
            Response response = ISHttpService.sendPOSTRequest(url, body, headers);
            if (response.responseCode >= 200 && response.responseCode <= 299) {
                listener.onResponseSuccess();
            } else {
                listener.onResponseFailed(response.responseCode);
            }
        } catch (Exception ignored) {
        }
    }
}
