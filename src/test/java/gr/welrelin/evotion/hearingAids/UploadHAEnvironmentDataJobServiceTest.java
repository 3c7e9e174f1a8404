/*
 * Checks that UploadHAEnvironmentDataJobService uploads pending TTSNIHL episodes before the
 * environment data. While the device is unregistered, a run leaves both pending and the "lastLEQ"
 * preference nonzero. After register(), a second run sends episodes and then environment data,
 * deletes the HAEnvironmentData rows and resets lastLEQ to 0.0.
 */
package gr.welrelin.evotion.hearingAids;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.*;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.*;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;

public class UploadHAEnvironmentDataJobServiceTest extends AppTest {

    @Test
    public void uploadsTheEpisodesFirstThenTheEnvironmentDataAndResetsTheLEQ() {
        // One pending episode and one pending environment data row, as the counts of 1 below show.
        episode();
        environmentData();

        run(UploadHAEnvironmentDataJobService.class, UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID); // not registered: refused, kept
        assertEquals(1, TTSNIHLEpisode.load(NOT_UPLOADED).size());
        assertEquals(1, HAEnvironmentData.load(NOT_UPLOADED).size());
        assertNotEquals(0.0, PrefUtils.loadFromPrefs(app, "lastLEQ", "0.0"), 0);

        register();
        run(UploadHAEnvironmentDataJobService.class, UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID);
        // The order of the paths proves the sequence: the registration request, then the episodes,
        // then the environment data.
        assertEquals("[register/device, upload/TTSNIHL_episodes, /upload/haenvironment_data]", paths().toString());
        assertTrue(TTSNIHLEpisode.load(NOT_UPLOADED).isEmpty());
        // Uploaded environment data is deleted, not just marked uploaded.
        assertTrue(Storage.getInstance().load(HAEnvironmentData.class).isEmpty());
        assertEquals(0.0, PrefUtils.loadFromPrefs(app, "lastLEQ", "0.0"), 0);
    }
}
