/*
 * Checks that the sensor-data upload job holds a stored watch reading back until the device is
 * registered, then sends it and leaves nothing matching NOT_UPLOADED.
 */
package gr.welrelin.evotion.watch;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.util.*;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.*;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UploadSensorDataJobServiceTest extends AppTest {

    @Test
    public void uploadsTheWatchDataAndMarksItUploaded() {
        // Stores one reading, which the NOT_UPLOADED query then returns, as the count of 1 below
        // confirms.
        Storage.getInstance().insert(new WatchData(System.currentTimeMillis(), "72.5", false));

        // not registered: refused, kept, and the job asks to be rescheduled
        assertTrue(shadowOf(run(UploadSensorDataJobService.class, UPLOAD_SENSORS_DATA_JOB_ID)).getIsRescheduleNeeded());
        assertEquals(1, WatchData.load(NOT_UPLOADED).size());

        register();
        // After registration the same job finishes without asking to be rescheduled.
        assertFalse(shadowOf(run(UploadSensorDataJobService.class, UPLOAD_SENSORS_DATA_JOB_ID)).getIsRescheduleNeeded());
        // Index 1 is checked, so one earlier request is recorded before the upload.
        assertEquals("/upload/sensor_data", paths().get(1));
        // An empty result means the successful upload marked the reading as sent.
        assertTrue(WatchData.load(NOT_UPLOADED).isEmpty());
    }
}
