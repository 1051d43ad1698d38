package com.flurry.android;

import android.content.Context;

/** Stand-in for Flurry analytics: it sends nothing. */
public final class FlurryAgent {

    public static final class Builder {

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        /**
         * This stub ignores the context and key, where Flurry's build starts the analytics agent.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
