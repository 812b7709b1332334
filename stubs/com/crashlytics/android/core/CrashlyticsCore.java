package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit, which no registry serves; it only carries its settings.
 */
public class CrashlyticsCore {

    public static class Builder {
        /**
         * The flag is ignored here; the real builder turns reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
