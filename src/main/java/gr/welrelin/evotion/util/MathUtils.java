/*
 * Computes sound-exposure values from hearing-aid data (a combined level, a running energy
 * average, a normalised level and a minimum period) and checks them against thresholds to set the
 * TTS and PTS flags on HASoundVariables, notify the user and store a NotificationMessage in
 * Storage.
 */
package gr.welrelin.evotion.util;

import android.content.Context;

import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HASoundVariables;
import gr.welrelin.evotion.entity.NotificationMessage;

public final class MathUtils {
    /**
     * Calculates the SPL based on the three provided sound parameters
     *
     * @param environmentData The environment data
     *
     * @return sound pressure level
     */
    public static double calculateSPL(HAEnvironmentData environmentData)
    {

        double spl0 =  environmentData.soundParameters.get(0).doubleValue();
        double spl1 =  environmentData.soundParameters.get(1).doubleValue();
        double spl2 =  environmentData.soundParameters.get(2).doubleValue();
        // Each level is turned into power as 10^(L/10), weighted, summed and turned back into
        // decibels; three values of 80 give 80 + 10*log10(2.6096), about 84.2.
        return ( 10 * Math.log10((0.4494*Math.pow(10,(spl0/10)))+(1.3007*Math.pow(10,(spl1/10)))+(0.8595*Math.pow(10,(spl2/10)))));

    }

    /**
     * LEQ(T) = 10*log((T*10^(LEQ(T-1)/10) + 10^(SPL/10)) / (T+1))
     */
    public static double calculateLEQ(double previousLEQ, double currentSPL, int t)
    {
        // With t = 0 the previous LEQ drops out and the result is currentSPL; with t = 1, previous
        // 80 and current 90, the result is 10*log10(5.5e8), about 87.4.
        return (10*Math.log10(((t * Math.pow(10, (previousLEQ / 10)))+Math.pow(10, (currentSPL / 10))) / (t+1)));
    }

    /**
     * LEX = LEQ + 10 x log((t+1)/120)
     */
    public static double calculateLEX16h(int t, double LEQ)
    {
        return  ((10 * Math.log10(((t + 1) / 120.0F))) + LEQ);
    }

    /**
     * Min safety period = 17 * log(10^(LEQ/10)/10^8 + 1)
     */
    public static double calculateSmallestTc(double LEQ)
    {
        // 85 / 10 is integer division giving 8, so the divisor is 10^8; an LEQ of 80 gives
        // 17*log10(2), about 5.1.
        return 17 * (Math.log10((Math.pow(10, (LEQ / 10))/(Math.pow(10, (85 / 10))))+1));
    }

    public static double calculateTc(double smallestTc)
    {
        double Tc;
        // TTS episodes are only considered for 5 minutes or more.
        if (5.0 < smallestTc)
            Tc = 120.0 * Math.log((1 / (1 - (5.0 / smallestTc))));
        else
            Tc = 60000.0;

        return Tc;
    }

    public static void predictPTS(double LEX16, Context context, HASoundVariables soundVariables, String TAG)
    {


        int sum = Storage.getInstance().getSumOfPTS();
        Log.d(TAG, "Sum of PTS: " + sum);

        // A LEX16 equal to the ceiling counts as PTS; the system notification is sent only while
        // the stored sum is below 5, but a NotificationMessage is stored every time.
        if(LEX16 >= Config.HearingAid.CEELING_LEX16h){
            Log.d(TAG, "PTS: 1!" + " Warning PTS Detected. Alert Raised");
            soundVariables.setPTSflag(1);
            if(sum < 5){
                Util.sendNotification("PTS Detected", "PTS Alert", context);
            }
            NotificationMessage notificationMessage = new NotificationMessage("PTS Alert", "PTS episode detected.");
            Storage.getInstance().insert(notificationMessage);

        }
        else{
            soundVariables.setPTSflag(0);
            Log.d(TAG, "PTS: 0!" + " No PTS");
        }
    }

    public static void predictTTS(int t, double smallestTc, Context context, HASoundVariables soundVariables, String TAG)
    {

        //before updating the variable we have to check the sum of the previous flags
        int sum = Storage.getInstance().getSumOfTTS();
        Log.d(TAG, "Sum of TTS: " + sum);

        // t and smallestTc are compared directly, so smallestTc 5.1 with t = 6 raises the flag;
        // notification and storage follow the same rule as predictPTS.
        if(t >= smallestTc){
            Log.d(TAG, "TTS: 1!" + " Warning Minimum TTS Detected. Alert Raised");
            soundVariables.setTTSflag(1);
            if(sum < 5){
                Util.sendNotification("TTS Detected", "TTS Alert", context);
            }
            NotificationMessage notificationMessage = new NotificationMessage("TTS Alert", "TTS episode detected.");
            Storage.getInstance().insert(notificationMessage);
        }
        else{
            soundVariables.setTTSflag(0);
            Log.d(TAG, "TTS: 0!" + " No TTS");
        }
    }

}
