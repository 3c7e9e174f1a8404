/*
 * Registers the app's recurring background jobs through JobSchedulerUtil.scheduleJob, pairing each
 * with a string tag, the JobService class that runs it and an interval in minutes from
 * Config.Schedule. startAllJobs is the only public entry and calls one private method per job,
 * each wrapping a single scheduleJob call that does not depend on the others.
 */
package gr.welrelin.evotion.util;

import android.content.Context;
import android.support.annotation.NonNull;

import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.app.ControlUsageReportJobService;
import gr.welrelin.evotion.app.UploadEnvironmentalDataJobService;
import gr.welrelin.evotion.app.UploadProblemReportsJobService;
import gr.welrelin.evotion.hearingAids.UploadHAEnvironmentDataJobService;
import gr.welrelin.evotion.hearingAids.UploadTTSNIHLEpisodeJobService;
import gr.welrelin.evotion.watch.HeartRateCollectorJobService;
import gr.welrelin.evotion.watch.UploadSensorDataJobService;

public class JobPopulatorUtil {

    /**
     * These strings are the dispatcher tags that identify each job, so each must be distinct;
     * since scheduling keeps an existing job with the same tag, renaming one does not cancel a job
     * already scheduled under the old string.
     */
    public static final String UPLOAD_ENVIRONMENTAL_DATA_JOB_ID ="UPLOAD_ENVIRONMENTAL_DATA_JOB_ID";
    public static final String UPLOAD_SENSORS_DATA_JOB_ID ="UPLOAD_SENSORS_DATA_JOB_ID";
    public static final String UPLOAD_TTSNIHL_EPISODE_JOB_ID ="UPLOAD_TTSNIHL_EPISODE_JOB_ID";
    public static final String UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID ="UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID";
    public static final String CONTROL_USAGE_JOB_ID ="CONTROL_USAGE_JOB_ID";
    public static final String HEART_RATE_MONITOR_JOB_ID ="HEART_RATE_MONITOR_JOB_ID";
    public static final String UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID ="UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID";

    private static final String TAG = JobPopulatorUtil.class.getSimpleName();

    /**
     * Calling this again leaves jobs that are already scheduled as they are, because scheduleJob
     * sets replaceCurrent to false; a changed interval in Config.Schedule therefore does not reach
     * a job that already exists.
     */
    public static void startAllJobs(@NonNull Context context){
        android.util.Log.i(TAG,"STARTING ALL JOBS");
        scheduleHearRateMonitor(context);
       scheduleUploadTTSNIHLEpisodeDataJob(context);
        scheduleUploadHAEnvironmentDataJob(context);
        scheduleControlUsageReportDataJob(context);
        scheduleUploadSensorsDataJob(context);
        scheduleUploadEnvironmentalDataJob(context);
        scheduleUploadProblemReportsDataJob(context);
    }

    /**
     * scheduleJob turns the minutes into seconds and opens an execution window from that value to
     * ten seconds past it, so an interval of 15 would give a recurring window of 900 to 910
     * seconds.
     */
    private static void scheduleUploadEnvironmentalDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context,UPLOAD_ENVIRONMENTAL_DATA_JOB_ID,UploadEnvironmentalDataJobService.class,Config.Schedule.UPLOAD_ENVIRONMENTAL_DATA_INTERVAL_MINS);
    }

    private static void scheduleUploadSensorsDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context, UPLOAD_SENSORS_DATA_JOB_ID, UploadSensorDataJobService.class, Config.Schedule.UPLOAD_SENSORS_DATA_INTERVAL_MINS);
    }
    private static void scheduleUploadTTSNIHLEpisodeDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context,UPLOAD_TTSNIHL_EPISODE_JOB_ID,UploadTTSNIHLEpisodeJobService.class,Config.Schedule.UPLOAD_TTSNIHL_EPISODE_INTERVAL_MINS);
    }
    private static void scheduleUploadProblemReportsDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context,UPLOAD_PROBLEM_REPORTS_DATA_JOB_ID,UploadProblemReportsJobService.class,Config.Schedule.UPLOAD_PROBLEM_REPORTS_INTERVAL_MINS);
    }
    private static void scheduleControlUsageReportDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context,CONTROL_USAGE_JOB_ID,ControlUsageReportJobService.class,Config.Schedule.CONTROL_USAGE_CHECK_INTERVAL_MINS);
    }
    private static void scheduleHearRateMonitor(@NonNull Context context) {
        JobSchedulerUtil.scheduleJob(context, HEART_RATE_MONITOR_JOB_ID, HeartRateCollectorJobService.class, Config.Schedule.HEART_RATE_MONITOR_INTERVAL_MINS);
    }

    private static void scheduleUploadHAEnvironmentDataJob(@NonNull Context context){
        JobSchedulerUtil.scheduleJob(context,UPLOAD_HA_ENVIRONMENT_DATA_JOB_ID,UploadHAEnvironmentDataJobService.class,Config.Schedule.UPLOAD_HA_ENVIRONMENT_DATA_INTERVAL_MINS);
    }
}
