package com.appnext.base.b;

import com.appnext.core.g;

import java.util.concurrent.TimeUnit;

/**
 * Interval arithmetic for operations.
 */
public final class k {

    /**
     * @param value an amount of the unit
     * @param unit  "second", "minute", "hour" or "day"
     * @return the interval in milliseconds, or -1 when it can't be derived
     */
    public static long h(String value, String unit) {
        try {
            // A non-numeric value or a null unit throws here or at the switch; it is logged and
            // gives -1.
            long amount = Long.parseLong(value);
            // Any other unit, such as "week", gives -1 without logging. Example: "5" and "minute"
            // give 300000.
            switch (unit) {
                case "second":
                    return TimeUnit.SECONDS.toMillis(amount);
                case "minute":
                    return TimeUnit.MINUTES.toMillis(amount);
                case "hour":
                    return TimeUnit.HOURS.toMillis(amount);
                case "day":
                    return TimeUnit.DAYS.toMillis(amount);
            }
        } catch (Throwable t) {
            g.c(t);
        }
        return -1;
    }
}
