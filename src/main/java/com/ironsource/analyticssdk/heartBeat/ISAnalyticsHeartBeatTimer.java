/*
 * Runs the heartbeat report runnable at a fixed rate while the app is in the foreground and stops
 * it in the background. The interval comes from the init response, which also passes it to the
 * runnable.
 */
package com.ironsource.analyticssdk.heartBeat;

import com.ironsource.analyticssdk.IInitResponseParamsListener;
import com.ironsource.analyticssdk.lifecycle.IApplicationBackgroundListener;
import com.ironsource.analyticssdk.model.ISAnalyticsInitResponseData;

import java.util.Timer;
import java.util.TimerTask;

public class ISAnalyticsHeartBeatTimer implements IApplicationBackgroundListener, IInitResponseParamsListener {
    private ISAnalyticsHeartBeatReportRunnable reportRunnable;
    private Timer timer;
    /**
     * Stays 0 until updateInitResponse sets it.
     */
    private long heartbeatInterval;

    public ISAnalyticsHeartBeatTimer(ISAnalyticsHeartBeatReportRunnable reportRunnable) {
        this.reportRunnable = reportRunnable;
    }

    @Override
    public void appMovedToBackground() {
        if(this.timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled and the next
            // foreground call creates a new one.
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void appMovedToForeground() {
        if(this.timer != null) {
            return;
        }

        startTimer();
    }

    @Override
    public void fetchInitParamsSucceeded(ISAnalyticsInitResponseData initResponse) {
        this.updateInitResponse(initResponse);
    }

    public void startTimer() {
        if(this.timer == null) {
            this.timer = new Timer();
            // Both the first delay and the period equal heartbeatInterval; Timer rejects a period
            // of zero or less, so a positive interval must be set by updateInitResponse before
            // this runs.
            this.timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    ISAnalyticsHeartBeatTimer.this.reportRunnable.run();
                }
            }, this.heartbeatInterval, this.heartbeatInterval);
        }
    }

    /**
     * Changes neither a running timer's schedule nor its period; the new interval takes effect
     * only when the timer is next started.
     */
    public void updateInitResponse(ISAnalyticsInitResponseData initResponse) {
        this.heartbeatInterval = initResponse.heartbeatIntervalMS;

        this.reportRunnable.mTimeIntervalMS = this.heartbeatInterval;
    }
}
