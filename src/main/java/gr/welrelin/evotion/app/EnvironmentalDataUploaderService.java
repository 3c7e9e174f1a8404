/*
 * On each start, asks Uploader to upload EnvironmentalData and waits for its callback. On success
 * it deletes the CurrentLocation rows matched by Storage.Query.UPLOADED; on failure it logs the
 * message. In both cases it then stops itself for that start.
 */
package gr.welrelin.evotion.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Uploader;

/**
 * Started when the network returns: uploads the locations not yet uploaded as EnvironmentalData and
 * then deletes the uploaded ones from the phone.
 */
public class EnvironmentalDataUploaderService extends Service {

    private static final String TAG = "EnvironmentalUploader";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Uploader.getInstance().upload(EnvironmentalData.class, new Callback() {
            @Override
            public void onSuccess(Object object) {
                Storage.getInstance().delete(CurrentLocation.class, Storage.Query.UPLOADED);
                // stopSelf with the start id leaves the service running if a newer start has
                // arrived since.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Message message) {
                Log.e(TAG, message.toString());
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
