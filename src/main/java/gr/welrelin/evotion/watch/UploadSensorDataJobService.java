/*
 * Scheduled job that sends pending WatchData records through the Uploader and tells the dispatcher
 * when the work is done. A successful upload ends the job without rescheduling, while a failure
 * ends it with a reschedule request.
 */
package gr.welrelin.evotion.watch;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Uploader;

public class UploadSensorDataJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d("Upload", "Uploading sensors data.....");

        // Upload sensor data to the backend server
        Uploader.getInstance().upload(WatchData.class, new Callback() {
            @Override
            public void onSuccess(Object object) {
                jobFinished(job, false);
            }

            @Override
            public void onFailure(Message message) {
                jobFinished(job, true);
                Log.e("Error", "Upload sensors data error.....");
            }
        });
        // True keeps the job running until one of the callbacks calls jobFinished.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False means a job stopped by the system is not retried.
        return false;
    }
}
