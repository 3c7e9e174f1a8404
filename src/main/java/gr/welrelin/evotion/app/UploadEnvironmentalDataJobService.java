/*
 * Runs a scheduled job that uploads EnvironmentalData through Uploader, and ends the job once the
 * upload callback reports success or failure.
 */
package gr.welrelin.evotion.app;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.util.Uploader;

public class UploadEnvironmentalDataJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters job) {
        Uploader.getInstance().upload(EnvironmentalData.class, new Callback() {
            @Override
            public void onSuccess(Object object) {
                // Passing false asks for no reschedule, and the failure branch does the same.
                jobFinished(job, false);
            }

            @Override
            public void onFailure(Message message) {
                jobFinished(job, false);
            }
        });

        // Returning true tells the dispatcher the work goes on until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means a job stopped early is not retried.
        return false;
    }
}
