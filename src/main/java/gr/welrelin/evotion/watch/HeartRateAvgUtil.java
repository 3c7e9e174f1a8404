package gr.welrelin.evotion.watch;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

/**
 * Utility to calculate the average heart rate from the measurements collected during a specific period
 */
public final class HeartRateAvgUtil {

    @NonNull
    private static final String TAG = HeartRateAvgUtil.class.getSimpleName();

    /**
     * Calculate the average heart rate of multiple measurements
     *
     * @param heartRates The recorded heart rates from the HRM sensor
     * @return The average heart rate
     */
    public static double calculateAverageHeartRate(@NonNull List<Integer> heartRates) {
        if (heartRates.isEmpty()) {
            return 0.00;
        }

        int sum = 0;
        for (int measurement : heartRates) {
            Log.i(TAG, String.valueOf(measurement));
            sum += measurement;
        }
        Log.d(TAG, String.valueOf(sum));

        double average = (double) sum / (double) heartRates.size();

        // round the average heart rate to 2 decimal places
        return Math.round(average * 100.0) / 100.0;
    }
}
