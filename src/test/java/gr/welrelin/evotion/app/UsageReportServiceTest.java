/*
 * Drives the usage report service by hand through onHandleIntent and checks how many reports,
 * notifications and messages it leaves for Bluetooth disconnections of different ages.
 * disconnection stores a report backdated by whole hours; check runs one pass, waits for any
 * gateway answer and passes the expected counts to reported.
 */
package gr.welrelin.evotion.app;

import org.junit.Test;
import org.robolectric.Robolectric;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static org.junit.Assert.assertEquals;

public class UsageReportServiceTest extends AppTest {

    private static void disconnection(int hoursAgo) {
        ProblemReport report = new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, "Left aid disconnected");
        // Moves the record date back by hours in milliseconds, e.g. 25 × 3600000 = 90000000; the
        // long literal keeps large hour counts from overflowing int.
        report.setRecord_DATE(report.getRecord_DATE() - hoursAgo * 3600000L);
        Storage.getInstance().insert(report);
    }

    private void check(int reports, int notifications, int messages) {
        Robolectric.buildService(UsageReportService.class).create().get().onHandleIntent(null);
        awaitAnswer();
        reported(reports, notifications, messages);
    }

    @Test
    public void aDisconnectionADayOldIsReportedWithItsDays() {
        disconnection(23);
        check(1, 0, 0);

        disconnection(25);
        check(3, 1, 1); // not registered: the new report is refused and stored
        assertEquals("Disconnected for more than a day:(1 days)",
                Storage.getInstance().load(ProblemReport.class).get(0).getDescription());
    }
}
