/*
 * The tests expect each call on the scheduler b to leave JobScheduler's pending list as asserted.
 * Operations become jobs run by OperationJobService, and the stored "<key>_lastupdate" decides
 * whether an interval starts periodic or first waits out its remainder. Robolectric gives each
 * test a fresh application, so jobs and preferences from one test don't reach another.
 */
package com.appnext.base.services.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import com.appnext.base.b.i;
import com.appnext.base.services.OperationJobService;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = context.getSystemService(JobScheduler.class);
    private final b scheduler = new b(context);

    private static com.appnext.base.a.b.c operation(String key, String status, String value, String type, String cycle) {
        // The job id is this string's hashCode, so each key gets its own job and scheduling the
        // same key again targets the same id.
        return new com.appnext.base.a.b.c(key, status, value, type, cycle, key + "_id");
    }

    private JobInfo onlyJob() {
        List<JobInfo> pending = jobs.getAllPendingJobs();
        // Exactly one pending job is required, so a second schedule of the same operation must
        // have replaced the first rather than added another.
        assertEquals(1, pending.size());
        return pending.get(0);
    }

    @Test
    public void onceBecomesAPersistedJobWithTheOperationAndTheCallersData() {
        Bundle data = new Bundle();
        data.putString("user", "ann");
        scheduler.a(operation("ping", "on", "", "", "once"), false, data);
        JobInfo job = onlyJob();
        assertEquals(OperationJobService.class.getName(), job.getService().getClassName());
        assertEquals("ping_id".hashCode(), job.getId());
        assertTrue(job.isPersisted());
        assertFalse(job.isPeriodic());
        assertEquals("ping", job.getExtras().getString("key"));
        assertEquals("ann", job.getExtras().getPersistableBundle(c.iu).getString("user"));
    }

    @Test
    public void intervalIsPeriodicAtFifteenMinutesAtLeastAndResumesFromTheLastRun() {
        com.appnext.base.a.b.c operation = operation("sync", "on", "5", "minute", "interval");
        scheduler.a(operation, false, null);
        assertTrue(onlyJob().isPeriodic());
        // Five minutes is asked for, but the test expects 15, JobScheduler's smallest periodic
        // interval.
        assertEquals(TimeUnit.MINUTES.toMillis(15), onlyJob().getIntervalMillis());
        // A run one minute ago leaves 5 − 1 = 4 minutes of the interval. The bounds below allow
        // for the milliseconds since this stamp, and they show that the remainder uses the
        // operation's 5 minutes, not the clamped 15.
        i.ck().edit().putLong("sync_lastupdate", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)).apply();
        scheduler.a(operation, false, null);
        JobInfo job = onlyJob();
        assertFalse(job.isPeriodic());
        assertTrue(job.getMinLatencyMillis() > TimeUnit.MINUTES.toMillis(3));
        assertTrue(job.getMinLatencyMillis() <= TimeUnit.MINUTES.toMillis(4));
        // This flag makes OperationJobService schedule the operation again as an update once the
        // delayed run happens.
        assertEquals("true", job.getExtras().getString("schedule"));
    }

    @Test
    public void timeIsDelayedToItsNextOccurrenceThenDaily() {
        Calendar inTwoHours = Calendar.getInstance();
        inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
        // HHMM drops the seconds, so the next occurrence is up to a minute short of two hours.
        // Past midnight the time wraps to tomorrow and is still about two hours away.
        String hhmm = String.format("%02d%02d", inTwoHours.get(Calendar.HOUR_OF_DAY), inTwoHours.get(Calendar.MINUTE));
        com.appnext.base.a.b.c operation = operation("daily", "on", hhmm, null, "time");
        scheduler.a(operation, false, null);
        JobInfo job = onlyJob();
        assertTrue(job.getMinLatencyMillis() > TimeUnit.MINUTES.toMillis(88));
        assertTrue(job.getMinLatencyMillis() < TimeUnit.MINUTES.toMillis(151));
        assertEquals("true", job.getExtras().getString("schedule"));
        // Scheduling again as an update turns the time operation into a daily periodic job.
        scheduler.a(operation, true, null);
        assertEquals(TimeUnit.DAYS.toMillis(1), onlyJob().getIntervalMillis());
    }

    @Test
    public void offEmptyOrUnreadableOperationsScheduleNothing() {
        // The four cases are an "off" status, an empty status, "week" (which k.h can't convert)
        // and "14:00" (whose colon breaks the HHMM form). Each one schedules nothing.
        scheduler.a(operation("a", "off", "5", "minute", "interval"), false, null);
        scheduler.a(operation("b", "", "5", "minute", "interval"), false, null);
        scheduler.a(operation("c", "on", "5", "week", "interval"), false, null);
        scheduler.a(operation("d", "on", "14:00", null, "time"), false, null);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void cancelRemovesTheJobAndItsRecordedRunAndCancelAllRemovesEvery() {
        com.appnext.base.a.b.c sync = operation("sync", "on", "1", "hour", "interval");
        com.appnext.base.a.b.c ping = operation("ping", "on", "", "", "once");
        scheduler.a(sync, false, null);
        scheduler.a(ping, false, null);
        // A run is recorded first, so the zero read afterwards shows that the cancel removed it.
        com.appnext.base.operations.c.bF().a(sync);
        scheduler.c(sync);
        assertEquals("ping_id".hashCode(), onlyJob().getId());
        assertEquals(0, i.ck().getLong("sync_lastupdate", 0));
        scheduler.a(sync, false, null);
        // The list holds only sync, yet every pending job, ping's included, is expected to be
        // gone.
        scheduler.i(Collections.singletonList(sync));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void aRunIsRecordedAndADelayedJobGoesOnPeriodically() {
        long lastRun = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30);
        // A run 30 minutes into a one-hour interval gives a delayed job, which the service then
        // runs by hand.
        i.ck().edit().putLong("sync_lastupdate", lastRun).apply();
        scheduler.a(operation("sync", "on", "1", "hour", "interval"), false, null);
        JobInfo job = onlyJob();
        OperationJobService service = Robolectric.setupService(OperationJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The service stamps a newer last run, and the job's "schedule" flag makes it replace the
        // delayed job with a periodic one-hour job.
        assertTrue(i.ck().getLong("sync_lastupdate", 0) > lastRun);
        assertTrue(onlyJob().isPeriodic());
        assertEquals(TimeUnit.HOURS.toMillis(1), onlyJob().getIntervalMillis());
    }
}
