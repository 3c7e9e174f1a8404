/*
 * On each broadcast it receives, checks for internet access and, when connected, starts uploading
 * stored watch data, TTSNIHL episodes and problem reports through the shared Uploader, then starts
 * EnvironmentalDataUploaderService. The intent's action is not checked, so any broadcast routed
 * here triggers the same check. When offline it only logs.
 */
package gr.welrelin.evotion.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.EnvironmentalDataUploaderService;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Uploader;
import gr.welrelin.evotion.util.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Util.connectedToInternet()) {
            Log.i("Network", "Connected");

            // Each of the three uploads passes callbacks with empty bodies, so their results are
            // not acted on here.
            Uploader.getInstance().upload(WatchData.class, new Callback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFailure(Message message) {

                }
            });

            Uploader.getInstance().upload(TTSNIHLEpisode.class, new Callback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFailure(Message message) {

                }
            });

            Uploader.getInstance().upload(ProblemReport.class, new Callback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFailure(Message message) {

                }
            });

            // Environmental data goes through its own service rather than Uploader, started once
            // all three upload requests have been made.
            Intent enviDataUploaderIntent = new Intent(context, EnvironmentalDataUploaderService.class);
            context.startService(enviDataUploaderIntent);

        } else {
            Log.i("Network", "Disconnected");
        }
    }
}
