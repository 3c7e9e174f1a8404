/*
 * Static helpers shared across the app: timestamps and date formatting, network and permission
 * checks, keyboard hiding, running-service lookup, local notifications, and Gson-based JSON array
 * parsing. None of them keep state. The network check reads the application context from App,
 * while the others use the context or activity they are given.
 */
package gr.welrelin.evotion.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utilities class to be used along the whole mobile application
 */
public class Util {

    /**
     * Milliseconds since the Unix epoch, the unit the date converters below expect.
     */
    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }


    /**
     * Return true if the user has an active network connection, false otherwise
     */
    public static boolean connectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active NetworkInfo counts as connected; its connection state is not checked.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // return true if there are active networks (if not it's null)
        return activeNetwork != null;
    }

    /**
     * Return true if the user grants the specific permission to the app
     */
    public static boolean permissionGranted(int grantResults[]) {
        // Only the first result is checked, which fits a single-permission request; an empty array
        // yields false.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Converts time to a specific format.
     */
    public static String convertMillisToDate(long millies) {
        // Uses the default locale for month names and the default time zone. The pattern gives an
        // abbreviated month, a two-digit day, a comma with no space before the four-digit year,
        // and a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault());
        Date date = new Date(millies);
        return sdf.format(date);
    }

    /**
     * Converts time to a specific format.
     */
    public static String convertMillisToDay(long millies) {
        // Two-digit day of month in the default time zone, so day 5 becomes 05.
        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
        Date date = new Date(millies);
        return sdf.format(date);
    }

    /**
     * Converts time to a specific format.
     */
    public static String convertMillisToMonth(long millies) {
        // Abbreviated month name whose text depends on the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        Date date = new Date(millies);
        return sdf.format(date);
    }

    /**
     * Dismiss the keyboard when user clicks outside the edittext fields
     */
    public static void hideKeyboardOnClick(Activity activity){
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Check if service is running
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are listed. Names are
        // compared fully qualified, so a same-named class in another package does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    public static void sendNotification(String messageBody, String title, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once; tapping
        // it opens MainActivity with the activities above it cleared.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Arrays.asList returns a fixed-size list backed by the parsed array, so adding or removing
     * elements throws UnsupportedOperationException.
     */
    public static <T> List<T> jsonStringToArray(String jsonString, Class<T[]> classz) {
        T[] array = new Gson().fromJson(jsonString, classz);
        return Arrays.asList(array);
    }
}
