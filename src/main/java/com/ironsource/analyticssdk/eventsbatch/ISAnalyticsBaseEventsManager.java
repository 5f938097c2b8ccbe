/*
 * Queues analytics events on a dedicated handler thread, filters them by opt-in/opt-out lists,
 * writes them to local storage and sends them in batches. log posts each event to the event
 * thread, where it is filtered, counted and either triggers sendEvents or is persisted. sendEvents
 * merges pending and stored events under the lock and caps the batch. It hands the formatted batch
 * to a single-thread executor. The send result is posted back to the event thread, so the event
 * count, the trigger flag and the pending list are normally changed only on that thread.
 */
package com.ironsource.analyticssdk.eventsbatch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ironsource.analyticssdk.IInitResponseParamsListener;
import com.ironsource.analyticssdk.ISAnalyticsEventBaseDao;
import com.ironsource.analyticssdk.ISAnalyticsUtils;
import com.ironsource.analyticssdk.model.ISAnalyticsInitResponseData;
import com.ironsource.analyticssdkeventsmodule.EventData;
import com.ironsource.analyticssdkeventsmodule.EventsSenderRunnable;
import com.ironsource.analyticssdkeventsmodule.IEventsDataBaseStorage;
import com.ironsource.analyticssdkeventsmodule.IEventsManager;
import com.ironsource.analyticssdkeventsmodule.IEventsSenderResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ISAnalyticsBaseEventsManager implements IEventsManager, IInitResponseParamsListener {
    /**
     * Events accepted by log that are not yet persisted or sent; it is read and cleared only while
     * holding lock.
     */
    private ArrayList<EventData> pendingEvents;
    /**
     * Set when a trigger event is logged and cleared at the start of sendEvents; while set,
     * shouldSendEvents returns true.
     */
    private boolean triggerEventReceived;
    private int backupThreshold;
    private EventsBatchFormatter batchFormatter;
    /**
     * Accepted events since the last produced batch; it is reset to 0 when a batch is sent and
     * recomputed as stored plus pending after the send result arrives.
     */
    private int eventsCount;
    private EventThread eventThread;
    private ISAnalyticsEventBaseDao eventDao;
    private boolean eventsEnabled;
    private IEventsDataBaseStorage dataBaseStorage;
    /**
     * When optOutEvents is non-empty it takes precedence and optInEvents is ignored; see
     * isEventAllowed.
     */
    private int[] optInEvents;
    private int[] optOutEvents;
    private int[] triggerEvents;
    private ExecutorService sendExecutor;
    private int maxNumberOfEvents;
    private int maxEventsPerBatch;
    /**
     * Guards the pending list and the storage read/delete/write sequence in persistPendingEvents
     * and sendEvents.
     */
    private final Object lock;

    public ISAnalyticsBaseEventsManager(Context context, IEventsDataBaseStorage dataBaseStorage, ISAnalyticsEventBaseDao eventDao, ISAnalyticsInitResponseData initResponse) {
        this.triggerEventReceived = false;
        this.eventsEnabled = true;
        // Defaults: a send after 10 accepted events, at most 5000 events per batch, and a backup
        // to storage as soon as one event is pending.
        this.maxNumberOfEvents = 10;
        this.maxEventsPerBatch = 5000;
        this.backupThreshold = 1;
        this.lock = new Object();
        this.pendingEvents = new ArrayList<>();
        this.eventsCount = 0;
        this.batchFormatter = new EventsBatchFormatter();
        this.batchFormatter.setEventsUrl(initResponse.outcome);
        this.eventThread = new EventThread("ISAEventThread");
        this.eventThread.start();
        // createHandler must follow start, because HandlerThread.getLooper returns null before the
        // thread starts; postTask needs the handler, so no task can be posted before this line.
        this.eventThread.createHandler();
        new HashSet<>();
        // A single-thread executor runs network sends one at a time in submission order, off the
        // event thread.
        this.sendExecutor = Executors.newSingleThreadExecutor();
        this.dataBaseStorage = dataBaseStorage;
        // This runs on the constructing thread while the pending list is still empty, so it writes
        // an empty list to storage.
        this.persistPendingEvents();
        this.optOutEvents = null;
        this.optInEvents = ISAnalyticsUtils.getDefaultOptInEvents(context, "");
        this.triggerEvents = ISAnalyticsUtils.getDefaultTriggerEvents(context, "");
        ISAnalyticsUtils.getDefaultNonConnectivityEvents(context, "");
        this.eventDao = eventDao;
    }

    /**
     * Only posts a task, so the caller returns at once; filtering, counting and sending happen
     * later on the event thread, in the order log was called.
     */
    public synchronized void log(final EventData eventData) {
        this.eventThread.postTask(new Runnable() {
            @Override
            public void run() {
                if (eventData != null && ISAnalyticsBaseEventsManager.this.eventsEnabled) {
                    if (ISAnalyticsBaseEventsManager.isEventAllowed(ISAnalyticsBaseEventsManager.this, eventData)) {
                        try {
                            String jsonEvent = "{\"eventId\":" + eventData.getEventId() + ",\"timestamp\":" + eventData.getTimeStamp() + "," + eventData.additionalData;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ISAnalyticsBaseEventsManager.this.pendingEvents.add(eventData);
                        ++ISAnalyticsBaseEventsManager.this.eventsCount;
                    }

                    // The trigger check runs even for an event that isEventAllowed rejected, so a
                    // filtered-out trigger event can still start a send.
                    boolean isTriggerEvent = false;
                    if (ISAnalyticsBaseEventsManager.this.hasEventIds(ISAnalyticsBaseEventsManager.this.triggerEvents)) {
                        isTriggerEvent = ISAnalyticsBaseEventsManager.this.containsEventId(eventData.getEventId(), ISAnalyticsBaseEventsManager.this.triggerEvents);
                    } else {
                        // fall back to the built-in trigger event ids
                        isTriggerEvent = ISAnalyticsEventIds.defaultTriggerEventIds.contains(eventData.getEventId());
                    }

                    // Once set, the flag stays true until sendEvents clears it.
                    if (!ISAnalyticsBaseEventsManager.this.triggerEventReceived && isTriggerEvent) {
                        ISAnalyticsBaseEventsManager.this.triggerEventReceived = true;
                    }

                    if (ISAnalyticsBaseEventsManager.this.dataBaseStorage != null) {
                        // With defaults, the 10th accepted event makes eventsCount 10 >= 10 and
                        // sends; otherwise one pending event reaches backupThreshold 1 and is
                        // written to storage at once.
                        if (ISAnalyticsBaseEventsManager.shouldSendEvents(ISAnalyticsBaseEventsManager.this)) {
                            ISAnalyticsBaseEventsManager.this.sendEvents();
                        } else if (ISAnalyticsBaseEventsManager.isBackupThresholdReached(ISAnalyticsBaseEventsManager.this, ISAnalyticsBaseEventsManager.this.pendingEvents) || isTriggerEvent) {
                            // backup events to the local storage and clear pending events
                            ISAnalyticsBaseEventsManager.this.persistPendingEvents();
                        }
                    }
                }
            }
        });
    }

    private void persistPendingEvents() {
        synchronized (lock) {
            this.dataBaseStorage.logEvents(this.pendingEvents);
            this.pendingEvents.clear();
        }
    }

    /**
     * True when the accepted count has reached maxNumberOfEvents or a trigger event arrived since
     * the last send.
     */
    static boolean shouldSendEvents(ISAnalyticsBaseEventsManager eventsManager) {
        return eventsManager.eventsCount >= eventsManager.maxNumberOfEvents || eventsManager.triggerEventReceived;
    }

    static boolean isBackupThresholdReached(ISAnalyticsBaseEventsManager eventsManager, ArrayList<EventData> pendingEvents) {
        return pendingEvents != null && pendingEvents.size() >= eventsManager.backupThreshold;
    }

    /**
     * A null event is rejected; a non-empty opt-out list rejects listed ids; otherwise a non-empty
     * opt-in list accepts only listed ids; with neither list, every event is allowed.
     */
    static boolean isEventAllowed(ISAnalyticsBaseEventsManager eventsManager, EventData event) {
        boolean isAllowed = true;
        if (event == null) {
            isAllowed = false;
        } else if (eventsManager.hasEventIds(eventsManager.optOutEvents)) {
            isAllowed = !eventsManager.containsEventId(event.getEventId(), eventsManager.optOutEvents);
        } else if (eventsManager.hasEventIds(eventsManager.optInEvents)) {
            isAllowed = eventsManager.containsEventId(event.getEventId(), eventsManager.optInEvents);
        }

        return isAllowed;
    }

    private boolean containsEventId(int eventId, int[] events) {
        boolean hasEvent = false;
        if (hasEventIds(events)) {
            for (int i = 0; i < events.length; i++) {
                if (eventId == events[i]) {
                    hasEvent = true;
                    break;
                }
            }

        }

        return hasEvent;
    }

    private boolean hasEventIds(int[] events) {
        return events != null && events.length > 0;
    }

    /**
     * Returns at most maxEventsPerBatch of the oldest events from both lists. It empties storage
     * and writes any newer overflow back, so stored and sent events do not overlap.
     */
    private ArrayList<EventData> mergeAndLimitEvents(ArrayList<EventData> pendingEvents, ArrayList<EventData> backupEvents, int maxEventsPerBatch) {
        ArrayList<EventData> allEvents = new ArrayList<EventData>();

        try {
            ArrayList<EventData> mergedList = new ArrayList<EventData>();
            mergedList.addAll(pendingEvents);
            mergedList.addAll(backupEvents);

            // sort the list in ascending order (oldest first)
            Collections.sort(mergedList, new Comparator<EventData>() {
                @Override
                public int compare(EventData e1, EventData e2) {
                    return e1.getTimeStamp() > e2.getTimeStamp() ? 1 : (e1.getTimeStamp() < e2.getTimeStamp() ? -1 : 0);
                }
            });

            // If an exception is thrown, the returned list may be empty; sendEvents then leaves
            // pending and stored events in place.
            // Stored events are all in mergedList now; clear them before any overflow is written back.
            dataBaseStorage.deleteAllEvents();
            // Example: 3 pending and 5000 stored with a limit of 5000 give 5003 merged; the 5000
            // oldest are sent and the 3 newest are logged back to storage.
            if (mergedList.size() <= maxEventsPerBatch) {
                allEvents.addAll(mergedList);
            } else {
                // filter out and clear the most recent events
                allEvents.addAll(mergedList.subList(0, maxEventsPerBatch));
                List<EventData> pendingEventsForStorage = mergedList.subList(maxEventsPerBatch, mergedList.size());
                // backup only most recent events
                dataBaseStorage.logEvents(pendingEventsForStorage);

            }
        } catch (Exception e) {
        }

        return allEvents;
    }

    /**
     * Called on the event thread, from log or triggerEventsSend. It reads storage and pending
     * under the lock, builds one capped batch and sends it asynchronously.
     */
    private void sendEvents() {
        ArrayList<EventData> eventsToSend = new ArrayList<EventData>();
        // Cleared before the merge, so a trigger causes a single send attempt even when nothing is
        // left to send.
        triggerEventReceived = false;
        synchronized (lock) {
            ArrayList<EventData> allEvents = dataBaseStorage.getAllEvents();
            eventsToSend = mergeAndLimitEvents(pendingEvents, allEvents, this.maxEventsPerBatch);

            // Pending events are cleared only when a batch was produced; mergeAndLimitEvents has
            // already replaced the stored events with any overflow.
            if (eventsToSend.size() > 0) {
                this.pendingEvents.clear();
            }
        }
        // When the batch is empty, eventsCount is not reset, so the count condition in
        // shouldSendEvents can stay true for later events.
        if (eventsToSend.size() > 0) {
            eventsCount = 0;
            String eventsBatch = batchFormatter.format(eventsToSend, eventDao.getJson());
            sendExecutor.execute(new EventsSenderRunnable(new IEventsSenderResultListener() {
                @Override
                public synchronized void onEventsSenderResult(final ArrayList<EventData> eventsData, final boolean success) {
                    // Posting the result back to the event thread keeps updates to eventsCount and
                    // reads of the pending list in line with tasks posted by log.
                    eventThread.postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {

                                ArrayList<EventData> cursorEvents = dataBaseStorage.getAllEvents();
                                // Example: after a success with 3 overflow events in storage and 1
                                // new pending event, eventsCount becomes 4.
                                eventsCount = cursorEvents.size() + pendingEvents.size();

                            } else if (eventsData != null) {
                                //recover events
                                dataBaseStorage.logEvents(eventsData);
                                // Failed events are written back to storage first, so the
                                // recomputed count includes them and they are merged into the next
                                // batch.
                                ArrayList<EventData> cursorEvents = dataBaseStorage.getAllEvents();
                                eventsCount = cursorEvents.size() + pendingEvents.size();
                            }
                        }
                    });
                }
            }, eventsBatch, batchFormatter.getEventsUrl(), eventsToSend));
        }
    }

    @Override
    public void fetchInitParamsSucceeded(ISAnalyticsInitResponseData initResponse) {
        batchFormatter.setEventsUrl(initResponse.outcome);
    }

    /**
     * Values of zero or below are ignored and the previous threshold is kept; the same rule holds
     * for the two batch-size setters below.
     */
    public void setBackupThreshold(int backupThreshold) {
        if (backupThreshold > 0) {
            this.backupThreshold = backupThreshold;
        }
    }

    public void setEventsUrl(String url, Context context) {
        // An empty or null URL is ignored, so the URL from the init response stays in use.
        if (!TextUtils.isEmpty(url) && batchFormatter != null) {
            batchFormatter.setEventsUrl(url);
        }
    }

    public void setIsEventsEnabled(boolean isEnabled) {
        this.eventsEnabled = isEnabled;
    }

    public void setMaxEventsPerBatch(int maxEventsPerBatch) {
        if (maxEventsPerBatch > 0) {
            this.maxEventsPerBatch = maxEventsPerBatch;
        }
    }

    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        if (maxNumberOfEvents > 0) {
            this.maxNumberOfEvents = maxNumberOfEvents;
        }
    }

    /**
     * A null or empty array turns off opt-in filtering; a non-empty one limits logging to the
     * listed ids unless an opt-out list is set.
     */
    public void setOptInEvents(int[] eventsToAccept, Context context) {
        optInEvents = eventsToAccept;
    }

    public void setOptOutEvents(int[] eventsToReject, Context context) {
        optOutEvents = eventsToReject;
    }

    public void setTriggerEvents(int[] eventsToTriggerSend, Context context) {
        triggerEvents = eventsToTriggerSend;
    }

    public void setNonConnectivityEvents(int[] eventsToSendWithNoConnectivity, Context context) {
    }

    /**
     * The send is posted to the event thread, so it cannot interleave with log().
     */
    public void triggerEventsSend() {
        this.eventThread.postTask(new Runnable() {
            @Override
            public void run() {
                ISAnalyticsBaseEventsManager.this.sendEvents();
            }
        });
    }

    /**
     * A HandlerThread with its own Handler; postTask queues runnables that run one at a time on
     * this thread.
     */
    private class EventThread extends HandlerThread {
        private Handler handler;
        EventThread(String name) {
            super(name);
        }

        void postTask(Runnable runnable) {
            handler.post(runnable);
        }

        void createHandler() {
            handler = new Handler(getLooper());
        }
    }
}
