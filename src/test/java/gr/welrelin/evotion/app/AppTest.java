package gr.welrelin.evotion.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.facebook.stetho.inspector.elements.android.ActivityTracker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import gr.welrelin.evotion.hearingAids.HADataCollectorService;
import gr.welrelin.evotion.hearingAids.UploadHAEnvironmentDataJobService;
import gr.welrelin.evotion.hearingAids.UploadTTSNIHLEpisodeJobService;
import gr.welrelin.evotion.watch.HeartRateCollectorJobService;
import gr.welrelin.evotion.watch.UploadSensorDataJobService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App.onCreate as the host runs it when the app's process starts */
public class AppTest extends gr.welrelin.evotion.AppTest {

    @Test
    public void startRunsTheCollectorsJobsStethoAndTheTopicSubscription() {
        assertEquals(HADataCollectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EnvironmentalDataCollectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Set<String> jobs = new HashSet<>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            assertTrue(job.isPeriodic());
            jobs.add(job.getService().getClassName());
        }
        Set<String> expected = new HashSet<>();
        for (Class<?> job : new Class<?>[]{HeartRateCollectorJobService.class, UploadTTSNIHLEpisodeJobService.class,
                UploadHAEnvironmentDataJobService.class, ControlUsageReportJobService.class, UploadSensorDataJobService.class,
                UploadEnvironmentalDataJobService.class, UploadProblemReportsJobService.class}) {
            expected.add(job.getName());
        }
        assertEquals(expected, jobs);

        // Stetho tracks the activities (its tracker is static: the first App start in this class loader set it)
        assertNotNull(ReflectionHelpers.getField(ActivityTracker.get(), "mAutomaticTracker"));
        // the subscription waits in the Firebase instance id's queue for Play services (the
        // FirebaseApp, static too, keeps the context of the first App start)
        assertTrue(FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!evotion"));
    }
}
