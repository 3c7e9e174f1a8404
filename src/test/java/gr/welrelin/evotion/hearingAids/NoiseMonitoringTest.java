/*
 * Feeds NoiseMonitoring stored environment readings whose three sound parameters are equal. It
 * checks the HASoundVariables row that is written: SPL, a running LEQ kept in preferences, LEX16h,
 * the safe time Tc and the TTS and PTS flags. Loud readings must start
 * TTSNIHLEpisodeRecorderService with their type, post notifications and store messages, unless the
 * recorder is already running.
 */
package gr.welrelin.evotion.hearingAids;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.DaoSession;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HASoundVariables;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.util.PrefUtils;
import gr.welrelin.evotion.util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NoiseMonitoringTest extends AppTest {

    static List<HASoundVariables> variables() {
        // The rows are read straight from the DAO held in Storage's private daoSession field.
        return ((DaoSession) ReflectionHelpers.getField(Storage.getInstance(), "daoSession")).getHASoundVariablesDao().loadAll();
    }

    /** The reading numbered id, its three sound parameters at dB, stored and monitored as the collector does */
    private HASoundVariables reading(long id, double dB) {
        HAEnvironmentData data = new HAEnvironmentData();
        data.setId(id);
        Collections.addAll(data.soundParameters, dB, dB, dB);
        Storage.getInstance().insert(data);
        // Started services are cleared before each reading, so getNextStartedService shows only
        // what that reading started.
        shadowOf(app).clearStartedServices();
        NoiseMonitoring.monitorNoise(data);
        List<HASoundVariables> all = variables();
        // The newest row belongs to the reading just monitored.
        return all.get(all.size() - 1);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void quietReadingsRaiseNoFlag() {
        HASoundVariables first = reading(1, 60), second = reading(2, 70);
        // With no earlier reading, the first LEQ equals its SPL.
        assertEquals(64.166, first.getSPL(), 0.001);
        assertEquals(64.166, first.getLEQ(), 0.001);
        // LEQ over both readings, from the kept LEQ of the first
        assertEquals(71.569, second.getLEQ(), 0.001);
        // The LEQ is also kept in preferences under "lastLEQ", which the next reading builds on.
        assertEquals(71.569, PrefUtils.loadFromPrefs(app, "lastLEQ", "0"), 0.001);
        assertEquals(53.788, second.getLEX16h(), 0.001);
        // For these quiet readings Tc is 60000 and the flag is 0, and nothing is notified, stored
        // or started.
        assertEquals(60000, second.getTc(), 0);
        assertEquals(0, second.getPTSTTSflag());
        assertEquals(0, notifications());
        assertEquals(0, Storage.getInstance().load(NotificationMessage.class).size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Checks that the next started service is the episode recorder and that it carries this type.
     */
    private void assertRecording(String type) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TTSNIHLEpisodeRecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getStringExtra("type"));
    }

    @Test
    public void loudLongExposureRaisesTTSThenPTS() {
        // 88 dB for 56 readings: its safe time (Tc 49.9) is over, LEX16h 84.7 is still under 85
        HASoundVariables tts = reading(56, 83.834);
        // The TTS flag alone is raised, and one recording and one notification follow.
        assertEquals(49.94, tts.getTc(), 0.01);
        assertEquals(1, tts.getTTSflag());
        assertEquals(0, tts.getPTSflag());
        assertRecording("TTS");
        assertEquals(1, notifications());

        // The louder reading 500 raises both flags, the combined flag becomes 2, and a PTS
        // recording starts.
        HASoundVariables pts = reading(500, 93.32);
        assertEquals(1, pts.getTTSflag());
        assertEquals(1, pts.getPTSflag());
        assertEquals(2, pts.getPTSTTSflag());
        assertRecording("PTS");
        // Messages build up across readings: three are stored after the two loud ones.
        assertEquals(3, Storage.getInstance().load(NotificationMessage.class).size());

        // a recording already running is not started again
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TTSNIHLEpisodeRecorderService.class);
        // Listing the recorder among the running services makes it look active, so the next loud
        // reading starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        reading(501, 93.32);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
