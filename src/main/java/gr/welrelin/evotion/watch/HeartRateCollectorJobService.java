package gr.welrelin.evotion.watch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.util.Storage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Utility to start the heart rate measurement in a scheduled basis
 * Its goal is to collect the heart rate data from the smart watch and store the average
 */
public class HeartRateCollectorJobService extends JobService {

    // Tag for the service
    @NonNull
    private static final String TAG = HeartRateCollectorJobService.class.getSimpleName();

    private JobParameters mJobParameters;

    // WatchClientService instance
    @Nullable
    private WatchClientService mWatchClientService;

    // Connection to the smart watch client service
    @NonNull
    private final ServiceConnection mWatchServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "WatchClientService onServiceConnected");
            mWatchClientService = ((WatchClientService.LocalBinder) service).getService();
            if (!mWatchClientService.initialize()) {
                jobFinished(mJobParameters, false);
                Log.i(TAG, "FAILED TO INITIALIZE");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "WatchClientService onServiceDisconnected");
            mWatchClientService = null;
        }
    };


    @Override
    public void onDestroy() {
        Log.i(TAG, "JOB SERVICE DESTROYED");
        EventBus.getDefault().unregister(this);
        try {
            unbindService(mWatchServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Start the service to retrieve heart rate
     *
     * @param job The job parameters
     * @return True
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        Log.i(TAG, "JOB STARTED");
        EventBus.getDefault().register(this);
        mJobParameters = job;

        // Instantiate the Smart Watch client service
        bindService(
                new Intent(getApplicationContext(), WatchClientService.class),
                mWatchServiceConnection,
                Context.BIND_AUTO_CREATE);
        return true;
    }

    /**
     * Stop Job from executing
     *
     * @param job The job parameters
     * @return True
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        mJobParameters = job;
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "JOB STOPPED");
        return true;
    }

    /**
     * Subscribe to event and calculates the heart rate according to Bus
     *
     * @param heartRates The measurement list of heart rate
     */
    @Subscribe
    public void calculateHeartRateAvg(@NonNull List<Integer> heartRates) {
        final double avg = HeartRateAvgUtil.calculateAverageHeartRate(heartRates);
        // store the average on the smartphone database
        final WatchData watchData = new WatchData(System.currentTimeMillis(), String.valueOf(avg), false);
        Log.i(TAG, "Heart Rate AVERAGE " + avg);
        if (avg > 0.00) {
            Storage.getInstance().insert(watchData);
        }
    }

    /**
     * Subscribe to event and if state  is FINISHED, it completes the job
     *
     * @param state WATCH_STATE
     */
    @Subscribe
    public void finishJob(WatchClientService.WATCH_STATE state) {
        if (state.equals(WatchClientService.WATCH_STATE.FINISHED)) {
            Log.i(TAG, "JOB FINISHED");
            jobFinished(mJobParameters, false);
        }
    }

}
