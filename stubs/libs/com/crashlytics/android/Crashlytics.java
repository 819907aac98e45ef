// Stand-in for Crashlytics: logs reported exceptions locally; no network.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * logException ignores the disabled flag, which only toString reads, unlike the library.
 */
public class Crashlytics extends Kit {

    private final boolean disabled;

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics(disabled=" + disabled + ")";
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
