/*
 * Feeds stored hearing-aid user changes to ControlUsageReportService through its job and checks
 * the reports, notifications and messages it leaves, first while unregistered or offline and then
 * after registering. The job does not finish the work itself; it starts the service. So check()
 * runs the job expecting no later finish, then hands the started intent to the service.
 */
package gr.welrelin.evotion.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.*;
import static gr.welrelin.evotion.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ControlUsageReportServiceTest extends AppTest {

    /** Changes as HADataCollectorService stores them, made minutes ago */
    private static void changes(int programs, int volumes, int minutes) {
        for (int i = 0; i < programs + volumes; i++) {
            HAUserChange change = new HAUserChange();
            change.programChanged(1, "L");
            // The first programs changes change only the program; the rest change the volume as
            // well.
            if (i >= programs) change.volumeChanged(new HAMainVolume(5, false), "L");
            change.collected();
            // Moves the change back in time, e.g. minutes 16 puts it 960000 ms before it was
            // collected.
            change.timestamp -= minutes * 60000L;
            Storage.getInstance().insert(change);
        }
    }

    /** The job starts the service, which handles its intent */
    private void check(int reports, int notifications, int messages) {
        shadowOf(app).clearStartedServices();
        run(ControlUsageReportJobService.class, JobPopulatorUtil.CONTROL_USAGE_JOB_ID, false);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ControlUsageReportService.class, intent).create().get().onHandleIntent(intent);
        awaitAnswer();
        reported(reports, notifications, messages);
    }

    @Test
    public void tooManyChangesInFifteenMinutesRaiseReports() {
        changes(30, 50, 1);
        changes(5, 5, 16);
        // Only the first batch, 30 program and 50 volume changes, lies within the last fifteen
        // minutes, and it raises nothing.
        check(0, 0, 0);

        changes(1, 1, 0);
        check(2, 1, 2); // not registered: both reports refused and stored

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check(4, 1, 4); // offline: stored
        assertEquals(0, paths().size());
    }

    @Test
    public void theReportsAreUploaded() {
        changes(31, 51, 0);
        register();
        check(0, 1, 2);
        assertEquals("[register/device, /upload/problem_report, /upload/problem_report]", paths().toString());
    }
}
