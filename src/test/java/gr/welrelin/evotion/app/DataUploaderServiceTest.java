/*
 * Starting DataUploaderService schedules the sensor upload job, with UploadSensorDataJobService as
 * its service and a three-hour period.
 */
package gr.welrelin.evotion.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import org.junit.Test;
import org.robolectric.Robolectric;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.watch.UploadSensorDataJobService;
import static org.junit.Assert.assertEquals;

public class DataUploaderServiceTest extends AppTest {

    @Test
    public void startSchedulesTheSensorDataJob() {
        Robolectric.buildService(DataUploaderService.class).create().startCommand(0, 1);

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(DataUploaderService.UPLOAD_SENSORS_DATA_JOB_ID);
        assertEquals(UploadSensorDataJobService.class.getName(), job.getService().getClassName());
        // The product is 10800000 ms, which fits in an int and is widened for the comparison with
        // the long interval.
        assertEquals(3 * 60 * 60 * 1000, job.getIntervalMillis());
    }
}
