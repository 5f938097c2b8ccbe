// Stand-in for Adjust (not the real SDK): lets ad_lib's code run without the attribution service.
package com.adjust.sdk;

import android.content.Context;

/** Settings passed to Adjust.onCreate. */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;
    private Long[] appSecret;
    private OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /** Boxed, so ad_lib's List<Long?> entries can be passed as they are; nulls are kept. */
    public void setAppSecret(Long secretId, Long info1, Long info2, Long info3, Long info4) {
        this.appSecret = new Long[] {secretId, info1, info2, info3, info4};
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    Context getContext() {
        return context;
    }

    OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }
}
