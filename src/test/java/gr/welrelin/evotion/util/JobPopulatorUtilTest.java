/*
 * Checks that application start has scheduled exactly seven persisted periodic jobs. Each job must
 * point at its JobService class, have its interval, and carry a "tag" extra equal to its string
 * id.
 */
package gr.welrelin.evotion.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.*;
import gr.welrelin.evotion.hearingAids.*;
import gr.welrelin.evotion.watch.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.*;
import static org.junit.Assert.*;

public class JobPopulatorUtilTest extends AppTest {

    @Test
    public void appStartSchedulesTheSevenJobs() {
        // Each row holds the string job id, the service class and the interval in minutes.
        Object[][] jobs = {{UPLOAD_ENVIRONMENTAL_DATA_JOB_ID, UploadEnvironmentalDataJobService.class, 1440},
                {UPLOAD_SENSORS_DATA_JOB_ID, UploadSensorDataJobService.class, 1440},
                {UPLOAD_TTSNIHL_EPISODE_JOB_ID, UploadTTSNIHLEpisodeJobService.class, 1440},
                {UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID, UploadProblemReportsJobService.class, 1440},
                {CONTROL_USAGE_JOB_ID, ControlUsageReportJobService.class, 15},
                {HEART_RATE_MONITOR_JOB_ID, HeartRateCollectorJobService.class, 480},
                {UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID, UploadHAEnvironmentDataJobService.class, 1440}};
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(7, scheduler.getAllPendingJobs().size());
        for (Object[] job : jobs) {
            // The JobInfo id is the hashCode of the string id, so the lookup hashes job[0].
            JobInfo info = scheduler.getPendingJob(job[0].hashCode());
            assertEquals(((Class<?>) job[1]).getName(), info.getService().getClassName());
            // Minutes are converted to milliseconds: 15 gives 900000, 480 gives 28800000, 1440
            // gives 86400000.
            assertEquals(60000L * (int) job[2], info.getIntervalMillis());
            assertEquals(job[0], info.getExtras().getString("tag"));
            assertTrue(info.isPersisted());
        }
    }
}
