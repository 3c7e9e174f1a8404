package gr.welrelin.evotion.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

/**
 * A util for per-device JobScheduler related tasks.
 */
public final class JobSchedulerUtil {

    /**
     * Schedules recurrent tasks from {@link com.firebase.jobdispatcher.JobService} instances every
     * intervalMins minutes.
     *
     * Existing jobs with the same tag are kept.
     *
     * @param context the calling context.
     */
    public synchronized static void scheduleJob(@NonNull final Context context, String jobId, Class<? extends JobService> clazz, int intervalMins) {

        int REMINDER_INTERVAL_SECONDS = (int) TimeUnit.MINUTES.toSeconds(intervalMins);
        int SYNC_FLEXTIME_SECONDS = REMINDER_INTERVAL_SECONDS + 10;
        // Create a new dispatcher using the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        Job job = dispatcher.newJobBuilder()
                .setService(clazz)
                // uniquely identifies the job
                .setTag(jobId)
                // persist past a device reboot
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(REMINDER_INTERVAL_SECONDS,SYNC_FLEXTIME_SECONDS))
                .setReplaceCurrent(false)
                .build();
        dispatcher.schedule(job);
    }
}
