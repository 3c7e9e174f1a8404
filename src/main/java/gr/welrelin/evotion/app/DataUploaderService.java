/*
 * Runs an Android service whose start command registers a periodic upload job with the system
 * JobScheduler. Each job id picks, inside buildJobInfo, which JobService component runs and how
 * often, and the schedule helpers pass the built JobInfo to the scheduler only when one was made.
 * Binding returns a LocalBinder that gives callers in the same process the service instance
 * itself.
 */
package gr.welrelin.evotion.app;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import gr.welrelin.evotion.hearingAids.UploadHearingAidDataJobService;
import gr.welrelin.evotion.watch.UploadSensorDataJobService;

public class DataUploaderService extends Service {

    /**
     * Created once per service instance, so every bind receives the same binder object.
     */
    private IBinder mBinder = new LocalBinder();

    /**
     * These ids serve both as switch keys in buildJobInfo and as JobScheduler job ids; scheduling
     * again with an id that is already pending replaces that job instead of adding a second one.
     */
    public static final int UPLOAD_HEARING_AID_DATA_JOB_ID = 0;
    public static final int UPLOAD_ENVIRONMENTAL_DATA_JOB_ID = 1;
    public static final int UPLOAD_SENSORS_DATA_JOB_ID = 2;

    public DataUploaderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command schedules the sensor job again, and the fixed job id keeps repeated
        // starts from stacking duplicate jobs.
        scheduleUploadSensorsDataJob();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, which schedules the job once more.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Hands out a direct reference to the running service, so it only serves clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public DataUploaderService getService() {
            return DataUploaderService.this;
        }
    }

    private void scheduleUploadHearingAidDataJob() {
        JobInfo myJobInfo = buildJobInfo(UPLOAD_HEARING_AID_DATA_JOB_ID);
        if (myJobInfo != null) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(myJobInfo);
        }
    }

    private void scheduleUploadEnvironmentalDataJob() {
        JobInfo myJobInfo = buildJobInfo(UPLOAD_ENVIRONMENTAL_DATA_JOB_ID);
        if (myJobInfo != null) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(myJobInfo);
        }
    }

    private void scheduleUploadSensorsDataJob() {
        JobInfo myJobInfo = buildJobInfo(UPLOAD_SENSORS_DATA_JOB_ID);
        if (myJobInfo != null) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(myJobInfo);
        }
    }

    /**
     * Returns null for any id other than 0, 1 or 2, because no case matches and builder stays
     * null; for example task 5 skips the switch and reaches the null return.
     */
    private JobInfo buildJobInfo(int task) {
        JobInfo.Builder builder = null;
        ComponentName serviceName;
        switch (task) {
            case UPLOAD_HEARING_AID_DATA_JOB_ID:
                serviceName = new ComponentName(DataUploaderService.this, UploadHearingAidDataJobService.class);
                builder = new JobInfo.Builder(UPLOAD_HEARING_AID_DATA_JOB_ID, serviceName);
                // Periods are in milliseconds: 2 * 60 * 1000 = 120000 ms, which is two minutes.
                builder.setPeriodic(2 * 60 * 1000);
                break;
            case UPLOAD_ENVIRONMENTAL_DATA_JOB_ID:
                serviceName = new ComponentName(DataUploaderService.this, UploadEnvironmentalDataJobService.class);
                builder = new JobInfo.Builder(UPLOAD_ENVIRONMENTAL_DATA_JOB_ID, serviceName);
                // 20 * 1000 = 20000 ms, which is twenty seconds.
                builder.setPeriodic(20 * 1000);
                break;
            case UPLOAD_SENSORS_DATA_JOB_ID:
                serviceName = new ComponentName(DataUploaderService.this, UploadSensorDataJobService.class);
                builder = new JobInfo.Builder(UPLOAD_SENSORS_DATA_JOB_ID, serviceName);
                // 3 * 60 * 60 * 1000 = 10800000 ms, which is three hours and still fits in an int.
                builder.setPeriodic(3 * 60 * 60 * 1000);
                break;
        }
        if (builder == null) return null;
        // These constraints apply to all three jobs: any network connection is enough, and the
        // device does not need to be charging.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        return builder.build();
    }
}
