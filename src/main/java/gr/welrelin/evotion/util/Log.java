package gr.welrelin.evotion.util;

/**
 * The app's logger: hands each message on to android.util.Log, under the app's tag when none is given.
 */
public final class Log {

    private static final String TAG = "Evotion";

    private Log() {
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
