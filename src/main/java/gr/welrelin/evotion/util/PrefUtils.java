/*
 * Reads and writes values in one private SharedPreferences file: strings that are read back as
 * doubles, and boolean flags for watch connection, panic-button recording and muting. Every method
 * reopens the file by name, and writes use apply, which updates memory at once and saves to disk
 * in the background.
 */
package gr.welrelin.evotion.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private static final String EVOTION_PREFS = "EvotionPrefs";

    /**
     * Values go in as strings; loadFromPrefs is the matching reader.
     */
    public static void storeToPrefs(Context context, String key, String value) {
        SharedPreferences leqPreferences = context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = leqPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static double loadFromPrefs(Context context, String key, String defaultValue) {
        // A key written with putBoolean cannot be read here, since getString throws
        // ClassCastException for a non-string value.
        SharedPreferences leqPreferences = context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);

        // Double.parseDouble throws NumberFormatException if the stored string or the default is
        // not a number, so "72.5" gives 72.5 but "abc" throws; a null default with a missing key
        // throws NullPointerException.
        return Double.parseDouble(leqPreferences.getString(key, defaultValue));
    }

    public static void putIsWatchConnected(Context context, boolean isConnected) {
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        // Each boolean uses a fixed key string shared by its put and get pair, and the getters
        // return false when the key was never written.
        sharedPref.edit().putBoolean("isWatchConnected", isConnected).apply();
    }

    public static boolean getIsWatchConnected(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isWatchConnected", false);
    }

    public static void putPanicButtonIsRecording(Context context, boolean isRecording) {
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("isPanicButtonRecording", isRecording).apply();
    }

    public static boolean getPanicButtonIsRecording(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isPanicButtonRecording", false);
    }

    public static void putIsMuteAll(Context context, boolean muteAll) {
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("isMuteAll", muteAll).apply();
    }

    public static boolean getIsMuteAll(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isMuteAll", false);
    }

    /**
     * Left, right and mute-all are stored under separate keys, and nothing here keeps them
     * consistent with each other.
     */
    public static void putIsLeftMuted(Context context, boolean isLeftMuted) {
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("isLeftMuted", isLeftMuted).apply();
    }

    public static boolean getIsLeftMuted(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isLeftMuted", false);
    }

    public static void putIsRightMuted(Context context, boolean isRightMuted) {
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("isRightMuted", isRightMuted).apply();
    }

    public static boolean getIsRightMuted(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences(EVOTION_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isRightMuted", false);
    }
}
