/*
 * Checks, each time an intent is handled, whether at least one whole day has passed since the
 * record date of the first stored problem report, and if so raises a new Bluetooth disconnection
 * report. onHandleIntent runs on the IntentService worker thread, loads the reports from Storage,
 * and hands the millisecond gap to calculateTimeDifference. The resulting day count goes to
 * checkForLongDisconnections. The new report is uploaded through EvotionRestClient when online,
 * and it is kept in Storage when offline or when the upload fails. Whenever a report is raised,
 * the user is also notified and a NotificationMessage is stored.
 */
package gr.welrelin.evotion.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Background service which checks how long ago the last problem was reported and, when no hearing aid
 * usage was found for at least a day, reports the problem to the backend and notifies the user.
 */
public class UsageReportService extends IntentService {

    /** Tag for logging purposes */
    private static final String TAG = UsageReportService.class.getSimpleName();

    /** Report definitions for the user */
    private static final String TITLE = "Connection Report";
    /**
     * Fixed text for the stored NotificationMessage, while the problem report itself carries a
     * description with the actual day count.
     */
    private static final String DESCRIPTION = "Your hearing aids were unused for more than a day";

    /**
     * IntentService takes a name for its worker thread, and the simple class name is used for it.
     */
    public UsageReportService() {
        super(UsageReportService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Long currentTimestamp = Util.currentTimestamp();
        List<ProblemReport> problemReports = Storage.getInstance().load(ProblemReport.class);
        // With no stored reports there is no reference date, so nothing is checked or reported.
        if (problemReports.size() > 0)
        {
            // Check last problem report records time
            ProblemReport problemReport = problemReports.get(0);
            // Only the first element of the loaded list is compared, and both its record date and
            // the current timestamp are treated as milliseconds.
            Long timeDifference = calculateTimeDifference(currentTimestamp, problemReport.getRecord_DATE());
            checkForLongDisconnections(timeDifference);
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /** Helper method to calculate the difference between current time and a specific date in days,
     * to find out when last time a problem was reported if was found no reported usage from hearing aids.
     *
     * @param currentTime Device's current time in timestamp format
     * @param problemReportDate Date of last problem report of no usage
     * @return Long contains the difference of dates in days
     */
    private Long calculateTimeDifference(Long currentTime, Long problemReportDate)
    {
        // Compare current time, in timestamp, with last stored problem report timestamp
        Long diff = currentTime - problemReportDate;

        // Converts the millisecond gap to whole days and drops the remainder: 129,600,000 ms (1.5
        // days) gives 1 and 86,399,999 ms gives 0, so a report needs a full 24 hours. The returned
        // value is this day count.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /** Compare the difference of dates and check if was found a period of time when disconnections occurred without reporting.
     *  Difference is analyzed in days.
     * When a new long disconnection was found a new problem was reported to the user and also is uploaded to the backend.
     *
     * @param diff Calculated difference of dates in days
     */
    private void checkForLongDisconnections(Long diff) {
        // Zero days, and negative counts from a record date later than now, produce no report.
        if (diff >= 1) {
            // The day count goes into the report text, for example "Disconnected for more than a
            // day:(3 days)".
            String description = "Disconnected for more than a day:(" + diff + " days)";
            // Final so the anonymous callback below can mark or store this same object.
            final ProblemReport problemReport = new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, description);

            // If there is internet connection then store the report directly to the server
            if (Util.connectedToInternet()) {
                EvotionRestClient.getInstance().uploadProblemReport(problemReport,
                        new Callback() {
                            @Override
                            public void onSuccess(Object object) {
                                Log.d(TAG, "Problem reported.");
                                // On success the report is only marked as uploaded and is not
                                // inserted into Storage.
                                problemReport.uploaded();
                            }

                            @Override
                            public void onFailure(Message msg) {
                                // This failure path is the only way a report created while online
                                // reaches Storage.
                                Log.d(TAG, "Problem report failed.");
                                // In case of failure store the object to the database for future upload
                                Storage.getInstance().insert(problemReport);
                            }
                        });
            }
            // If no internet connection available, store the report to the database
            else {
                Storage.getInstance().insert(problemReport);
            }
            // Send notification message
            Util.sendNotification(getResources().getString(R.string.usage_report), TITLE, this);
            // Save the notification message to the database
            NotificationMessage message = new NotificationMessage(TITLE, DESCRIPTION);
            // The notification and the stored message happen on every path once diff is at least
            // 1, independent of connectivity or upload outcome.
            Storage.getInstance().insert(message);
        }
    }

}
