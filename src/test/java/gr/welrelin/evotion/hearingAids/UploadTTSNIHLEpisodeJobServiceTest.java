/*
 * Checks that UploadTTSNIHLEpisodeJobService, on a registered device, uploads the pending episode
 * and marks both the episode and its HAEnvironmentData row uploaded.
 */
package gr.welrelin.evotion.hearingAids;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.UPLOAD_TTSNIHL_EPISODE_JOB_ID;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;

public class UploadTTSNIHLEpisodeJobServiceTest extends AppTest {

    @Test
    public void uploadsTheEpisodesAndMarksThemAndTheirAidDataUploaded() {
        episode();
        register();
        run(UploadTTSNIHLEpisodeJobService.class, UPLOAD_TTSNIHL_EPISODE_JOB_ID);
        // Index 1, because the registration request is the first recorded path.
        assertEquals("upload/TTSNIHL_episodes", paths().get(1));
        assertTrue(TTSNIHLEpisode.load(NOT_UPLOADED).isEmpty());
        assertTrue(Storage.getInstance().load(HAEnvironmentData.class).get(0).uploaded);
    }
}
