/*
 * Runs the problem reports upload job twice on one stored report. Before registration the report
 * must stay not uploaded; after register() the job must post it to the problem reports path and
 * leave no report flagged not uploaded.
 */
package gr.welrelin.evotion.app;

import org.junit.Test;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.util.*;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.JobPopulatorUtil.*;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;

public class UploadProblemReportsJobServiceTest extends AppTest {

    @Test
    public void uploadsTheReportsAndMarksThemUploaded() {
        Storage.getInstance().insert(new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, "left aid"));

        run(UploadProblemReportsJobService.class, UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID); // not registered: refused, kept
        // ProblemReport.load filters on the upload flag, so a count of one shows the refused run
        // left the report as it was.
        assertEquals(1, ProblemReport.load(NOT_UPLOADED).size());

        register();
        run(UploadProblemReportsJobService.class, UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID);
        assertEquals("/upload/problem_reports", paths().get(1));
        assertTrue(ProblemReport.load(NOT_UPLOADED).isEmpty());
    }
}
