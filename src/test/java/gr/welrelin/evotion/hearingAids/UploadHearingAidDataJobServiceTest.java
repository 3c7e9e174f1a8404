/*
 * Checks that UploadHearingAidDataJobService sends the pending environment data and a stored user
 * change in a single request and then marks both uploaded.
 */
package gr.welrelin.evotion.hearingAids;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;

public class UploadHearingAidDataJobServiceTest extends AppTest {

    @Test
    public void uploadsTheAidDataAndMarksItUploaded() {
        environmentData();
        HAUserChange change = new HAUserChange();
        // The change is recorded with the arguments 2 and "L", then stamped as collected before it
        // is stored.
        change.programChanged(2, "L");
        change.collected();
        Storage.getInstance().insert(change);

        run(UploadHearingAidDataJobService.class, "none"); // no pending job: the app never schedules it
        // Exactly one request path is recorded, with no registration request, because register()
        // is never called here.
        assertEquals("[593fa49b1000003b06cd0ff4]", paths().toString());
        assertTrue(HAEnvironmentData.load(NOT_UPLOADED).isEmpty());
        assertTrue(Storage.getInstance().load(HAUserChange.class, NOT_UPLOADED).isEmpty());
    }
}
