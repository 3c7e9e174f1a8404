/*
 * Runs the environmental data upload job over two stored locations after registration. It checks
 * that the job posts them to the gateway's environmental data path and keeps both rows, now
 * flagged as uploaded, instead of deleting them.
 */
package gr.welrelin.evotion.app;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.UPLOAD_ENVIRONMENTAL_DATA_JOB_ID;
import static gr.welrelin.evotion.util.Storage.Query.*;
import static org.junit.Assert.*;

public class UploadEnvironmentalDataJobServiceTest extends AppTest {

    @Test
    public void uploadsTheLocationsAndMarksThemUploaded() {
        Storage storage = Storage.getInstance();
        // Dated a minute back, so the two rows differ in time as well as in position.
        storage.insert(new CurrentLocation(37.98, 23.72, System.currentTimeMillis() - 60000));
        storage.insert(new CurrentLocation(37.99, 23.73, System.currentTimeMillis()));
        register();
        run(UploadEnvironmentalDataJobService.class, UPLOAD_ENVIRONMENTAL_DATA_JOB_ID);
        assertEquals("/upload/environmental_data", paths().get(1));
        assertTrue(storage.load(CurrentLocation.class, NOT_UPLOADED).isEmpty());
        assertEquals(2, storage.load(CurrentLocation.class, UPLOADED).size());
    }
}
