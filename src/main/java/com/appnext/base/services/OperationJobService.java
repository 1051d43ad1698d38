package com.appnext.base.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.appnext.base.b.i;
import com.appnext.base.services.a.b;
import com.appnext.core.g;

/**
 * Runs the jobs that com.appnext.base.services.a.b schedules.
 */
public class OperationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            // A job can start in a fresh process, so the preferences are set up before the run is
            // recorded.
            i.init(getApplicationContext());
            PersistableBundle extras = params.getExtras();
            com.appnext.base.a.b.c operation = com.appnext.base.b.c.a(extras);
            com.appnext.base.operations.c.bF().a(operation);
            // A delayed first run is scheduled again as an update, which makes it periodic.
            if ("true".equals(extras.getString("schedule")))
                new b(this).a(operation, true, null);
        } catch (Throwable t) {
            // Failures are logged, never rethrown, so a failed run still ends the job normally.
            g.c(t);
        }
        // false tells JobScheduler the work is done; it all ran synchronously above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is left running when a stop comes, so there is nothing to reschedule.
        return false;
    }
}
