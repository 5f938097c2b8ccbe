// Stand-in for IronSource Ad Quality (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.adqualitysdk.sdk;

/** Ad Quality settings, made with Builder. */
public class ISAdQualityConfig {
    private final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(Builder builder) {
        this.initListener = builder.initListener;
    }

    ISAdQualityInitListener getInitListener() {
        return initListener;
    }

    public static class Builder {
        private boolean testMode;
        private ISAdQualityInitListener initListener;

        public Builder() {
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
