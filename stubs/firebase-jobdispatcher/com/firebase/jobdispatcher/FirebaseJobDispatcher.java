// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Schedules {@link Job}s with the platform {@link JobScheduler}; the job id is the tag's hash code.
 */
public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job, or keeps a pending one with the same tag unless the job replaces it.
     *
     * @return the {@link JobScheduler} result (RESULT_SUCCESS when a pending job is kept).
     */
    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.tag.hashCode();
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == id && !job.replaceCurrent) {
                return JobScheduler.RESULT_SUCCESS;
            }
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(JobParameters.EXTRA_TAG, job.tag);
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        if (job.recurring) {
            builder.setPeriodic(job.trigger.windowStart * 1000L);
        }
        return scheduler.schedule(builder.build());
    }
}
