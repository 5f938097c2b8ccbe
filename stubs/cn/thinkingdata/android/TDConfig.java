// Small working replacement for the ThinkingData analytics client config (not the real SDK):
// keeps the app id, server URL, default time zone and mode that ThinkingAnalyticsSDK uses.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.TimeZone;

public class TDConfig {

    /** Reporting mode. Only NORMAL (send events to server_url) is used. */
    public enum ModeEnum {
        NORMAL
    }

    final Context context;
    final String appId;
    final String serverUrl;
    volatile TimeZone timeZone;
    volatile ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** Returns a config for this app id that sends to serverUrl. */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    /** Zone in which "#time" and getTimeString are formatted; the device zone if never set. */
    public void setDefaultTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    TimeZone zone() {
        TimeZone z = timeZone;
        return z != null ? z : TimeZone.getDefault();
    }
}
