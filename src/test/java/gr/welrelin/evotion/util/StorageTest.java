/*
 * Tests the Storage singleton's queries across entity types. They cover time-windowed row counts,
 * filters on uploaded state, deletion of uploaded rows together with linked rows, sums of recent
 * flags, episode windows, and what remains after the singleton is reset and rebuilt. Each test
 * backdates its rows from one fixed 'now', so window edges fall on whole minutes. ids() reduces
 * entity lists to their ids for order-sensitive comparisons.
 */
package gr.welrelin.evotion.util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.entity.HAData;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HASoundVariables;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.Storage.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTest {

    private static final long MIN = 60000;
    /**
     * Taken once per test instance, so the backdated rows and the query bounds share one reference
     * time.
     */
    private final long now = System.currentTimeMillis();
    private Storage storage;

    @Before
    public void openStorage() {
        storage = Storage.getInstance();
    }

    private static List<Long> ids(List<?> entities) {
        List<Long> ids = new ArrayList<>();
        // getId is called by reflection, so one helper serves every entity type.
        for (Object e : entities) ids.add(ReflectionHelpers.callInstanceMethod(e, "getId"));
        return ids;
    }

    @Test
    public void storedKeyChainKeepsTheDeviceRegistered() {
        register();
        // Nulling both singletons forces the next getInstance calls to rebuild from stored data,
        // which shows that registration survives a new session.
        ReflectionHelpers.setStaticField(Storage.class, "instance", null);
        ReflectionHelpers.setStaticField(Security.class, "instance", null);

        assertTrue(Security.getInstance().isDeviceRegistered());
        // the private key is read back too: requests can be signed
        assertNotNull(Security.getInstance().buildSignedEncryptedRequest("{}"));
    }

    private HAUserChange change(String changed, long minutesAgo) {
        // Only the kind of change and its age vary; the other constructor arguments stay fixed,
        // and the row is stored at once.
        HAUserChange change = new HAUserChange(null, "L", changed, 3, false, now - minutesAgo * MIN, false, false);
        storage.insert(change);
        return change;
    }

    @Test
    public void controlChangesCountOnlyInsideTheirWindow() {
        // Volume changes at 1, 14 and 16 minutes and program changes at 2 and 20: a 15-minute
        // window holds 2 volume and 1 program, while unwindowed loads give 3 and 2.
        // getNumberOfRows takes the upper bound first.
        change("volume", 1);
        change("volume", 14);
        change("volume", 16);
        change("program", 2);
        change("program", 20);

        // as ControlUsageReportService asks: (currentTime, currentTime - 15 min)
        assertEquals(2, storage.getNumberOfRows(HAUserChange.class, Query.VOLUME, now, now - 15 * MIN));
        assertEquals(1, storage.getNumberOfRows(HAUserChange.class, Query.PROGRAM, now, now - 15 * MIN));
        assertEquals(3, storage.load(HAUserChange.class, Query.VOLUME).size());
        assertEquals(2, storage.load(HAUserChange.class, Query.PROGRAM).size());

        HAData data = HAData.load(Query.NOT_UPLOADED);
        assertEquals(5, data.usageData.size());
        // All five changes are marked uploaded through the HAData aggregate, and the new change
        // added next stays pending, giving 5 and 1.
        data.uploaded();
        change("volume", 0);
        assertEquals(5, storage.load(HAUserChange.class, Query.UPLOADED).size());
        assertEquals(1, storage.load(HAUserChange.class, Query.NOT_UPLOADED).size());
    }

    @Test
    public void disconnectionReportsListedNewestFirst() {
        ProblemReport first = new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, "first");
        storage.insert(first);
        storage.insert(new ProblemReport(ErrorType.VOLUME_CONTROLS_OVERUSED, "volume"));
        ProblemReport second = new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, "second");
        storage.insert(second);

        // Loading with ALL lists only the two disconnection reports, newest first; the volume
        // report is left out.
        assertEquals(Arrays.asList(second.getId(), first.getId()), ids(storage.load(ProblemReport.class, Query.ALL)));
        first.uploaded();
        assertEquals(Arrays.asList(first.getId()), ids(ProblemReport.load(Query.UPLOADED)));
        // The pending count of 2 covers the volume report and the second disconnection report.
        assertEquals(2, ProblemReport.load(Query.NOT_UPLOADED).size());
        // a new session reads the rows themselves
        ReflectionHelpers.setStaticField(Storage.class, "instance", null);
        ProblemReport read = Storage.getInstance().load(ProblemReport.class).get(1);
        assertEquals(ErrorType.BLUETOOTH_DISCONNECTION, read.getError_TYPE());
        assertEquals("first", read.getDescription());
        assertTrue(read.getUploaded());
    }

    private HAEnvironmentData environment(long minutesAgo, int tts) {
        HAEnvironmentData data = new HAEnvironmentData();
        data.soundParameters.add(70.0);
        // The record date is stored as a millisecond timestamp string.
        data.record_DATE = String.valueOf(now - minutesAgo * MIN);
        storage.insert(data);
        HASoundVariables variables = new HASoundVariables();
        // The sound variables are linked to their data row; the TTS sum falling from 1 to 0 after
        // the delete shows they are removed with it.
        variables.setEnvironmentData(data);
        variables.setTTSflag(tts);
        storage.insert(variables);
        return data;
    }

    @Test
    public void uploadedEnvironmentDataIsDeletedWithItsSoundVariables() {
        // Old is 20 minutes back with TTS flag 1, fresh is 1 minute back with flag 0, and the
        // episode starts 5 minutes back, so only fresh lies inside its window.
        HAEnvironmentData old = environment(20, 1);
        HAEnvironmentData fresh = environment(1, 0);
        TTSNIHLEpisode episode = new TTSNIHLEpisode("TTS");
        episode.start_TIME = String.valueOf(now - 5 * MIN);

        // the episode takes the standalone data of its window and marks it as episode data
        episode.finished();
        assertEquals(Arrays.asList(fresh.getId()), ids(episode.haEnvironmentData));
        assertEquals(Arrays.asList(old.getId()), ids(HAEnvironmentData.load(Query.NOT_UPLOADED)));
        assertEquals(0, storage.load(HAEnvironmentData.class, Query.EPISODE_DATA, episode.start_TIME, episode.end_TIME).size());

        old.uploaded();
        assertEquals(Arrays.asList(old.getId()), ids(HAEnvironmentData.load(Query.UPLOADED)));
        // The sum of 1 comes from old's flag; after uploaded rows are deleted it drops to 0.
        assertEquals(1, storage.getSumOfTTS());
        storage.delete(HAEnvironmentData.class, Query.UPLOADED);
        assertEquals(Arrays.asList(fresh.getId()), ids(storage.load(HAEnvironmentData.class)));
        assertEquals(0, storage.getSumOfTTS());
    }

    @Test
    public void flagSumsCoverTheLastFiveSoundVariables() {
        // Six rows, but the sums cover the last five: TTS 1+0+1+1+0 = 3 and PTS 0+1+1+0+0 = 2,
        // while counting the first row would give 4 and 3.
        int[][] flags = {{1, 1}, {1, 0}, {0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int[] f : flags) {
            HASoundVariables variables = new HASoundVariables();
            variables.setTTSflag(f[0]);
            variables.setPTSflag(f[1]);
            storage.insert(variables);
        }
        assertEquals(3, storage.getSumOfTTS());
        assertEquals(2, storage.getSumOfPTS());
    }

    @Test
    public void locationsAndWatchDataByWindowAndUploadedState() {
        storage.insert(new SettingsData(900000));
        // The update replaces row 1's 15-minute duration with 10 minutes; with locations 12 and 5
        // minutes back, only the recent one enters the episode's route, which proves the update
        // took effect.
        storage.update(new SettingsData(1L, (int) (10 * MIN)));
        storage.insert(new CurrentLocation(1, 2, now - 12 * MIN));
        CurrentLocation recent = new CurrentLocation(3, 4, now - 5 * MIN);
        storage.insert(recent);

        // an episode's route: the locations of the stored event duration before its start
        TTSNIHLEpisode episode = new TTSNIHLEpisode("PTS");
        episode.started();
        assertEquals(Arrays.asList(recent.getId()), ids(episode.environmentalData.Routes));

        EnvironmentalData data = EnvironmentalData.load(Query.NOT_UPLOADED);
        assertEquals(2, data.Routes.size());
        data.uploaded();
        // The location stored now stays pending, so the delete of uploaded rows leaves exactly
        // that one.
        storage.insert(new CurrentLocation(5, 6, now));
        assertEquals(2, storage.load(CurrentLocation.class, Query.UPLOADED).size());
        storage.delete(CurrentLocation.class, Query.UPLOADED);
        assertEquals(1, storage.load(CurrentLocation.class).size());

        WatchData old = new WatchData(now - 20 * MIN, "70", false);
        storage.insert(old);
        WatchData recentWatch = new WatchData(now - MIN, "80", false);
        storage.insert(recentWatch);
        // This window query takes string bounds, lower first; only the reading one minute back
        // lies within the last five minutes.
        assertEquals(Arrays.asList(recentWatch.getId()),
                ids(storage.load(WatchData.class, Query.ALL, String.valueOf(now - 5 * MIN), String.valueOf(now))));
        old.uploaded();
        // The uploaded flag is written back by update before the uploaded-state queries run.
        storage.update(old);
        assertEquals(Arrays.asList(old.getId()), ids(WatchData.load(Query.UPLOADED)));
        assertEquals(Arrays.asList(recentWatch.getId()), ids(WatchData.load(Query.NOT_UPLOADED)));
    }

    @Test
    public void unsetFieldsStayUnsetWhenEncrypted() {
        storage.insert(new WatchData(now, null, false));
        // A null heart rate comes back as null after storing and loading, not as an encrypted
        // value.
        assertNull(storage.load(WatchData.class).get(0).heart_RATE);
        // neither a route list nor a current location
        EnvironmentalData data = Security.getInstance().encrypt(EnvironmentalData.class, new EnvironmentalData(null));
        assertNull(data.Routes);
        assertNull(data.currentLocation);
    }

    @Test
    public void episodesAndBondedDevicesAreKept() {
        TTSNIHLEpisode episode = new TTSNIHLEpisode("TTS");
        episode.started();
        episode.finished();
        storage.insert(episode);
        assertEquals(Arrays.asList(episode.getId()), ids(TTSNIHLEpisode.load(Query.NOT_UPLOADED)));
        episode.uploaded();
        // Both updates use the LEFT_HA key, so one row remains and it holds the later address.
        storage.update(new BondedBluetoothDevice(BondedBluetoothDevice.LEFT_HA, "00:11"));
        storage.update(new BondedBluetoothDevice(BondedBluetoothDevice.LEFT_HA, "00:22"));

        // a new session reads the rows themselves
        ReflectionHelpers.setStaticField(Storage.class, "instance", null);
        // After the reset, the episode's uploaded state and start time are read back from storage.
        assertEquals(0, TTSNIHLEpisode.load(Query.NOT_UPLOADED).size());
        assertEquals(episode.start_TIME, TTSNIHLEpisode.load(Query.UPLOADED).get(0).start_TIME);
        List<BondedBluetoothDevice> devices = Storage.getInstance().load(BondedBluetoothDevice.class);
        assertEquals(1, devices.size());
        assertEquals("00:22", devices.get(0).address);
        Storage.getInstance().delete(BondedBluetoothDevice.class);
        assertEquals(0, Storage.getInstance().load(BondedBluetoothDevice.class).size());
    }
}
