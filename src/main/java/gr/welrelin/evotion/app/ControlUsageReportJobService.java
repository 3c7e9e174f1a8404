package gr.welrelin.evotion.app;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class ControlUsageReportJobService extends JobService {

    /**
     * This class extends JobService and is called every interval(Schedule.CONTROL_USAGE_CHECK_INTERVAL_MINS) by the FirebaseJobDispatcherService.
     * It sets up the ControlUsageReportService, which is responsible for
     * monitoring the user's program and volume control usage.
     * If the usage exceeds the thresholds set, a notification is sent to the user and a problem report is generated and uploaded to the web server.
     */

    @Override
    public boolean onStartJob(JobParameters job) {

        // Initialize service for control usage monitoring
        Intent controlUsageIntent = new Intent(this, ControlUsageReportService.class);
        startService(controlUsageIntent);

        // Return false; the job has finished running by only 1 occasion.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {

        // Returns true only if the job has been stopped before completed and must be rescheduled
        return false;
    }
}
