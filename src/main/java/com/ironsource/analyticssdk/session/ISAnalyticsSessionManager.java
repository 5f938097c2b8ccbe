/*
 * Tracks app sessions from foreground and background transitions and logs session events through
 * the events manager. startSession resets and starts a timer that counts uptimeMS, records the
 * start time, logs event 202 and notifies listeners. appMovedToBackground logs event 203 with the
 * duration and extras, stops the timer, and logs event 2030 with the counted uptime. It then
 * notifies listeners and increments the session count. appMovedToForeground keeps the session id
 * unless the time since backgrounding reached sessionIntervalMS, a value that init data sets
 * through updateInitParams.
 */
package com.ironsource.analyticssdk.session;

import com.ironsource.analyticssdk.IInitResponseParamsListener;
import com.ironsource.analyticssdk.eventsbatch.ISAnalyticsEventsManager;
import com.ironsource.analyticssdk.lifecycle.IApplicationBackgroundListener;
import com.ironsource.analyticssdk.model.ISAnalyticsInitResponseData;
import com.ironsource.analyticssdkeventsmodule.EventData;
import com.ironsource.analyticssdkeventsmodule.ISAnalyticsTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ISAnalyticsSessionManager implements IApplicationBackgroundListener, IInitResponseParamsListener {

    private final ISAnalyticsEventsManager eventsManager;
    private List<ISessionListener> sessionListeners = new ArrayList();
    private int sessionCount;
    private long sessionStartTimeMS;
    private long backgroundTimeMS;
    private long sessionIntervalMS;
    private String sessionId;
    private long sessionDurationMS;
    private Timer timer;
    private TimerTask timerTask;
    long uptimeMS;

    public ISAnalyticsSessionManager(ISAnalyticsEventsManager eventsManager) {
        this.eventsManager = eventsManager;
        // Session numbering starts at 1, and a random UUID identifies the first session.
        this.sessionCount = 1;
        this.sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void appMovedToBackground() {
        backgroundTimeMS = ISAnalyticsTimeUtils.calculateCurrentTimeMS();
        // Duration runs from the last startSession; a start at 10,000 ms and a background at
        // 25,000 ms gives 15,000.
        sessionDurationMS = backgroundTimeMS - sessionStartTimeMS;
        EventData eventData = new EventData(203, sessionId, Long.valueOf(sessionDurationMS));
        eventData.extend("sd", sessionCount);
        eventData.extend("sst", sessionStartTimeMS);
        eventData.extend("ctm", System.currentTimeMillis());
        eventData.extend("upd", ISAnalyticsTimeUtils.getUptimeDelta());

        eventsManager.log(eventData);

        // Cancelling both stops the counter, so uptimeMS holds the value reported below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Event with the uptime counted by the session timer
        EventData uptimeEventData = new EventData(2030, sessionId, Long.valueOf(uptimeMS));
        eventsManager.log(uptimeEventData);

        onSessionEnded(sessionId);
        // Incremented only after the events and listeners, so the "sd" value logged above is the
        // number of the session that just ended.
        sessionCount++;
    }

    @Override
    public void appMovedToForeground() {
        long currentTimeMS = ISAnalyticsTimeUtils.calculateCurrentTimeMS();
        long sessionInactiveDurationMS = currentTimeMS - backgroundTimeMS;
        // sessionIntervalMS stays 0 until init params arrive, so until then every return to the
        // foreground gets a new session id; with an interval of 30,000 ms, a 20,000 ms absence
        // keeps the id.
        if (sessionInactiveDurationMS >= sessionIntervalMS) {
            sessionId = UUID.randomUUID().toString();
        }
        startSession();
    }

    public void startSession() {
        uptimeMS = 0L;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                uptimeMS++;
            }
        };

        // The task starts with no delay and a 1 ms period, so uptimeMS roughly counts milliseconds
        // of foreground time, incremented on the timer's own thread.
        timer.scheduleAtFixedRate(timerTask, 0, 1);
        sessionDurationMS = 0;
        sessionStartTimeMS = ISAnalyticsTimeUtils.calculateCurrentTimeMS();
        EventData eventData = new EventData(202, sessionId);
        eventsManager.log(eventData);

        onSessionStarted(sessionId);
    }

    @Override
    public void fetchInitParamsSucceeded(ISAnalyticsInitResponseData data) {
        updateInitParams(data);
    }

    public void registerSessionListener(ISessionListener listener) {
        sessionListeners.add(listener);
    }

    public void unregisterSessionListener(ISessionListener listener) {
        sessionListeners.remove(listener);
    }

    public void unregisterAllSessionListeners() {
        sessionListeners.clear();
    }

    public void updateInitParams(ISAnalyticsInitResponseData initParams) {
        // Only the session interval is taken from the init data.
        this.sessionIntervalMS = initParams.sessionIntervalMS;
    }

    public void onSessionStarted(String sessionId) {
        for (ISessionListener listener : sessionListeners) {
            // Null entries in the listener list are skipped.
            if (listener != null) {
                listener.onSessionStarted(sessionId);
            }
        }
    }

    public void onSessionEnded(String sessionId) {
        for (ISessionListener listener : sessionListeners) {
            if (listener != null) {
                listener.onSessionEnded(sessionId);
            }
        }
    }

    public String getCurrentSessionId(){
        return sessionId;
    }

}
