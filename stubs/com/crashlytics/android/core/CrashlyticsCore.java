// Stand-in for Crashlytics' CrashlyticsCore (Crashlytics is not served here): plain; it reports
// nothing, enabled or not.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        // In this stub the flag is only stored and nothing is reported either way, unlike
        // Crashlytics, which sends crash reports unless disabled.
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
