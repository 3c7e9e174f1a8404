// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

/**
 * A platform job service that hands its jobs on as {@link JobParameters}.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(wrap(params));
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(wrap(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.params, needsReschedule);
    }

    private static JobParameters wrap(android.app.job.JobParameters params) {
        return new JobParameters(params.getExtras().getString(JobParameters.EXTRA_TAG), params);
    }
}
