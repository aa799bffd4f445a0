// Stand-in for com.crashlytics.android.core.CrashlyticsCore of Crashlytics
// (com.crashlytics.sdk.android), which no registry here serves. The crash reporting service
// itself is not rebuilt.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore (disabled: " + disabled + ")";
    }

    public static class Builder {

        private boolean disabled = false;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
