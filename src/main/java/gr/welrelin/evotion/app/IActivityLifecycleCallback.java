/*
 * Implements every activity lifecycle callback as a debug log line under the tag Lifecycle; it
 * takes effect once registered on the Application.
 */
package gr.welrelin.evotion.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import gr.welrelin.evotion.util.Log;

/**
 * Logs each lifecycle step of the app's activities.
 */
public class IActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Lifecycle";

    /**
     * Writes the activity's simple class name followed by the step, e.g. NotificationsActivity
     * resumed.
     */
    private void log(Activity activity, String step) {
        Log.d(TAG, activity.getClass().getSimpleName() + " " + step);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is not logged, so a fresh creation and a recreation look the same in
        // the log.
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "saving state");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
