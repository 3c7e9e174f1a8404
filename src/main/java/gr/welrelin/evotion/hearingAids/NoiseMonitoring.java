package gr.welrelin.evotion.hearingAids;

import android.content.Context;
import android.content.Intent;

import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HASoundVariables;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.MathUtils;
import gr.welrelin.evotion.util.PrefUtils;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

public class NoiseMonitoring  {
    private static final String LAST_LEQ = "lastLEQ";
    private static final String DEFAULT_VALUE = "0.0";
    private static final String TAG = "Noise Monitor";

    private NoiseMonitoring() {
    }

    public static void monitorNoise(HAEnvironmentData haEnvironmentData) {
        Context context = App.getContext();
        double LEQ = 0, LEX16h, Tc, smallestTc;
        int t;

        HASoundVariables haSoundVariables = new HASoundVariables();

        //SPL 
        double SPL = MathUtils.calculateSPL(haEnvironmentData);
        haSoundVariables.setSPL(SPL);
        Log.d(TAG, "SPL: " + SPL);

        //Get previous LEQ from SharedPrefs
        double previousLEQ = PrefUtils.loadFromPrefs(context, LAST_LEQ, DEFAULT_VALUE);
        Log.d(TAG, "Previous LEQ: " + previousLEQ);

        //Calculate time
        t = (int) (haEnvironmentData.getId() - 1);
        Log.d(TAG, "t: " + t);
        haSoundVariables.setTime(t);

        //LEQ
        if (previousLEQ == 0) {
            LEQ = SPL;

        } else {
            LEQ = MathUtils.calculateLEQ(previousLEQ, SPL, t);
        }

        haSoundVariables.setLEQ(LEQ);
        Log.d(TAG, "LEQ: " + LEQ);

        //LEX16h
        LEX16h = MathUtils.calculateLEX16h(t, LEQ);
        haSoundVariables.setLEX16h(LEX16h);
        Log.d(TAG, "LEX2h: " + LEX16h);


        //Calculate smallest Tc
        smallestTc = MathUtils.calculateSmallestTc(LEQ);
        Log.d(TAG, "SmallestTc: " + smallestTc);

        //Calculate Tc
        Tc = MathUtils.calculateTc(smallestTc);
        haSoundVariables.setTc(Tc);
        Log.d(TAG, "Tc: " + Tc);

        //PTS 
        MathUtils.predictPTS(LEX16h, context, haSoundVariables, TAG);

        //TTS 
        MathUtils.predictTTS(t, Tc, context, haSoundVariables, TAG);

        haSoundVariables.setEnvironmentData(haEnvironmentData);
        haSoundVariables.updatePTSTTSflag();

        String PTSTTSFlag = String.valueOf(haSoundVariables.getPTSTTSflag());

        Intent serviceIntent = new Intent(context, TTSNIHLEpisodeRecorderService.class);
        if (!Util.isMyServiceRunning(TTSNIHLEpisodeRecorderService.class, context) && (PTSTTSFlag.equals("1"))) {
            serviceIntent.putExtra("type", "TTS");
            context.startService(serviceIntent);
        } else if (!Util.isMyServiceRunning(TTSNIHLEpisodeRecorderService.class, context) && (PTSTTSFlag.equals("2"))) {
            serviceIntent.putExtra("type", "PTS");
            context.startService(serviceIntent);

        }

        //Add LEQ to shared pref
        PrefUtils.storeToPrefs(context, LAST_LEQ, String.valueOf(LEQ));

        //Store HASoundVariables
        Storage.getInstance().insert(haSoundVariables);

    }
}
