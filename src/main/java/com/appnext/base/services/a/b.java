/*
 * Schedules operations through Android's JobScheduler, which runs them in OperationJobService. The
 * three scheduling hooks inherited from c all pass into schedule. It keys each job by the hash of
 * the operation's bg() value, so scheduling the same operation again replaces its pending job, and
 * cancelling by that hash removes it. A job's extras hold the operation's data from
 * com.appnext.base.b.c.f plus any caller bundle under the "more_data" key. Failures in any method
 * go to g.c rather than being thrown.
 */
package com.appnext.base.services.a;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.appnext.base.services.OperationJobService;
import com.appnext.core.g;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * JobScheduler API based scheduler.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class b extends c {

    /**
     * Fifteen minutes in milliseconds, the floor applied to any nonzero interval before it reaches
     * setPeriodic.
     */
    private static final int MINIMUM_INTERVAL = 15 * 60 * 1000;

    private JobScheduler jobScheduler;

    private Context mContext;

    public b(Context context) {
        try {
            // The application context is stored rather than the given one, so this long-lived
            // scheduler keeps no reference to a shorter-lived context.
            mContext = context.getApplicationContext();
            jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            com.appnext.base.b.i.init(mContext);
        } catch (Throwable t) {
            // If a step throws, the error is logged and jobScheduler may stay null; later calls
            // then throw inside their own try blocks and are logged too.
            g.c(t);
        }
    }

    @Override
    protected final void a(com.appnext.base.a.b.c operation, long startTime, long interval) {
        schedule(operation, startTime, interval, null);
    }

    @Override
    protected final void b(com.appnext.base.a.b.c operation, long startTime, long interval) {
        // The interval argument is not used: daily operations from c's "time" mode get a fixed
        // one-day period.
        schedule(operation, startTime, TimeUnit.DAYS.toMillis(1), null);
    }

    @Override
    protected final void a(com.appnext.base.a.b.c operation, long startTime, Bundle data) {
        // Interval 0 means no period, so a due start runs once and a future start gets only a
        // latency.
        schedule(operation, startTime, 0, data);
    }

    private void schedule(com.appnext.base.a.b.c operation, long startTime, long interval, Bundle data) {
        try {
            // The id is the hash of bg(), so two operations whose bg() values share a hash share
            // one job slot.
            JobInfo.Builder builder = new JobInfo.Builder(operation.bg().hashCode(),
                    new ComponentName(mContext, OperationJobService.class))
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            PersistableBundle pb = com.appnext.base.b.c.f(operation);
            if (data != null) {
                PersistableBundle moreData = com.appnext.base.b.a.a(data);
                if (moreData != null) {
                    // Caller data goes under the "more_data" key from c, next to the operation's
                    // own extras.
                    pb.putPersistableBundle(iu, moreData);
                }
            }
            // An interval of 5 minutes becomes 15; zero stays zero so one-shot jobs are not made
            // periodic.
            if (interval > 0 && (interval < MINIMUM_INTERVAL)) {
                interval = MINIMUM_INTERVAL;
            }
            // A start time that has already passed makes the job periodic at once when it has an
            // interval; otherwise it carries only the network constraint.
            if (startTime <= System.currentTimeMillis()) {
                if (interval > 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || interval >= MINIMUM_INTERVAL)) {
                    builder.setPeriodic(interval);
                }
            } else {
                long timeUntil = startTime - System.currentTimeMillis();
                // A future start becomes a minimum latency of at least one minute, so a start 20 s
                // away waits 60 s; no period is set and the extras carry schedule=true.
                builder.setMinimumLatency(Math.max(timeUntil, 60 * 1000L));
                pb.putString("schedule", "true");
            }

            builder.setExtras(pb);

            // Scheduling with an id that already has a pending job replaces that job.
            jobScheduler.schedule(builder.build());

        } catch (Throwable t) {
            g.c(t);
        }
    }

    @Override
    public final void b(com.appnext.base.a.b.c operation) {
        try {
            // Uses the same hashed id that schedule gave the job.
            jobScheduler.cancel(operation.bg().hashCode());
        } catch (Throwable t) {
            g.c(t);
        }
    }

    @Override
    public final void h(List<com.appnext.base.a.b.c> operations) {
        try {
            // Cancels every job this app holds in JobScheduler, not only those in the list.
            jobScheduler.cancelAll();
        } catch (Throwable t) {
            g.c(t);
        }
    }

}
