/*
 * Background started service that records hearing-aid data for storage. On creation it binds to
 * HAClientService and subscribes to its events, and once bound it asks the client to connect to
 * the devices. When a device connects it turns on notifications for environment data and usage
 * patterns. Each environment reading is stamped, tagged with the device ID, stored and passed to
 * noise monitoring. Each volume or program change, whether written by the app or reported by the
 * device, is stored as a user change record.
 */
package gr.welrelin.evotion.hearingAids;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAMainVolume;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HADataCollectorService extends Service {

    private HAClientService hearingAidClient;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Lifecycle","HADataCollectorService onCreate");
        Intent i = new Intent(this, HAClientService.class);
        bindService(i, hearingAidClientConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Lifecycle","HADataCollectorService onDestroy");

        EventBus.getDefault().unregister(this);
        // Drops the client binding and the subscription made in onCreate.
        unbindService(hearingAidClientConnection);

    }

    private final ServiceConnection hearingAidClientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("Lifecycle", "HADataCollectorService onServiceConnected");
            HAClientService.LocalBinder binder = (HAClientService.LocalBinder) service;
            hearingAidClient = binder.getService();

            // Connecting starts as soon as the client is available, so device events can only
            // follow this point.
            hearingAidClient.createConnections();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("Lifecycle", "HADataCollectorService onServiceDisconnected");
            hearingAidClient = null;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAClientService.Event event){
        // Other actions are ignored. The data cases call equals on event.label, so those events
        // must carry a label.
        switch (event.action){

            case DEVICE_CONNECTED://watch environment data (per device)
                // Both watches are keyed by device label, so each of two connected aids is watched
                // separately.
                hearingAidClient.watchSoundEnvironmentParameters(event.device.label, true);//start watching data
                hearingAidClient.watchUsagePatterns(event.device.label, true);
                break;

            case DATA_READ:
                //save data with the device id
                if(event.label.equals(MessageEvent.Label.HA_ENVIRONMENT_DATA)){
                    HAEnvironmentData data = (HAEnvironmentData) event.payload;
                    data.collected();
                    Log.d("BLE", "HA_ENVIRONMENT_DATA of "+event.device.label.toString());
                    data.setHearing_AID_ID(event.device.ID);
                    for(double s: data.soundParameters){
                        Log.d("BLE", " "+s);
                    }
                    Log.d("BLE", " "+data.environmentClassificationUnit);
                    Storage.getInstance().insert(data);

                    // Called after the insert, with the same stamped object.
                    NoiseMonitoring.monitorNoise(data);
                }
                break;

            case DATA_WRITE:
                //save usage patterns
                if(event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)){
                    recordVolumeChange(event);
                }else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)){
                    recordProgramChange(event);
                }
                break;
            // Device-reported changes are recorded the same way as app writes, so each path
            // produces one stored change.
            case DATA_CHANGED:
                if(event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)){
                    recordVolumeChange(event);
                }else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)){
                    recordProgramChange(event);
                }
                break;
        }
    }

    private void recordVolumeChange(HAClientService.Event event) {
        // For this label the payload must be an HAMainVolume, or the cast throws
        // ClassCastException.
        HAMainVolume mainVolume = (HAMainVolume) event.payload;
        HAUserChange change = new HAUserChange();
        change.volumeChanged(mainVolume, event.device.ID);
        change.collected();
        Log.d("BLE", "Collect volume change " + mainVolume.volumeLevel +" "+ mainVolume.muted);
        Storage.getInstance().insert(change);
    }

    private void recordProgramChange(HAClientService.Event event) {
        // For this label the payload must be an Integer program id.
        Integer programId = (Integer) event.payload;
        HAUserChange change = new HAUserChange();
        change.programChanged(programId, event.device.ID);
        change.collected();
        Log.d("BLE", "Collect program id " + programId);
        Storage.getInstance().insert(change);
    }
}
