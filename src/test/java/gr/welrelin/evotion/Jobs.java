package gr.welrelin.evotion;

import android.app.NotificationManager;
import android.app.job.*;
import android.content.Context;
import android.os.PersistableBundle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import java.util.*;
import java.util.stream.Collectors;
import apigateway.ApiGateway;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.hearingAids.NoiseMonitoring;
import gr.welrelin.evotion.util.Storage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host's side of the scheduled jobs and uploads, and their data stored as the app does */
public final class Jobs {

    /** Starts the job on a new service as JobScheduler does (the pending job's extras); it ends later */
    public static <T extends JobService> T run(Class<T> service, String tag) {
        return run(service, tag, true);
    }

    public static <T extends JobService> T run(Class<T> service, String tag, boolean finishesLater) {
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(tag.hashCode());
        T s = Robolectric.buildService(service).create().get();
        assertEquals(finishesLater, s.onStartJob(new JobParameters(null, null, tag.hashCode(), job == null ? new PersistableBundle()
                : job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        AppTest.awaitAnswer();
        assertEquals(finishesLater, shadowOf(s).getIsJobFinished());
        return s;
    }

    /** Paths (after /patientstorage/) of the requests the stand-in accepted */
    public static List<String> paths() {
        return ApiGateway.received().stream().map(r -> r.split("\t")[1].substring(16)).collect(Collectors.toList());
    }

    /** Asserts the problem reports stored and not uploaded, the notifications shown and the NotificationMessages */
    public static void reported(int reports, int notifications, int messages) {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(reports, ProblemReport.load(Storage.Query.NOT_UPLOADED).size());
        assertEquals(notifications, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(messages, Storage.getInstance().load(NotificationMessage.class).size());
    }

    /** An aid's environment data as HADataCollectorService stores it */
    public static void environmentData() {
        HAEnvironmentData data = new HAEnvironmentData();
        data.soundParameters = Arrays.asList(40.0, 40.0, 40.0);
        data.collected();
        Storage.getInstance().insert(data);
        NoiseMonitoring.monitorNoise(data);
    }

    /** An episode holding one environment data, as TTSNIHLEpisodeRecorderService stores it */
    public static void episode() {
        TTSNIHLEpisode episode = new TTSNIHLEpisode("TTS");
        episode.started();
        environmentData();
        episode.finished();
        episode.recorded();
        Storage.getInstance().insert(episode);
    }
}
