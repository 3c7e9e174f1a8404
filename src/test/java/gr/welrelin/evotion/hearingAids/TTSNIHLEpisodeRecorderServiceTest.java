/*
 * Robolectric tests for recording with the panic button. Pressing the button and confirming the
 * dialog starts TTSNIHLEpisodeRecorderService with type "USER". The tests then move the main
 * looper's clock and the shadow location manager forward to check three things: the route kept in
 * the episode, the stop caused by a second press or by the stored event duration, and whether the
 * finished episode is uploaded or kept for later. stored() seeds backdated CurrentLocation rows,
 * record() runs the press-and-confirm sequence, and route() reduces an episode to latitudes so
 * that assertions compare plain numbers.
 */
package gr.welrelin.evotion.hearingAids;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import apigateway.ApiGateway;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.EnvironmentalDataEpisodeCollectorService;
import gr.welrelin.evotion.app.activity.ControlsActivity;
import gr.welrelin.evotion.app.activity.MainActivity;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.util.PrefUtils;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.watch.WatchClientService;

import static gr.welrelin.evotion.app.activity.BaseActivityTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TTSNIHLEpisodeRecorderServiceTest extends AppTest {

    /**
     * One minute in milliseconds, used both to backdate stored timestamps and to advance the
     * looper.
     */
    private static final int MINUTE = 60000;

    /**
     * Only the latitude tells fixes apart, so each route point can be recognised by one number;
     * the time is stamped now so the fix counts as current.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Locations the collector stored the given minutes ago */
    private static void stored(int minutesAgo, int... moreMinutesAgo) {
        // The latitude equals minutesAgo, so stored(16, 14) inserts rows with latitudes 16.0 and
        // 14.0 backdated 16 and 14 minutes, and a route assertion shows which ages fell inside the
        // episode's window.
        Storage.getInstance().insert(new CurrentLocation(minutesAgo, 0, System.currentTimeMillis() - minutesAgo * MINUTE));
        // Each extra age is inserted through a one-argument call, so no value is inserted twice.
        for (int m : moreMinutesAgo) stored(m);
    }

    private static List<Double> route(TTSNIHLEpisode episode) {
        return episode.environmentalData.Routes.stream().map(l -> l.latitude).collect(Collectors.toList());
    }

    @Before
    public void noAidsOrWatch() {
        // Making these components unbindable makes the app's bindService calls for them fail, so
        // no aid or watch client runs during these tests.
        for (Class<?> service : new Class<?>[]{HAControlService.class, HAClientService.class, WatchClientService.class}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
    }

    /** Presses the panic button and yes; Android then creates and starts the recorder */
    private ServiceController<TTSNIHLEpisodeRecorderService> record(Consumer<View> panicButton, Button button) {
        panicButton.accept(button);
        // Running the click's posted work first ensures the confirmation dialog exists before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here makes the next started service the one caused by the positive button, not
        // one started earlier during activity setup.
        shadowOf(app).clearStartedServices();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the recorder is built from this captured
        // intent and given create and startCommand, as Android would do.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("USER", intent.getStringExtra("type"));
        ServiceController<TTSNIHLEpisodeRecorderService> recorder =
                Robolectric.buildService(TTSNIHLEpisodeRecorderService.class, intent).create().startCommand(0, 1);
        assertEquals("Stop recording", button.getText().toString());
        assertTrue(PrefUtils.getPanicButtonIsRecording(app));
        return recorder;
    }

    @Test
    public void panicButtonRecordsTheRouteAndAidDataUntilPressedAgain() {
        register();
        // Without SettingsData, the route asserted below keeps age 14 and drops age 16, so the
        // default look-back window before the start lies between those two ages.
        stored(16, 14);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        // The last known fix, latitude 3, becomes the route's second point when recording starts.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(3));
        ControlsActivity controls = registered(Robolectric.buildActivity(ControlsActivity.class).setup().get());
        Button button = controls.findViewById(R.id.panic_button);
        ServiceController<TTSNIHLEpisodeRecorderService> recorder = record(controls::onPanicButtonClickListener, button);
        // the stop label means a recording runs
        controls.changeButtonLabel(R.string.device_episode_stop_rec);
        assertTrue(PrefUtils.getPanicButtonIsRecording(app));

        shadowOf(app).getNextStartedService(); // the watch client, then the route tracker
        Intent tracker = shadowOf(app).getNextStartedService();
        // The collector is built from the tracker's intent so that its location listener registers
        // with the shadow GPS.
        ServiceController<EnvironmentalDataEpisodeCollectorService> collector =
                Robolectric.buildService(EnvironmentalDataEpisodeCollectorService.class, tracker).create();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        // Latitude 4 reaches the collector's listener and becomes the third route point, after a
        // minute of looper time has passed.
        gps.simulateLocation(fix(4));
        shadowOf(Looper.getMainLooper()).idle();
        HAEnvironmentData aidData = new HAEnvironmentData();
        aidData.collected();
        Storage.getInstance().insert(aidData);
        // Expected route: 14 from storage, 3 from the last known fix, 4 from the simulated update,
        // read from the recorder's private episode field.
        assertEquals(Arrays.asList(14.0, 3.0, 4.0), route(ReflectionHelpers.getField(recorder.get(), "episode")));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TTSNIHLEpisodeRecorderService.class);
        // The second press is made while the ActivityManager shadow reports the recorder as a
        // running service, and that press then stops this component.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        controls.onPanicButtonClickListener(button);
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(PrefUtils.getPanicButtonIsRecording(app));
        // Destroying the recorder runs its teardown; awaitAnswer then waits for the upload's
        // reply.
        recorder.destroy();
        awaitAnswer();

        assertEquals("Start recording", button.getText().toString());
        assertFalse(PrefUtils.getPanicButtonIsRecording(app));
        // Index 1, because the registration request is received first.
        assertTrue(ApiGateway.received().get(1).startsWith("POST\t/patientstorage/upload/TTSNIHL_episodes\t"));
        HAEnvironmentData episodeData = Storage.getInstance().load(HAEnvironmentData.class).get(0);
        // The aid data inserted during recording comes back with type 1 and is marked uploaded
        // together with the episode.
        assertEquals(1, episodeData.type);
        assertTrue(episodeData.uploaded);
        // the tracker is stopped with the recording
        assertEquals(tracker.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        collector.destroy();
        // Once the collector is destroyed, no location listener is left on the shadow GPS.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void recordingStopsAfterTheStoredEventDurationAndIsStoredOffline() {
        // Event duration of two minutes: of stored(3, 1), only latitude 1.0 lies inside it, and no
        // last known fix is set, so the route holds just [1.0].
        Storage.getInstance().insert(new SettingsData(2 * MINUTE));
        stored(3, 1);
        // With no active network, the episode finished by the timer stays in storage.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = registered(Robolectric.buildActivity(MainActivity.class).setup().get());
        Button button = main.findViewById(R.id.panic_button);
        record(main::onPanicButtonClickListener, button);

        // At one millisecond before two minutes the recording still runs; the next millisecond
        // ends it, so the timer equals the stored duration exactly.
        shadowOf(Looper.getMainLooper()).idleFor(2 * MINUTE - 1, TimeUnit.MILLISECONDS);
        assertEquals("Stop recording", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("Start recording", button.getText().toString());
        assertFalse(PrefUtils.getPanicButtonIsRecording(app));
        TTSNIHLEpisode episode = Storage.getInstance().load(TTSNIHLEpisode.class).get(0);
        assertEquals("USER", episode.episode_TYPE);
        assertEquals(Collections.singletonList(1.0), route(episode));
    }

    @Test
    public void anEpisodeWhoseUploadFailsIsStoredForALaterUpload() {
        Storage.getInstance().insert(new SettingsData(MINUTE));
        stored(1);
        MainActivity main = registered(Robolectric.buildActivity(MainActivity.class).setup().get());
        record(main::onPanicButtonClickListener, main.findViewById(R.id.panic_button));

        // the device is not registered, so the upload fails
        shadowOf(Looper.getMainLooper()).idleFor(MINUTE, TimeUnit.MILLISECONDS);
        awaitAnswer();
        // Exactly one episode is kept, and it is still not uploaded.
        List<TTSNIHLEpisode> stored = Storage.getInstance().load(TTSNIHLEpisode.class);
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).uploaded);
    }
}
