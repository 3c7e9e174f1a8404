/*
 * Tests HeartRateCollectorJobService against FakeWatch and a bindable WatchClientService. Each
 * test starts the job with the parameters of the job scheduled at app start, then moves the main
 * looper's clock forward by the measurement period. With readings, the average is stored encrypted
 * in one WatchData row and notifications are turned off; with no readings nothing is stored; with
 * Bluetooth off the job finishes at once. In all three cases the job reports itself finished.
 */
package gr.welrelin.evotion.watch;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.entity.KeyChain;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.JobPopulatorUtil;
import gr.welrelin.evotion.util.Storage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeartRateCollectorJobServiceTest extends AppTest {

    /** Runs the scheduled job as JobScheduler does, with the parameters of the job App scheduled */
    private HeartRateCollectorJobService startJob() {
        // The JobParameters take their id and extras from the pending JobInfo; the remaining
        // arguments are null or false.
        HeartRateCollectorJobService job = Robolectric.buildService(HeartRateCollectorJobService.class).create().get();
        JobInfo info = app.getSystemService(JobScheduler.class).getPendingJob(JobPopulatorUtil.HEART_RATE_MONITOR_JOB_ID.hashCode());
        job.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // Idling runs the work posted at job start, so the watch is already notifying when this
        // method returns.
        shadowOf(getMainLooper()).idle();
        return job;
    }

    @Test
    public void theAverageOfTheMeasurementIsStoredAndTheJobFinished() throws Exception {
        // the server's key, so that the stored reading can be read back
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        ((KeyChain) ReflectionHelpers.getField(Security.getInstance(), "keyChain")).setServerPublicKey(server.getPublic());
        FakeWatch watch = new FakeWatch();
        // The client is created before the job starts so that the job's bindService gets its
        // binder.
        FakeWatch.bindableClient().create();
        HeartRateCollectorJobService job = startJob();
        assertTrue(watch.notifying());
        // Readings 70 and 75 average to (70 + 75) / 2 = 72.5, which is stored as "72.5".
        watch.beat(70);
        watch.beat(75);
        // The job is not finished until the measurement period has passed.
        assertFalse(shadowOf(job).getIsJobFinished());

        shadowOf(getMainLooper()).idleFor(Config.Schedule.HEART_RATE_MONITOR_MEASUREMENT_MILLIS, TimeUnit.MILLISECONDS);
        assertFalse(watch.notifying());
        List<WatchData> stored = Storage.getInstance().load(WatchData.class);
        assertEquals(1, stored.size());
        assertEquals("72.5", Security.getInstance().decryptWithRSA(stored.get(0).heart_RATE, server.getPrivate()));
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void aMeasurementWithoutReadingsStoresNothing() {
        FakeWatch watch = new FakeWatch();
        FakeWatch.bindableClient().create();
        HeartRateCollectorJobService job = startJob();
        assertTrue(watch.notifying());

        shadowOf(getMainLooper()).idleFor(Config.Schedule.HEART_RATE_MONITOR_MEASUREMENT_MILLIS, TimeUnit.MILLISECONDS);
        assertTrue(Storage.getInstance().load(WatchData.class).isEmpty());
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void bluetoothOffFinishesTheJobAtOnce() {
        // Bluetooth is off and no watch exists, so the job is already finished once startJob's
        // idle has run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FakeWatch.bindableClient().create();
        assertTrue(shadowOf(startJob()).getIsJobFinished());
    }
}
