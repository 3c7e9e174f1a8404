/*
 * Application subclass whose onCreate enables Stetho and keeps the instance in a static field for
 * code that has no Context of its own. It also registers lifecycle callbacks, starts the
 * hearing-aid and environmental collector services and the scheduled jobs, logs the version code,
 * and subscribes to the "evotion" push topic. getContext returns null until onCreate has set the
 * field, so static helpers such as getDeviceId_2 must not run before then.
 */
package gr.welrelin.evotion.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.facebook.stetho.Stetho;
import com.google.firebase.messaging.FirebaseMessaging;

import gr.welrelin.evotion.hearingAids.HADataCollectorService;
import gr.welrelin.evotion.util.JobPopulatorUtil;
import gr.welrelin.evotion.util.Log;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(getApplicationContext());

        // Set before startServices and getVersionCode run; any caller of getContext() before this
        // assignment gets null.
        context = this;
        registerActivityLifecycleCallbacks(new IActivityLifecycleCallback());

        // Run On start services
        startServices(context);
        // The returned code is discarded; this call only writes it to the log.
        getVersionCode(context);

        // Subscribe to 'Evotion' topic for push notifications
        FirebaseMessaging.getInstance().subscribeToTopic("evotion");

    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId_2() {
        String deviceId = null;

        // The device ID is read only if READ_PHONE_STATE is already granted; otherwise the method
        // logs and returns null.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = manager.getDeviceId();
        }
        Log.i("DeviceID: " + deviceId);
        return deviceId;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws, versionCode stays 0 and 0 is returned.
            versionCode = info.versionCode;
            Log.i("Evotion Version", "APK Version: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private void startServices(Context context) {
        // Initialize hearing aid data collector service
        Intent hearingAidDataCollectorIntent = new Intent(context, HADataCollectorService.class);
        context.startService(hearingAidDataCollectorIntent);

        // Initialize environmental data collector service
        Intent environmentalDataCollectorIntent = new Intent(context, EnvironmentalDataCollectorService.class);
        context.startService(environmentalDataCollectorIntent);

        // Initialize Jobs
        JobPopulatorUtil.startAllJobs(getApplicationContext());
    }
}
