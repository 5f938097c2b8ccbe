/*
 * Starts the configuration fetch for the analytics SDK. fetchConfiguration logs an init event
 * through the events manager, but only when the config file marks the user as new. It then asks
 * the init configuration repository for the configuration and passes it a ConfigurationCallback
 * built around this initializer. Listeners for init response parameters are kept in a list that
 * the callback can reach.
 */
package com.ironsource.analyticssdk;

import android.content.Context;

import com.ironsource.analyticssdk.eventsbatch.ISAnalyticsEventsManager;
import com.ironsource.analyticssdk.repository.ISAnalyticsInitConfigurationRepository;
import com.ironsource.analyticssdkeventsmodule.EventData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ISAnalyticsInitializer {
    /**
     * Copy-on-write, so iterating the list never sees a concurrent modification while listeners
     * are being added.
     */
    List<IInitResponseParamsListener> listeners = new CopyOnWriteArrayList<>();
    private final ISAnalyticsConfigFile configFile;
    private final ISAnalyticsInitConfigurationRepository initConfigurationRepository;
    private final ISAnalyticsEventsManager eventsManager;

    public ISAnalyticsInitializer(ISAnalyticsConfigFile configFile,
                                  ISAnalyticsInitConfigurationRepository initConfigurationRepository,
                                  ISAnalyticsEventsManager eventsManager) {
        this.configFile = configFile;
        this.initConfigurationRepository = initConfigurationRepository;
        this.eventsManager = eventsManager;
    }

    public void addInitResponseParamsListener(IInitResponseParamsListener listener) {
        // Null listeners and listeners already in the list are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void fetchConfiguration(final Context context, final String initKey) {

        // this event must be sent only for new user
        if (configFile.isNewUser()) {
            EventData initEvent = new EventData(200, initKey);
            eventsManager.log(initEvent);
        }

        // The callback receives this initializer, whose package-visible listener list is then
        // reachable from it.
        initConfigurationRepository.getConfiguration(context, new ConfigurationCallback(this));

    }
}
