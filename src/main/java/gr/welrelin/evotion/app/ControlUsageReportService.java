package gr.welrelin.evotion.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.util.concurrent.TimeUnit;

public class ControlUsageReportService extends IntentService {

    /**
     * This class extends IntentService to handle asynchronous requests and runs on Background Thread.
     * It checks the number of hearing aid controls changed within a specified time window.
     * If the user has exceeded the control threshold, then a notification is being displayed and a ProblemReport
     * is generated and uploaded to the web server.
     */

    private static final String TAG = "ControlUsageService";

    private static final String VOLUME_DESCRIPTION = "Volume changes exceeded threshold";
    private static final String PROGRAM_DESCRIPTION = "Program changes exceeded threshold";
    private static final String TITLE = "Usage Report";


    public ControlUsageReportService() {
        super("ControlUsageReportService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Get current timestamp
        final Long currentTime = Util.currentTimestamp();

        // Set 15 minutes as the time window for checking Hearing aid controls usage
        final Long endTime = Util.currentTimestamp() - TimeUnit.MINUTES.toMillis(Config.Schedule.CONTROL_USAGE_CHECK_INTERVAL_MINS);

        Log.d(TAG, Util.convertMillisToDate(currentTime));
        Log.d(TAG, Util.convertMillisToDate(endTime));


        // Monitor program control usage
        monitorProgramChanges(currentTime, endTime);

        // Monitor volume control usage
        monitorVolumeChanges(currentTime, endTime);
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d(TAG, "onStart");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    public void monitorProgramChanges(long currentTime, long endTime) {


        long programChanges = Storage.getInstance().getNumberOfRows(HAUserChange.class, Storage.Query.PROGRAM, currentTime, endTime);

        // If changes per specified time window have exceeded set threshold
        if (programChanges > Config.HearingAid.PROGRAM_CHANGES_THRESHOLD) {
            final ProblemReport problemReport = new ProblemReport(ErrorType.PROGRAM_CONTROLS_OVERUSED, PROGRAM_DESCRIPTION);

            // If device is connected to internet, upload problem report
            if (Util.connectedToInternet()) {
                EvotionRestClient.getInstance().uploadProblemReport(problemReport, new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.d(TAG, "Program Control Report Uploaded.");
                        problemReport.uploaded();
                    }

                    @Override
                    public void onFailure(Message message) {
                        Log.e(TAG, "Program Control Report " + message.toString());
                        // Save problem report locally, in order to be sent to server when internet connection is restored
                        Storage.getInstance().insert(problemReport);
                    }
                });
            }
            // Else store problem report to local db
            else {
                Storage.getInstance().insert(problemReport);
            }

            // Send notification to user, informing about High usage
            Util.sendNotification(PROGRAM_DESCRIPTION, TITLE, this);

            // Create and insert to db new notification message
            Storage.getInstance().insert(new NotificationMessage(TITLE, PROGRAM_DESCRIPTION));

        }
    }

    public void monitorVolumeChanges(long currentTime, long endTime) {


        long volumeChanges = Storage.getInstance().getNumberOfRows(HAUserChange.class, Storage.Query.VOLUME, currentTime, endTime);

        // If changes per specified time window have exceeded set threshold
        if (volumeChanges > Config.HearingAid.VOLUME_CHANGES_THRESHOLD) {
            final ProblemReport problemReport = new ProblemReport(ErrorType.VOLUME_CONTROLS_OVERUSED, VOLUME_DESCRIPTION);

            // If device is connected to internet, upload problem report
            if (Util.connectedToInternet()) {
                EvotionRestClient.getInstance().uploadProblemReport(problemReport, new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.d(TAG, "Volume Control Report Uploaded.");
                        problemReport.uploaded();
                    }

                    @Override
                    public void onFailure(Message message) {
                        Log.e(TAG, "Volume Control Report " + message.toString());
                        // Save problem report locally, in order to be sent to server when internet connection is restored
                        Storage.getInstance().insert(problemReport);
                    }
                });
            }
            // Else store problem report to local db
            else {
                Storage.getInstance().insert(problemReport);
            }

            // Send notification to user, informing about High usage
            Util.sendNotification(VOLUME_DESCRIPTION, TITLE, this);

            // Create and insert to db new notification message
            Storage.getInstance().insert(new NotificationMessage(TITLE, VOLUME_DESCRIPTION));
        }
    }
}
