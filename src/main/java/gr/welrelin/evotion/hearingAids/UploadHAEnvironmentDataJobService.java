package gr.welrelin.evotion.hearingAids;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.util.Uploader;

public class UploadHAEnvironmentDataJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters job) {
        Uploader.getInstance().upload(HAEnvironmentData.class, new Callback() {
            @Override
            public void onSuccess(Object object) {
                jobFinished(job, false);
            }

            @Override
            public void onFailure(Message message) {
                jobFinished(job, false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
