/*
 * Turns an operation's timing mode into a call on a scheduler subclass. The entry method a reads
 * bf() as "time", "interval" or "once" and routes it to b with a daily period, to a with a
 * computed interval, or to a with a data bundle that starts now. Timing values come from bc(),
 * plus bd() for intervals. The last run time is read from the shared store i.ck() under the
 * operation key plus "_lastupdate". The cancel methods c and i first hand each operation to
 * com.appnext.base.operations.c.bF(), then call the subclass's cancel hooks.
 */
package com.appnext.base.services.a;

import android.os.Bundle;
import android.text.TextUtils;

import com.appnext.base.b.i;
import com.appnext.base.b.k;
import com.appnext.core.g;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Holds methods to schedule operations.
 */
public abstract class c {

    /**
     * Key under which extra caller data is added to a job's extras.
     */
    public static final String iu = "more_data";

    private static final long SECOND = TimeUnit.SECONDS.toMillis(1);

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    public final void a(com.appnext.base.a.b.c operation, boolean isUpdate, Bundle data) {
        try {
            // Operations with no bb() value, or with "off", are not scheduled.
            if (operation == null || TextUtils.isEmpty(operation.bb()) || operation.bb().equals("off"))
                return;
            if (operation.bf() != null && operation.bf().equals("time")) {
                // On an update nextTime stays 0, so the daily job starts at epoch time plus the
                // offset, which the JobScheduler subclass treats as already due.
                long nextTime = 0;
                if (!isUpdate) {
                    nextTime = nextOccurrence(operation.bc());
                }
                // A malformed time gives -1 and nothing is scheduled; otherwise the start is moved
                // by up to 30 minutes either way, so "0930" starts between 09:00 and 10:00.
                if (nextTime != -1)
                    b(operation, nextTime + randomOffset(-30 * MINUTE, 30 * MINUTE), DAY);
            } else if (operation.bf() != null && operation.bf().equals("interval")) {
                // A result of -1 from k.h means no usable interval.
                long interval = k.h(operation.bc(), operation.bd());
                if (interval == -1)
                    return;
                long lastUpdate = i.ck().getLong(operation.getKey() + "_lastupdate", 0);
                // With no recorded last run, or on an update, the first run is now; otherwise it
                // comes one interval after the last run, so a last run at 10:00 with a 2 h
                // interval gives 12:00.
                if (lastUpdate == 0 || isUpdate) {
                    a(operation, System.currentTimeMillis(), interval);
                } else {
                    a(operation, lastUpdate + interval, interval);
                }
            } else if (operation.bf() != null && operation.bf().equals("once"))
                a(operation, System.currentTimeMillis(), data);
        } catch (Throwable t) {
            // Any exception, including one from a subclass hook, is logged rather than thrown.
            g.c(t);
        }
    }

    /**
     * @param timeStr HHMM
     */
    private static long nextOccurrence(String timeStr) {
        // -1 is the failure value: it is returned for a string not exactly four characters long or
        // with non-digit parts.
        long result = -1;
        try {
            if (timeStr.length() == 4) {
                int hour = Integer.parseInt(timeStr.substring(0, 2));
                int minute = Integer.parseInt(timeStr.substring(2, 4));

                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient by default, so an out-of-range hour such as 25 rolls into
                // the next day instead of failing.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                Date now = new Date();

                // A time already past today moves to tomorrow: at 14:00, "0930" gives 09:30 the
                // next day, while "1600" gives 16:00 today.
                if (now.after(calendar.getTime())) {
                    calendar.add(Calendar.DATE, 1);
                }
                result = calendar.getTimeInMillis();
            }
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Returns a random offset between min and max.
     */
    private static long randomOffset(long min, long max) {
        // If the range is zero, nextInt throws and min is returned.
        long result = min;
        try {
            long range = Math.abs(min) + Math.abs(max);
            // Subtracting from max gives values just above min up to max: for ±30 minutes a draw
            // of 0 gives +30 minutes and the largest draw about -30 minutes.
            result = max - new Random().nextInt((int) range);
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Schedules a repeating run that starts at startTime.
     */
    protected abstract void a(com.appnext.base.a.b.c operation, long startTime, long interval);

    protected abstract void b(com.appnext.base.a.b.c operation, long startTime, long interval);

    protected abstract void a(com.appnext.base.a.b.c operation, long startTime, Bundle data);

    /**
     * Removes the pending run of one operation.
     */
    protected abstract void b(com.appnext.base.a.b.c operation);

    protected abstract void h(List<com.appnext.base.a.b.c> operations);

    public final void c(com.appnext.base.a.b.c operation) {
        if (operation == null)
            return;
        try {
            // bF().b receives the key and operation with two null arguments before the subclass
            // cancels the job.
            com.appnext.base.operations.c.bF().b(operation.getKey(), operation, null, null);
            b(operation);
        } catch (Throwable t) {
            g.c(t);
        }
    }

    public final void i(final List<com.appnext.base.a.b.c> operations) {
        // A null list does nothing; a null element throws in the loop, which is logged, and h is
        // not reached.
        if (operations == null)
            return;
        try {
            for (com.appnext.base.a.b.c operation : operations) {
                com.appnext.base.operations.c.bF().b(operation.getKey(), operation, null, null);
            }
            h(operations);
        } catch (Throwable t) {
            g.c(t);
        }
    }

}
